package com.symerex.common.data.models

/** One request for a DataProvider: method, URL (or URL key) and JSON body. */
class MetaData {
    var method: Method = Method.POST
    var url: String = ""
    var body: String = "{}"

    enum class Method { GET, POST, PUT, DELETE }
}

package com.symerex.passobank.Feature.FormEngine.entities

/** One rule of a field's validator and the message shown when the value breaks it. */
class RegexItem(val regex: String? = null, val errorMessage: String? = null)

/*
 * Declares a source of initial form data as a string-to-string map.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

import java.util.HashMap

interface InitDataController {
    fun getInitData(): HashMap<String, String>
}

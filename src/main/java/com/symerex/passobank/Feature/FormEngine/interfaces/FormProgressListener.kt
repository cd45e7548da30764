/*
 * Declares a pair of calls to show and hide progress.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

interface FormProgressListener {
    fun showProgress()
    fun hideProgress()
}

/*
 * Declares a request to navigate to an integer target with an optional Bundle.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

import android.os.Bundle

interface NavigationListener {
    fun onNavigationRequired(target: Int, bundle: Bundle? = null)
}

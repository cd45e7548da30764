/*
 * Marks a component holding a NavigationListener for requesting navigation elsewhere.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

import com.symerex.passobank.Feature.FormEngine.interfaces.NavigationListener

interface ComponentCanNavigate {
    var navigationListener: NavigationListener?
}

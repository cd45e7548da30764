package com.symerex.passobank.Feature.Core.interfaces

/** What screens ask of the activity hosting them. */
interface BaseActivityOperations {
    fun showProgress()
    fun hideProgress()
    fun checkPermission(permissionCode: String, listener: PermissionListener)
    fun checkPermissions(permissionCodes: List<String>, listener: PermissionListener)
    fun hasOnBackStack(fragmentId: Int): Boolean
}

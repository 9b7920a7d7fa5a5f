/*
 * Receives the outcomes of a permission request, including an array of individually granted
 * permissions.
 */
package com.lordevo.router.utilities.permissions

interface PermissionCallback {
    fun onPermissionGranted()
    fun onIndividualPermissionGranted(grantedPermission: Array<String>)
    fun onPermissionDenied()
    fun onPermissionDeniedBySystem()
}

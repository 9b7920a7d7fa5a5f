/*
 * Runs a runtime permission request through PermissionHelper and turns each callback outcome into
 * a PermissionStatus value on permissionStatus for observers. requestPermissions starts the
 * request. The host must later pass the system result into onRequestPermissionResult so the helper
 * can fire the matching callback.
 */
package com.lordevo.router.ui.base.viewmodel

import android.Manifest
import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.lordevo.router.enums.PermissionStatus
import com.lordevo.router.utilities.permissions.PermissionCallback
import com.lordevo.router.utilities.permissions.PermissionHelper

open class PermissionViewModel(
    app: Application,
    private val permissionHelper: PermissionHelper
) : BaseAndroidViewModel(app) {
    /**
     * Holds the latest outcome and stays empty until a callback fires. It is assigned through
     * value, so the callbacks must arrive on the main thread.
     */
    open var permissionStatus = MutableLiveData<PermissionStatus>()

    open fun requestPermissions() {
        permissionHelper.request(object : PermissionCallback {
            override fun onPermissionGranted() {
                permissionStatus.value = PermissionStatus.GRANTED
            }

            override fun onIndividualPermissionGranted(grantedPermission: Array<String>) {
                permissionStatus.value = PermissionStatus.INDIVIDUAL_GRANTED
            }

            override fun onPermissionDenied() {
                permissionStatus.value = PermissionStatus.DENIED
            }

            override fun onPermissionDeniedBySystem() {
                permissionStatus.value = PermissionStatus.DENIED_BY_SYSTEM
            }
        })
    }

    /**
     * Forwards the arguments unchanged. The status is updated only when the helper then invokes
     * one of the callbacks registered in requestPermissions.
     */
    open fun onRequestPermissionResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        var PERMISSIONS_CODE = 123
            private set
        /**
         * The permissions this view model groups together. PERMISSIONS_CODE can only be reassigned
         * inside this class.
         */
        val permissionsArray = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.READ_PHONE_STATE
        )
    }
}

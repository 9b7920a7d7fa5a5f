/*
 * View model for the main screen. On top of its inherited permission handling, it can drop the pen
 * connection by disconnecting the shared controller and then clearing the offline-running flag.
 */
package com.lordevo.router.ui.activity.destiny

import android.app.Application

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.ui.base.viewmodel.PermissionViewModel
import com.lordevo.router.utilities.permissions.PermissionHelper

class MainViewModel(private var app: Application, permissionHelper: PermissionHelper) : PermissionViewModel(app, permissionHelper) {

    fun disconnectPenController() {
        NeoPenController.penController.disconnect()
        NeoPenController.penDataHelper.setIsOfflineRunning(false)
    }

}

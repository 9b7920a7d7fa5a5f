package com.lordevo.router.ui.base.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.lordevo.router.ui.base.models.ProgressDialogModel

/**
 * Base class for android view models, holding the progress dialog state shared by all of them
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts with no value, so observers receive nothing until a ProgressDialogModel is posted.
     */
    var progressDialogShow: MutableLiveData<ProgressDialogModel> = MutableLiveData()
}

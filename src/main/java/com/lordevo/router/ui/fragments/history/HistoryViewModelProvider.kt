/*
 * Factory that builds a HistoryViewModel from the application, history type and executor it was
 * given, so ViewModelProviders can create a view model that takes constructor arguments.
 */
package com.lordevo.router.ui.fragments.history

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

import com.lordevo.router.enums.HistoryType
import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory
import com.lordevo.router.ui.fragments.history.async.HistoryAsyncTaskExecutor

class HistoryViewModelProvider(private val app: Application, private val type: HistoryType, private val asyncTaskExecuter: HistoryAsyncTaskExecutor) : BaseViewModelFactory() {
    override fun createViewModel(): AndroidViewModel {
        return HistoryViewModel(app, type, asyncTaskExecuter)
    }
}

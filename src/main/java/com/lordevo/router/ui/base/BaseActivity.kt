package com.lordevo.router.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.lordevo.R
import com.lordevo.router.extensions.avoidException
import com.lordevo.router.extensions.hideKeyboard
import com.lordevo.router.ui.fragments_navigator.FragmentsNavigator
import com.lordevo.router.ui.fragments_navigator.Navigator
import com.lordevo.router.utilities.UiUtils

abstract class BaseActivity : AppCompatActivity() {

    private var navigator: Navigator? = null
    protected var progressDialog: ProgressDialog? = null

    companion object {
        private const val TAG = "BaseActivity"
    }

    // region Abstract Functions

    abstract fun getLayoutId(): Int
    abstract fun initUi(savedInstanceState: Bundle?)

    // endregion


    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the content view exists before the navigator and view model are set up,
        // and variables are bound before initUi runs.
        initBeforeContentView()
        initContentView(getLayoutId())
        initNavigator()
        initializeViewModel(savedInstanceState)
        onBindVariables()
        initUi(savedInstanceState)
    }

    override fun onDestroy() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        progressDialog = null
        super.onDestroy()
    }

    // endregion

    // region Navigator

    private fun initNavigator() {
        // Fragments are placed in R.id.mainFragmentContainer of the current layout.
        navigator = FragmentsNavigator(supportFragmentManager, R.id.mainFragmentContainer)
    }

    // Optional to override function
    open fun initContentView(layoutId: Int) {
        setContentView(layoutId)
    }

    open fun initFragment(fragment: Fragment, arg: Bundle?, skipBackStack: Boolean = false) {
        // Before onCreate the navigator is null and this does nothing.
        navigator?.navigateTo(fragment, arg, skipBackStack)
    }

    override fun onBackPressed() {
        // The fragment hears of the back press before the activity pops, and the current fragment
        // is updated after the pop.
        hideKeyboard()
        navigator?.pressOnBackInFragment()
        super.onBackPressed()
        navigator?.changeCurrentFragment()
    }

    fun clearBackStack() {
        navigator?.clearBackStack()
    }

    // endregion


    // region ViewModel

    /** optional to init view model related stuff, base method to init view model */
    open fun initializeViewModel(savedInstanceState: Bundle?) {
    }

    /** optional to bind variables, base method to bind variables */
    open fun onBindVariables() {
    }

    // endregion


    // region Toolbar

    /** Optional to override; sets the back button text and the title text of the toolbar. */
    open fun initToolbar(
        backButtonView: TextView?, backButtonText: String, titleView: TextView?, titleText: String
    ) {
        if (backButtonView != null) {
            // A null view is skipped; the back text goes through back_button_pattern.
            backButtonView.text = getString(R.string.back_button_pattern, backButtonText)
        }
        if (titleView != null) {
            titleView.text = titleText
        }
    }

    // endregion


    /** Optional to init something before initializing content view, base method is empty */
    open fun initBeforeContentView() {
    }

    // region Progress Dialog

    protected fun showProgressDialog(title: String, message: String, cancelable: Boolean) {
        avoidException(TAG) {
            // Any earlier dialog is dismissed first, so progressDialog only ever holds one.
            if (progressDialog != null) {
                hideProgressDialog()
            }
            progressDialog = UiUtils.getBaseProgressDialog(this, title, message, cancelable)
            // No dialog is shown while the activity is finishing.
            if (progressDialog != null && !isFinishing && progressDialog?.isShowing == false) {
                progressDialog?.show()
            }
        }
    }

    protected fun hideProgressDialog() {
        // Dismisses only a showing dialog on a live activity; the reference stays set.
        if (progressDialog != null && progressDialog?.isShowing == true && !isFinishing) {
            progressDialog?.dismiss()
        }
    }

    // endregion
}

/*
 * Base for the app's fragments. It inflates the subclass layout, then, once the view exists, calls
 * onBindVariables followed by initUIAfterViewCreated. Navigation and back presses are forwarded to
 * the host only when that host is a MainActivity. The progress dialog helpers build the dialog on
 * the host activity and check isAdded before showing or dismissing it.
 */
package com.lordevo.router.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lordevo.router.extensions.avoidException
import com.lordevo.router.extensions.hideKeyboard
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.utilities.BaseTextWatcher
import com.lordevo.router.utilities.UiUtils

abstract class BaseFragment : Fragment() {

    //region properties

    protected var progressDialog: ProgressDialog? = null

    companion object {
        private const val TAG = "BaseFragment"
    }

    //endregion

    //region lifecycle methods

    abstract fun getLayoutId(): Int
    abstract fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Variables are bound before the subclass sets up its UI, so UI code can rely on bound
        // data.
        onBindVariables()
        initUIAfterViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when the fragment is destroyed is dismissed here.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    open fun onBindVariables() {
    }

    open fun onBackPressed() {}

    //endregion

    //region Navigation

    fun navigateTo(fragment: Fragment, skipBackStack: Boolean = false) {
        val activity = activity
        // With any other host, or with no host, the call does nothing.
        if (activity is MainActivity) {
            activity.navigateTo(fragment, skipBackStack)
        }
    }

    open fun pressActivityBackButton() {
        val activity = activity
        if (activity is MainActivity) {
            activity.onBackPressed()
        }
    }

    open fun closeActivity() {
        activity?.finish()
    }

    //endregion

    //region UI

    fun hideKeyboard() {
        activity?.hideKeyboard()
    }

    //endregion

    //region Progress Dialog

    protected fun showProgressDialog(title: String, message: String, cancelable: Boolean) {
        avoidException(TAG) {
            // Nothing is shown while the fragment has no activity, and inside run the activity is
            // the dialog's context.
            activity?.run {
                // An existing dialog is dismissed before it is replaced, so the old window is not
                // left open when the field is overwritten.
                if (progressDialog != null) {
                    hideProgressDialog()
                }
                progressDialog = UiUtils.getBaseProgressDialog(this, title, message, cancelable)
                if (progressDialog != null && isAdded && progressDialog?.isShowing == false) {
                    progressDialog?.show()
                }
            }
        }
    }

    protected fun hideProgressDialog() {
        if (progressDialog != null && progressDialog?.isShowing == true && isAdded) {
            progressDialog?.dismiss()
        }
    }

    //endregion

    protected fun initHideKeyboardTextWatcher(length: Int): BaseTextWatcher {
        return object : BaseTextWatcher() {

            /*
            Hides the keyboard once the text reaches the given length
            */
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // The keyboard hides only when the length equals the limit exactly. With length 6,
                // typing the sixth character hides it, a seventh does not, and deleting back to
                // six hides it again.
                if (text != null && text.length == length) {
                    hideKeyboard()
                }
            }
        }
    }
}

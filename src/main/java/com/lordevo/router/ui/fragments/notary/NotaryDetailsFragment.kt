/*
 * Shows and edits the notary details of one pen transaction. It restores the bean after
 * re-creation, has the view model fill the bound NotaryModel from it, and makes the inputs
 * read-only once the transaction no longer awaits a notary. Saving runs the validator, then one or
 * two confirmation dialogs chosen by the completion switch, and finally commits and leaves the
 * screen. Any other exit saves the inputs uncommitted in onDestroyView, and exitingGracefully
 * keeps those two save paths apart.
 */
package com.lordevo.router.ui.fragments.notary

import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch

import com.lordevo.R
import com.lordevo.databinding.FragmentNotaryDetailsBinding
import com.lordevo.router.constants.BundleConstants
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.extensions.gone
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.fragments.home.HomeFragment
import com.lordevo.router.utilities.UiUtils

class NotaryDetailsFragment : BaseBindingFragment<NotaryDetailsViewModel, FragmentNotaryDetailsBinding>(), NotaryDetailsContract {
    /**
     * Set by newInstance, or read back by its saved key when the system re-creates the fragment.
     * initUI, uploadTransaction and onDestroyView read it, so it must be set before the view is
     * created.
     */
    lateinit var penTransactionBean: PenTransactionBean

    companion object {
        /**
         * Sets the bean directly on the instance; a re-created instance gets it back in
         * initViewModel from the key written in onSaveInstanceState.
         */
        fun newInstance(penTransactionBean: PenTransactionBean): NotaryDetailsFragment {
            val fragment = NotaryDetailsFragment()
            fragment.penTransactionBean = penTransactionBean
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notary_details
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        // Runs only on re-creation: the int key is looked up in the DAO to rebuild the bean before
        // the view model and UI use it.
        savedInstanceState?.let { penTransactionBean = (PenTransactionDAO.getInstance() as PenTransactionDAO).getPenTransactionBean(activity, it.getInt(BundleConstants.PEN_TRANSACTION_KEY)) }
        initViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BundleConstants.PEN_TRANSACTION_KEY, penTransactionBean.key)
    }

    override fun bindVariables(binding: FragmentNotaryDetailsBinding) {
        binding.setContract(this)
        binding.setNotary(viewModel.notaryModel)
    }

    override fun observeOnFields() {

    }

    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        // The validator goes first because it reads the bound EditTexts, which exist only after
        // the view is created.
        initValidator()
        initUI()
    }

    private fun initValidator() {
        val context = activity
        if (context != null) {
            viewModel.validator = NotaryScreenValidatorCreator(binding, context).createValidatorModel()
        }
    }

    private fun initUI() {
        // Disabling runs before filling, so stored values are still shown, just not editable.
        disableUIIfNotAwaitingNotary()
        viewModel.setUIDataByTransaction(penTransactionBean)
    }

    override fun onSaveButtonClicked(view: View) {
       hideKeyboard()

        // When validate() returns true, its message is shown and nothing is saved.
        if (viewModel.validator.validate()){
            showValidationMessage(viewModel.validator.getValidateMessage())
            return
        }

        // The switch state is read from the view here, not from notaryModel.
        if (this.view!!.findViewById<Switch>(R.id.notaryComplete).isChecked()){
            showCompletedFormMessage()
        }else{
            showIncompletedFormMessage()
        }
    }

    private fun showIncompletedFormMessage() {
        // Positive ticks the completion switch and moves on to the completed summary; negative
        // asks for a second confirmation before uploading an incomplete pack.
        UiUtils.showAlertDialog(activity,
                getString(R.string.notary_details_incompleted_title),
                getString(R.string.notary_details_incomplete_message),
                true,
                getString(R.string.notary_details_incompleted_positive),
                DialogInterface.OnClickListener{ _, _-> //if notary is pressing positive button, that means that form is completed
                    view!!.findViewById<Switch>(R.id.notaryComplete)?.isChecked = true
                    showCompletedFormMessage()
                },
                getString(R.string.notary_details_incompleted_negative),
                DialogInterface.OnClickListener{ _, _ -> showConfirmIncompletedDialog()})
    }

    /**
     * Only the positive button uploads; the negative one passes no listener.
     */
    private fun showConfirmIncompletedDialog(){
        val context = getActivity()
        if (context != null) {
            UiUtils.showAlertDialog(context, getString(R.string.notary_details_completed_title),
                    viewModel.buildTotalIncompleteMessage(),
                    true,
                    getString(R.string.notary_details_completed_positive),
                    DialogInterface.OnClickListener { _, _ -> uploadTransaction() },
                    getString(R.string.notary_details_completed_negative),
                    null)
        }
    }

    private fun showCompletedFormMessage() {
        val context = getActivity()
        if (context != null) {
            UiUtils.showAlertDialog(context, getString(R.string.notary_details_completed_title),
                    viewModel.buildTotalMessage(),
                    true,
                    getString(R.string.notary_details_completed_positive),
                    DialogInterface.OnClickListener { _, _ -> uploadTransaction() },
                    getString(R.string.notary_details_completed_negative),
                    null)
        }
    }

    /**
     * Commits before setting exitingGracefully, so onDestroyView does not save again uncommitted.
     * Status 0 goes to HomeFragment; saveDetails(true) requests it through updateStatus(0) when
     * nothing else is awaited. Any other status goes back.
     */
    private fun uploadTransaction(){
        saveDetails(true)
        viewModel.exitingGracefully = true
        if (penTransactionBean.status == 0){
            navigateTo(HomeFragment(), false)
        }else{
            pressActivityBackButton()
        }
    }

    private fun showValidationMessage(message: String?) {
        // A null message becomes an empty string, and the dialog has only the OK button.
        UiUtils.showAlertDialog(activity,
                getString(R.string.notary_details_validation_title),
                message ?: "",
                true,
                null,
                null,
                getString(R.string.ok),
                null)
    }

    private fun disableUIIfNotAwaitingNotary(){
        // Disables all four inputs and the switch and hides the button layout.
        if (!penTransactionBean.isAwaitingNotary){
            view!!.findViewById<EditText>(R.id.pinCode)?.isEnabled = false
            view!!.findViewById<EditText>(R.id.notaryPages)?.isEnabled = false
            view!!.findViewById<EditText>(R.id.notaryPagesAfter)?.isEnabled = false
            view!!.findViewById<EditText>(R.id.notaryFileName)?.isEnabled = false
            view!!.findViewById<Switch>(R.id.notaryComplete)?.isEnabled = false
            view!!.findViewById<LinearLayout>(R.id.buttonLayout)?.gone()
        }
    }

    override fun onDestroyView() {
        // Any exit not made through uploadTransaction, such as back or rotation, keeps the typed
        // values with commit false, so the notary step stays open.
        if (!viewModel.exitingGracefully){
            saveDetails(false)
        }
        super.onDestroyView()
    }

    private fun saveDetails(commit: Boolean) {
        viewModel.saveDetails(commit, penTransactionBean)
    }

    private fun initViewModel() {
        val context = activity
        if (context != null) {
            val viewModelProvider = NotaryDetailsViewModelProvider(context.application)
            // ViewModelProviders returns the same instance across configuration changes, so
            // notaryModel and exitingGracefully survive re-creation; with no activity, no view
            // model is assigned.
            val viewModel = ViewModelProviders.of(this, viewModelProvider).get(NotaryDetailsViewModel::class.java)
            this.viewModel = viewModel
        }
    }
}

/*
 * Shows the details of one pen transaction: its status, dates and file names, its counts of
 * barcodes, finger prints and photos, and buttons to resend, attach, notarise, verify or discard
 * it. initViewModel gets the view model and, when the fragment is re-created, reloads the
 * transaction from its saved key. Once the view exists, initUIDataModel builds the part
 * configurators, and initUI then sets up the screen by status and starts an asynchronous file
 * load. That load reports back through handleGetTransactionFilesAsync. Configurators report clicks
 * by setting four MutableLiveData fields, which initButtonsClickListeners routes to the notary,
 * attach, verify and delete actions. NotaryFormTypeDialog answers through the three returned*
 * methods.
 */
package com.lordevo.router.ui.fragments.form_details

import android.app.AlertDialog
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View

import com.lordevo.R
import com.lordevo.databinding.FragmentFormDetailsBinding
import com.lordevo.router.constants.BundleConstants
import com.lordevo.router.core.TransactionFileHandler
import com.lordevo.router.database.Async.GetTransactionFilesAsync
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.database.beans.TransactionFileBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.extensions.gone
import com.lordevo.router.extensions.visible
import com.lordevo.router.ui.NotificationHelper
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.dialogs.NotaryFormTypeDialog
import com.lordevo.router.ui.fragments.attach.AttachFragment
import com.lordevo.router.ui.fragments.form_details.async.UpdateStatusAsync
import com.lordevo.router.ui.fragments.form_details.configurator.AttachPartConfigurator
import com.lordevo.router.ui.fragments.form_details.configurator.DiscardFormConfigurator
import com.lordevo.router.ui.fragments.form_details.configurator.GPSPartConfigurator
import com.lordevo.router.ui.fragments.form_details.configurator.NotaryPartConfigurator
import com.lordevo.router.ui.fragments.form_details.configurator.ScreenConfigurator
import com.lordevo.router.ui.fragments.form_details.configurator.VerifyPartConfigurator
import com.lordevo.router.ui.fragments.home.HomeFragment
import com.lordevo.router.ui.fragments.notary.NotaryDetailsFragment
import com.lordevo.router.utilities.DateUtils
import com.lordevo.router.utilities.DestinyConstants
import com.lordevo.router.utilities.UiUtils
import com.lordevo.router.utilities.gv.GlobalFingerPrints
import com.lordevo.router.utilities.gv.GlobalVariables

import kotlinx.android.synthetic.main.fragment_form_details.*

import java.io.File
import java.util.Vector

/**
 * Acts as the receiver of the transaction-file load result and as the delegate that
 * NotaryFormTypeDialog reports the chosen notary type to.
 */
class FormDetailsFragment : BaseBindingFragment<FormDetailsViewModel, FragmentFormDetailsBinding>(),
        GetTransactionFilesAsync.GetTransactionFilesAsyncHandler,
        NotaryFormTypeDialog.INotaryFormTypeDelegate {
    /**
     * The transaction on screen; it is set by newInstance or reloaded by key in initViewModel, and
     * most methods below read it.
     */
    lateinit var penTransactionBean: PenTransactionBean
    lateinit var historyType: HistoryType

    /**
     * Stays null until initUI derives it from pgcFileName; it is the key for matching finger
     * prints both in GlobalFingerPrints and among picture file names in attachPrints.
     */
    private var FormID: String? = null

    /**
     * Running match count shared by the recursive attachPrints calls;
     * handleGetTransactionFilesAsync resets it to 0 before each top-level scan, so repeated loads
     * do not add up.
     */
    private var displayCounter = 0

    /**
     * These act as click signals: a configurator sets a value, and the observer in
     * initButtonsClickListeners runs the action. The Boolean itself is never read.
     */
    private val notaryButtonClicked = MutableLiveData<Boolean>()
    private val attachButtonClicked = MutableLiveData<Boolean>()
    private val verifyButtonClicked = MutableLiveData<Boolean>()
    private val discardFormConfirmClicked = MutableLiveData<Boolean>()

    override fun initViewModel(savedInstanceState: Bundle?) {
        // A fragment the system re-creates reads its transaction and history type back.
        if (savedInstanceState != null) {
            // Only the int key survives in the bundle, so the bean is fetched again through the
            // DAO with that key.
            penTransactionBean = (PenTransactionDAO.getInstance() as PenTransactionDAO).getPenTransactionBean(activity, savedInstanceState.getInt(BundleConstants.PEN_TRANSACTION_KEY))
            historyType = savedInstanceState.getSerializable(BundleConstants.HISTORY_TYPE) as HistoryType
        }
        // Runs whether or not state was restored; ViewModelProviders returns the same view model
        // across configuration changes.
        initViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes only the key and the history type; the bean itself is never put in the bundle.
        outState.putInt(BundleConstants.PEN_TRANSACTION_KEY, penTransactionBean.key)
        outState.putSerializable(BundleConstants.HISTORY_TYPE, historyType)
    }

    override fun observeOnFields() {
        observeFields()
    }

    override fun bindVariables(binding: FragmentFormDetailsBinding) {
    }

    companion object {
        /**
         * The bean and history type are set directly on the instance, not put in arguments, and
         * kept in the saved state. They must be set before the view is created, or reading them
         * throws UninitializedPropertyAccessException.
         */
        fun newInstance(penTransactionBean: PenTransactionBean, historyType: HistoryType): FormDetailsFragment {
            val formDetailsFragment = FormDetailsFragment()
            formDetailsFragment.penTransactionBean = penTransactionBean
            formDetailsFragment.historyType = historyType
            return formDetailsFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_form_details
    }

    /**
     * The order matters: initUIDataModel creates viewModel.screenConfigurator, and initUI calls it
     * at once.
     */
    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        initUIDataModel()
        initUI()
    }

    private fun initUIDataModel() {
        // The view model gets the bean before any configurator is built from it.
        viewModel.penTransactionBean = penTransactionBean
        val baseUiDataModel = viewModel.baseUiDataModel
        // Hands the status view, back control and sent-date view to the shared UI data model that
        // ScreenConfigurator drives.
        baseUiDataModel.initValues(statusValue, formDetailsBack, sentDateValue)

        // Configurators are built only while an activity is attached; interactive parts get the
        // MutableLiveData they set when clicked.
        activity?.let {
            val notaryPartConfigurator = NotaryPartConfigurator(binding, penTransactionBean, it, notaryButtonClicked)
            val verifyPartConfigurator = VerifyPartConfigurator(binding, verifyButtonClicked)
            val attachPartConfigurator = AttachPartConfigurator(binding, attachButtonClicked)
            val gpsPartConfigurator = GPSPartConfigurator(binding, penTransactionBean)
            val discardFormConfigurator = DiscardFormConfigurator(it, buttonDiscard, viewModel, discardFormConfirmClicked)

            // Bundles every part configurator so that initUI can lay out the whole screen from the
            // transaction status in two calls.
            viewModel.screenConfigurator = ScreenConfigurator(it, penTransactionBean, baseUiDataModel, notaryPartConfigurator, verifyPartConfigurator,
                    attachPartConfigurator, gpsPartConfigurator, discardFormConfigurator)
        }
    }

    private fun observeFields() {
        initButtonsClickListeners()
        initViewModelsFieldsListeners()
    }

    private fun initUI() {
        // One server-dependent format is used for both the received and the sent dates.
        val serverDateFormat = DateUtils.initDateFormatByServer(DestinyConstants.server)

        viewModel.screenConfigurator.initUIByStatus(serverDateFormat)
        viewModel.showNotaryIfPossible()
        viewModel.showGpsIfPossible()
        receivedDateValue.text = serverDateFormat.format(penTransactionBean.receivedTime)

        // The result arrives later in handleGetTransactionFilesAsync, which sets
        // viewModel.pgcFileName; the resend and attach handlers read that field when clicked.
        viewModel.getTransactionFiles(penTransactionBean.key, this)
        viewModel.screenConfigurator.initSentTransactionValues(serverDateFormat)

        val key = penTransactionBean.key
        // FormID is pgcFileName without its extension, e.g. "AB12.pgc" gives "AB12".
        FormID = penTransactionBean.pgcFileName.substringBeforeLast(".")

        val transactionFileHandler = TransactionFileHandler.getInstance()
        transactionFileHandler.isBarcodeEnabled
        transactionFileHandler.isFingerPrintEnabled

        // set resend button visibility
        if (penTransactionBean.sent != 1) {
            buttonResend.visible()
            buttonResend?.setOnClickListener {
                // The dialog cannot be cancelled, so the user must answer Yes or No.
                val alertDialog = AlertDialog.Builder(context)
                alertDialog.setCancelable(false)
                alertDialog.setTitle("Resend Form")
                alertDialog.setMessage("Are you sure you want to resend this form?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, which ->
                        val listOfAttachedPhotos = viewModel.getListOfAttachedPhotos(penTransactionBean.key)
                        // Yes opens AttachFragment with the photos currently attached to this key,
                        // marked as a resend.
                        val attachFragment = AttachFragment.newInstance(
                            penTransactionBean,
                            viewModel.pgcFileName,
                            listOfAttachedPhotos, historyType
                        )

                        // The flag is set after newInstance and before navigation, so the new
                        // fragment sees it when it starts.
                        attachFragment.isReSendingForm = true
                        navigateTo(attachFragment, false)

                        dialog.dismiss()
                    }
                    .setNegativeButton("No") { dialog, which -> dialog.dismiss() }
                val alert = alertDialog.create()
                alert.show()
            }
        } else {
            buttonResend.gone()
        }

        // set number of barcodes
        val barcodes = GlobalVariables.getInstance().barcodes
        // Each barcode entry ends in the transaction key after its last space: "X 12 45" gives
        // "45", which counts for key 45. With no space, lastIndexOf gives -1, so the whole entry
        // is parsed, and a non-numeric token throws NumberFormatException.
        var numOfBarcodes = 0
        for (i in barcodes.indices) {
            var txt = barcodes[i]
            txt = txt.substring(txt.lastIndexOf(" ") + 1)
            if (Integer.parseInt(txt) == key) {
                numOfBarcodes++
            }
        }
        // Matches finger prints by an exact, case-sensitive FormID comparison, whereas
        // attachPrints ignores case.
        val fingerPrintItems = GlobalFingerPrints.getInstance().fingerPrints
        var numOfFingerPrintItems = 0
        for (i in fingerPrintItems.indices) {
            if (fingerPrintItems[i].formID == FormID) {
                numOfFingerPrintItems++
            }
        }

        // The count is never negative, so this branch is taken only at 0.
        if (numOfBarcodes <= 0) {
            binding.attachBarcodeCountValue.text = "No Attached Barcode"
        } else {
            binding.attachBarcodeCountValue.text = "$numOfBarcodes Barcode Attached"
        }

        // attachPrints may later overwrite this label with its own count of matching picture files
        // once the file load has finished.
        if (numOfFingerPrintItems <= 0) {
            binding.attachCountFingerPrintsValue.text = "No Attached Finger Print"
        } else {
            binding.attachCountFingerPrintsValue.text = "$numOfFingerPrintItems Finger Print Attached"
        }

        // Each of the three attach controls gets a listener only when the bean awaits that kind of
        // attachment, and all of them go through onButtonAttachClicked and its notary checks.
        if (penTransactionBean.isAwaitingAttach) {
            binding.buttonAttach.isClickable = true
            binding.buttonAttach?.setOnClickListener {
                onButtonAttachClicked()
            }
        }
        if (penTransactionBean.isAwaitingBarcode) {
            binding.buttonAttachBarcode.isClickable = true
            binding.buttonAttachBarcode?.setOnClickListener {
                onButtonAttachClicked()
            }
        }
        //        finger print link
        if (penTransactionBean.isAwaitingFingerPrint) {
            binding.linkAttachFingerPrints.isClickable = true
            binding.linkAttachFingerPrints?.setOnClickListener {
                onButtonAttachClicked()
            }
        }
    }

    /**
     * If the notary type is still unchosen, the type dialog is shown and answers through the
     * returned* methods; otherwise NotaryDetailsFragment opens.
     */
    private fun onNotaryButtonClicked() {
        if (penTransactionBean.notaryStatus == PenTransactionDAO.NOTARY_STATUS_AWAITING_TYPE) {
            activity?.let {
                val notaryFormTypeDialog = NotaryFormTypeDialog()
                notaryFormTypeDialog.setDelegate(this)
                // The dialog is shown only while an activity is attached, under the tag
                // "notarytypes".
                notaryFormTypeDialog.show(it.supportFragmentManager, "notarytypes")
            }
        } else {
            navigateTo(NotaryDetailsFragment.newInstance(penTransactionBean), false)
        }
    }

    private fun onButtonAttachClicked() {

        // Attaching is blocked while the notary type is unchosen or the notary questions are
        // outstanding, and each case shows an OK-only alert.
        if (penTransactionBean.notaryStatus == PenTransactionDAO.NOTARY_STATUS_AWAITING_TYPE) {
            UiUtils.showAlertDialog(
                activity,
                getString(R.string.form_details_dialog_select_notary_title),
                getString(R.string.form_details_dialog_select_notary_message),
                true,
                null,
                null,
                getString(R.string.ok),
                null
            )
        } else if (penTransactionBean.notaryStatus == PenTransactionDAO.NOTARY_STATUS_AWAITING_QUESTIONS) {
            UiUtils.showAlertDialog(
                activity,
                getString(R.string.form_details_dialog_notary_required_title),
                getString(R.string.form_details_dialog_notary_required_message),
                true,
                null,
                null,
                getString(R.string.ok),
                null
            )
        } else {
            // Only when neither notary state blocks it does navigation to AttachFragment happen,
            // with the current photo list and pgc name.
            val listOfAttachedPhotos = viewModel.getListOfAttachedPhotos(penTransactionBean.key)

            val pgcFileName = viewModel.pgcFileName
            navigateTo(
                AttachFragment.newInstance(penTransactionBean, pgcFileName, listOfAttachedPhotos, historyType),
                false
            )
        }
    }

    private fun deleteForm() {
        // The callback reports whether the delete succeeded; the toast names the pgc file either
        // way.
        viewModel.deleteForm(object : UpdateStatusAsync.ResultReceivedCallback {
            override fun onResultReceived(result: Boolean) {
                // If the fragment is detached, no toast is shown, but the back press below still
                // runs.
                activity?.let {
                    if (result) {
                        NotificationHelper.showToast(
                            it,
                            getString(R.string.formDeletedConfirmation) + viewModel.pgcFileName
                        )
                    } else {
                        NotificationHelper.showToast(
                            it,
                            getString(R.string.formNotDeleted) + viewModel.pgcFileName
                        )
                    }
                }
                pressActivityBackButton()
            }
        })
    }

    /**
     * A null vector skips all screen updates; only the reference to the async task is cleared.
     */
    override fun handleGetTransactionFilesAsync(transactionFileBeanVector: Vector<TransactionFileBean>?) {
        if (transactionFileBeanVector != null) {
            viewModel.transactionFileBeanVector = transactionFileBeanVector

            for (transactionFileBean in transactionFileBeanVector) {
                // Takes the first pgc entry that has a name and stops at it with break.
                if (transactionFileBean.fileType == "pgc" && transactionFileBean.fileName != null)
                {
                    viewModel.pgcFileName = transactionFileBean.fileName

                    val pgcFileName = viewModel.pgcFileName
                    if (pgcFileName != null) {
                        formIdValue?.text = pgcFileName
                        fileNameValue?.let {
                            // Drops the last four characters, e.g. "AB12.pgc" gives "AB12". A name
                            // shorter than four characters throws StringIndexOutOfBoundsException.
                            val s = pgcFileName.substring(0, pgcFileName.length - 3 - 1)
                            it.text = s
                        }

                    }
                    break
                }
            }

            // Finger-print files are looked for in the whole public Pictures directory tree.
            val picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            displayCounter = 0
            attachPrints(picturesPath)

            // The photo count is the number of files minus one, e.g. 4 files show "3"; a single
            // file shows nothing.
            var formFilesCounter = transactionFileBeanVector.size - 1

            if (formFilesCounter > 0) {
                // If the layout has no count view, the attach section is hidden through the
                // LiveData observed in initViewModelsFieldsListeners.
                if (attachCountValue == null) {
                    viewModel.baseUiDataModel.showAttachLiveData.value = false
                }
                attachCountValue?.let {
                    it.text = getString(R.string.form_details_photos_attached_count, formFilesCounter)
                }
                buttonAttach.visible()
            }
        }
        // Cleared after every result, null or not, so the view model no longer holds the finished
        // task.
        viewModel.getTransactionFilesAsync = null
    }

    /**
     * "Not notary" hides the notary button and line, shows the fixed text, then goes home if the
     * status allows it.
     */
    override fun returnedNotNotary() {
        viewModel.onNotNotaryReturned()
        buttonNotary.gone()
        lineNotary.gone()
        notaryText.text = getString(R.string.notary_form_type_dialog_not_notary)

        navigateToHomeFragmentIfPossible()
    }

    override fun returnedNotaryClient() {
        viewModel.onNotaryClientReturned()
        navigateToHomeFragmentIfPossible()
    }

    private fun navigateToHomeFragmentIfPossible() {
        // Only status 0 leads to HomeFragment; for any other status the user stays on this screen.
        if (penTransactionBean.status == 0) {
            val homeFragment = HomeFragment()
            navigateTo(homeFragment, false)
        }
    }

    /**
     * A notary form goes straight to NotaryDetailsFragment after the view model records the
     * choice.
     */
    override fun returnedNotaryNotary() {
        viewModel.onNotaryNotaryReturned()
        navigateTo(NotaryDetailsFragment.newInstance(penTransactionBean), false)
    }

    private fun initViewModel() {
        activity?.let {
            val application = it.application
            // The factory needs the Application, and the provider is scoped to this fragment;
            // without an activity, viewModel is left unassigned.
            val factory = FormDetailsViewModelProvider(application)
            val mainViewModel = ViewModelProviders.of(this, factory).get(FormDetailsViewModel::class.java)
            viewModel = mainViewModel
        }
    }

    private fun initViewModelsFieldsListeners() {
        // Each observer forwards to a bind method on the view model. For notary, discard and
        // attach a null value counts as false, while the GPS and verify observers ignore the
        // value.
        viewModel.baseUiDataModel.showGPSLiveData.observe(this,
            Observer<Boolean> { viewModel.showGPSBind() })

        viewModel.baseUiDataModel.showNotaryLiveData.observe(this,
            Observer<Boolean> { showNotary -> viewModel.showNotaryBind(showNotary != null && showNotary) })

        viewModel.baseUiDataModel.discardFormLiveData.observe(this,
            Observer<Boolean> { discardForm -> viewModel.discardFormBind(discardForm != null && discardForm) })

        viewModel.baseUiDataModel.showAttachLiveData.observe(this,
            Observer<Boolean> { showAttach -> viewModel.showAttachBind(showAttach != null && showAttach) })

        viewModel.baseUiDataModel.showVerifyLiveData.observe(this,
            Observer<Boolean> { viewModel.showVerifyBind() })
    }

    private fun initButtonsClickListeners() {
        // Because the Boolean is ignored, each value set on a signal triggers the action once, but
        // only while the fragment's lifecycle is active.
        notaryButtonClicked.observe(this, Observer<Boolean> { onNotaryButtonClicked() })
        attachButtonClicked.observe(this, Observer<Boolean> { onButtonAttachClicked() })
        verifyButtonClicked.observe(this, Observer<Boolean> { viewModel.verifyForm() })
        discardFormConfirmClicked.observe(this, Observer<Boolean> { deleteForm() })
    }

    // Counts files named "<FormID>_..." in the directory tree and shows the count as attached finger prints
    private fun attachPrints(dir: File) {
        // listFiles returns null for a path that is not a readable directory, and then nothing is
        // counted.
        val files = dir.listFiles()
        if (files != null) {
            val mediaFilesCounter = files.size

            for (i in 0 until mediaFilesCounter) {
                if (files[i].isDirectory) {
                    // Subdirectories are searched with a separate call, which adds its matches
                    // to the same running count for the whole tree before writing the label.
                    attachPrints(files[i])
                } else {
                    try {
                        val name = files[i].name
                        // Compares the part before the last underscore, ignoring case:
                        // "ab12_3.jpg" matches FormID "AB12". A name with no underscore makes
                        // substring(0, -1) throw, and the outer catch skips that file.
                        val lastIndexOfUnderscore = files[i].name.lastIndexOf("_")
                        val formIDToSearch = name.substring(0, lastIndexOfUnderscore)
                        if (formIDToSearch.equals(FormID, ignoreCase = true)) {
                            displayCounter++
                            try {
                                // The label is rewritten on every match, so it ends up showing the
                                // total for the whole tree.
                                attachCountFingerPrintsValue.text = "$displayCounter Finger Print Attached"

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    } catch (ex: Exception) {
                    }

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view model's data whenever the view is torn down, even though the view model
        // itself lives on.
        viewModel.clearData()
    }

    private fun isUsingNightModeResources(): Boolean {
        // Masks uiMode down to its night bits; only UI_MODE_NIGHT_YES gives true, and an undefined
        // or unknown mode counts as day.
        return when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }
    }

    override fun onStart() {
        super.onStart()
        // Night colours are applied on every start; in day mode nothing is set, so the layout's
        // own backgrounds stay.
        if (isUsingNightModeResources()) {
            llFormDetailsLinearLayout.setBackgroundColor(resources.getColor(R.color.darker_grey))
            flFormDetailsHeaderFrameLayout.setBackgroundColor(Color.parseColor("#000000"))
            tvFormDetailsHeader.setBackgroundColor(Color.parseColor("#000000"))
            flFormDetailsDetailsHeaderFrameLayout.setBackgroundColor(Color.parseColor("#000000"))
            tvFormDetailsDetailsHeader.setBackgroundColor(Color.parseColor("#000000"))
            flFormDetailsBarcodeHeaderFrameLayout.setBackgroundColor(Color.parseColor("#000000"))
            tvFormDetailsBarcodeHeader.setBackgroundColor(Color.parseColor("#000000"))
            flFormDetailsFingerPrintsHeaderFrameLayout.setBackgroundColor(Color.parseColor("#000000"))
            tvFormDetailsFingerPrintsHeader.setBackgroundColor(Color.parseColor("#000000"))
            flFormDetailsPhotosHeaderFrameLayout.setBackgroundColor(Color.parseColor("#000000"))
            tvFormDetailsPhotosHeader.setBackgroundColor(Color.parseColor("#000000"))
        }
    }
}

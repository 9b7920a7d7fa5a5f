/*
 * Gathers attachments for a form transaction (photos, barcodes and fingerprint scans) in a dialog,
 * and sends them through AttachViewModel. It has two modes, each set up by a newInstance factory:
 * transaction mode with a PenTransactionBean and a file name, or tick-box mode with an
 * AttachPhotoTickBox and its CheckBox. onCreate builds the view model from the fields the factory
 * filled, so those fields must be set before the fragment is created; observers then fill the
 * photo list and handle send results. In transaction mode initUI shows one step at a time, based
 * on what the bean awaits, and the send button walks through the remaining steps using three
 * attached flags before it calls sendPhotos. Results from the camera, barcode and fingerprint
 * activities return to onActivityResult, which rebuilds lists from the shared barcode list and
 * from the fingerprint folder on storage.
 */
package com.lordevo.router.ui.fragments.attach

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.lordevo.R
import com.lordevo.router.milador.fields.AttachPhotoTickBox
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.database.beans.TransactionFileBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.extensions.gone
import com.lordevo.router.ui.activity.barcode.BarcodeReaderActivity
import com.lordevo.router.ui.activity.camera.CameraActivity
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.ui.activity.finger_prints.BluthootFingerPrintReaderActivity
import com.lordevo.router.ui.activity.finger_prints.futrure_tronic.FtrScanActivity
import com.lordevo.router.ui.customviews.BaseButton
import com.lordevo.router.ui.fragments.attach.image.ImageItem
import com.lordevo.router.ui.fragments.attach.image.ItemsAdapter
import com.lordevo.router.ui.fragments.attach.image.MobileImagesWorker
import com.lordevo.router.utilities.ObjectSerializer
import com.lordevo.router.utilities.UiUtils
import com.lordevo.router.utilities.fingerPrintAdapter
import com.lordevo.router.utilities.gv.GlobalFingerPrints
import com.lordevo.router.utilities.gv.GlobalVariables

import java.io.File
import java.io.IOException

/**
 * Create instances through a newInstance factory. With the plain constructor, penTransactionBean
 * and attachPhotoTickBox stay null, so initUI skips the step flow and inflateButtons takes the
 * send-and-exit path.
 */
class AttachFragment : DialogFragment() {

    /**
     * Upper limit handed to ItemsAdapter for the photo list: 5 in transaction mode, or the tick
     * box's maximum in tick-box mode.
     */
    private var maxAttach: Int = 0
    /**
     * Lower limit passed to the view-model provider: 1 when the transaction's photo is mandatory
     * and 0 when it is not, or the tick box's minimum in tick-box mode.
     */
    private var minAttach: Int = 0
    /**
     * Only whether this is null is read: when set, a successful send skips SKIP_FRAGMENTS_ON_BACK
     * fragments instead of doing a single back press.
     */
    private var historyType: HistoryType? = null
    /**
     * Gives FormID in onCreate and is also handed to the view-model provider.
     */
    private var pgcFileName: String? = null

    /**
     * The same list object goes to MobileImagesWorker in initViewModel and to
     * savePhotoAndUpdateList. The factory must replace it before onCreate, or the worker keeps the
     * old list.
     */
    private var formPhotos: MutableList<TransactionFileBean> = ArrayList()

    /**
     * Non-null only in transaction mode. The step flow and its click handlers dereference it with
     * !!, and they are only wired when it is set.
     */
    internal var penTransactionBean: PenTransactionBean? = null

    /**
     * Non-null only in tick-box mode. It selects the attach/exit button pair and receives the
     * selected photo paths.
     */
    private var attachPhotoTickBox: AttachPhotoTickBox? = null
    /**
     * Its label and colour are updated on attach. onDestroy sets its checked state and then drops
     * the reference.
     */
    private var checkBox: CheckBox? = null
    var title: String? = null
    /**
     * Assigned in initViewModel; every later method relies on it being set.
     */
    lateinit var viewModel: AttachViewModel
    /**
     * Read both by initUI and by the view-model provider in onCreate, so it must be set before
     * onCreate runs.
     */
    var isReSendingForm = false
    // finger Prints
    private var FormID: String? = null

    /**
     * The three attached flags record which steps the send button has already moved past. Once a
     * flag is true, the send-listener branch that tests it no longer matches.
     */
    internal var fingerPrintAttached = false
    /**
     * Full paths of the files in the fingerprint folder, in the same order as fingerPrintItemName.
     * getFingerPrintItems rebuilds both lists together, and a delete removes the same position
     * from both.
     */
    internal var fingerPrintItems = ArrayList<String>()
    /**
     * Finger names cut from the file names, so that row i names the file at fingerPrintItems[i].
     */
    internal var fingerPrintItemName = ArrayList<String>()

    internal var barcodeAttached = false
    /**
     * Preferences file where backUpList stores the serialized barcode list under the key "LIST".
     */
    private var MY_PREFS_NAME = "MyPrefsFile"

    internal var photoAttached: Boolean = false

    /**
     * initViewModel must come before observeFields, because observeFields reads the lateinit
     * viewModel, and reading it unassigned throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        observeFields()
        // pgcFileName is set before onCreate in transaction mode. The extension is dropped, so "abc.pgc" gives
        // "abc" and "abc.stf2" gives "abc". The result names the fingerprint folder.
        FormID = pgcFileName?.substringBeforeLast(".")
    }

    /**
     * The inflated layout holds the three step sections, their lists and buttons, and
     * buttonLayout; initUI and the result handlers look these up by id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_attach_photo, container, false)
    }

    /**
     * initUI runs here rather than in onCreate because every lookup in it goes through view, which
     * is non-null only from this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()

    }

    /**
     * Sets up the screen in three stages. First it hides everything (in resend mode it also sends
     * at once). Then, in transaction mode only, it reveals the first awaited step, labels the send
     * button and wires the step buttons. Finally, in every mode, it sets the title and buttons and
     * loads the fingerprint and thumbnail lists.
     */
    private fun initUI() {
        // Resend mode hides all three steps and sends straight away; the check further down keeps
        // the step flow from running in this mode.
        if (isReSendingForm) {
            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.GONE

            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE

            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE

            view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("")
            // The outcome comes back through the sendPhotoResult observer to onSendPhotosResult.
            viewModel.sendPhotos()
            attachPhotoTickBox?.attachmentPathList
            UiUtils.showToast("Resending this form", requireActivity())
        } else {
            // Set Take Photo Button Visibility to Gone
            if (attachPhotoTickBox != null) {
                val takePhoto = view!!.findViewById<ImageView>(R.id.buttonTakePhoto)
                if (takePhoto != null) {
                    takePhoto.gone()
                }
            }

            // Every section and button starts hidden, so only the ones the transaction branch
            // below turns back on become visible.
            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.GONE

            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.GONE

        }
        // Step flow. The checks run in the order photo, barcode, fingerprint, so when several
        // steps are awaited, the photo step is shown first.
        if (!isReSendingForm && penTransactionBean != null) {
            // Start with the first awaited step: photo, then barcode, then fingerprint
            if (penTransactionBean!!.isAwaitingAttach()) {
                // Hide Barcode Scan Button
                view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE
                // Hide Finger Print Scan Button
                view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.GONE
                // Show Take Photo Button
                view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.VISIBLE
                // Show Take Photo List
                view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.VISIBLE
                // Set Main Text View Message Label
                view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Take Photo")
            } else if (penTransactionBean!!.isAwaitingBarcode()) {
                // Hide Take Photo Button
                view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE
                // Hide Finger Print Scan Button
                view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.GONE
                // Show Barcode List
                view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.VISIBLE
                // Show Barcode Scan Button
                view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.VISIBLE
                // Set Main Text View Message Label
                view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan Barcode")
            } else if (penTransactionBean!!.isAwaitingFingerPrint()) {
                // Hide Take Photo Button
                view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE
                // Hide Barcode Scan Button
                view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE
                // Show Finger Print Scan Button
                view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.VISIBLE
                // Show Finger Print List
                view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.VISIBLE
                // Set Main Text View Message Label
                view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan FingerPrint")
            } else {
                // No step is awaited, so the form is sent without showing any step.
                viewModel.sendPhotos()
            }

            // These pairs pick the send button's label. For example, awaiting a photo and a
            // fingerprint but no barcode gives barcodeAttach false and fingerPrintAttach true, so
            // the label reads "Attach And Scan FingerPrint". Awaiting all three makes
            // barcodeAttach true, so the label reads "Attach And Scan Barcode".
            val barcodeAttach = (penTransactionBean!!.isAwaitingAttach() && penTransactionBean!!.isAwaitingBarcode())
            val fingerPrintAttach = (penTransactionBean!!.isAwaitingAttach() && penTransactionBean!!.isAwaitingFingerPrint())
            val fingerPrintBarcode = (penTransactionBean!!.isAwaitingBarcode() && penTransactionBean!!.isAwaitingFingerPrint())
            if (barcodeAttach) {
                view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Scan Barcode")
                // Show Take Photo Button
                view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.VISIBLE
            } else if (fingerPrintAttach || fingerPrintBarcode) {
                // Re-shows the buttons for the awaited earlier steps alongside the step the first
                // block revealed.
                if (penTransactionBean!!.isAwaitingAttach()) {
                    // Show Take Photo Button
                    view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.VISIBLE
                }
                if (penTransactionBean!!.isAwaitingBarcode()) {
                    // Show Barcode Button
                    view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.VISIBLE
                }
                view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Scan FingerPrint")
            } else view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send")

            // Open the camera
            view!!.findViewById<ImageView>(R.id.buttonTakePhoto)?.setOnClickListener {
                // The result returns under CAMERA_ACTIVITY_CODE with the photo paths in
                // "photo_file_result". The key extra is the transaction key as text, or empty when
                // there is no bean.
                val intent = Intent(requireActivity(), CameraActivity::class.java)
                intent.putExtra("penTransactionKey", (penTransactionBean?.key?.toString() ?: ""));
                startActivityForResult(intent, CAMERA_ACTIVITY_CODE);
            }

            // Open the barcode reader
            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode)?.setOnClickListener {
                // On return, onActivityResult filters the shared barcode list down to entries that
                // end in this transaction's key.
                val intent = Intent(requireActivity(), BarcodeReaderActivity::class.java)
                // Transaction key the scanned barcodes are tagged with
                intent.putExtra("key", "" + penTransactionBean!!.key + "")
                startActivityForResult(intent, BARCODE_ACTIVITY_CODE);
            }
            // Opens one of two reader activities, chosen by the maker name stored in
            // GlobalFingerPrints. A null maker or any other name opens nothing.
            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints)?.setOnClickListener {
                // Both readers receive FormID, so their scans land in the folder that
                // getFingerPrintItems and deleteFingerPrint read.
                if (GlobalFingerPrints.getInstance().fingerPrintsMaker != null) {
                    if (GlobalFingerPrints.getInstance().fingerPrintsMaker == "Futronic Fingerprint Scanner 2.0") {
                        val intent = Intent(requireActivity(), FtrScanActivity::class.java)
                        intent.putExtra("penTransactionKey", FormID)
                        startActivityForResult(intent, FINGER_PRINT_ACTIVITY_CODE)
                    } else if (GlobalFingerPrints.getInstance().fingerPrintsMaker == "HF") {
                        val intent = Intent(requireActivity(), BluthootFingerPrintReaderActivity::class.java)
                        intent.putExtra("penTransactionKey", FormID)
                        startActivityForResult(intent, FINGER_PRINT_ACTIVITY_CODE)
                    }
                }
            }

            // set the on click listener of cancel button
            view!!.findViewById<Button>(R.id.ViewAttachCancel)?.setOnClickListener { fragmentManager?.popBackStackImmediate() }
            // Each click either sends or advances one step, and the first matching branch wins.
            // Trace with all three awaited: the first click fails every earlier branch and reaches
            // the "!barcodeAttached" branch, which shows the barcode step and sets the photo and
            // barcode flags. The second click reaches "!fingerPrintAttached", which shows the
            // fingerprint step and sets all three flags. The third click falls to the final else
            // and sends.
            view!!.findViewById<Button>(R.id.ViewAttachSend)?.setOnClickListener {
                // nothing awaited: send straight away
                if (!(penTransactionBean!!.isAwaitingAttach()) && !(penTransactionBean!!.isAwaitingBarcode()) && !(penTransactionBean!!.isAwaitingFingerPrint())) {
                    viewModel.sendPhotos()
                }
                // only a photo is awaited
                else if (!(penTransactionBean!!.isAwaitingBarcode()) && !(penTransactionBean!!.isAwaitingFingerPrint())) {
                    photoAttached = true;
                    viewModel.sendPhotos()
                }
                // only a barcode is awaited
                else if (!(penTransactionBean!!.isAwaitingAttach()) && !(penTransactionBean!!.isAwaitingFingerPrint()) && !barcodeAttached) {
                    barcodeAttached = true;
                    viewModel.sendPhotos()
                }
                // only a fingerprint is awaited
                else if (!(penTransactionBean!!.isAwaitingAttach()) && !(penTransactionBean!!.isAwaitingBarcode()) && !fingerPrintAttached) {
                    fingerPrintAttached = true
                    viewModel.sendPhotos()
                }
                // photo and barcode awaited: move on to the barcode step
                else if (!(penTransactionBean!!.isAwaitingFingerPrint()) && !barcodeAttached) {
                    // Click listeners already run on the main thread, where runOnUiThread runs the
                    // block at once. Any exception thrown inside is caught and dropped, and the
                    // click then does nothing more.
                    try {
                        requireActivity().runOnUiThread {
                            // Show the barcode step
                            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.VISIBLE
                            // Hide the photo step
                            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE

                            // Hide the fingerprint step
                            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.GONE

                            // Setting all three flags here means that on the next click every
                            // earlier branch fails, so the final else sends the form.
                            photoAttached = true
                            barcodeAttached = true
                            fingerPrintAttached = true
                            view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan Barcode")

                            // The branch condition ensures no fingerprint is awaited here, so the
                            // else label is the one that is set.
                            if (penTransactionBean!!.isAwaitingFingerPrint())
                                view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send FingerPrint")
                            else
                                view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send")
                        }
                    } catch (e: Exception) {
                    }
                }
                // photo and fingerprint awaited: move on to the fingerprint step
                else if (!(penTransactionBean!!.isAwaitingBarcode()) && !fingerPrintAttached) {
                    try {
                        requireActivity().runOnUiThread {
                            // Show the fingerprint step
                            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.VISIBLE
                            // Hide the photo step
                            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE

                            // Hide the barcode step
                            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.GONE


                            // After this, with photo and fingerprint awaited, every branch above
                            // fails on the next click, so the form is sent.
                            photoAttached = true
                            barcodeAttached = true
                            fingerPrintAttached = true
                            view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan FingerPrint")
                            view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send")
                        }
                    } catch (e: Exception) {
                    }
                }
                // barcode and fingerprint awaited: move on to the fingerprint step
                else if (!(penTransactionBean!!.isAwaitingAttach()) && !fingerPrintAttached) {
                    try {
                        requireActivity().runOnUiThread {
                            // Show the fingerprint step
                            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.VISIBLE
                            // Hide the barcode step
                            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE

                            // Hide the photo step
                            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE


                            // Same as above for the barcode-and-fingerprint case: the next click
                            // falls through to sendPhotos.
                            photoAttached = true
                            barcodeAttached = true
                            fingerPrintAttached = true
                            view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan FingerPrint")
                            view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send")
                        }
                    } catch (e: Exception) {
                    }
                }
                // all three awaited: barcode step first
                else if (!barcodeAttached) {
                    try {
                        requireActivity().runOnUiThread {
                            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.VISIBLE

                            // Hide the fingerprint step
                            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.GONE

                            // Hide the photo step
                            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE


                            // fingerPrintAttached is left false on purpose, so that the next click
                            // reaches the fingerprint branch below rather than sending.
                            photoAttached = true
                            barcodeAttached = true
                            view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan Barcode")
                            // If a fingerprint is still awaited, the label announces the next
                            // step; otherwise it offers to send.
                            if (penTransactionBean!!.isAwaitingFingerPrint()) {
                                view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Scan FingerPrint")
                            } else {
                                view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send")
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // then the fingerprint step
                else if (!fingerPrintAttached) {
                    // Reached once the branch above has set barcodeAttached. It sets the last
                    // flag, so the click after this one sends.
                    try {
                        requireActivity().runOnUiThread {
                            // Show the fingerprint step
                            view!!.findViewById<LinearLayout>(R.id.AttachFingerPrintLayout).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.buttonScanFingerPrints).visibility = View.VISIBLE

                            // Hide the barcode step
                            view!!.findViewById<LinearLayout>(R.id.AttachBarcodeLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonAttachBarcode).visibility = View.GONE

                            // Hide the photo step
                            view!!.findViewById<LinearLayout>(R.id.AttachPhotoLayout).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.buttonTakePhoto).visibility = View.GONE


                            photoAttached = true
                            barcodeAttached = true
                            fingerPrintAttached = true
                            view!!.findViewById<TextView>(R.id.ViewTextMessage).setText("Scan FingerPrint")
                            view!!.findViewById<Button>(R.id.ViewAttachSend).setText("Attach And Send")
                        }
                    } catch (e: Exception) {
                    }
                } else
                    viewModel.sendPhotos()
            }
        }

        // The title is applied only when a caller set one, in either mode.
        if (title != null)
            dialog!!.setTitle(title)
        // The button set depends on the mode; see inflateButtons.
        inflateButtons()
        // Loads the fingerprint paths and names from the folder at startup. The list view itself
        // is only filled in onActivityResult.
        fingerPrintItems = getFingerPrintItems()
        // Thumbnails arrive through the imagesList observer and go to fillAdapterWithImages.
        viewModel.getListOfThumbnails()
    }

    /**
     * A null or empty list shows a single row with the "no photos found" string in place of
     * images.
     */
    private fun fillAdapterWithImages(imageItems: List<ImageItem>?) {
        if (!imageItems.isNullOrEmpty()) {
            view!!.findViewById<ListView>(R.id.listViewAttach).adapter = ItemsAdapter(requireActivity(), R.id.apTextView, imageItems, maxAttach)
        } else {
            view!!.findViewById<ListView>(R.id.listViewAttach)?.adapter = ItemsAdapter(requireActivity(), R.id.apTextView, arrayOf(getString(R.string.no_photos_found)))
        }
    }

    /**
     * A null tick box means transaction mode or a plain instance; a set tick box gets the
     * attach/exit pair.
     */
    private fun inflateButtons() {
        if (attachPhotoTickBox == null)
            initSendAndExitButtons()
        else
            initAttachAndExitButtons()
    }

    /**
     * Used whenever no tick box is set.
     */
    private fun initSendAndExitButtons() {
        initButtonSend()
        initButtonVerificationStackExit()
    }

    private fun initButtonSend() {
        val button = layoutInflater.inflate(R.layout.button_view, null) as BaseButton
        button.setText(R.string.attachAndSend)
        button.setOnClickListener {
            viewModel.sendPhotos()
        }
    }

    private fun initButtonVerificationStackExit() {
        val button = layoutInflater.inflate(R.layout.button_view, null) as BaseButton
        button.setText(R.string.verification_exit)
        button.setOnClickListener { fragmentManager?.popBackStackImmediate() }
    }

    private fun initAttachAndExitButtons() {
        initButtonAttach()
        initButtonExitDismiss()
    }

    /**
     * Each button is added with width 0 and weight BUTTONS_WEIGHT, so buttons in buttonLayout
     * share the row evenly.
     */
    private fun initButtonAttach() {
        val button = layoutInflater.inflate(R.layout.button_view, null) as BaseButton
        button.setText(R.string.attachPhotos)
        button.setOnClickListener { onAttachButtonClicked() }
        view!!.findViewById<LinearLayout>(R.id.buttonLayout).addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, BUTTONS_WEIGHT))
    }

    /**
     * Gated by isAllowedToSave using the selected count. On success it copies the selection into
     * the tick box, relabels and colours the checkbox, and dismisses the dialog; otherwise it
     * shows the mandatory toast and stays open.
     */
    private fun onAttachButtonClicked() {
        if (viewModel.isAllowedToSave(viewModel.mobileImagesWorker.getSelectedAttachPhotos().size)) {
            attachPhotoTickBox?.setAttachmentPathList(viewModel.mobileImagesWorker.getSelectedAttachPhotos())
            val num = viewModel.mobileImagesWorker.getSelectedAttachPhotos().size
            // Label shape: "<fieldName> <count> <photosAttached text>", for example the field name
            // followed by "3" and the localized suffix.
            checkBox?.setText("${attachPhotoTickBox?.fieldName} $num ${getString(R.string.photosAttached)}")
            // Green when any photo is attached. With none, the colour is yellow when there is no
            // field description or it is not mandatory, and red when it is mandatory.
            if (num > 0)
                checkBox?.setTextColor(Color.GREEN)
            else if (attachPhotoTickBox?.fieldDesc == null || !attachPhotoTickBox?.fieldDesc?.isMandatory()!!)
                checkBox?.setTextColor(Color.YELLOW)
            else
                checkBox?.setTextColor(Color.RED)
            dismiss()

        } else
            UiUtils.showToast(getString(R.string.toastAttachMandatory), requireActivity())
    }

    /**
     * Exit only dismisses the dialog; the current selection is not copied to the tick box.
     */
    private fun initButtonExitDismiss() {
        val button = layoutInflater.inflate(R.layout.button_view, null) as BaseButton
        button.text = getString(R.string.verification_exit)
        button.setOnClickListener { this@AttachFragment.dismiss() }
        view!!.findViewById<LinearLayout>(R.id.buttonLayout).addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, BUTTONS_WEIGHT))
    }

    /**
     * The result string "0" means success; any other string is shown to the user as the error
     * text.
     */
    private fun onSendPhotosResult(result: String)
    {
        // Check if there is no error
        if (result == "0")
        {
            // The success path acts only when the host is MainActivity; under any other host
            // nothing happens.
            if (activity is MainActivity)
            {
                // Opened from history: skip back over several fragments
                if (historyType != null)
                    (activity as MainActivity)!!.skipFewFragments(SKIP_FRAGMENTS_ON_BACK)
                else
                    (activity as MainActivity)!!.onBackPressed()
            }
        }
        // Else show the error message
        else {
            UiUtils.showToast(result, requireActivity());
        }
    }

    /**
     * The checkbox ends up ticked exactly when the tick box holds at least one path, so it
     * reflects the last successful attach. The reference is then cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (checkBox != null) {
            val attachmentPathList = attachPhotoTickBox?.getAttachmentPathList()
            checkBox!!.isChecked = attachmentPathList != null && attachmentPathList.size > 0
            checkBox = null
        }
    }

    companion object {

        @JvmOverloads
        fun newInstance(penTransactionBean: PenTransactionBean, pgcFileName: String?, formPhotos: ArrayList<TransactionFileBean>? = null, historyType: HistoryType? = null): AttachFragment {
            val fragment = AttachFragment()
            fragment.penTransactionBean = penTransactionBean
            fragment.pgcFileName = pgcFileName
            fragment.historyType = historyType
            // A mandatory photo gives minAttach 1, which the view model receives as its lower
            // limit.
            fragment.minAttach = if (penTransactionBean.isMandatoryPhoto()) 1 else 0
            // Transaction mode always allows up to 5 photos.
            fragment.maxAttach = 5
            if (formPhotos != null)
                // Replaces the default empty list before onCreate, so MobileImagesWorker receives
                // these existing photos.
                fragment.formPhotos = formPhotos

            return fragment
        }

        /**
         * Tick-box factory: the limits come from the tick box, and the penTransactionBean left
         * null keeps initUI out of the step flow.
         */
        fun newInstance(attPBox: AttachPhotoTickBox, cB: CheckBox): AttachFragment {
            val fragment = AttachFragment()
            fragment.attachPhotoTickBox = attPBox
            fragment.checkBox = cB
            fragment.minAttach = attPBox.getMinimumAllowedPhotos()
            fragment.maxAttach = attPBox.getMaximumAllowedPhotos()

            return fragment
        }

        fun reSendForms() {
            AttachFragment().viewModel.sendPhotos()
        }
        /**
         * Layout weight given to each button added to buttonLayout.
         */
        private const val BUTTONS_WEIGHT: Float = 2f
        /**
         * Number of fragments MainActivity skips after a successful send that was opened from
         * history.
         */
        private const val SKIP_FRAGMENTS_ON_BACK: Int = 2
        /**
         * The request codes tell apart the three activities whose results arrive in
         * onActivityResult.
         */
        private const val CAMERA_ACTIVITY_CODE: Int = 144
        private const val BARCODE_ACTIVITY_CODE: Int = 4
        private const val FINGER_PRINT_ACTIVITY_CODE: Int = 5
    }

    /**
     * Three independent checks on requestCode. resultCode is not read, so the barcode and
     * fingerprint lists are rebuilt even when the user backs out of the reader.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_ACTIVITY_CODE) {
            if (data != null) {
                // A missing intent, a missing extra or an empty path list all leave the photos
                // unchanged.
                val photoPaths = data.getStringArrayListExtra("photo_file_result")
                if (photoPaths != null && photoPaths.isNotEmpty()) {
                    photoTaken(photoPaths)
                }
            }
        }

        // Check which request we're responding to
        if (requestCode == 5) {
            // The literal 5 equals FINGER_PRINT_ACTIVITY_CODE. The folder is read again, and when
            // it is empty the previous adapter stays in place.
            fingerPrintItems = getFingerPrintItems()
            if (fingerPrintItems.size != 0) {
                // The adapter gets the names and paths in the same order that getFingerPrintItems
                // built them.
                val adapter = fingerPrintAdapter(requireActivity(), R.id.apTextView, fingerPrintItemName, fingerPrintItems)
                view!!.findViewById<ListView>(R.id.listViewFingerPrintAttach).adapter = adapter

                // Clicking a fingerprint row asks whether to delete it
                view!!.findViewById<ListView>(R.id.listViewFingerPrintAttach).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    val builder = AlertDialog.Builder(requireActivity())

                    // Set a title for alert dialog
                    builder.setTitle("Delete This Finger Print ?")

                    // Set the displaying text for alert dialog
                    val text = parent.getItemAtPosition(position) as String

                    // Set the action buttons
                    builder.setNegativeButton("YES") { dialog, which ->
                        deleteFingerPrint(fingerPrintItems[position])
                        // The file is deleted first; then the same position is removed from both
                        // lists to keep them aligned, and the adapter is told to redraw.
                        fingerPrintItemName.removeAt(position)
                        fingerPrintItems.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }


                    builder.setPositiveButton("NO") { dialog, which -> }

                    // Provide an optional content for alert dialog
                    builder.setMessage(text)

                    // Create the alert dialog
                    val alertDialog = builder.create()

                    // Finally, display the alert dialog
                    alertDialog.show()
                }
            }
        }
        if (requestCode == BARCODE_ACTIVITY_CODE) {
            // Stored barcodes look like "<barcode> <transaction key>"
            val barcodesForThisForm = ArrayList<String>()
            // Each entry is split at its last space. For example, "ABC 12 7" gives the key 7 and
            // the barcode "ABC 12", so barcodes that contain spaces keep them.
            val barcodes = GlobalVariables.getInstance().barcodes
            if (!barcodes.isEmpty()) {
                val size = barcodes.size
                run {
                    var i = 0
                    while (i < size) {
                        val item = barcodes[i]
                        val lastIndex = item.lastIndexOf(" ")
                        val foundKey = item.substring(lastIndex + 1).toInt()
                        if (foundKey == penTransactionBean!!.key) {
                            barcodesForThisForm.add(item.substring(0, lastIndex))
                        }
                        i++
                    }
                }
            }

            // The adapter wraps the local filtered list, so a row removed here does not change the
            // shared list; backUpList below does that.
            val adapter = ArrayAdapter<Any?>(requireActivity(), R.layout.simple_list_item_1, barcodesForThisForm as MutableList<Any?>)
            view!!.findViewById<ListView>(R.id.listViewBarcodeAttach).adapter = adapter

            // Clicking a barcode row asks whether to delete it
            view!!.findViewById<ListView>(R.id.listViewBarcodeAttach).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val builder = AlertDialog.Builder(requireActivity())

                // Set a title for alert dialog
                builder.setTitle("Delete This Barcode ?")

                // Set the displaying text for alert dialog
                val text = parent.getItemAtPosition(position) as String

                // Set the action buttons
                builder.setNegativeButton("YES") { dialog, which ->
                    barcodesForThisForm.removeAt(position)
                    adapter.notifyDataSetChanged()
                    // Rebuilds the stored form "<barcode> <key>" so that backUpList can remove the
                    // matching shared entry.
                    backUpList("" + text + " " + penTransactionBean!!.key + "")
                }


                builder.setPositiveButton("NO") { dialog, which ->
                }

                // Provide an optional content for alert dialog
                builder.setMessage(text)

                // Create the alert dialog
                val alertDialog = builder.create()

                // Finally, display the alert dialog
                alertDialog.show()
            }
        }
    }

    /**
     * Removes the given entry from the shared barcode list and writes the whole list, serialized,
     * under "LIST". If serializing throws an IOException, the removal stays in memory and commit
     * writes no new value. commit writes synchronously on the calling thread.
     */
    internal fun backUpList(removed: String?) {
        val prefs = requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val edit = prefs.edit()
        try {
            GlobalVariables.getInstance().barcodes.remove(removed)
            edit.putString("LIST", ObjectSerializer.serialize(GlobalVariables.getInstance().barcodes))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        edit.commit()
    }

    /**
     * Reads the hidden folder ".<FormID>" under the public Pictures directory. When the folder is
     * missing, listFiles gives null and an empty list is returned. As a side effect it clears and
     * refills fingerPrintItemName.
     */
    private fun getFingerPrintItems(): ArrayList<String> {
        val mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/." + FormID)
        val listAllFiles = mediaStorageDir.listFiles()
        val fingerPrints = ArrayList<String>()
        fingerPrintItemName.clear()
        if (listAllFiles != null && listAllFiles.isNotEmpty()) {
            // File names end in "_<finger name>.<extension>"
            for (currentFile in listAllFiles) {
                fingerPrints.add(currentFile.path)
                // The name is the text between the last "_" and the last ".", so "12_thumb.png"
                // gives "thumb".
                fingerPrintItemName.add(currentFile.name.substring(currentFile.name.lastIndexOf("_") + 1, currentFile.name.lastIndexOf(".")))
            }
        }
        return fingerPrints
    }

    /**
     * Walks the same fingerprint folder and deletes every file whose absolute path matches
     * deletePath, ignoring case. Subfolders are searched through deleteFingerPrintIn.
     */
    internal fun deleteFingerPrint(deletePath: String) {

        val mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/." + FormID)
        val listAllFiles = mediaStorageDir.listFiles()
        if (listAllFiles != null && listAllFiles.isNotEmpty()) {
            for (currentFile in listAllFiles) {
                if (currentFile.isDirectory) {
                    deleteFingerPrintIn(currentFile, deletePath)
                } else {
                    if (currentFile.absolutePath.equals(deletePath, ignoreCase = true)) {
                        try {
                            val fileDelete: File = File(currentFile.absolutePath)
                            fileDelete.delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive helper: descends into each subfolder and deletes the files that match in the same
     * way. A null listing is skipped.
     */
    private fun deleteFingerPrintIn(dir: File, deletePath: String) {
        dir.listFiles()?.forEach {
            if (it.isDirectory) deleteFingerPrintIn(it, deletePath)
            else if (it.absolutePath.equals(deletePath, ignoreCase = true)) it.delete()
        }
    }

    /**
     * Hands the new paths and the current formPhotos list to the view model.
     */
    private fun photoTaken(filePath: ArrayList<String>) {
        viewModel.savePhotoAndUpdateList(filePath, formPhotos)
    }

    /**
     * Runs only when the fragment is attached to an activity. ViewModelProviders scopes the view
     * model to this fragment, so the provider builds it only when no instance exists yet.
     */
    fun initViewModel() {
        activity?.let {
            val application = it.application
            val viewModelProvider = AttachViewModelProvider(application, MobileImagesWorker(application, attachPhotoTickBox, formPhotos), penTransactionBean, minAttach, pgcFileName, isReSendingForm)
            viewModel = ViewModelProviders.of(this, viewModelProvider).get(AttachViewModel::class.java)
        }
    }

    /**
     * Both observers use the fragment as lifecycle owner, so they stop receiving updates when it
     * is destroyed.
     */
    private fun observeFields() {

        viewModel.mobileImagesWorker.imagesList.observe(this, Observer {
            fillAdapterWithImages(it)
        })
        viewModel.sendPhotoResult.observe(this, Observer {
            // Null values are ignored; only a real result string reaches onSendPhotosResult.
            if (it != null) {
                onSendPhotosResult(it)
            }
        })
    }
}

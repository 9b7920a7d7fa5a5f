/*
 * Settings screen that binds the view-model configurators to the layout and stores the service URL
 * for the selected pen type. It also detects a fingerprint reader, either a paired Bluetooth
 * device whose name starts with "HF" or an attached USB device, and handles logout and re-login.
 * iniUiData runs once the view exists and sets up, in order: the configurators, the default URL
 * list, Bluetooth, the USB permission receiver and the click listeners. Bluetooth events reach the
 * views through mHandler, and USB permission answers arrive in mUsbReceiver. The URL test runs on
 * a worker thread and sets canSave, which gates the save button. The GlobalUrl and
 * GlobalFingerPrints singletons and the "urls" preference are shared with the rest of the app.
 */
package com.lordevo.router.ui.fragments.settings

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.lordevo.R
import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.ui.activity.finger_prints.details.BluetoothReaderDetails
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.reader.BluetoothReaderService
import com.lordevo.router.ui.activity.login.LoginActivity
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationFragment
import com.lordevo.router.ui.fragments.settings.configurator.AutoVerifyConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.BarcodeConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.FingerPrintConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.GPSConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.LoginRetryCallback
import com.lordevo.router.ui.fragments.settings.configurator.PenVersionConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.PhoneRetryConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.ScreenConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.SettingsAttachConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.SettingsAttachQualityConfigurator
import com.lordevo.router.ui.fragments.settings.configurator.SettingsPenVersionConfigurator
import com.lordevo.router.utilities.FileSystemAPI
import com.lordevo.router.utilities.NavigationHelper
import com.lordevo.router.utilities.ObjectSerializer
import com.lordevo.router.utilities.UiUtils
import com.lordevo.router.utilities.gv.CustomUrl
import com.lordevo.router.utilities.gv.GlobalFingerPrints
import com.lordevo.router.utilities.gv.GlobalUrl

import android.support.design.widget.TabLayout
import kotlinx.android.synthetic.main.fragment_settings.*

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SettingsFragment : BaseBindingFragment<SettingsViewModel, FragmentSettingsBinding>(),
    SettingsContract,
    LoginRetryCallback {

    /**
     * Log tag used by the URL test thread and the Bluetooth-enable result.
     */
    private var TAG = "BluetoothReader"

    /**
     * What-codes for the outcome of a USB permission request, kept apart from the Bluetooth codes
     * 1 to 5 below so one handler could tell them apart.
     */
    val MESSAGE_ALLOW_DEVICE: Int = 255
    val MESSAGE_DENY_DEVICE: Int = 256

    /**
     * What-codes that BluetoothReaderService sends to mHandler. Of these, only
     * MESSAGE_STATE_CHANGE and MESSAGE_DEVICE_NAME change any state here.
     */
    val MESSAGE_STATE_CHANGE: Int = 1
    val MESSAGE_READ: Int = 2
    val MESSAGE_WRITE: Int = 3
    val MESSAGE_DEVICE_NAME: Int = 4
    val MESSAGE_TOAST: Int = 5

    /**
     * Bundle key under which a MESSAGE_DEVICE_NAME message carries the connected device's name.
     */
    val DEVICE_NAME: String = "device_name"
    val TOAST: String = "toast"

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private val REQUEST_CONNECT_DEVICE: Int = 1
    private val REQUEST_ENABLE_BT: Int = 2

    private var mConnectedDeviceName: String? = null
    private var mConversationArrayAdapter: ArrayAdapter<String>? = null
    private var mOutStringBuffer: StringBuffer? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mChatService: BluetoothReaderService? = null
    private var mTimerTimeout: Timer? = null
    private var mHandlerTimeout: Handler? = null
    private var mTaskTimeout: TimerTask? = null
    /**
     * Counts spinner selection callbacks that are skipped before user changes are acted on;
     * compared with COUNT_OF_SPINNERS in onItemSelected.
     */
    private var initializeCount = 0
    /**
     * Filled by openDevice from the attached USB device and shown in the scanner details dialog.
     * They stay null on API levels where the matching UsbDevice getters are not called.
     */
    private var F_SerialNumber: String? = null
    private var F_DeviceName: String? = null
    private var F_Version: String? = null
    /**
     * Set by a successful URL test, or by a pen change that finds a stored URL. The save paths
     * clear it before saving, so each test allows one save.
     */
    var canSave = false
    /**
     * Action of the PendingIntent handed to requestPermission. The receiver is registered with a
     * filter on the same string, so both must stay identical or permission answers are never seen.
     */
    internal val ACTION_USB_PERMISSION = "com.futronictech.FtrScanDemoActivity.USB_PERMISSION"
    private var mDevManager: UsbManager? = null
    private var mPermissionIntent: PendingIntent? = null
    /**
     * Opened USB device context, set by mUsbReceiver after a permission grant. openDevice only
     * enumerates devices while it is null.
     */
    private var usb_ctx: FTR_USB_DEVICE_INTERNAL? = null
    private var handler: Handler? = null
    /**
     * Receives the USB permission answer. It checks mPermissionIntent for null first because
     * onDestroyView clears it, and it locks on that intent. Any exception thrown inside is dropped
     * silently.
     */
    private val mUsbReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {

                try {

                    if (mPermissionIntent != null) {
                        synchronized(mPermissionIntent!!)
                        {
                            val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice


                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                if (device != null) {
                                    // OpenDevice returns null when the interface, the endpoints or
                                    // the connection cannot be obtained, so usb_ctx can still be
                                    // null after a grant.
                                    usb_ctx = OpenDevice(device)
                                }
                                handler!!.obtainMessage(MESSAGE_ALLOW_DEVICE).sendToTarget()
                            } else
                                handler!!.obtainMessage(MESSAGE_DENY_DEVICE).sendToTarget()
                        }
                    }
                } catch (e: Exception) {

                }

            }
        }
    }
    /**
     * A single client is shared by every run call, so all requests reuse its connection pool.
     */
    private val client = OkHttpClient()

    private val MY_PREFS_NAME = "MyPrefsFile"
    override fun initViewModel(savedInstanceState: Bundle?) {
        initViewModel()
    }

    override fun getLayoutId() = R.layout.fragment_settings

    override fun bindVariables(binding: FragmentSettingsBinding) {
        binding.contract = this
    }

    /**
     * UI setup runs only while the fragment is attached to a context.
     */
    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let { iniUiData() }
    }

    /**
     * screenConfigurator must be assigned before configureUI, which presumably works through it.
     */
    private fun iniUiData() {
        configureBackButton()
        viewModel.screenConfigurator = initScreenConfigurator()
        viewModel.refreshNeoPenDetails()
        viewModel.configureUI()
        initLogoutButton()
        // The list is seeded only when it is empty, for example on a first launch with nothing
        // restored. It gets two entries keyed by pen maker.
        if (GlobalUrl.getInstance().url.size <= 0) {
            GlobalUrl.getInstance().url.add(
                CustomUrl(
                    "https://service.example/XPLSWCF_Service/service/DestFormServiceSec.svc",
                    "DP201/io2 Pen",
                    true
                )
            )
            GlobalUrl.getInstance().url.add(
                CustomUrl(
                    "https://service.example/XPLSWCF_Service64/service/DestFormServiceSec.svc",
                    "Neo Smartpen",
                    false
                )
            )
        }
        // Fills the URL field from the entry whose pen maker matches the selected pen. If several
        // entries match, the last one wins.
        for (x in GlobalUrl.getInstance().url) {
            if (x.getPenMaker() == urlPenMaker()) {
                settingsServerUrl.setText(x.getUrl())
            }
        }

        // When the fingerprint switch is disabled, it is forced off and "false" is written to
        // fingerprint.txt, so the stored flag agrees with the switch.
        if (!settingsFingerPrints.isEnabled) {
            settingsFingerPrints.isChecked = false
            val fileSystemApi = FileSystemAPI.getInstance()
            fileSystemApi.writeInternalFileData(
                context,
                "fingerprint.txt",
                "false"
            )
        }

        // Returning here also skips the USB setup and every click listener below, so on a device
        // without Bluetooth these buttons do nothing.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            Toast.makeText(activity, "Bluetooth is not available", Toast.LENGTH_LONG).show()
            return
        }

        // If Bluetooth is off, the user is asked to turn it on. setupChat then runs from
        // onActivityResult, and only if the user accepts.
        if (!mBluetoothAdapter!!.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT)
        } else {
            setupChat()
        }
        mDevManager = context!!.getSystemService(Context.USB_SERVICE) as UsbManager
        // Request code 0 and flags 0. The same PendingIntent object is reused for every
        // requestPermission call in openDevice.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, Intent(ACTION_USB_PERMISSION), 0)

        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // Registered on the activity, not the fragment. onDestroyView unregisters it when
        // mPermissionIntent is non-null, which is true only after this point has been reached.
        activity!!.registerReceiver(mUsbReceiver, filter)

        // USB scanning is started only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            openDevice(0, true)

        }


        // Readers marked "HF" (Bluetooth) open their own details screen. A USB reader shows a
        // dialog only when its product name, copied into fingerprintsMaker by openDevice, contains
        // the scanner name below.
        settings_finger_prints_scanner_details.setOnClickListener {
            if (GlobalFingerPrints.getInstance().fingerPrintsMaker == "HF") {
                startActivity(Intent(activity, BluetoothReaderDetails::class.java))
            } else {
                val fingerPrintsMaker = GlobalFingerPrints.getInstance().fingerPrintsMaker
                if (fingerPrintsMaker.contains("Futronic Fingerprint Scanner 2.0")) {
                    AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("Finger Print Device Details")
                        .setMessage("Device Name: " + F_DeviceName +"\n"+" SerialNumber : " + F_SerialNumber+"\n"+" Firmware Version: " + F_Version)
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
        }

        // The network check cannot run on the UI thread, so the result is written from the worker
        // thread into this local.
        btnTestConnection.setOnClickListener {
            var urlAccepted = false

            // HttpURLConnection cannot run on the main thread, so the check runs on a worker
            // thread. showUrlCheckResult then posts the result back to the UI thread.
            val thread = Thread(Runnable {
                try {
                    // A field holding the literal text "null" is treated as empty and prompts for
                    // a URL.
                    if (settingsServerUrl.text.toString() != "null" && settingsServerUrl.text.toString() != null) {
                        urlAccepted = hasInternetConnected(settingsServerUrl.text.toString())
                        if (urlAccepted) {
                            // A failed test does not clear canSave here. The save button's enabled
                            // state is set by showUrlCheckResult instead.
                            canSave = true
                        }
                    } else activity!!.runOnUiThread {
                        // Dialogs must be shown on the UI thread, so this runs on the UI thread.
                        AlertDialog.Builder(activity).setTitle("Service Url").setMessage("Please enter service url")
                            .setPositiveButton(
                                android.R.string.ok,
                                DialogInterface.OnClickListener { dialog, which -> })
                            .setIcon(android.R.drawable.ic_dialog_alert).show()
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, ex.message ?: ex.toString())
                }

            })
            thread.start()


        }

        // A save happens only after an accepted test. canSave is cleared first, so a second tap
        // does nothing until the next successful test or pen change.
        btnSaveUrl.setOnClickListener {
            if (canSave) {
                canSave = false
                if (isNetworkConnected()) {
                    if (settingsServerUrl!!.text.toString() != "null" && settingsServerUrl!!.text.toString() != null) {
                        // Updates the first entry for the selected pen. If no entry matches, the
                        // safe call skips the update without any message.
                        GlobalUrl.getInstance().url.firstOrNull { it.getPenMaker() == urlPenMaker() }?.setUrl(
                            settingsServerUrl.text.toString()
                        )
                        if (settingsPenVersion.selectedItem == "Neo Smartpen") {
                            GlobalUrl.getInstance().url.firstOrNull { it.getPenMaker() == urlPenMaker() }
                                ?.setisNeoUsed(
                                    true
                                )
                        } else {
                            GlobalUrl.getInstance().url.firstOrNull { it.getPenMaker() == urlPenMaker() }
                                ?.setisNeoUsed(
                                    false
                                )
                        }
                        // The whole list is serialized under "urls" in the "PREFERENCE_NAME"
                        // preferences. commit writes synchronously before the success toast.
                        val editor = activity!!.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                        editor.putString("urls", ObjectSerializer.serialize(GlobalUrl.getInstance().url));
                        editor.commit();
                        Toast.makeText(activity, "Service saved successfully", Toast.LENGTH_LONG)
                            .show()
                    } else {
                        AlertDialog.Builder(activity).setTitle("Service Url").setMessage("Please enter service url")
                            .setPositiveButton(
                                android.R.string.ok,
                                DialogInterface.OnClickListener { dialog, which -> })
                            .setIcon(android.R.drawable.ic_dialog_alert).show()
                    }
                } else {
                    AlertDialog.Builder(activity).setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton(
                            android.R.string.ok,
                            DialogInterface.OnClickListener { dialog, which -> })
                        .setIcon(android.R.drawable.ic_dialog_alert).show()
                }
            }
        }
    }

    /**
     * Returns true only for HTTP 200. The connect timeout is 1000 ms; no read timeout is set.
     * showUrlCheckResult is told the result before returning, so the dialog and the save button always follow
     * the response code.
     */
    fun hasInternetConnected(url: String): Boolean {
        if (isNetworkConnected()) {
            try {
                val serviceUrl = URL(url)
                val urlc = serviceUrl.openConnection() as HttpURLConnection
                // "Connection: close" stops the test connection from being kept alive for reuse.
                urlc.setRequestProperty("User-Agent", "ConnectionTest");
                urlc.setRequestProperty("Connection", "close");
                urlc.connectTimeout = 1000;
                // connect opens the socket. responseCode then sends the request and reads the
                // status; the second read returns the cached value.
                urlc.connect();
                showUrlCheckResult(urlc.responseCode == 200)
                return (urlc.responseCode == 200);


            } catch (e: IOException) {
                // After this toast, control falls through to the final toast, so an IOException
                // shows two messages and returns false.
                showToast("Error checking internet connection" + e)
            }
        } else {
            showToast("No network available!")
        }
        showToast("hasInternetConnected: false")
        return false
    }

    /** hasInternetConnected runs on the test thread; toasts need the UI thread. */
    private fun showToast(text: String) {
        activity!!.runOnUiThread { Toast.makeText(activity, text, Toast.LENGTH_LONG).show() }
    }

    /**
     * Runs on the UI thread. It enables btnSaveUrl and confirms on acceptance; otherwise it
     * disables the button and reports an invalid URL.
     */
    private fun showUrlCheckResult(accepted: Boolean) {
        activity!!.runOnUiThread {
            if (accepted) {
                btnSaveUrl.setEnabled(true)
                AlertDialog.Builder(activity).setTitle("Service Url")
                    .setMessage("service URL accepted, please save")
                    .setPositiveButton(
                        android.R.string.ok,
                        DialogInterface.OnClickListener { dialog, which -> })
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
            } else {

                btnSaveUrl.setEnabled(false)
                AlertDialog.Builder(activity).setTitle("Service Url").setMessage("Service URL invalid")
                    .setPositiveButton(
                        android.R.string.ok,
                        DialogInterface.OnClickListener { dialog, which -> })
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
            }
        }
    }

    /** The URL list's entry of the chosen pen: the digital pens (DP201, LivePen 2) share one, as SendDataFrame reads it. */
    private fun urlPenMaker() = if (settingsPenVersion.selectedItem == "Neo Smartpen") "Neo Smartpen" else "DP201/io2 Pen"

    /**
     * Opens the pen configuration screen through the base class's navigateTo.
     */
    override fun onPenConfigurationClicked(view: View?) {
        navigateTo(PenConfigurationFragment(), false)
    }

    override fun observeOnFields() {}

    /** The phone number changed: the last user logs in again from it, as the home screen does. */
    override fun onLoginRetry() {
        // On success, the user is marked authorized and the returned userGuid is stored as
        // USER_GUID, but only when it is not empty.
        viewModel.loginUser(object : BaseAPIModelResultCallback<LoginModel>() {
            override fun onApiCallSuccess(model: LoginModel) {
                DestinyService.isUserAuthorized.value = true
                if (!TextUtils.isEmpty(model.userGuid)) SavedSettingsDAO().saveSetting(context, "USER_GUID", model.userGuid)
            }

            override fun onApiCallError(errorModel: ErrorModel) {
                // Codes -1, 110, 120 and 140 send the user to the login screen with an expired
                // token, the same set that showErrorMessage handles. Other errors are ignored.
                if (errorModel.errorCode in listOf(-1, 110, 120, 140) && activity != null)
                    NavigationHelper.startLoginActivityWithExpiredToken(activity as Context)
            }
        })
    }

    /**
     * The factory receives the Application. When the fragment is not attached, viewModel is left
     * unassigned here.
     */
    private fun initViewModel() {
        activity?.let {
            viewModel =
                    ViewModelProviders.of(this, SettingsViewModelFactory(it.application)).get(SettingsViewModel::class.java)
        }
    }

    /**
     * Returns null when there is no activity. Each configurator gets the application context,
     * except PhoneRetryConfigurator. That one receives the activity itself and this fragment as
     * its LoginRetryCallback, which leads to onLoginRetry.
     */
    private fun initScreenConfigurator(): ScreenConfigurator? {
        activity?.let {
            val context = it.applicationContext
            val dao = SavedSettingsDAO()
            return ScreenConfigurator(
                AutoVerifyConfigurator(binding, context, dao),
                GPSConfigurator(binding, context, dao),
                BarcodeConfigurator(binding, context, dao),
                FingerPrintConfigurator(binding, context, dao),
                PenVersionConfigurator(binding),
                PhoneRetryConfigurator(binding, it, dao,this),
                SettingsAttachConfigurator(binding, context, dao),
                SettingsAttachQualityConfigurator(binding, context, dao),SettingsPenVersionConfigurator(binding,context,dao)
            )
        }
        return null
    }

    // connects to a paired HF Bluetooth fingerprint reader
    private fun pingDevice(Address: String) {
        // Resolves the address to a BluetoothDevice and asks the reader service to connect.
        // Progress comes back as messages to mHandler.
        mChatService!!.connect(mBluetoothAdapter!!.getRemoteDevice(Address))
    }

    /**
     * Creates the reader service with mHandler as its event sink. It then tries to connect to each
     * bonded device whose name starts with "HF"; unnamed devices are skipped.
     */
    private fun setupChat() {
        mChatService = BluetoothReaderService(activity, mHandler)
        mOutStringBuffer = StringBuffer("")
        val pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices()
        if (pairedDevices.size > 0) {
            for (device in pairedDevices) {
                val devicename = device.getName()
                val deviceHardwareAddress = device.getAddress()
                if (devicename != null && devicename.startsWith("HF")) {
                    pingDevice(device.getAddress());
                }
            }
        }
    }


    /**
     * Handler() without a looper binds to the looper of the thread that creates the fragment,
     * normally the main thread, so handleMessage may touch views.
     */
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {


            when (msg.what) {
                MESSAGE_STATE_CHANGE ->

                    if (msg.arg1 == BluetoothReaderService.STATE_CONNECTED) {
                        GlobalFingerPrints.getInstance().fingerPrintsMaker = "HF"
                        isAvailable = true
                    }
                MESSAGE_WRITE -> {

                }
                MESSAGE_READ -> {
                    val readBuf = msg.obj as ByteArray

                }
                MESSAGE_DEVICE_NAME -> {
                    // save the connected device's name
                    mConnectedDeviceName = msg.data.getString(DEVICE_NAME)


                    // mark the HF reader as the available fingerprint scanner
                    GlobalFingerPrints.getInstance().fingerPrintsMaker = "HF"
                    isAvailable = true
                    if (isAvailable) {
                        // Enables the fingerprint switch, tints its text and shows the scanner
                        // details button.
                        settingsFingerPrints.isEnabled = true
                        settingsFingerPrints.setTextColor(Color.parseColor("#77A510"))
                        settings_finger_prints_scanner_details.visibility = View.VISIBLE
                    } else {
                        settingsFingerPrints.isChecked = false
                        settings_finger_prints_scanner_details.visibility = View.GONE
                        val fileSystemApi = FileSystemAPI.getInstance()
                        fileSystemApi.writeInternalFileData(
                            context,
                            "fingerprint.txt",
                            "false"
                        )
                    }
                }


            }
        }
    }

    /**
     * Uses interface 0 only and scans its endpoints. For each direction, the last matching
     * endpoint wins: with endpoints [IN, OUT, IN], epIn ends up as index 2. A connection is opened
     * only when both directions are found. On every failure a line is logged and null is returned.
     */
    private fun OpenDevice(device: UsbDevice): FTR_USB_DEVICE_INTERNAL? {
        var usb_ctx: FTR_USB_DEVICE_INTERNAL? = null

        var intf: UsbInterface? = null
        var epIn: UsbEndpoint? = null
        var epOut: UsbEndpoint? = null

        intf = device.getInterface(0)
        if (intf != null) {
            for (i in 0 until intf.endpointCount) {
                if (intf.getEndpoint(i).direction == UsbConstants.USB_DIR_OUT) {
                    epOut = intf.getEndpoint(i)
                }
                if (intf.getEndpoint(i).direction == UsbConstants.USB_DIR_IN) {
                    epIn = intf.getEndpoint(i)
                }
            }

            if (epIn != null && epOut != null) {
                var usb_dev_connection = mDevManager!!.openDevice(device)
                if (usb_dev_connection != null) {
                    usb_ctx = FTR_USB_DEVICE_INTERNAL(device, intf, epIn, epOut, usb_dev_connection)
                } else {
                    Log.e("+=+=+=+=+=+=", "open device failed: " + device)
                }
            } else {
                Log.e("+=+=+=+=+=+=", "End points not found in device: " + device)
            }
        } else {
            Log.e("+=+=+=+=+=+=", "Get interface failed failed in device: " + device)
        }

        return usb_ctx
    }

    /**
     * Holds the opened USB device together with its interface, its IN (read) and OUT (write)
     * endpoints and its connection. mHandleClaimed_ starts false and is not changed anywhere in
     * this class.
     */
    class FTR_USB_DEVICE_INTERNAL(
        var mDev_: UsbDevice,
        var mIntf_: UsbInterface,
        var mReadPoint_: UsbEndpoint,
        var mWritePoint_: UsbEndpoint,
        var mDevConnetion_: UsbDeviceConnection
    ) {
        var mHandleClaimed_ = false
    }

    override fun onStart() {
        super.onStart()
        // Under night-mode resources, the layout background is switched to the darker grey colour.
        if (isUsingNightModeResources()) {
            settingLinearLayout.setBackgroundColor(resources.getColor(R.color.darker_grey))
        }
    }

    @Synchronized
    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clearing mPermissionIntent after unregistering prevents a second unregister and makes any
     * late broadcast skip its body.
     */
    override fun onDestroyView() {
        if (mPermissionIntent != null) {
            activity?.unregisterReceiver(mUsbReceiver)
            mPermissionIntent = null
        }
        super.onDestroyView()
    }

    /**
     * On REQUEST_ENABLE_BT, the Bluetooth setup deferred by iniUiData runs only if the user turned
     * Bluetooth on; otherwise a short toast is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CONNECT_DEVICE -> if (resultCode == Activity.RESULT_OK) {
                mChatService!!.connect(mBluetoothAdapter!!.getRemoteDevice(""))
            }

            REQUEST_ENABLE_BT -> if (resultCode == Activity.RESULT_OK) {
                setupChat()
            } else {
                Log.d(TAG, "BT not enabled")
                Toast.makeText(activity, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private var isAvailable = false

    /**
     * Requests permission for every attached USB device; the answers arrive later in mUsbReceiver.
     * The name, serial and version fields are overwritten for each device, so with several devices
     * the dialog shows the last one in map order. Because the grant is asynchronous, a first call
     * normally returns false.
     */
    @Synchronized
    fun openDevice(instance: Int, is_activity_thread: Boolean): Boolean {
        if (usb_ctx == null) {
            val deviceList = mDevManager!!.getDeviceList()
            for (device in deviceList.values) {
                mDevManager!!.requestPermission(device, mPermissionIntent)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    F_DeviceName = device.productName
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    F_SerialNumber = device.serialNumber
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    F_Version = device.version
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The USB product name becomes the global fingerprint maker. The details click
                    // listener matches against this value.
                    GlobalFingerPrints.getInstance().fingerPrintsMaker = device.productName
                }

                // isAvailable is set only by the Bluetooth handler. Unless an HF reader has
                // already connected, the switch is turned off and "false" is stored in
                // fingerprint.txt.
                if (isAvailable) {
                    settingsFingerPrints.isEnabled = true
                    settingsFingerPrints.setTextColor(Color.parseColor("#77A510"))
                    settings_finger_prints_scanner_details.visibility = View.VISIBLE
                } else {
                    settingsFingerPrints.isChecked = false
                    settings_finger_prints_scanner_details.visibility = View.GONE
                    val fileSystemApi =
                        FileSystemAPI.getInstance()
                    fileSystemApi.writeInternalFileData(
                        context,
                        "fingerprint.txt",
                        "false"
                    )
                }


            }
        }

        return if (usb_ctx != null) true else false
    }

    override fun onLogoutButtonClicked(view: View?) {

        // Asks for confirmation first. Only the positive button calls logout.
        UiUtils.showAlertDialog(
            activity,
            getString(R.string.pen_logout_title),
            getString(R.string.pen_logout_text),
            true,
            getString(R.string.trueStr),
            DialogInterface.OnClickListener { dialog, which ->
                logout()
            },
            getString(R.string.falseStr)
        )
    }

    private fun configureBackButton() {
        // The back button may be absent from the layout, hence the safe call. Its text is
        // formatted with "X-Router".
        settingsBackButton?.let { it.text = getString(R.string.app_back_to_router, "X-Router") }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The first COUNT_OF_SPINNERS callbacks only increment the counter. With the value 1, only
        // the very first selection event from any spinner is skipped, usually the one fired when
        // adapters are set. Every later event, from whichever spinner, is handled.
        if (initializeCount >= COUNT_OF_SPINNERS && (parent != null || view != null)) {
            if (parent == settingsAttach) {
                val AttachVersion = parent!!.selectedItem as String
                viewModel.selectAttachVersion(AttachVersion)
            }
            if (parent == settingsAttachPhotoQuality) {
                val AttachQualityVersion = parent!!.selectedItem as String
                viewModel.selectAttachQualityVersion(AttachQualityVersion)
            }
            // A pen change updates the view model, reloads the URL stored for the new pen, saves
            // it straight away and adjusts the home screen's tabs.
            if (parent == settingsPenVersion) {
                val penVersion = parent!!.selectedItem as String
                viewModel.selectPenVersion(penVersion)
            if (settingsServerUrl!!.text.toString() != "null" && settingsServerUrl!!.text.toString() != null) {
                // Looks up the stored URL for the pen just selected. urlPenMaker reads the
                // spinner, which already shows the new choice.
                val url = GlobalUrl.getInstance().url.find { it.getPenMaker() == urlPenMaker() }?.getUrl()
                // A missing or empty stored URL leaves the field with the previous pen's text and
                // sets canSave to false, so nothing is saved.
                if (url != null && url != "") {
                    settingsServerUrl.setText(url)
                    canSave = true
                } else
                    canSave = false
                // Saves in the same way as the save button, but with no network check, no URL test
                // and no toast. canSave is cleared as before.
                if (canSave) {
                    canSave = false
                    if (settingsServerUrl!!.text.toString() != "null" && settingsServerUrl!!.text.toString() != null) {
                        GlobalUrl.getInstance().url.firstOrNull { it.getPenMaker() == urlPenMaker() }?.setUrl(
                            settingsServerUrl.text.toString()
                        )
                        if (settingsPenVersion.selectedItem == "Neo Smartpen") {
                            GlobalUrl.getInstance().url.firstOrNull { it.getPenMaker() == urlPenMaker() }
                                ?.setisNeoUsed(
                                    true
                                )
                        } else {
                            GlobalUrl.getInstance().url.firstOrNull { it.getPenMaker() == urlPenMaker() }
                                ?.setisNeoUsed(
                                    false
                                )
                        }
                        val editor = activity!!.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                        editor.putString("urls", ObjectSerializer.serialize(GlobalUrl.getInstance().url));
                        editor.commit();
                    } else {
                        AlertDialog.Builder(activity).setTitle("Service Url").setMessage("Please enter service url")
                            .setPositiveButton(
                                android.R.string.ok,
                                DialogInterface.OnClickListener { dialog, which -> })
                            .setIcon(android.R.drawable.ic_dialog_alert).show()
                    }
                }

                }
                // Tab index 2 is the "Pen Settings" tab. It is added only for Neo Smartpen when
                // missing, and removed for the two other pens. The tabs belong to the home screen
                // that hosts this fragment.
                val tabLayout = activity?.findViewById<TabLayout>(R.id.tabLayout)
                if (tabLayout != null) {
                    if (penVersion == "Neo Smartpen" && (tabLayout.getTabAt(2) == null)) {
                        tabLayout.addTab(tabLayout.newTab().setText("Pen Settings"))
                    }

                    // remove last tab if trying to switch to regular pen
                    if (penVersion == "DP201/io2 Pen" || penVersion == "LivePen 2/AP-701") {
                        Toast.makeText(activity, "changed to DP201/io2 Pen successfully", Toast.LENGTH_LONG).show()
                        if (tabLayout.getTabAt(2) != null) {
                            tabLayout.removeTabAt(2)
                        }
                    }

                }
            }
        } else {
            initializeCount++
        }
    }

    /**
     * Sends an asynchronous GET on OkHttp's own threads. Failures are ignored. On a response, the
     * body text is read once and shown as a toast on the UI thread, if the fragment is still
     * attached.
     */
    fun run(url: String) {
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()?.string()
                activity?.runOnUiThread { Toast.makeText(activity, body, Toast.LENGTH_LONG).show() }
            }
        })
    }

    /**
     * Opens the fixed service URL in the background. It returns "Success" if an input stream could
     * be opened and "Fail" on any exception. The success toast is posted to the main looper using
     * MainActivity.activity.
     */
    class IsInternetActive : AsyncTask<Void, Void, String>() {
        var `is`: InputStream? = null
        var json: String = "Fail"
        override fun doInBackground(vararg p0: Void?): String {
            try {
                val url = URL("https://service.example/XPLSWCF_Service64/service/DestFormServiceSec.svc")
                val urlConnection = url.openConnection()

                // Setting doOutput lets the connection send a request body; the body is never
                // written here.
                urlConnection.doOutput = true

                `is` = urlConnection.getInputStream()
                json = "Success"
                `is`?.close()
                (urlConnection as? HttpURLConnection)?.disconnect()

                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(MainActivity.activity, "Success", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                json = "Fail"
            }
            return json
        }


    }

    /**
     * Hides the progress dialog and confirms the number-change login, only while an activity
     * exists.
     */
    private fun onLoginComplete() {
        if (activity != null) {
            viewModel.progressDialogShow.value = ProgressDialogModel(false)
            Toast.makeText(activity, getString(R.string.login_successful_change_number), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hides the progress dialog and builds the message. For example, code 110 with message "x"
     * gives "Login error code: 110" and "x" on the next line. Code -9 replaces this text with the
     * offline-login string.
     */
    private fun onLoginError(errorCode: Int, message: String?) {
        if (activity != null && isAdded) {
            viewModel.progressDialogShow.value = ProgressDialogModel(false)
            var errorMessage = String.format(
                "Login error code: %1\$d\n%2\$s",
                errorCode,
                message
            )
            when (errorCode) {
                -9 -> {
                    errorMessage = getString(R.string.login_offline_error)
                }
            }
            showErrorMessage(errorMessage, errorCode)
        }
    }

    /**
     * Displays the given error message on the alert dialog
     *
     * @param errorMessage The error message to be displayed
     * @param errorCode The related error code
     */
    private fun showErrorMessage(errorMessage: String, errorCode: Int) {
        // When the dialog's button is pressed, codes -1, 110, 120 and 140 send the user to the
        // login screen with an expired token. Any other code just closes the dialog.
        UiUtils.showAlertDialog(activity,
            getString(R.string.login_error),
            errorMessage,
            false,
            getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, which ->
                when (errorCode) {

                    -1,

                    110,

                    120,

                    140 -> {
                        NavigationHelper.startLoginActivityWithExpiredToken(activity)
                    }
                }
            })
    }

    /**
     * Logs out through the view model, finishes the host activity and opens the login screen.
     */
    private fun logout() {
        viewModel.logOut()
        activity?.finish()
        startActivity(Intent(activity, LoginActivity::class.java))
    }

    private fun isUsingNightModeResources(): Boolean {
        // Masks uiMode down to the night bits. Any value other than UI_MODE_NIGHT_YES counts as
        // day.
        return when (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }
    }

    private fun initLogoutButton() {
    }

    fun isNetworkConnected(): Boolean {
        val cm = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TODO("VERSION.SDK_INT < M")
        } else {
            // On API 23 and above, only the active network is checked, for the INTERNET
            // capability. That capability is not a validated connection, so a network without a
            // working route can still pass.
            val activeNetwork: Network? = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(activeNetwork)
            val result = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            return result
        }

    }

    companion object {
        /**
         * Preset the count of spinners
         */
        const val COUNT_OF_SPINNERS = 1

        /**
         * Factory for creating the fragment; it takes no arguments.
         */
        fun newInstance(): SettingsFragment = SettingsFragment()
    }
}

/*
 * Hosts the main screen and connects device services to it. Startup runs in order: onCreate
 * registers for app lifecycle callbacks and tries location setup, then initUi stores the static
 * activity reference and asks the view model for permissions. A GRANTED status retries location
 * setup and then starts the service, the pen and the first fragment. One broadcast receiver
 * forwards Wi-Fi connectivity changes to any number of subscribed observers. A cancelled passcode
 * screen, opened through InputPasswordCallback, disconnects the pen and backs out of the pen
 * configuration screen.
 */
package com.lordevo.router.ui.activity.destiny

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import com.lordevo.R
import com.lordevo.router.RouterApplication
import com.lordevo.router.enums.PermissionStatus
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.service.AppContextHandler
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.base.BaseLifecycleCallback
import com.lordevo.router.ui.base.BaseViewModelActivity
import com.lordevo.router.ui.base.viewmodel.PermissionViewModel
import com.lordevo.router.ui.fragments.home.HomeFragment
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationFragment
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.DestinyConstants
import com.lordevo.router.utilities.FileTools
import com.lordevo.router.utilities.NavigationHelper
import com.lordevo.router.utilities.ObjectSerializer
import com.lordevo.router.utilities.UiUtils
import com.lordevo.router.utilities.WifiCallback
import com.lordevo.router.utilities.WifiReceiver
import com.lordevo.router.utilities.gv.CustomUrl
import com.lordevo.router.utilities.gv.GlobalUrl
import com.lordevo.router.utilities.permissions.PermissionHelper

import java.io.IOException

class MainActivity : BaseViewModelActivity<MainViewModel>(), BaseLifecycleCallback {

    companion object {
        private val TAG = "MainActivity"

        /**
         * Request code for the passcode screen; onActivityResult matches it to detect a cancelled
         * password entry. As a mutable JvmField, Java callers read it as a plain static field.
         */
        @JvmField var INPUT_PASSWORD_CODE = 200

        /**
         * Set in initUi and read statically by the location listener. initLocationAndUrls
         * dereferences it with !!, so it must be set before that point.
         */
        var activity: MainActivity? = null

    }

    public override fun getLayoutId(): Int = R.layout.activity_main


    /**
     * Kept so onDestroy can remove the listener. locationListener stays null until updates are
     * actually requested, which lets initLocationAndUrls run its body only once while it is set.
     */
    private var mlocManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    private var wifiReceiver: WifiReceiver? = null
    /**
     * Observers are notified of each change in insertion order.
     */
    private var wifiConnectionObservers = java.util.ArrayList<WifiCallback>()
    /**
     * Adding the same observer twice is ignored, so each observer gets one callback per change.
     * The receiver is registered while anyone observes; registering delivers the current state.
     */
    public fun subscribeOnWifiConnection(observer: WifiCallback) {
        if (!wifiConnectionObservers.contains(observer)) {
            wifiConnectionObservers.add(observer)
        }
        if (wifiReceiver == null) registerWifiReceiver()
    }

    /**
     * Removing an unknown observer does nothing to the list, but the receiver is still
     * unregistered whenever the list ends up empty.
     */
    public fun unSubscribeFromWifiConnection(observer: WifiCallback) {
        if (wifiConnectionObservers.contains(observer)) {
            wifiConnectionObservers.remove(observer)
        }
        if (wifiConnectionObservers.isEmpty()) unregisterWifiReceiver()
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        this.initViewModel()
    }

    override fun initUi(savedInstanceState: Bundle?) {
        activity = this

        requestPermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregisterCallback in onDestroy.
        RouterApplication.getApplication().registerCallback(this)


        mlocManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Runs before permissions are known. On a first launch without location permission it
        // returns early, and the GRANTED branch of requestPermissions calls it again.
        initLocationAndUrls()
    }

    private fun initLocationAndUrls() {
        // Once updates have been requested, later calls, for example from the GRANTED observer, do
        // nothing.
        if (locationListener != null) return
        val mlocListener = CustomeLocationListener()
        // Without either location permission this returns here. That skips location updates,
        // the device ID lookup and the URL restore until permissions are granted.
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        locationListener = mlocListener
        // Uses the network provider with zero minimum time and distance, so every update the
        // provider delivers reaches the listener.
        mlocManager!!.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0,
                0f, mlocListener)
        DestinyConstants.STRING_IME_NUMBER = getDeviceIMEI()
        val sharedPreferences = activity!!.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)

        // Restores the saved URL list, an empty list when none is stored
        try {
            GlobalUrl.getInstance().url = ObjectSerializer.deserialize(sharedPreferences.getString("urls", ObjectSerializer.serialize(ArrayList<CustomUrl>()))) as ArrayList<CustomUrl?>
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        RouterApplication.getApplication().unregisterCallback(this)
        // let skips removal when setup never got past the permission check, and clearing the
        // reference afterwards lets setup run again on a new instance.
        locationListener?.let { mlocManager?.removeUpdates(it) }
        locationListener = null
        super.onDestroy()
    }

    override fun initBeforeContentView() {
        super.initBeforeContentView()
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AppContextHandler.getInstance().initialise(applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled passcode screen is handled here; every other result goes to the
        // superclass only.
        if (requestCode == INPUT_PASSWORD_CODE && resultCode == Activity.RESULT_CANCELED) {
            this.viewModel.disconnectPenController()

            val fragment = this.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)
            // If the pen configuration screen is showing, it is told to go back so the user leaves
            // it once its pen is disconnected.
            if (fragment is PenConfigurationFragment) {
                (fragment as PenConfigurationFragment).pressActivityBackButton()
            }
        }
    }

    /**
     * Runs only after permissions are granted. The passcode callback is installed before the pen
     * may be started below, so a password request from the pen can open its screen.
     */
    private fun initUI() {
        initNeoPenControllerAuthCallback()

        // The service and the first navigation start only when the layout has frameContent.
        // HomeFragment is shown once the service reports it is initialized, and the observers are
        // then removed so later changes don't navigate again.
        if (findViewById<FrameLayout>(R.id.frameContent) != null) {
            NavigationHelper.startDestinyService(applicationContext)

            DestinyService.isInitialized.observe(this, Observer { isInitialized ->
                if (isInitialized == true) {
                    navigateTo(HomeFragment())
                    DestinyService.isInitialized.removeObservers(this)
                }
            })
        }

        // Starts the pen only when the stored pen version value is exactly "Neo Smartpen"; any
        // other value, including null, matches no branch.
        when (FileTools.getPenVersionFileValue(MainActivity.activity)) {
            "Neo Smartpen" -> {
                NeoPenController.startPen()
                DestinyConstants.neoVerification = true
            }
        }
    }

    private fun requestPermissions() {
        // The observer is attached before the request so the result is not missed. GRANTED
        // continues setup, while DENIED_BY_SYSTEM, DENIED and INDIVIDUAL_GRANTED all show a
        // message and close the activity.
        viewModel.permissionStatus.observe(this, Observer { permissionStatus ->
            if (permissionStatus != null){
                when(permissionStatus){
                    PermissionStatus.GRANTED -> {
                        initLocationAndUrls()
                        initUI()
                    }
                    PermissionStatus.DENIED_BY_SYSTEM,
                    PermissionStatus.DENIED,
                    PermissionStatus.INDIVIDUAL_GRANTED -> {
                        UiUtils.showToast(getString(R.string.permissions_access_message), this)
                        finish()
                    }
                }
            }
        })

        viewModel.requestPermissions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the view model, which turns it into the permission status
        // observed above. The spread copies the vararg array into an Array<String>.
        viewModel.onRequestPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    /**
     * Takes a View, matching the signature of a layout onClick handler.
     */
    fun buttonBack(v: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Back does nothing at all when frameContent is absent. Otherwise the service's verifying
        // flag is cleared before the normal back handling.
        if (findViewById<FrameLayout>(R.id.frameContent) != null) {

            DestinyService.setVerifying(false)

            super.onBackPressed()
        }
    }

    fun skipFewFragments(skipCount: Int) {
        // Calls onBackPressed skipCount times; a count of 0 or less does nothing because
        // 1..skipCount is then empty. Each step goes through the frameContent check again.
        for (i in 1..skipCount) {
            onBackPressed()
        }
    }

    fun navigateTo(fragment: Fragment, skipBackStack: Boolean = false, bundle: Bundle? = null) {
        // The arguments are reordered for initFragment, which takes the bundle before the skip
        // flag.
        initFragment(fragment, bundle, skipBackStack)
    }

    override fun onAppBackgrounded() {
        BaseLogger.logDebugMessage(TAG, "On Backgrounded")
    }

    override fun onAppForegrounded() {
        BaseLogger.logDebugMessage(TAG, "On Foregrounded, start service")
    }

    private fun initViewModel() {
        // The factory gets a PermissionHelper bound to this activity with the shared permission
        // list and request code. ViewModelProviders returns an existing MainViewModel on
        // recreation, so the factory only builds one when none exists.
        val factory = MainViewModelProviderFactory(application,
                PermissionHelper(this, PermissionViewModel.permissionsArray, PermissionViewModel.PERMISSIONS_CODE))
        val viewModel = ViewModelProviders.of(this, factory).get(MainViewModel::class.java)
        this.viewModel = viewModel
    }

    private fun registerWifiReceiver() {
        // One receiver serves every observer: each broadcast state is passed to all current
        // subscribers in list order.
        wifiReceiver = WifiReceiver(object: WifiCallback {
            override fun onWifiStateChanged(state: Boolean) {
                for (observer in wifiConnectionObservers) {
                    observer.onWifiStateChanged(state)
                }
            }
        })

        initWifiReceiver()
    }

    private fun unregisterWifiReceiver(){
        // let skips unregistering when no receiver exists, so a second call does nothing.
        wifiReceiver?.let { unregisterReceiver(it) }
        wifiReceiver = null
    }

    private fun initWifiReceiver() {
        val intentFilter = IntentFilter()
        // Both actions are delivered to the same receiver.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        registerReceiver(wifiReceiver, intentFilter)
    }

    /**
     * Nested rather than inner, so it reaches the activity only through the static
     * MainActivity.activity reference.
     */
    class CustomeLocationListener : LocationListener {
        override fun onLocationChanged(loc: Location) {
                // Each fix replaces the shared current location kept in DestinyConstants.
                DestinyConstants.CurrentLocation = loc
        }

        override fun onProviderDisabled(provider: String) {
            val toast = Toast.makeText(MainActivity.activity,
                    "Gps Disabled", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.LEFT, 200, 200)
            toast.show()
            // A newly constructed Location replaces the last one, so the previous position is not
            // kept after the provider is disabled.
            DestinyConstants.CurrentLocation = Location("dummyprovider")
        }
        override fun onProviderEnabled(provider: String) {
        }
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }
    }

    /**
     * Android O and later use ANDROID_ID. Earlier versions try the telephony ID and fall back to
     * ANDROID_ID when it is empty. Any exception, such as a SecurityException without phone-state
     * permission, also falls back to ANDROID_ID.
     */
    fun getDeviceIMEI(): String {
        // Returned only when the catch block's ANDROID_ID lookup also yields null. A null from any
        // earlier lookup throws on assignment to this non-null String, and that exception lands in
        // the catch block.
        var deviceUniqueIdentifier: String = "ABCD1234"
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceUniqueIdentifier = Settings.Secure.getString(
                        getContentResolver(), Settings.Secure.ANDROID_ID)
            } else {
                val tm: TelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                if (tm != null) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            deviceUniqueIdentifier = tm.meid
                        } else {
                            deviceUniqueIdentifier = tm.deviceId
                        }
                }
                if (deviceUniqueIdentifier == null || deviceUniqueIdentifier.length == 0) {
                    deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID)
                }
            }
        } catch (e: Exception) {
            deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID) ?: deviceUniqueIdentifier
        }
        return deviceUniqueIdentifier
    }

    private fun initNeoPenControllerAuthCallback() {
        // Replaces any previous callback on the shared pen passcode helper, so password requests
        // now open screens from this activity.
        NeoPenController.penPasscodeHelper.passwordRequiredCallback = InputPasswordCallback(this)
    }
}

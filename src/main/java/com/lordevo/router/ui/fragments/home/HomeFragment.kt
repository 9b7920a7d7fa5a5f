/*
 * Runs the home screen: it logs the user in when the fragment starts or Wi-Fi comes back, shows
 * the form count, and switches between the home content and the settings screens through tabs.
 * Lifecycle calls come in pairs: onCreate/onDestroy register and unregister the event bus and the
 * view model's message watcher, and onStart/onStop subscribe and unsubscribe the Wi-Fi callback.
 * Every login path ends in onLoginResultSuccess, which saves the user GUID and may ask the pen for
 * offline data, or in onLoginResultError, which may send the user to the login screen. Tab
 * selection either shows the built-in scroll view or puts a child fragment into container_view.
 */
package com.lordevo.router.ui.fragments.home

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.text.TextUtils
import android.view.View

import com.lordevo.R
import com.lordevo.databinding.FragmentHomeBinding
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.UiUpdater
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.activity.about.AboutActivity
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.ui.base.BaseActivity
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.base.BaseFragment
import com.lordevo.router.ui.fragments.history.HistoryFragment
import com.lordevo.router.ui.fragments.home.models.ShowMessageEvent
import com.lordevo.router.ui.fragments.home.models.UpdateFormsCountEvent
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationFragment
import com.lordevo.router.ui.fragments.portal.FragmentWebPortal
import com.lordevo.router.ui.fragments.settings.SettingsFragment
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.FileTools
import com.lordevo.router.utilities.NavigationHelper
import com.lordevo.router.utilities.WifiCallback

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the binding contract for the layout's click handlers, and as the Wi-Fi listener that
 * MainActivity calls.
 */
class HomeFragment : BaseBindingFragment<HomeViewModel, FragmentHomeBinding>(), HomeFragmentContract, WifiCallback {

    /**
     * Chooses the follow-up after a successful login: RETRIEVE_FORMS asks the pen for its offline
     * data, and SIMPLE_LOGIN only logs.
     */
    enum class LoginMode {
        RETRIEVE_FORMS, SIMPLE_LOGIN
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    companion object {
        private const val TAG = "HomeFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * Binding events
         */
        EventBus.getDefault().register(this)
        viewModel.messagesPoster.startWatchingForMessages()
    }

    override fun onDestroy() {
        super.onDestroy()
        /**
         * Unbinding events
         */
        EventBus.getDefault().unregister(this)
        viewModel.messagesPoster.stopWatchingForMessages()
    }

    /**
     * The login check runs every time the fragment becomes visible again, not only on first
     * creation.
     */
    override fun onStart() {
        super.onStart()
        if (isUsingNightModeResources) {
            homeLinearLayout.setBackgroundColor(resources.getColor(R.color.darker_grey))
            tabLayout.setBackgroundColor(Color.parseColor("#000000"))
            flHomeRouterHeader.setBackgroundColor(Color.parseColor("#000000"))
            flHomeSupportHeader.setBackgroundColor(Color.parseColor("#000000"))
        }
        // Registering after the login check means a Wi-Fi change during the check can start a
        // second login attempt through onWifiStateChanged.
        checkConnectionOrLogin()
        registerWifiReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterWifiReceiver()
    }

    /**
     * The form count is refreshed on each resume, so it picks up forms that changed while another
     * screen was on top.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getCountOfForms()
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        initViewModel()
    }

    override fun observeOnFields() {
        observeOnGetForms()
    }

    /**
     * Passing this fragment as the contract lets the layout's click bindings call
     * navigateToHistoryFragment, navigateToSettingsFragment, showVersionName and
     * onRetrieveFormsClicked.
     */
    override fun bindVariables(binding: FragmentHomeBinding) {
        binding.setContract(this)
        binding.setCountModel(viewModel.formsModel)
        binding.setGetFormsStarted(viewModel.getFormsProcessStarted)
        binding.setStatusModel(viewModel.statusModel)
    }

    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        // The UiUpdater must be installed before the first availability check, so that later pen
        // UI updates call checkRetrieveFormsAvailability again.
        initialUiInit()
        checkRetrieveFormsAvailability()
        buttonXPortal?.setOnClickListener {
            val intent = Intent(activity as Context, FragmentWebPortal::class.java)
            startActivity(intent)
        }

        buttonHelp?.setOnClickListener {
            // When there is no active network, the support contacts are shown in a dialog, because
            // the web help page could not load.
            if ((activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo == null) {
                AlertDialog.Builder(activity as Context).setCancelable(false).setTitle(resources!!.getString(R.string.support_details))
                        .setMessage(" Phone: +00 (0)00 000 0000\n" +
                                " Fax : +00 (0)00 000 0001\n" +
                                " Email: support@helpdesk.example")
                        .setPositiveButton("OK", null).show()
                return@setOnClickListener
            }
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/Support/X-Router.html"))
            startActivity(i)
        }

        // The tab indices matter: the listener below relies on 0 being Home, 1 being Router
        // Settings and 2 being Pen Settings.
        tabLayout.addTab(tabLayout.newTab().setText("Home"))
        tabLayout.addTab(tabLayout.newTab().setText("Router Settings"))
        tabLayout.addTab(tabLayout.newTab().setText("Pen Settings"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // If the stored pen version value differs from the neopentype string resource, including
        // when either is null, the get-forms button is hidden and tab 2 is removed. A match shows
        // the button and adds the tab back only when it is missing, so the tab is never added
        // twice.
        val fileContent = FileTools.getPenVersionFileValue(activity as Context)
        if (fileContent != activity?.resources?.getString(R.string.neopentype)) {
            getFormsButton.visibility = View.GONE
            if (tabLayout.getTabAt(2) != null) {
                tabLayout.removeTabAt(2)
            }
        } else {
            getFormsButton.visibility = View.VISIBLE
            if (tabLayout.getTabAt(2) == null) {
                tabLayout.addTab(tabLayout.newTab().setText("Pen Settings"))
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                // Position 0 repeats the pen type check, because the pen settings tab may have
                // changed the stored pen version. Positions 1 and 2 hide the scroll view and put a
                // new fragment into container_view each time they are selected.
                when (tab.position) {
                    0 -> {

                        container_view.removeAllViews()
                        homeScrollView.visibility = View.VISIBLE
                        val fileContent = FileTools.getPenVersionFileValue(activity as Context)
                        if (fileContent != activity?.resources?.getString(R.string.neopentype)) {
                            getFormsButton.visibility = View.GONE
                            if (tabLayout.getTabAt(2) != null) {
                                tabLayout.removeTabAt(2)
                            }
                        } else {
                            getFormsButton.visibility = View.VISIBLE
                            if (tabLayout.getTabAt(2) == null) {
                                tabLayout.addTab(tabLayout.newTab().setText("Pen Settings"))
                            }
                        }
                    }
                    1 -> {

                        homeScrollView.visibility = View.GONE
                        container_view.removeAllViews()
                        val destiny = SettingsFragment.newInstance()
                        // The transaction goes through the activity's fragment manager, not
                        // childFragmentManager, so the settings fragment belongs to the host
                        // activity.
                        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_view, destiny)?.commit()
                    }
                    2 -> {

                        homeScrollView.visibility = View.GONE
                        container_view.removeAllViews()
                        val destiny = PenConfigurationFragment.newInstance()
                        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_view, destiny)?.commit()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }


    override fun navigateToHistoryFragment(view: View, historyType: HistoryType) {
        navigateTo(HistoryFragment.newInstace(historyType))
    }


    override fun navigateToSettingsFragment(view: View) {
        // Selecting tab 1 goes through the tab listener, which does the actual fragment swap.
        tabLayout.getTabAt(1)?.select()
    }

    override fun showVersionName(view: View) {
        val intent = Intent(activity as Context, AboutActivity::class.java)
        startActivity(intent)
    }

    override fun onRetrieveFormsClicked(view: View) {
        // This asks the pen directly and does not check the connection or login first.
        NeoPenController.penDataHelper.requestOfflineData()

    }


    private fun navigateTo(fragment: BaseFragment) {
        // Always passes false as the second argument of the base navigateTo.
        navigateTo(fragment,false)
    }

    private fun initialUiInit() {

        // NeoPenController.uiUpdater is a single shared slot, so assigning it here replaces any
        // updater set earlier.
        val updater = UiUpdater(object : UIUpdateCallback {
            override fun onUIUpdated() {
                checkRetrieveFormsAvailability()
            }
        })
        NeoPenController.uiUpdater = updater
    }

    private fun observeOnGetForms() {


        // The observer is tied to this fragment's lifecycle, and a null value counts as false.
        viewModel.getFormsChecker.showGetForms.observe(this, Observer {
            changeGetFormsVisibility(it ?: false)
        })
    }

    private fun changeGetFormsVisibility(shouldShowButton: Boolean) {}

    override fun onBackPressed() {

        // Finishes the host activity first, then clears its back stack, but only when the host is
        // a BaseActivity.
        activity?.finish()
        if (activity is BaseActivity)
            (activity as BaseActivity).clearBackStack()
    }

    fun checkRetrieveFormsAvailability() {
        viewModel.checkGetForms()
    }

    /**
     * ASYNC mode means EventBus calls this on a background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onUpdateFormsCountEvent(event: UpdateFormsCountEvent) {
        viewModel.getCountOfForms()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onShowMessageEvent(event: ShowMessageEvent) {

        // Also delivered on a background thread, so showMessage receives the text off the main
        // thread.
        viewModel.messagesPoster.showMessage(event.message)
    }

    private fun checkConnectionOrLogin() {


        // Without an attached activity no request is made at all, and no callback ever fires.
        if (activity != null) {

            viewModel.checkConnectionOrLogin(object : BaseAPIModelResultCallback<LoginModel>() {
                override fun onApiCallSuccess(model: LoginModel) {
                    // Setting the shared authorized flag makes loginUserAfterWifiEnabled skip
                    // logging in the last user again for users who are not notaries.
                    DestinyService.isUserAuthorized.value = true
                    onLoginResultSuccess(LoginMode.SIMPLE_LOGIN, model)
                }


                override fun onApiCallError(errorModel: ErrorModel) {
                    BaseLogger.logDebugMessage(TAG, "Check connection or login()")
                    onLoginResultError(errorModel)
                }
            })
        }
    }

    private fun checkConnection(mode: LoginMode) {

        if (activity != null) {

            BaseLogger.logDebugMessage(TAG, "Check login called")
            // Unlike checkConnectionOrLogin, a successful result here does not set
            // DestinyService.isUserAuthorized.
            viewModel.checkConnection(object : BaseAPIModelResultCallback<LoginModel>() {
                override fun onApiCallSuccess(model: LoginModel) {
                    onLoginResultSuccess(mode, model)
                }


                override fun onApiCallError(errorModel: ErrorModel) {
                    BaseLogger.logDebugMessage(TAG, "CheckConnection()")
                    onLoginResultError(errorModel)
                }
            })
        }
    }


    private fun onLoginResultSuccess(mode: LoginMode, model: LoginModel) {


        BaseLogger.logDebugMessage(TAG, "Success login last user ${mode.name}")

        // TextUtils.isEmpty returns true for null as well as for an empty string, so the !! below
        // only runs when a GUID is present.
        if (!TextUtils.isEmpty(model.userGuid)) {
            viewModel.saveLastUserGuide(model.userGuid!!)

        }

        when (mode) {

            LoginMode.RETRIEVE_FORMS -> {
                NeoPenController.penDataHelper.requestOfflineData()
            }

            LoginMode.SIMPLE_LOGIN -> {
                BaseLogger.logDebugMessage(TAG, "Simple login")
            }
        }

    }


    /*
        Login last user after wifi connected

     */
    private fun loginUserAfterWifiEnabled() {
        // Notary users get a connection check every time Wi-Fi comes on. Other users get a
        // last-user login only when the flag is not true, and a null flag counts as not
        // authorized.
        if (viewModel.isCurrentUserIsNotary()) {
            checkConnection(LoginMode.SIMPLE_LOGIN)
        } else {
            if (DestinyService.isUserAuthorized.value!=true) {
                loginLastUser()
            }
        }
    }

    private fun loginLastUser() {
        // A success here also sets the shared authorized flag, so the next Wi-Fi event does not
        // log in the same user again.
        viewModel.loginLastUser(object : BaseAPIModelResultCallback<LoginModel>() {
            override fun onApiCallSuccess(model: LoginModel) {
                DestinyService.isUserAuthorized.value = true
                onLoginResultSuccess(LoginMode.SIMPLE_LOGIN, model)
            }

            override fun onApiCallError(errorModel: ErrorModel) {
                BaseLogger.logDebugMessage(TAG, "Login last user()")
                onLoginResultError(errorModel)
            }
        })
    }

    override fun onWifiStateChanged(isOn: Boolean) {
        // Only Wi-Fi turning on triggers a login; turning off is ignored.
        if (isOn) loginUserAfterWifiEnabled()
    }

    private fun registerWifiReceiver() {
        // Only a MainActivity host delivers Wi-Fi callbacks, and under any other host this
        // fragment gets none.
        if (activity is MainActivity) (activity as MainActivity).subscribeOnWifiConnection(this)
    }

    private fun unregisterWifiReceiver() {
        if (activity is MainActivity) (activity as MainActivity).unSubscribeFromWifiConnection(this)
    }

    private fun onLoginResultError(errorModel: ErrorModel) {

        BaseLogger.logDebugMessage(TAG, "On failed login: ${errorModel.errorCode} ${errorModel.message}")
        // The login screen opens only for these four error codes and only while the fragment is
        // attached. Any other code is just logged, for example 110 opens the login screen and 200
        // does nothing.
        if (errorModel.errorCode in listOf(-1, 110, 120, 140) && activity != null) {
            NavigationHelper.startLoginActivityWithExpiredToken(activity as Context)
        }
    }

    private fun initViewModel() {

        // With no activity attached, the view model is not assigned here.
        activity?.let { activity ->
            val factory: ViewModelProvider.Factory =
                    HomeViewModelProvider(activity.application)
            viewModel = ViewModelProviders
                    .of(this, factory)
                    .get(HomeViewModel::class.java)

        }

    }


    /**
     * Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so only UI_MODE_NIGHT_YES
     * returns true and undefined or other values return false.
     */
    private val isUsingNightModeResources: Boolean
        get() = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }

}

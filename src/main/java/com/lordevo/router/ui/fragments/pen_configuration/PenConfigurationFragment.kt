/*
 * Shows a pen's details and settings screen and sends the user's changes through the view model
 * and per-setting configurators. The view model is built first, and its LiveData are then
 * observed. After the view exists, a PenConfigurationUiHelper is built from the part configurators
 * and stored on the view model, and the first details request is sent. Each non-null details value
 * is bound to the switches and spinners, and then the listeners are attached. A null value shows a
 * failure alert instead. Activity results and passcode and encryption updates are all forwarded to
 * the helper's configurators.
 */
package com.lordevo.router.ui.fragments.pen_configuration

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lordevo.R
import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.customviews.BaseSpinner
import com.lordevo.router.ui.customviews.BaseSwitch
import com.lordevo.router.ui.dialogs.ChooseDeviceDialog
import com.lordevo.router.ui.fragments.pen_configuration.configurator.AutoOnOffPartConfigurator
import com.lordevo.router.ui.fragments.pen_configuration.configurator.AutoShutdownTimePartConfigurator
import com.lordevo.router.ui.fragments.pen_configuration.configurator.BeepOnOffPartConfigurator
import com.lordevo.router.ui.fragments.pen_configuration.configurator.EncryptionPartConfigurator
import com.lordevo.router.ui.fragments.pen_configuration.configurator.PasscodePartConfigurator
import com.lordevo.router.ui.fragments.pen_configuration.configurator.PenConfigurationUiHelper
import com.lordevo.router.ui.fragments.pen_configuration.configurator.PenSensitivityPartConfigurator
import com.lordevo.router.ui.fragments.pen_configuration.contract.PenConfigurationContract
import com.lordevo.router.utilities.UiUtils

/**
 * Acts as its own layout contract, so the binding's click handlers call changePenName,
 * chooseDevice and closeCurrentFragment on this fragment.
 */
class PenConfigurationFragment : BaseBindingFragment<PenConfigurationViewModel, FragmentPenConfigurationBinding>(),
        PenConfigurationContract {

    companion object {
        /**
         * Tags for the dialog fragments added to the activity's fragment manager.
         */
        const val CHOOSE_DEVICE = "choose device"
        const val RENAME_DEVICE = "rename device"

        fun newInstance(): PenConfigurationFragment {
            return PenConfigurationFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pen_configuration
    }

    /**
     * Init that view model instance of this fragment
     */
    override fun initViewModel(savedInstanceState: Bundle?) {
        // The view model is only assigned when an activity is attached; otherwise it is left as
        // the base class has it.
        initViewModel()
    }

    /**
     * In this function must observe on viewModel values
     */
    override fun observeOnFields() {
        observeViewModelValues()
    }

    /**
     * in this function should bind variables (like contract) to your binding instance
     */
    override fun bindVariables(binding: FragmentPenConfigurationBinding) {
        // Exposes this fragment to the layout so its views can call the contract methods.
        binding.contract = this
    }

    /**
     * In this function you should implement ui control logic (init some components with special arguments or
     * init some adapter or other )
     */
    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        initComponents()
    }

    private fun initComponents() {
        // The helper must be stored before initialUiSetup runs, because the observers and the
        // activity-result handlers all reach the configurators through
        // viewModel.penConfigurationUiHelper.
        viewModel.penConfigurationUiHelper = initUiConfigurationHelper()
        initialUiSetup()
        // Marks the coming request as the first one; onDetailsReceivedFailed reads this flag to
        // decide whether a failure also leaves the screen.
        viewModel.firstRequest = true
        viewModel.requestDetails()
    }

    /**
     * has initial ui setup
     */
    private fun initialUiSetup() {
        viewModel.penConfigurationUiHelper.initialUiSetup()
    }

    /**
     * Runs after every non-null details emission, so the listeners are assigned again each time;
     * the spinner listeners replace the previous ones rather than adding to them.
     */
    private fun initClickListeners() {

        // The passcode and encryption configurators are nullable on the helper, so their setup is
        // skipped when either is null.
        viewModel.penConfigurationUiHelper.passcodePartConfigurator?.configurePasscode()
        viewModel.penConfigurationUiHelper.encryptionPartConfigurator?.initEncryption()
        viewModel.penConfigurationUiHelper.autoOnOffPartConfigurator.initOnAutoOnClickListener()
        viewModel.penConfigurationUiHelper.beepOnOffPartConfigurator.initOnBeepOnClickListener()

        //we set on select listener for spinner that change auto shutdown time
        view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.penConfigurationUiHelper.autoShutdownTimePartConfigurator
                        .initOnAutoShutdownTimeSelectedItemListener()
                // The toast text uses the spinner's selected item as it stands; for an item "20"
                // it reads "your pen will auto shutdown after 20 minutes".
                val toastText = "your pen will auto shutdown after " + this@PenConfigurationFragment.view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).selectedItem + " minutes"
                val toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }


        //we set on select listener for spinner that change pen sensitivity
        view!!.findViewById<BaseSpinner>(R.id.penConfiguratioSensitivity)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                viewModel.penConfigurationUiHelper.penSensitivityPartConfigurator
                        .initOnPenSensitivitySelectedItemListener()
                // Same pattern as the auto-off toast; for a selected item "3" it reads "pen
                // sensitivity is set to 3 level".
                val toastText = "pen sensitivity is set to " + this@PenConfigurationFragment.view!!.findViewById<BaseSpinner>(R.id.penConfiguratioSensitivity).selectedItem + " level"
                val toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    /**
     * Opens the rename dialog prefilled with the pen name currently bound to the layout; nothing
     * happens while the fragment has no activity.
     */
    override fun changePenName(view: View?) {
        val activity = activity
        if (activity != null) {
            val dialog = viewModel.initRenameDeviceDialog(binding.penDetails?.penName)
            dialog.show(activity.supportFragmentManager, RENAME_DEVICE)
        }
    }

    override fun chooseDevice(view: View?) {
        val activity = activity
        if (activity != null) {
            // The view model may return no dialog, in which case nothing is shown.
            val dialog: ChooseDeviceDialog? = viewModel.initChooseDeviceDialog()
            dialog?.show(activity.supportFragmentManager, CHOOSE_DEVICE)
        }
    }

    override fun closeCurrentFragment() {
        pressActivityBackButton()
    }


    /**
     * Only two cases are handled: RESULT_OK with non-null data goes to checkActivityResult, and
     * RESULT_CANCELED goes to the canceled handler even when data is null. RESULT_OK with null
     * data, and any other result code, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            checkActivityResult(requestCode, data)
        } else if (resultCode == Activity.RESULT_CANCELED) {
            checkActivityCanceledResult(requestCode, data)
        }
    }

    /**
     * Hands the canceled result to the helper with its possibly null data.
     */
    private fun checkActivityCanceledResult(requestCode: Int, data: Intent?) {
        viewModel.penConfigurationUiHelper
                .checkOnActivityCanceledResult(requestCode, data)
    }

    private fun checkActivityResult(requestCode: Int, data: Intent) {
        viewModel.penConfigurationUiHelper
                .checkOnActivityResult(requestCode, data)
    }


    /**
     * show an alert dialog when the details couldn't be received; on the first request it leaves this screen
     */
    fun onDetailsReceivedFailed() {
        // Tapping OK on the first request's failure pops this fragment off the back stack
        // immediately; after a later failure the screen stays open with its last bound values.
        UiUtils.showAlertDialog(activity,
                getString(R.string.fragment_neopen_alert_title),
                getString(R.string.fragment_neopen_alert_message),
                false,
                getString(R.string.ok),
                DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                    if (viewModel.firstRequest) {
                        activity
                                ?.supportFragmentManager
                                ?.popBackStackImmediate()
                    }
                })

    }

    /**
     * Binds the details object to the layout, then sets the two switches and the auto-off spinner
     * directly from the same values.
     */
    private fun setPenDetails(details: NeoPenDetails) {
        binding.penDetails = details
        //set auto power on off value
        var autoPowerSwitch = view!!.findViewById<BaseSwitch>(R.id.autoPenOnOf)
        autoPowerSwitch.isChecked = details.autoPowerOnOff
        //set auto beep on off value
        var beep = view!!.findViewById<BaseSwitch>(R.id.autoPenBeepOnOff)
        beep.isChecked = details.autoBeepOnOff

        //set power off time value
        if (details.autoPowerOffTime == 10) {
            view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).setSelection(0)
            NeoPenController.disconnectThePen()
        }
        if (details.autoPowerOffTime == 20) {
            view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).setSelection(1)
            NeoPenController.disconnectThePen()
        }
        if (details.autoPowerOffTime == 30) {
            view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).setSelection(2)
            NeoPenController.disconnectThePen()
        }
        if (details.autoPowerOffTime == 40) {
            view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).setSelection(3)
            NeoPenController.disconnectThePen()
        }
        if (details.autoPowerOffTime == 50) {
            view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).setSelection(4)
            NeoPenController.disconnectThePen()
        }
        if (details.autoPowerOffTime == 60) {
            view!!.findViewById<BaseSpinner>(R.id.penConfigurationAutoOffTime).setSelection(5)
            NeoPenController.disconnectThePen()
        }
    }

    /**
     * Night mode only adds background overrides, and they are applied again on every start; in day
     * mode the layout's own backgrounds are left as they are.
     */
    override fun onStart() {
        super.onStart()
        if (isUsingNightModeResources()) {
            view!!.findViewById<LinearLayout>(R.id.penSettingLinearLayout).setBackgroundColor(resources.getColor(R.color.darker_grey))
            view!!.findViewById<FrameLayout>(R.id.flDetailsFrameLayout).setBackgroundColor(Color.parseColor("#000000"))
            view!!.findViewById<FrameLayout>(R.id.flConfigurationFrameLayout).setBackgroundColor(Color.parseColor("#000000"))
            view!!.findViewById<FrameLayout>(R.id.flStatusFrameLayout).setBackgroundColor(Color.parseColor("#000000"))
            view!!.findViewById<TextView>(R.id.chooseButton).setBackgroundColor(Color.parseColor("#000000"))
            view!!.findViewById<TextView>(R.id.tvPenConfigDetails).setBackgroundColor(Color.parseColor("#000000"))
            view!!.findViewById<TextView>(R.id.tvConfiguration).setBackgroundColor(Color.parseColor("#000000"))
            view!!.findViewById<TextView>(R.id.tvStatus).setBackgroundColor(Color.parseColor("#000000"))
        }
    }

    /**
     * init the view model instance
     */
    private fun initViewModel() {
        val activity = activity
        if (activity != null) {
            val application = activity.application
            val providerFactory = PenConfigurationViewModelProvider(application)
            // The factory receives the application so the view model can be built with it, and it
            // is scoped to this fragment.
            viewModel = ViewModelProviders.of(this, providerFactory)
                    .get(PenConfigurationViewModel::class.java)
        }
    }

    /**
     * init the pen configuration ui helper
     * @return instance of the @PenConfigurationUiHelper class
     */
    private fun initUiConfigurationHelper(): PenConfigurationUiHelper {
        // The encryption configurator is null without an activity; the passcode and encryption
        // configurators are read with ?. throughout this class, so their steps are then skipped.
        return PenConfigurationUiHelper(AutoOnOffPartConfigurator(binding, viewModel),
                BeepOnOffPartConfigurator(binding, viewModel),
                AutoShutdownTimePartConfigurator(binding, viewModel),
                PenSensitivityPartConfigurator(binding, viewModel),
                initEncryptionPartConfigurator(),
                initPasscodePartConfigurator()
        )
    }

    /**
     * Returns null when the fragment has no activity or application, and the helper then holds no
     * encryption configurator.
     */
    private fun initEncryptionPartConfigurator(): EncryptionPartConfigurator? {
        return activity?.application?.let {
            EncryptionPartConfigurator(it,
                    binding,
                    viewModel,
                    this
            )
        }
    }

    /**
     * Always built, because it only needs the binding and this fragment.
     */
    private fun initPasscodePartConfigurator(): PasscodePartConfigurator {
        return PasscodePartConfigurator(binding, this)
    }

    /**
     * Observe on view model values
     */
    private fun observeViewModelValues() {
        // Registers the observers for details, device name, passcode and encryption; each callback
        // reads the helper stored in initComponents.
        observePenDetails()
        observeDeviceName()
        observePasscode()
        observeOnEncryptionLayout()
    }

    private fun observePenDetails() {
        // A null details value is treated as a failed request rather than being bound.
        viewModel.penDetails.observe(this, Observer { details: NeoPenDetails? ->
            if (details == null) {
                onDetailsReceivedFailed()
            } else {
                setPenDetails(details)
                initClickListeners()
            }
        })
    }

    private fun observeDeviceName() {
        viewModel.currentDeviceName.observe(this, Observer {
            // The safe call skips the update if the label is not in the layout.
            view!!.findViewById<TextView>(R.id.neoNameLabel)?.text = it
        })
    }

    private fun observePasscode() {
        // The passcode comes from the NeoPenController helper rather than from the view model, but
        // it is still observed with this fragment's lifecycle.
        NeoPenController.penPasscodeHelper.currentPasscode.observe(this,
                Observer { currentPasscodeModel ->
                    viewModel.penConfigurationUiHelper
                            .passcodePartConfigurator
                            ?.onCurrentPasswordChanged(currentPasscodeModel)
                })
    }

    private fun observeOnEncryptionLayout() {
        with(viewModel) {
            // Passes each encryption result from the view model to the encryption configurator, if
            // one exists, for display.
            encryptionResultSuccess.observe(this@PenConfigurationFragment,
                    Observer { success ->
                        viewModel.penConfigurationUiHelper
                                .encryptionPartConfigurator
                                ?.showSetEncryptionResult(success)
                    })
        }

        with(NeoPenController.encryptionHelper) {
            // A null enabled value is treated as false when the UI is set from the current
            // encryption state.
            getIsEncryptionEnabled().observe(this@PenConfigurationFragment,
                    Observer { enabled ->
                        viewModel.penConfigurationUiHelper
                                .encryptionPartConfigurator
                                ?.initUiByCurrentEncryptionState(enabled == true)
                    })
        }
    }

    private fun isUsingNightModeResources(): Boolean {
        // Masking uiMode keeps only the night bits; only UI_MODE_NIGHT_YES gives true, and the
        // undefined state or any other value counts as day mode.
        return when (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }
    }
}

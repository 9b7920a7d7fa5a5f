/*
 * Keeps typed references to the views of the fragment_pen_configuration layout, plus two bindable
 * variables: the pen details and a contract. The setters for those variables are abstract, so a
 * subclass decides how a change reaches the views. The static inflate and bind methods build an
 * instance from a LayoutInflater or from a view that is already inflated, through ViewDataBinding.
 * Overloads that take no component pass DataBindingUtil's default component. The constructor
 * stores each view reference it receives, and callers reach the views through these public fields.
 */
package com.lordevo.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.customviews.BaseSpinner;
import com.lordevo.router.ui.customviews.BaseSwitch;
import com.lordevo.router.ui.fragments.pen_configuration.NeoPenDetails;
import com.lordevo.router.ui.fragments.pen_configuration.contract.PenConfigurationContract;

public abstract class FragmentPenConfigurationBinding extends ViewDataBinding {
    @NonNull
    public final BaseSwitch autoPenBeepOnOff;

    @NonNull
    public final BaseSwitch autoPenOnOf;

    @NonNull
    public final Button changePassword;

    @NonNull
    public final TextView chooseButton;

    @NonNull
    public final TextView chooseButton1;

    @NonNull
    public final TextView firmWareLabel;

    @NonNull
    public final FrameLayout flConfigurationFrameLayout;

    @NonNull
    public final FrameLayout flDetailsFrameLayout;

    @NonNull
    public final FrameLayout flStatusFrameLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final LinearLayout nameLayout;

    @NonNull
    public final ProgressBar neoBatteryBar;

    @NonNull
    public final TextView neoBatteryLabel;

    @NonNull
    public final TextView neoMacLabel;

    @NonNull
    public final ProgressBar neoMemoryBar;

    @NonNull
    public final TextView neoMemoryLabel;

    @NonNull
    public final TextView neoNameLabel;

    @NonNull
    public final BaseSpinner penConfiguratioSensitivity;

    @NonNull
    public final BaseSpinner penConfigurationAutoOffTime;

    @NonNull
    public final LinearLayout penConfigurationAutoOffTimeLinearLayout;

    @NonNull
    public final BaseSwitch penEncryption;

    @NonNull
    public final BaseSwitch penPasswordOnOff;

    @NonNull
    public final LinearLayout penSettingLinearLayout;

    @NonNull
    public final TextView settingDateTimeOutput;

    @NonNull
    public final TextView settingsBackButton;

    @NonNull
    public final TextView tvConfiguration;

    @NonNull
    public final TextView tvPenConfigDetails;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final View view3;

    @NonNull
    public final View view4;

    @NonNull
    public final View view5;

    /**
     * Only a subclass's setPenDetails writes this field, since it is protected and no setter here
     * stores it. getPenDetails returns it unchanged, so it stays null until that setter runs.
     */
    @Bindable
    protected NeoPenDetails mPenDetails;

    /**
     * Written only by a subclass's setContract and returned by getContract, so it stays null until
     * that setter runs.
     */
    @Bindable
    protected PenConfigurationContract mContract;

    /**
     * _localFieldCount goes straight to ViewDataBinding, and the remaining arguments are copied
     * one-for-one into the fields. Many parameters share a type (for example twelve TextViews and
     * four BaseSwitches), so a caller that swaps two of them still compiles but puts the views in
     * the wrong fields.
     */
    protected FragmentPenConfigurationBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                              BaseSwitch autoPenBeepOnOff, BaseSwitch autoPenOnOf, Button changePassword,
                                              TextView chooseButton, TextView chooseButton1, TextView firmWareLabel,
                                              FrameLayout flConfigurationFrameLayout, FrameLayout flDetailsFrameLayout,
                                              FrameLayout flStatusFrameLayout, ImageView imageView, ImageView imageView2,
                                              ImageView imageView3, LinearLayout nameLayout, ProgressBar neoBatteryBar,
                                              TextView neoBatteryLabel, TextView neoMacLabel, ProgressBar neoMemoryBar,
                                              TextView neoMemoryLabel, TextView neoNameLabel, BaseSpinner penConfiguratioSensitivity,
                                              BaseSpinner penConfigurationAutoOffTime,
                                              LinearLayout penConfigurationAutoOffTimeLinearLayout, BaseSwitch penEncryption,
                                              BaseSwitch penPasswordOnOff, LinearLayout penSettingLinearLayout,
                                              TextView settingDateTimeOutput, TextView settingsBackButton, TextView tvConfiguration,
                                              TextView tvPenConfigDetails, TextView tvStatus, View view3, View view4, View view5) {
        super(_bindingComponent, _root, _localFieldCount);
        this.autoPenBeepOnOff = autoPenBeepOnOff;
        this.autoPenOnOf = autoPenOnOf;
        this.changePassword = changePassword;
        this.chooseButton = chooseButton;
        this.chooseButton1 = chooseButton1;
        this.firmWareLabel = firmWareLabel;
        this.flConfigurationFrameLayout = flConfigurationFrameLayout;
        this.flDetailsFrameLayout = flDetailsFrameLayout;
        this.flStatusFrameLayout = flStatusFrameLayout;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.nameLayout = nameLayout;
        this.neoBatteryBar = neoBatteryBar;
        this.neoBatteryLabel = neoBatteryLabel;
        this.neoMacLabel = neoMacLabel;
        this.neoMemoryBar = neoMemoryBar;
        this.neoMemoryLabel = neoMemoryLabel;
        this.neoNameLabel = neoNameLabel;
        this.penConfiguratioSensitivity = penConfiguratioSensitivity;
        this.penConfigurationAutoOffTime = penConfigurationAutoOffTime;
        this.penConfigurationAutoOffTimeLinearLayout = penConfigurationAutoOffTimeLinearLayout;
        this.penEncryption = penEncryption;
        this.penPasswordOnOff = penPasswordOnOff;
        this.penSettingLinearLayout = penSettingLinearLayout;
        this.settingDateTimeOutput = settingDateTimeOutput;
        this.settingsBackButton = settingsBackButton;
        this.tvConfiguration = tvConfiguration;
        this.tvPenConfigDetails = tvPenConfigDetails;
        this.tvStatus = tvStatus;
        this.view3 = view3;
        this.view4 = view4;
        this.view5 = view5;
    }

    /**
     * Abstract: the subclass must store the value in mPenDetails, or getPenDetails will not see
     * it.
     */
    public abstract void setPenDetails(@Nullable NeoPenDetails penDetails);

    @Nullable
    public NeoPenDetails getPenDetails() {
        return mPenDetails;
    }

    /**
     * Abstract: the subclass must store the value in mContract, or getContract will not see it.
     */
    public abstract void setContract(@Nullable PenConfigurationContract contract);

    @Nullable
    public PenConfigurationContract getContract() {
        return mContract;
    }

    /**
     * Delegates to the four-argument overload with DataBindingUtil's default component, so callers
     * need not supply one.
     */
    @NonNull
    public static FragmentPenConfigurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPenConfigurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                          boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentPenConfigurationBinding>inflateInternal(inflater, R.layout.fragment_pen_configuration, root, attachToRoot, component);
    }

    /**
     * Use this when there is no parent. It ends in inflateInternal with a null root and
     * attachToRoot false, so the view is left detached.
     */
    @NonNull
    public static FragmentPenConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPenConfigurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentPenConfigurationBinding>inflateInternal(inflater, R.layout.fragment_pen_configuration, null, false, component);
    }

    /**
     * Wraps a view already inflated from fragment_pen_configuration, using the default component.
     */
    public static FragmentPenConfigurationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast relies on ViewDataBinding.bind returning a binding for the
     * fragment_pen_configuration layout id that is passed in.
     */
    @Deprecated
    public static FragmentPenConfigurationBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentPenConfigurationBinding)bind(component, view, R.layout.fragment_pen_configuration);
    }
}

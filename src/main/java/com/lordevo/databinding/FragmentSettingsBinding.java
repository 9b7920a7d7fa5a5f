/*
 * Keeps typed references to the views of the fragment_settings layout and one bindable variable, a
 * SettingsContract, whose setter is abstract. The static inflate overloads build an instance from
 * a LayoutInflater, with or without a parent, and the bind overloads wrap a view already inflated
 * from that layout. Overloads without a component argument supply DataBindingUtil's default
 * component. The constructor only stores each view reference it is given, so a subclass must pass
 * the views in parameter order.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.customviews.BaseEditText;
import com.lordevo.router.ui.customviews.BaseRelativeLayout;
import com.lordevo.router.ui.customviews.BaseSpinner;
import com.lordevo.router.ui.customviews.BaseSwitch;
import com.lordevo.router.ui.fragments.settings.SettingsContract;

public abstract class FragmentSettingsBinding extends ViewDataBinding {
    @NonNull
    public final Button btnSaveUrl;

    @NonNull
    public final Button btnTestConnection;

    @NonNull
    public final TextView logoutButton;

    @NonNull
    public final TextView penConfigurationLabel;

    @NonNull
    public final LinearLayout penConfigurationLayout;

    @NonNull
    public final View penConfigurationLine;

    @NonNull
    public final ScrollView settingLinearLayout;

    @NonNull
    public final BaseSpinner settingsAttach;

    @NonNull
    public final BaseSpinner settingsAttachPhotoQuality;

    @NonNull
    public final BaseSwitch settingsAutoverify;

    @NonNull
    public final TextView settingsBackButton;

    @NonNull
    public final BaseSwitch settingsBarcode;

    @NonNull
    public final BaseSwitch settingsFingerPrints;

    @NonNull
    public final TextView settingsFingerPrintsScannerDetails;

    @NonNull
    public final BaseSwitch settingsGps;

    @NonNull
    public final View settingsLinePhone;

    @NonNull
    public final LinearLayout settingsLinearPhoneno;

    @NonNull
    public final BaseSpinner settingsPenVersion;

    @NonNull
    public final BaseEditText settingsPhone;

    @NonNull
    public final BaseRelativeLayout settingsRefresh;

    @NonNull
    public final BaseEditText settingsRetry;

    @NonNull
    public final EditText settingsServerUrl;

    @NonNull
    public final TextView textView6;

    /**
     * Written only by a subclass's setContract. getContract returns whatever that setter stored,
     * and null before it has run.
     */
    @Bindable
    protected SettingsContract mContract;

    /**
     * Several parameters share a type: three BaseSpinners, four BaseSwitches, two BaseEditTexts
     * and four TextViews. Passing same-typed views in the wrong order still compiles but binds
     * them to the wrong fields.
     */
    protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      Button btnSaveUrl, Button btnTestConnection, TextView logoutButton,
                                      TextView penConfigurationLabel, LinearLayout penConfigurationLayout,
                                      View penConfigurationLine, ScrollView settingLinearLayout, BaseSpinner settingsAttach,
                                      BaseSpinner settingsAttachPhotoQuality, BaseSwitch settingsAutoverify,
                                      TextView settingsBackButton, BaseSwitch settingsBarcode,
                                      BaseSwitch settingsFingerPrints, TextView settingsFingerPrintsScannerDetails,
                                      BaseSwitch settingsGps, View settingsLinePhone,
                                      LinearLayout settingsLinearPhoneno, BaseSpinner settingsPenVersion,
                                      BaseEditText settingsPhone, BaseRelativeLayout settingsRefresh, BaseEditText settingsRetry,
                                      EditText settingsServerUrl, TextView textView6) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSaveUrl = btnSaveUrl;
        this.btnTestConnection = btnTestConnection;
        this.logoutButton = logoutButton;
        this.penConfigurationLabel = penConfigurationLabel;
        this.penConfigurationLayout = penConfigurationLayout;
        this.penConfigurationLine = penConfigurationLine;
        this.settingLinearLayout = settingLinearLayout;
        this.settingsAttach = settingsAttach;
        this.settingsAttachPhotoQuality = settingsAttachPhotoQuality;
        this.settingsAutoverify = settingsAutoverify;
        this.settingsBackButton = settingsBackButton;
        this.settingsBarcode = settingsBarcode;
        this.settingsFingerPrints = settingsFingerPrints;
        this.settingsFingerPrintsScannerDetails = settingsFingerPrintsScannerDetails;
        this.settingsGps = settingsGps;
        this.settingsLinePhone = settingsLinePhone;
        this.settingsLinearPhoneno = settingsLinearPhoneno;
        this.settingsPenVersion = settingsPenVersion;
        this.settingsPhone = settingsPhone;
        this.settingsRefresh = settingsRefresh;
        this.settingsRetry = settingsRetry;
        this.settingsServerUrl = settingsServerUrl;
        this.textView6 = textView6;
    }

    /**
     * Abstract: the subclass must store the value in mContract, or getContract will not return it.
     */
    public abstract void setContract(@Nullable SettingsContract contract);

    @Nullable
    public SettingsContract getContract() {
        return mContract;
    }

    /**
     * Delegates to the four-argument overload with DataBindingUtil's default component.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                  boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, root, attachToRoot, component);
    }

    /**
     * Use this when there is no parent; it ends in inflateInternal with a null root and false.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, null, false, component);
    }

    /**
     * Wraps a view already inflated from fragment_settings, using the default component.
     */
    public static FragmentSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast relies on ViewDataBinding.bind returning a binding for the fragment_settings layout
     * id that is passed in.
     */
    @Deprecated
    public static FragmentSettingsBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentSettingsBinding)bind(component, view, R.layout.fragment_settings);
    }
}

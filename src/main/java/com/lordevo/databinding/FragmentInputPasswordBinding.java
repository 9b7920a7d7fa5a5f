/*
 * Holds typed handles to the four views of the fragment_input_password layout, plus two bindable
 * variables: a contract and a model. It offers static entry points that either inflate that layout
 * or attach to a view hierarchy that already exists. Every inflate and bind overload ends in a
 * ViewDataBinding helper keyed by R.layout.fragment_input_password, and the overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(). The setters are abstract, so a
 * concrete subclass decides how a new contract or model marks views for rebinding, while the
 * getters only return the stored fields.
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
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.customviews.BaseEditText;
import com.lordevo.router.ui.fragments.password.input_password.InputPasswordContract;
import com.lordevo.router.ui.fragments.password.input_password.model.InputPasswordModel;

public abstract class FragmentInputPasswordBinding extends ViewDataBinding {

    @NonNull
    public final Button confirmInputPassword;
    @NonNull
    public final TextView countOfTries;
    @NonNull
    public final BaseEditText inputPasswordEditText;
    @NonNull
    public final TextView inputPasswordMessage;

    /**
     * Stays null until setContract is called; getContract returns whatever was last assigned, null
     * included.
     */
    @Bindable
    protected InputPasswordContract mContract;

    @Bindable
    protected InputPasswordModel mModel;

    /**
     * _localFieldCount goes to ViewDataBinding unchanged and fixes how many observable slots a
     * subclass may register. The view arguments must already be resolved from the inflated
     * hierarchy, because the final fields cannot be reassigned later.
     */
    protected FragmentInputPasswordBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button confirmInputPassword, TextView countOfTries,
        BaseEditText inputPasswordEditText, TextView inputPasswordMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmInputPassword = confirmInputPassword;
        this.countOfTries = countOfTries;
        this.inputPasswordEditText = inputPasswordEditText;
        this.inputPasswordMessage = inputPasswordMessage;
    }

    public abstract void setContract(@Nullable InputPasswordContract contract);

    @Nullable
    public InputPasswordContract getContract() {
        return mContract;
    }

    public abstract void setModel(@Nullable InputPasswordModel model);

    @Nullable
    public InputPasswordModel getModel() {
        return mModel;
    }

    @NonNull
    public static FragmentInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot follow LayoutInflater rules: with attachToRoot false, root only
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentInputPasswordBinding>inflateInternal(inflater, R.layout.fragment_input_password, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentInputPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null root with no attach returns a detached hierarchy, so the caller must add
        // getRoot() to a parent itself.
        return ViewDataBinding.<FragmentInputPasswordBinding>inflateInternal(inflater, R.layout.fragment_input_password, null, false, component);
    }

    @NonNull
    public static FragmentInputPasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInputPasswordBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The cast assumes view is the root of a hierarchy inflated from fragment_input_password.
        return (FragmentInputPasswordBinding)bind(component, view, R.layout.fragment_input_password);
    }
}

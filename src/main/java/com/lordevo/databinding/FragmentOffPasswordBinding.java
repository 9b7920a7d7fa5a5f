/*
 * Declares the view references and bindable variables for the fragment_off_password layout, plus
 * the static factories that build a binding for it. A subclass supplies the setters and the
 * binding logic.
 */
package com.lordevo.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class FragmentOffPasswordBinding extends ViewDataBinding {
    public final android.widget.Button confirmOffPassword;
    public final com.lordevo.router.ui.customviews.BaseEditText currentPassword;
    public final android.widget.TextView currentPasswordLabel;
    public final android.widget.TextView offPasswordMessage;
    /**
     * Set through the abstract setter and read through getContract; button clicks in the subclass
     * call into it.
     */
    @Bindable
    protected com.lordevo.router.ui.fragments.password.off_password.OffPasswordContract mContract;
    /**
     * Model whose currentPasscode field the subclass ties to the currentPassword view in both
     * directions.
     */
    @Bindable
    protected com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel mModel;

    /**
     * _localFieldCount is how many observable fields the subclass may watch. The four views are
     * passed in already located in the inflated tree.
     */
    protected FragmentOffPasswordBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.Button confirmOffPassword
        , com.lordevo.router.ui.customviews.BaseEditText currentPassword
        , android.widget.TextView currentPasswordLabel
        , android.widget.TextView offPasswordMessage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmOffPassword = confirmOffPassword;
        this.currentPassword = currentPassword;
        this.currentPasswordLabel = currentPasswordLabel;
        this.offPasswordMessage = offPasswordMessage;
    }
    public abstract void setContract(com.lordevo.router.ui.fragments.password.off_password.OffPasswordContract contract);
    public com.lordevo.router.ui.fragments.password.off_password.OffPasswordContract getContract() {
        return mContract;
    }
    public abstract void setModel(com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel model);
    public com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel getModel() {
        return mModel;
    }
    /**
     * Inflates without a parent, using the default binding component held by DataBindingUtil.
     */
    public static FragmentOffPasswordBinding inflate(android.view.LayoutInflater inflater) {
        return FragmentOffPasswordBinding.inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentOffPasswordBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        // Passing null and false inflates a detached view, which the caller must add to a
        // container itself.
        return (FragmentOffPasswordBinding) ViewDataBinding.inflateInternal(inflater, com.lordevo.R.layout.fragment_off_password, null, false, bindingComponent);
    }
    /**
     * When attachToRoot is true, the inflated view is also added to root.
     */
    public static FragmentOffPasswordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return FragmentOffPasswordBinding.inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOffPasswordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (FragmentOffPasswordBinding) ViewDataBinding.inflateInternal(inflater, com.lordevo.R.layout.fragment_off_password, root, attachToRoot, bindingComponent);
    }


    /**
     * Wraps a view that was already inflated from this layout instead of inflating a new one.
     */
    public static FragmentOffPasswordBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOffPasswordBinding bind(View view,
            Object bindingComponent) {
        // The cast assumes the view came from fragment_off_password.
        return (FragmentOffPasswordBinding) bind(bindingComponent, view, com.lordevo.R.layout.fragment_off_password);
    }

}

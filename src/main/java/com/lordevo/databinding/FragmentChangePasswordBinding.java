/*
 * Holds the six views of the change-password layout plus the model and contract that its
 * expressions read. Every inflate and bind path ends in a ViewDataBinding call with the layout id
 * fixed to fragment_change_password. The shorter overloads only add DataBindingUtil's default
 * binding component. getModel and getContract return whatever the protected fields hold, which is
 * null until a value is stored in them.
 */
package com.lordevo.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Base binding for the fragment_change_password layout. It exposes the six bound views plus the
 * bindable model and contract; the subclass implements the setters.
 */
public abstract class FragmentChangePasswordBinding extends ViewDataBinding {
    public final android.widget.TextView changePasswordMessage;
    public final com.lordevo.router.ui.customviews.BaseEditText changePasswordNew;
    public final com.lordevo.router.ui.customviews.BaseEditText changePasswordNewConfirm;
    public final android.widget.Button confirmChangePassword;
    public final com.lordevo.router.ui.customviews.BaseEditText currentPassword;
    public final android.widget.TextView currentPasswordLabel;
    @Bindable
    protected com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel mModel;
    @Bindable
    protected com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract mContract;

    /**
     * _localFieldCount is passed unchanged to ViewDataBinding. The views are kept as final fields,
     * so a binding refers to the same view objects for its whole life.
     */
    protected FragmentChangePasswordBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.TextView changePasswordMessage
        , com.lordevo.router.ui.customviews.BaseEditText changePasswordNew
        , com.lordevo.router.ui.customviews.BaseEditText changePasswordNewConfirm
        , android.widget.Button confirmChangePassword
        , com.lordevo.router.ui.customviews.BaseEditText currentPassword
        , android.widget.TextView currentPasswordLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.changePasswordMessage = changePasswordMessage;
        this.changePasswordNew = changePasswordNew;
        this.changePasswordNewConfirm = changePasswordNewConfirm;
        this.confirmChangePassword = confirmChangePassword;
        this.currentPassword = currentPassword;
        this.currentPasswordLabel = currentPasswordLabel;
    }
    public abstract void setModel(com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel model);
    public com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel getModel() {
        return mModel;
    }
    public abstract void setContract(com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract contract);
    public com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract getContract() {
        return mContract;
    }
    public static FragmentChangePasswordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the binding component that DataBindingUtil holds
        // as its default.
        return FragmentChangePasswordBinding.inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentChangePasswordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal inflates the layout and returns the binding made for it; the cast holds
        // only when that layout's binding is this class.
        return (FragmentChangePasswordBinding) ViewDataBinding.inflateInternal(inflater, com.lordevo.R.layout.fragment_change_password, root, attachToRoot, bindingComponent);
    }

    /**
     * Binds a view that is already inflated from fragment_change_password.
     */
    public static FragmentChangePasswordBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentChangePasswordBinding bind(View view, Object bindingComponent) {
        // The layout id tells the library which binding class to make for the given view; the
        // result is then cast to this class.
        return (FragmentChangePasswordBinding) bind(bindingComponent, view, com.lordevo.R.layout.fragment_change_password);
    }
}

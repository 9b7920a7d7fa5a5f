/*
 * Declares the typed binding for activity_login: five final view fields set once in the
 * constructor, two @Bindable fields for the contract and view model, and static inflate and bind
 * factories. The getters return the fields directly. The setters are abstract, so the subclass can
 * mark the binding dirty and request a rebind on each change. The short factory overloads pass
 * DataBindingUtil's default component to the deprecated overloads, which inflate or bind
 * R.layout.activity_login and cast to this type.
 */
package com.lordevo.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Base binding for the activity_login layout. It exposes the root, the three input boxes and the
 * login button plus the bindable contract and view model; the subclass implements the setters.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    public final android.widget.Button loginButton;
    public final android.widget.LinearLayout mainLayout;
    public final com.lordevo.router.ui.customviews.BaseEditText number;
    public final com.lordevo.router.ui.customviews.BaseEditText password;
    public final com.lordevo.router.ui.customviews.BaseEditText username;
    /**
     * Protected, so only the subclass's setter writes it. It stays null until setContract runs,
     * and getContract returns it as is.
     */
    @Bindable
    protected com.lordevo.router.ui.activity.login.LoginActivityContract mContract;
    @Bindable
    protected com.lordevo.router.ui.activity.login.LoginViewModel mViewModel;

    /**
     * _localFieldCount tells ViewDataBinding how many observed fields the subclass will register.
     * The five views arrive already found by the subclass.
     */
    protected ActivityLoginBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.Button loginButton
        , android.widget.LinearLayout mainLayout
        , com.lordevo.router.ui.customviews.BaseEditText number
        , com.lordevo.router.ui.customviews.BaseEditText password
        , com.lordevo.router.ui.customviews.BaseEditText username
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.mainLayout = mainLayout;
        this.number = number;
        this.password = password;
        this.username = username;
    }
    /**
     * Abstract, so the subclass's setter also sets a dirty bit and requests a rebind. Writing
     * mContract directly would skip both.
     */
    public abstract void setContract(com.lordevo.router.ui.activity.login.LoginActivityContract contract);
    public com.lordevo.router.ui.activity.login.LoginActivityContract getContract() {
        return mContract;
    }
    /**
     * The subclass's setter also marks the fields read from the view model for rereading on the
     * next pass.
     */
    public abstract void setViewModel(com.lordevo.router.ui.activity.login.LoginViewModel viewModel);
    public com.lordevo.router.ui.activity.login.LoginViewModel getViewModel() {
        return mViewModel;
    }
    public static ActivityLoginBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return ActivityLoginBinding.inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast succeeds only if the binding made for activity_login is this type or a
        // subclass; otherwise it throws ClassCastException.
        return (ActivityLoginBinding) ViewDataBinding.inflateInternal(inflater, com.lordevo.R.layout.activity_login, root, attachToRoot, bindingComponent);
    }

    /**
     * Binds a view that is already inflated from activity_login.
     */
    public static ActivityLoginBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginBinding bind(View view, Object bindingComponent) {
        return (ActivityLoginBinding) bind(bindingComponent, view, com.lordevo.R.layout.activity_login);
    }
}

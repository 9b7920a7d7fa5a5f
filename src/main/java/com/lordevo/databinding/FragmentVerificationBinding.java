/*
 * Abstract binding for the verification layout. It exposes the linear layout and scroll view as
 * final fields, set once by the constructor. Every static factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_verification; the overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.lordevo.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lordevo.R;

public abstract class FragmentVerificationBinding extends ViewDataBinding {
    public final LinearLayout linearLayoutSV;
    public final ScrollView scrollView;

    protected FragmentVerificationBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout linearLayoutSV
            , ScrollView scrollView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.linearLayoutSV = linearLayoutSV;
        this.scrollView = scrollView;
    }
    public static FragmentVerificationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates to the component overload with the default component, so both paths inflate
        // the same layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @Deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    public static FragmentVerificationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Casting is required because inflateInternal returns the general binding type for the
        // given layout id.
        return (FragmentVerificationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_verification, root, attachToRoot, component);
    }
    public static FragmentVerificationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @Deprecated Use {@link #inflate(LayoutInflater)}
     */
    @Deprecated
    public static FragmentVerificationBinding inflate(LayoutInflater inflater, Object component) {
        // With a null parent and attachToRoot false, the inflated view is returned unattached.
        return (FragmentVerificationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_verification, null, false, component);
    }

    public static FragmentVerificationBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @Deprecated Use {@link #bind(View)}
     */
    @Deprecated
    public static FragmentVerificationBinding bind(View view, Object component) {
        // Binds to a view already inflated from fragment_verification; the cast depends on the
        // view really coming from that layout.
        return (FragmentVerificationBinding)bind(component, view, com.lordevo.R.layout.fragment_verification);
    }
}

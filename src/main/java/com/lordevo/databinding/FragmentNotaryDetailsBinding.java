/*
 * Holds typed handles to the fifteen views of the fragment_notary_details layout, plus two
 * bindable variables: a NotaryDetailsContract and a NotaryModel. It offers static entry points
 * that inflate that layout or attach to a view hierarchy already inflated from it. All inflate and
 * bind overloads end in a ViewDataBinding helper keyed by R.layout.fragment_notary_details, and
 * the overloads without a component argument supply DataBindingUtil.getDefaultComponent(). Storing
 * a new contract or notary is left abstract for a concrete subclass, and the getters return
 * whatever that setter last stored.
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
import android.widget.Switch;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.fragments.notary.NotaryDetailsContract;
import com.lordevo.router.ui.fragments.notary.model.NotaryModel;

public abstract class FragmentNotaryDetailsBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout buttonLayout;
    @NonNull
    public final Switch notaryComplete;
    @NonNull
    public final EditText notaryFileName;
    @NonNull
    public final EditText notaryPages;
    @NonNull
    public final EditText notaryPagesAfter;
    @NonNull
    public final EditText pinCode;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final TextView secLabel;
    @NonNull
    public final TextView textView10;
    @NonNull
    public final TextView textView11;
    @NonNull
    public final TextView textView12;
    @NonNull
    public final TextView textView13;
    @NonNull
    public final TextView textView7;
    @NonNull
    public final TextView textView8;
    @NonNull
    public final TextView textView9;

    /**
     * Null until setContract is called, and may be set back to null.
     */
    @Bindable
    protected NotaryDetailsContract mContract;

    /**
     * Null until setNotary is called, so getNotary can return null.
     */
    @Bindable
    protected NotaryModel mNotary;

    /**
     * Arguments arrive in a fixed order and land in final fields, so each view must already be
     * resolved from the inflated hierarchy. _localFieldCount passes straight to ViewDataBinding
     * and bounds how many observable fields the subclass can track.
     */
    protected FragmentNotaryDetailsBinding(Object _bindingComponent, View _root,
        int _localFieldCount, LinearLayout buttonLayout, Switch notaryComplete,
        EditText notaryFileName, EditText notaryPages, EditText notaryPagesAfter, EditText pinCode,
        Button saveButton, TextView secLabel, TextView textView10, TextView textView11,
        TextView textView12, TextView textView13, TextView textView7, TextView textView8,
        TextView textView9) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLayout = buttonLayout;
        this.notaryComplete = notaryComplete;
        this.notaryFileName = notaryFileName;
        this.notaryPages = notaryPages;
        this.notaryPagesAfter = notaryPagesAfter;
        this.pinCode = pinCode;
        this.saveButton = saveButton;
        this.secLabel = secLabel;
        this.textView10 = textView10;
        this.textView11 = textView11;
        this.textView12 = textView12;
        this.textView13 = textView13;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
    }

    /**
     * Abstract, so the effect on the views, such as which dirty state is marked, is set by the
     * implementing subclass.
     */
    public abstract void setContract(@Nullable NotaryDetailsContract contract);

    @Nullable
    public NotaryDetailsContract getContract() {
        return mContract;
    }

    /**
     * Abstract for the same reason; getNotary only mirrors the stored mNotary.
     */
    public abstract void setNotary(@Nullable NotaryModel notary);

    @Nullable
    public NotaryModel getNotary() {
        return mNotary;
    }

    @NonNull
    public static FragmentNotaryDetailsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot follow LayoutInflater rules: with attachToRoot false, root only
        // lends its layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotaryDetailsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The component argument, null included, is handed to the helper unchanged.
        return ViewDataBinding.<FragmentNotaryDetailsBinding>inflateInternal(inflater, R.layout.fragment_notary_details, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentNotaryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotaryDetailsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With a null root and no attach, the caller must add getRoot() to a parent.
        return ViewDataBinding.<FragmentNotaryDetailsBinding>inflateInternal(inflater, R.layout.fragment_notary_details, null, false, component);
    }

    @NonNull
    public static FragmentNotaryDetailsBinding bind(@NonNull View view) {
        // Used when the view hierarchy already exists, so nothing is inflated here.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotaryDetailsBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The cast assumes view is the root of a hierarchy inflated from fragment_notary_details.
        return (FragmentNotaryDetailsBinding)bind(component, view, R.layout.fragment_notary_details);
    }
}

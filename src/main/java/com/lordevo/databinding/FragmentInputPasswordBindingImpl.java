/*
 * Keeps the input-password views and an InputPasswordModel in step in both directions, and
 * forwards confirm-button clicks to an InputPasswordContract. Setters and observable-field
 * callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the lock, refreshes just the views whose masks match, and re-registers
 * on the model's countOfTries and currentPassword fields. Typing in the edit text flows the other
 * way, through the inverse listener into model.currentPassword, and that change sets its own dirty
 * bit. The contract is read only when a click arrives, so swapping it needs no view update.
 */
package com.lordevo.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.lordevo.R;
import com.lordevo.generated.callback.OnClickListener;
import com.lordevo.router.ui.fragments.password.input_password.model.InputPasswordModel;

public class FragmentInputPasswordBindingImpl extends FragmentInputPasswordBinding implements com.lordevo.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only inputPasswordMessage is located by id, at index 4 of the bindings array. Indices 0
        // to 3 hold the root and the three views that receive bound values, whose tags the
        // constructor clears after mapping.
        sViewsWithIds.put(R.id.inputPasswordMessage, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback7;
    // Inverse Binding Event Handlers
    private InverseBindingListener inputPasswordEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the edit text's content changes and copies the text into
        // model.currentPassword. If the model or its currentPassword field is null at that moment,
        // the typed text is not stored anywhere.
        @Override
        public void onChange() {
            // Inverse of model.currentPassword.get()
            //         is model.currentPassword.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(inputPasswordEditText);
            // localize variables for thread safety
            // model
            InputPasswordModel model = mModel;
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.currentPassword
            android.databinding.ObservableField<java.lang.String> modelCurrentPassword = null;
            // model.currentPassword != null
            boolean modelCurrentPasswordJavaLangObjectNull = false;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {


                modelCurrentPassword = model.getCurrentPassword();

                modelCurrentPasswordJavaLangObjectNull = (modelCurrentPassword) != (null);
                if (modelCurrentPasswordJavaLangObjectNull) {




                    // read model.currentPassword.set((java.lang.String) callbackArg_0)
                    modelCurrentPassword.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };

    /**
     * Starts with every bit set, so hasPendingBindings reports work even before the constructor's
     * invalidateAll; the flag mapping at the end names each bit.
     */
    private long mDirtyFlags = -1L;

    public FragmentInputPasswordBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the length of the bindings array, with index 0 being the root RelativeLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentInputPasswordBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 observable slots are slot 0 for model.countOfTries and slot 1 for
        // model.currentPassword, matching onFieldChange and the updateRegistration calls.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.confirmInputPassword.setTag(null);
        this.countOfTries.setTag(null);
        this.inputPasswordEditText.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 1);
        // Forces the first executeBindings to be a full pass, which is the only pass that attaches
        // the click and text listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which loses nothing: 0x10 lies inside every mask
                // executeBindings tests, so all views refresh whatever other bits were set.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the contract bit 0x8, even though executeBindings
            // makes no view change for it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only ids 6 and 2 are accepted. Any other id leaves both variables untouched and returns
        // false, so the caller learns the variable does not belong here.
        if (6 == variableId) {
            setModel((com.lordevo.router.ui.fragments.password.input_password.model.InputPasswordModel) variable);
        }
        else if (2 == variableId) {
            setContract((com.lordevo.router.ui.fragments.password.input_password.InputPasswordContract) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.lordevo.router.ui.fragments.password.input_password.model.InputPasswordModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // For example, with only 0x4 set, 0x4 & 0x15 and 0x4 & 0x16 are both non-zero, so the
            // next pass re-reads both observable fields from the new model and moves its
            // registrations to them. Listener setup under 0x10 is skipped.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setContract(@Nullable com.lordevo.router.ui.fragments.password.input_password.InputPasswordContract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            // No mask in executeBindings includes 0x8; the click handler picks up the new contract
            // by reading mContract on every click.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers come from the updateRegistration calls in executeBindings; an unknown slot
        // returns false and so requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModelCountOfTries((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelCurrentPassword((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelCountOfTries(android.databinding.ObservableField<java.lang.String> ModelCountOfTries, int fieldId) {
        // Only field id 0 sets the countOfTries bit; any other id returns false and triggers
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelCurrentPassword(android.databinding.ObservableField<java.lang.String> ModelCurrentPassword, int fieldId) {
        // Same rule for currentPassword, whose bit 0x2 selects the edit-text refresh in
        // executeBindings.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step means a change arriving while views are
        // updated sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelCountOfTriesGet = null;
        java.lang.String modelCurrentPasswordGet = null;
        android.databinding.ObservableField<java.lang.String> modelCurrentPassword = null;
        com.lordevo.router.ui.fragments.password.input_password.model.InputPasswordModel model = mModel;
        android.databinding.ObservableField<java.lang.String> modelCountOfTries = null;
        com.lordevo.router.ui.fragments.password.input_password.InputPasswordContract contract = mContract;

        // 0x17 is every bit except the contract bit, so when only 0x8 is set the model is not read
        // at all.
        if ((dirtyFlags & 0x17L) != 0) {


            // 0x15 joins the countOfTries, model and full-pass bits.
            if ((dirtyFlags & 0x15L) != 0) {

                    if (model != null) {
                        // read model.countOfTries
                        modelCountOfTries = model.getCountOfTries();
                    }
                    // Runs even when modelCountOfTries is null, which drops any registration left
                    // on a previous model's field.
                    updateRegistration(0, modelCountOfTries);


                    if (modelCountOfTries != null) {
                        // read model.countOfTries.get()
                        modelCountOfTriesGet = modelCountOfTries.get();
                    }
            }
            if ((dirtyFlags & 0x16L) != 0) {

                    if (model != null) {
                        // read model.currentPassword
                        modelCurrentPassword = model.getCurrentPassword();
                    }
                    // After this, setting the new currentPassword field, including from the
                    // inverse listener, raises bit 0x2 through slot 1.
                    updateRegistration(1, modelCurrentPassword);


                    if (modelCurrentPassword != null) {
                        // read model.currentPassword.get()
                        modelCurrentPasswordGet = modelCurrentPassword.get();
                    }
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // mCallback7 carries source id 1 and routes clicks into _internalCallbackOnClick.
            this.confirmInputPassword.setOnClickListener(mCallback7);
            // Only the inverse-binding listener is installed; the three plain text callbacks are
            // passed as null.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPasswordEditText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPasswordEditTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // A null model or countOfTries field leaves modelCountOfTriesGet null, and that null
            // is what gets passed here.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countOfTries, modelCountOfTriesGet);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            // Refreshes the edit text from model.currentPassword, passing null when the model or
            // the field is null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.inputPasswordEditText, modelCurrentPasswordGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // contract
        com.lordevo.router.ui.fragments.password.input_password.InputPasswordContract contract = mContract;
        // contract != null
        boolean contractJavaLangObjectNull = false;



        // sourceId is not checked because mCallback7 is the only click callback; with no contract
        // set, the click does nothing.
        contractJavaLangObjectNull = (contract) != (null);
        if (contractJavaLangObjectNull) {



            // The clicked view, the confirm button, is passed through unchanged.
            contract.onConfirmPasswordClicked(callbackArg_0);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): model.countOfTries
        flag 1 (0x2L): model.currentPassword
        flag 2 (0x4L): model
        flag 3 (0x8L): contract
        flag 4 (0x10L): null
    flag mapping end*/
}

/*
 * Binds the password-off screen to an OffPasscodeModel and an OffPasswordContract. The model's
 * currentPasscode field is kept in step with the currentPassword text in both directions, and the
 * confirm button sends clicks to the contract. Setters and the field watcher OR bits into
 * mDirtyFlags under the lock and request a rebind. executeBindings consumes those bits and
 * refreshes only what they mark.
 */
package com.lordevo.databinding;

import android.view.View;

import com.lordevo.R;
import com.lordevo.router.ui.fragments.password.off_password.OffPasswordContract;
import com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel;

public class FragmentOffPasswordBindingImpl extends FragmentOffPasswordBinding implements com.lordevo.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Holds slots 3 and 4 for the two views that have ids but no bindings. Slot 0 is the root, 1
     * the password text and 2 the confirm button.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.offPasswordMessage, 3);
        sViewsWithIds.put(R.id.currentPasswordLabel, 4);
    }
    private final android.widget.RelativeLayout rootRelativeLayout;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener currentPasswordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.currentPasscode.get()
            //         is model.currentPasscode.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(currentPassword);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.currentPasscode != null
            boolean modelCurrentPasscodeJavaLangObjectNull = false;
            // model
            com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel model_ = mModel;
            // model.currentPasscode
            android.databinding.ObservableField<java.lang.String> modelCurrentPasscode = null;



            modelJavaLangObjectNull = (model_) != (null);
            if (modelJavaLangObjectNull) {


                modelCurrentPasscode = model_.getCurrentPasscode();

                modelCurrentPasscodeJavaLangObjectNull = (modelCurrentPasscode) != (null);
                if (modelCurrentPasscodeJavaLangObjectNull) {




                    modelCurrentPasscode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Click adapter built with source id 1 and routed to _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener confirmButtonCallback;

    /**
     * Starts as all ones; the constructor's invalidateAll replaces it with 0x8, the full-refresh
     * bit.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    public FragmentOffPasswordBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus four views.
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentOffPasswordBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Watches one observable field, currentPasscode, under local id 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.confirmOffPassword.setTag(null);
        this.currentPassword.setTag(null);
        this.rootRelativeLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootRelativeLayout.setTag(null);
        setRootTag(root);
        // listeners
        confirmButtonCallback = new com.lordevo.generated.callback.OnClickListener(this, 1);
        // Runs after confirmButtonCallback is assigned, because the first pass attaches it to the
        // button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 6 sets the model and 2 the contract. Any other id returns false without changes.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setModel((OffPasscodeModel) variable);
        }
        else if (2 == variableId) {
            setContract((OffPasswordContract) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(OffPasscodeModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x2 lies inside the 0xb mask, so a new model re-reads currentPasscode and moves the
            // watch to its field.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setContract(OffPasswordContract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            // 0x4 is outside both 0xb and 0x8, so a new contract only schedules a pass that
            // changes nothing. Clicks read mContract when they happen.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the only field this binding registers, so every other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeModelCurrentPasscode((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelCurrentPasscode(android.databinding.ObservableField<java.lang.String> ModelCurrentPasscode, int fieldId) {
        // fieldId 0 is the whole-value change reported by ObservableField.set.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags together under the lock, so a change arriving mid-pass sets a
        // fresh bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelCurrentPasscodeGet = null;
        com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel model = mModel;
        android.databinding.ObservableField<java.lang.String> modelCurrentPasscode = null;
        com.lordevo.router.ui.fragments.password.off_password.OffPasswordContract contract = mContract;

        // 0xb = 0x8 | 0x2 | 0x1: a full refresh, a new model, or a changed field. For example,
        // typing sets 0x1, so this block runs and the text is pushed back to the view. The adapter
        // skips the write when the text is equal.
        if ((dirtyFlags & 0xbL) != 0) {


                    // model != null
                    boolean modelJavaLangObjectNull = (model) != (null);
            if ((dirtyFlags & 0xbL) != 0) {
                if (modelJavaLangObjectNull) {




                    modelCurrentPasscode = model.getCurrentPasscode();
                }
            }
            // Runs whenever this block does, even with a null model; passing null then drops the
            // watch on the previous model's field.
            updateRegistration(0, modelCurrentPasscode);

                    // model.currentPasscode != null
                    boolean modelCurrentPasscodeJavaLangObjectNull = (modelCurrentPasscode) != (null);
            if ((dirtyFlags & 0xbL) != 0) {
                if (modelCurrentPasscodeJavaLangObjectNull) {




                    modelCurrentPasscodeGet = modelCurrentPasscode.get();
                }
            }
        }
        // Only a full refresh attaches the click listener and the text watcher, which the
        // constructor guarantees on the first pass.
        if ((dirtyFlags & 0x8L) != 0) {

            this.confirmOffPassword.setOnClickListener(confirmButtonCallback);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.currentPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (android.databinding.InverseBindingListener)currentPasswordandroidTextAttrChanged);
        }
        // With no model or a null field, the text is set to null.
        if ((dirtyFlags & 0xbL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.currentPassword, modelCurrentPasscodeGet);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // contract != null
        boolean contractJavaLangObjectNull = false;
        // contract
        com.lordevo.router.ui.fragments.password.off_password.OffPasswordContract contract_ = mContract;



        // Without a bound contract, the click is dropped.
        contractJavaLangObjectNull = (contract_) != (null);
        if (contractJavaLangObjectNull) {


            contract_.onOffPasswordClicked(callbackArg_0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): model.currentPasscode
        flag 1 (0x2L): model
        flag 2 (0x4L): contract
        flag 3 (0x8L): null
    flag mapping end*/
}

/*
 * Binds the change-password layout to a ChangePasswordModel and a ChangePasswordContract. Three
 * password text fields stay in two-way sync with the model's observable string fields, and the
 * confirm button's click goes to the contract. Setters and field-change callbacks only set bits in
 * mDirtyFlags under a lock and ask for a rebind. executeBindings later takes and clears those bits
 * and refreshes only the views whose masks match. The model's current mode picks the message and
 * button texts and whether the current-password field and its label are shown.
 */
package com.lordevo.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordevo.R;
import com.lordevo.generated.callback.OnClickListener;

/**
 * Bits of mDirtyFlags: 0x1 new-password field changed, 0x2 confirmed-password field, 0x4
 * current-password field, 0x8 model replaced, 0x10 contract replaced, 0x20 full invalidate. Each
 * view update in executeBindings tests a mask built from these bits, so a new binding needs a free
 * bit added to every mask that reads it.
 */
public class FragmentChangePasswordBindingImpl extends FragmentChangePasswordBinding implements com.lordevo.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null, so mapBindings finds the seven views only by the binding tags they carry in the
     * layout, not by resource id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Click listener for the confirm button, built once in the constructor with source id 1 and
     * attached only during a full bind; clicks reach _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    // listeners
    @Nullable
    private android.databinding.InverseBindingListener changePasswordNewandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the user edits the new-password field and copies its text into
        // model.getNewPassword(). If no model is set, or the model returns a null field, the typed
        // text is dropped and the model keeps its old value. The set call fires the field's own
        // notification, which marks bit 0x1 and rebinds the same text; the adapter's setText skips
        // text equal to what is shown, so the round trip does not loop.
        @Override
        public void onChange() {
            // Inverse of model.getNewPassword()
            //         is model.getNewPassword().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(changePasswordNew);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel model = mModel;
            // model.getNewPassword()
            android.databinding.ObservableField<java.lang.String> modelNewPassword = null;
            // model.getNewPassword() != null
            boolean modelNewPasswordJavaLangObjectNull = false;



            // mModel is copied to a local at call time, so the text goes into whichever model is
            // current when the user types, not the model set when the watcher was attached.
            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {



                modelNewPassword = model.getNewPassword();

                modelNewPasswordJavaLangObjectNull = (modelNewPassword) != (null);
                if (modelNewPasswordJavaLangObjectNull) {




                    modelNewPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private android.databinding.InverseBindingListener changePasswordNewConfirmandroidTextAttrChanged = new InverseBindingListener() {
        // Same round trip as the new-password listener, for the confirmation field and
        // model.getConfirmedPassword(); the text reaches the model only when both the model and
        // that field are non-null.
        @Override
        public void onChange() {
            // Inverse of model.getConfirmedPassword()
            //         is model.getConfirmedPassword().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(changePasswordNewConfirm);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel model = mModel;
            // model.getConfirmedPassword()
            android.databinding.ObservableField<java.lang.String> modelConfirmedPassword = null;
            // model.getConfirmedPassword() != null
            boolean modelConfirmedPasswordJavaLangObjectNull = false;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {



                modelConfirmedPassword = model.getConfirmedPassword();

                modelConfirmedPasswordJavaLangObjectNull = (modelConfirmedPassword) != (null);
                if (modelConfirmedPasswordJavaLangObjectNull) {




                    modelConfirmedPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private android.databinding.InverseBindingListener currentPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Same round trip for the current-password field and model.getCurrentPassword(). The field
        // is hidden outside CHANGE mode, but its watcher is never detached, so any text it holds
        // still reaches the model.
        @Override
        public void onChange() {
            // Inverse of model.getCurrentPassword()
            //         is model.getCurrentPassword().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(currentPassword);
            // localize variables for thread safety
            // model.getCurrentPassword()
            android.databinding.ObservableField<java.lang.String> modelCurrentPassword = null;
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel model = mModel;
            // model.getCurrentPassword() != null
            boolean modelCurrentPasswordJavaLangObjectNull = false;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {



                modelCurrentPassword = model.getCurrentPassword();

                modelCurrentPasswordJavaLangObjectNull = (modelCurrentPassword) != (null);
                if (modelCurrentPasswordJavaLangObjectNull) {




                    modelCurrentPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

	    /**
	     * mapBindings walks the inflated root and fills a seven-slot array, one slot for each view
	     * this binding keeps, using the tag-only lookup above.
	     */
	    public FragmentChangePasswordBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentChangePasswordBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to views as 0 root layout, 1 message text, 2 current-password label, 3
        // current-password field, 4 new-password field, 5 confirmation field, 6 confirm button,
        // passed in the superclass's parameter order. The 3 is the number of observable fields
        // this binding can register, matching local ids 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[4]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[5]
            , (android.widget.Button) bindings[6]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags mapBindings used to locate each view.
        this.changePasswordMessage.setTag(null);
        this.changePasswordNew.setTag(null);
        this.changePasswordNewConfirm.setTag(null);
        this.confirmChangePassword.setTag(null);
        this.currentPassword.setTag(null);
        this.currentPasswordLabel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback10 = new OnClickListener(this, 1);
        // Schedules the first bind; until it runs, hasPendingBindings reports true.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x20 rather than OR-ing. 0x20 is in every view-update
                // mask, so one full pass refreshes all views. It also attaches the text watchers
                // and click listener, which only happens on this bit.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the all-ones start value before the
            // constructor's invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 6 goes to setModel and id 2 to setContract. Any other id leaves the binding unchanged
        // and returns false, telling the caller this layout has no such variable. A value of the
        // wrong type fails at the cast with ClassCastException.
        if (6 == variableId) {
            setModel((com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel) variable);
        }
        else if (2 == variableId) {
            setContract((com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x8, which makes the next bind re-read the mode and all three password fields and
     * move the field registrations to the new model's fields. A null model is accepted: the fields
     * then get null text and the mode takes the non-CHANGE branch.
     */
    public void setModel(@Nullable com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Notifies observers of this binding under id 6, the same id setVariable maps to the
        // model.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Sets only bit 0x10, which no view-update mask in executeBindings contains, so no view
     * changes; the click handler reads mContract when the button is pressed. Example: a
     * contract-only change leaves dirty 0x10, and 0x10 & 0x2f is 0, so the model reads are skipped
     * as well.
     */
    public void setContract(@Nullable com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a notification from a registered observable field by the local id given to
        // updateRegistration: 0 new password, 1 confirmed password, 2 current password. Returns
        // true only when a bit was set, and only then is a rebind requested.
        switch (localFieldId) {
            case 0 :
                return onChangeModelNewPassword((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelConfirmedPassword((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeModelCurrentPassword((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelNewPassword(android.databinding.ObservableField<java.lang.String> ModelNewPassword, int fieldId) {
        // Only fieldId 0, the whole-value change sent by ObservableField.set, marks bit 0x1; any
        // other id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelConfirmedPassword(android.databinding.ObservableField<java.lang.String> ModelConfirmedPassword, int fieldId) {
        // Same rule for the confirmed-password field, marking bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelCurrentPassword(android.databinding.ObservableField<java.lang.String> ModelCurrentPassword, int fieldId) {
        // Same rule for the current-password field, marking bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A change that arrives while views are being
        // updated then sets fresh bits and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their null, 0 or false defaults when a read block is skipped. Each
        // apply step below tests the same mask as its read, so a default is never pushed into a
        // view.
        java.lang.String modelCurrentPasswordGet = null;
        int modelCurrentModeEnumUtilsChangeModeCHANGECurrentPasswordAndroidViewVisibilityVISIBLEAndroidViewVisibilityGONE = 0;
        boolean modelCurrentModeEnumEnumUtilsChangeModeCHANGE = false;
        com.lordevo.router.ui.fragments.password.change_password.ChangePasswordFragment.ChangeMode modelCurrentMode = null;
        com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel viewModel = mModel;
        java.lang.String modelGetConfirmedPasswordGet = null;
        android.databinding.ObservableField<java.lang.String> modelNewPassword = null;
        java.lang.String modelNewPasswordGet = null;
        com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract viewContract = mContract;
        android.databinding.ObservableField<java.lang.String> modelConfirmedPassword = null;
        android.databinding.ObservableField<java.lang.String> modelCurrentPassword = null;
        java.lang.String javaLangStringChangePaswordAppcompatTextViewAndroidStringPenPasswordChangeText = null;
        java.lang.String javaLangStringConfirmChangePasswordJavaLangStringChangePasw = null;

        // 0x2f is every bit except the contract bit 0x10.
        if ((dirtyFlags & 0x2fL) != 0) {




                // 0x29 is full invalidate, model replaced, or new-password field changed.
                if ((dirtyFlags & 0x29L) != 0) {

                        if (viewModel != null) {
                            // read model.getNewPassword()
                            modelNewPassword = viewModel.getNewPassword();
                        }
                        // Runs even when the field is null, so the registration under local id 0
                        // always follows the current model's field; later set calls on it return
                        // through onFieldChange case 0.
                        updateRegistration(0, modelNewPassword);


                        if (modelNewPassword != null) {
                            // read model.getNewPassword().get()
                            modelNewPasswordGet = modelNewPassword.get();
                        }
                }
                // 0x28 covers only model replacement and full invalidate. The mode comes from a
                // plain getter, not an observable field, so a mode change on the same model shows
                // only after setModel or invalidateAll.
                if ((dirtyFlags & 0x28L) != 0) {

                        if (viewModel != null) {
                            // read model.getCurrentMode()
                            modelCurrentMode = viewModel.getCurrentMode();
                        }


                        // read model.getCurrentMode() == ChangePasswordFragment.ChangeMode.CHANGE
                        modelCurrentModeEnumEnumUtilsChangeModeCHANGE = (modelCurrentMode) == (com.lordevo.router.ui.fragments.password.change_password.ChangePasswordFragment.ChangeMode.CHANGE);
                    // Marks the chosen branch in the local copy only: 0x80, 0x200 and 0x800 for
                    // CHANGE, 0x40, 0x100 and 0x400 otherwise.
                    if((dirtyFlags & 0x28L) != 0) {
                        if(modelCurrentModeEnumEnumUtilsChangeModeCHANGE) {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                                    dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                                    dirtyFlags |= 0x400L;
                        }
                    }


                        // read model.getCurrentMode() == ChangePasswordFragment.ChangeMode.CHANGE ? View.VISIBLE : View.GONE
                        modelCurrentModeEnumUtilsChangeModeCHANGECurrentPasswordAndroidViewVisibilityVISIBLEAndroidViewVisibilityGONE = ((modelCurrentModeEnumEnumUtilsChangeModeCHANGE) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                        // read changePasswordMessage.getResources().getString(model.getCurrentMode() == ChangePasswordFragment.ChangeMode.CHANGE ? R.string.pen_password_change_text : R.string.pen_password_setup)
                        javaLangStringChangePaswordAppcompatTextViewAndroidStringPenPasswordChangeText = changePasswordMessage.getResources().getString((modelCurrentModeEnumEnumUtilsChangeModeCHANGE) ? (R.string.pen_password_change_text) : (R.string.pen_password_setup));
                        // read confirmChangePassword.getResources().getString(model.getCurrentMode() == ChangePasswordFragment.ChangeMode.CHANGE ? R.string.pen_password_change_confirm : R.string.pen_password_setup_confirm)
                        javaLangStringConfirmChangePasswordJavaLangStringChangePasw = confirmChangePassword.getResources().getString((modelCurrentModeEnumEnumUtilsChangeModeCHANGE) ? (R.string.pen_password_change_confirm) : (R.string.pen_password_setup_confirm));
                }
                // 0x2a: full invalidate, model replaced, or confirmed-password field changed; that
                // field is registered under local id 1.
                if ((dirtyFlags & 0x2aL) != 0) {

                        if (viewModel != null) {
                            // read model.getConfirmedPassword()
                            modelConfirmedPassword = viewModel.getConfirmedPassword();
                        }
                        updateRegistration(1, modelConfirmedPassword);


                        if (modelConfirmedPassword != null) {
                            // read model.getConfirmedPassword().get()
                            modelGetConfirmedPasswordGet = modelConfirmedPassword.get();
                        }
                }
                // 0x2c: the same pattern for the current-password field under local id 2.
                if ((dirtyFlags & 0x2cL) != 0) {

                        if (viewModel != null) {
                            // read model.getCurrentPassword()
                            modelCurrentPassword = viewModel.getCurrentPassword();
                        }
                        updateRegistration(2, modelCurrentPassword);


                        if (modelCurrentPassword != null) {
                            // read model.getCurrentPassword().get()
                            modelCurrentPasswordGet = modelCurrentPassword.get();
                        }
                }
        }

        // Example: mode CHANGE shows the current-password field and its label and uses the change
        // texts. Any other mode, including null from a null model, hides both with GONE, so they
        // take no space, and uses the setup texts.
        if ((dirtyFlags & 0x28L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.changePasswordMessage, javaLangStringChangePaswordAppcompatTextViewAndroidStringPenPasswordChangeText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmChangePassword, javaLangStringConfirmChangePasswordJavaLangStringChangePasw);
            this.currentPassword.setVisibility(modelCurrentModeEnumUtilsChangeModeCHANGECurrentPasswordAndroidViewVisibilityVISIBLEAndroidViewVisibilityGONE);
            this.currentPasswordLabel.setVisibility(modelCurrentModeEnumUtilsChangeModeCHANGECurrentPasswordAndroidViewVisibilityVISIBLEAndroidViewVisibilityGONE);
        }
        // The adapter skips text equal to what is shown, so a value just written by the inverse
        // listener does not reset the field.
        if ((dirtyFlags & 0x29L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.changePasswordNew, modelNewPasswordGet);
        }
        // Only on a full invalidate: attaches the three text watchers that drive the inverse
        // listeners, and the confirm button's click listener. A new model or contract does not
        // reattach them, and none is needed because the listeners read mModel and mContract when
        // they fire.
        if ((dirtyFlags & 0x20L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.changePasswordNew, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, changePasswordNewandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.changePasswordNewConfirm, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, changePasswordNewConfirmandroidTextAttrChanged);
            this.confirmChangePassword.setOnClickListener(mCallback10);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.currentPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, currentPasswordandroidTextAttrChanged);
        }
        // Applies the confirmed password under the same mask used to read it.
        if ((dirtyFlags & 0x2aL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.changePasswordNewConfirm, modelGetConfirmedPasswordGet);
        }
        // Applies the current password under the same mask used to read it.
        if ((dirtyFlags & 0x2cL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.currentPassword, modelCurrentPasswordGet);
        }
    }
    // callback impl
	@Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewContract != null
        boolean viewContractJavaLangObjectNull = false;
        // viewContract
        com.lordevo.router.ui.fragments.password.change_password.ChangePasswordContract viewContract = mContract;


        // mContract is read at click time, so with no contract set the click is ignored. sourceId
        // is not checked because this binding creates only the one click callback.
        viewContractJavaLangObjectNull = (viewContract) != (null);
        if (viewContractJavaLangObjectNull) {



            viewContract.onChangeButtonClicked(callbackArg_0);
        }
    }
        // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}

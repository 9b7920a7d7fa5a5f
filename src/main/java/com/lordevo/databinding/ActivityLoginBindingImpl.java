package com.lordevo.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.lordevo.generated.callback.OnClickListener;
import com.lordevo.router.models.UserModel;
import com.lordevo.router.ui.activity.login.LoginActivityContract;
import com.lordevo.router.ui.activity.login.LoginViewModel;

/**
 * Binds activity_login: the username, password and phone boxes sync text both ways with
 * viewModel.userModel's login, password and phone; the login button's click goes to the
 * contract.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // bits 0-2: observed login, password, phone; 0x8 contract, 0x10 viewModel, 0x20 full pass
    private long mDirtyFlags = -1L;
    private final View.OnClickListener mCallback1;
    private final InverseBindingListener usernameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ObservableField<String> field = userModelField(0);
            if (field != null) {
                field.set(TextViewBindingAdapter.getTextString(username));
            }
        }
    };
    private final InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ObservableField<String> field = userModelField(1);
            if (field != null) {
                field.set(TextViewBindingAdapter.getTextString(password));
            }
        }
    };
    private final InverseBindingListener numberandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            ObservableField<String> field = userModelField(2);
            if (field != null) {
                field.set(TextViewBindingAdapter.getTextString(number));
            }
        }
    };

    public ActivityLoginBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at 0 and the four bound views at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed fields, local ids 0 login, 1 password, 2 phone.
        super(bindingComponent, root, 3
            , (android.widget.Button) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[3]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[2]
            , (com.lordevo.router.ui.customviews.BaseEditText) bindings[1]
            );
        this.loginButton.setTag(null);
        this.mainLayout.setTag(null);
        this.number.setTag(null);
        this.password.setTag(null);
        this.username.setTag(null);
        setRootTag(root);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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

    // variable ids: 2 contract, 11 viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setContract((LoginActivityContract) variable);
        }
        else if (11 == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The contract is read at click time, so no view update tests 0x8.
     */
    public void setContract(@Nullable LoginActivityContract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Bit 0x10 rereads the three fields of the new view model's userModel.
     */
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 to 2 set bits 0x1, 0x2, 0x4 on a whole-value change (field id 0).
        if (localFieldId >= 0 && localFieldId <= 2 && fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * viewModel.userModel's login (0), password (1) or phone (2), or null while a part is missing.
     */
    @Nullable
    private ObservableField<String> userModelField(int localFieldId) {
        LoginViewModel viewModel = mViewModel;
        UserModel userModel = viewModel != null ? viewModel.getUserModel() : null;
        if (userModel == null) {
            return null;
        }
        switch (localFieldId) {
            case 0 :
                return userModel.getLogin();
            case 1 :
                return userModel.getPassword();
            default :
                return userModel.getPhone();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String[] texts = new String[3];
        // 0x31, 0x32, 0x34 = full pass | new view model | that field's value changed.
        for (int localFieldId = 0; localFieldId < 3; localFieldId++) {
            if ((dirtyFlags & (0x30L | (1L << localFieldId))) != 0) {
                ObservableField<String> field = userModelField(localFieldId);
                // Runs even when the field is null, so an earlier model's field stops being observed.
                updateRegistration(localFieldId, field);
                if (field != null) {
                    texts[localFieldId] = field.get();
                }
            }
        }
        // Listeners are attached only on a full pass; they look up the model and contract when
        // they fire.
        if ((dirtyFlags & 0x20L) != 0) {
            this.loginButton.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.username, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, usernameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.password, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.number, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, numberandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.username, texts[0]);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.password, texts[1]);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.number, texts[2]);
        }
    }

    /**
     * Source id 1 is the login button. With no contract set, the click is dropped.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        LoginActivityContract contract = mContract;
        if (sourceId == 1 && contract != null) {
            contract.onLoginButtonClicked(callbackArg_0);
        }
    }
}

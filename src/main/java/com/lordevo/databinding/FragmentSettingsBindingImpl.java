/*
 * Binds the settings screen layout to a SettingsContract. The constructor maps the root into a
 * 23-slot view array, hands the views to the superclass fields, and creates five listener objects
 * that call back into this instance with a source id. invalidateAll sets flag 0x2 and requests a
 * rebind. executeBindings then attaches two click listeners and three item-selected listeners.
 * Later events arrive in _internalCallbackOnItemSelected or _internalCallbackOnClick, which read
 * mContract at event time and forward to it, so a contract set after binding is still reached.
 */
package com.lordevo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.AdapterViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;

import com.lordevo.R;
import com.lordevo.generated.callback.OnClickListener;
import com.lordevo.generated.callback.OnItemSelected;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding implements OnItemSelected.Listener, OnClickListener.Listener {

    /**
     * No included layouts are mapped, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots 6 to 22 of the bindings array. Slots 0 to 5 (the root and the
        // five views that get listeners) are found by tag instead, which is why only those six
        // have their tags cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settingsBackButton, 6);
        sViewsWithIds.put(R.id.settingsRetry, 7);
        sViewsWithIds.put(R.id.settingsLinearPhoneno, 8);
        sViewsWithIds.put(R.id.settingsPhone, 9);
        sViewsWithIds.put(R.id.settingsRefresh, 10);
        sViewsWithIds.put(R.id.settingsLinePhone, 11);
        sViewsWithIds.put(R.id.settingsGps, 12);
        sViewsWithIds.put(R.id.settingsBarcode, 13);
        sViewsWithIds.put(R.id.settingsFingerPrints, 14);
        sViewsWithIds.put(R.id.settings_finger_prints_scanner_details, 15);
        sViewsWithIds.put(R.id.settingsServerUrl, 16);
        sViewsWithIds.put(R.id.btnTestConnection, 17);
        sViewsWithIds.put(R.id.btnSaveUrl, 18);
        sViewsWithIds.put(R.id.penConfigurationLabel, 19);
        sViewsWithIds.put(R.id.textView6, 20);
        sViewsWithIds.put(R.id.penConfigurationLine, 21);
        sViewsWithIds.put(R.id.settingsAutoverify, 22);
    }
    // listeners
    private final AdapterViewBindingAdapter.OnItemSelected mCallback4;
    /**
     * Each listener carries the source id (1 to 5) that the callback methods switch on; for
     * example mCallback2 carries 2 and is attached to settingsAttach, mCallback3 to
     * settingsAttachPhotoQuality, and mCallback4 to settingsPenVersion.
     */
    private final AdapterViewBindingAdapter.OnItemSelected mCallback2;
    private final android.view.View.OnClickListener mCallback5;
    private final AdapterViewBindingAdapter.OnItemSelected mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Bit 0x1 marks a new contract and bit 0x2 a full rebind; reads and writes happen under
     * synchronized(this). invalidateAll in the constructor replaces the initial all-ones value
     * with 0x2.
     */
    private long mDirtyFlags = -1L;

    public FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root view and fills a 23-entry array, using tags for slots 0 to 5
        // and sViewsWithIds for the rest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must line up with the superclass constructor's parameter order; the 0 is the
        // count of observed local fields, consistent with onFieldChange ignoring every change.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[18]
                , (android.widget.Button) bindings[17]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[19]
                , (android.widget.LinearLayout) bindings[5]
                , (android.view.View) bindings[21]
                , (android.widget.ScrollView) bindings[0]
                , (com.lordevo.router.ui.customviews.BaseSpinner) bindings[2]
                , (com.lordevo.router.ui.customviews.BaseSpinner) bindings[3]
                , (com.lordevo.router.ui.customviews.BaseSwitch) bindings[22]
                , (android.widget.TextView) bindings[6]
                , (com.lordevo.router.ui.customviews.BaseSwitch) bindings[13]
                , (com.lordevo.router.ui.customviews.BaseSwitch) bindings[14]
                , (android.widget.TextView) bindings[15]
                , (com.lordevo.router.ui.customviews.BaseSwitch) bindings[12]
                , (android.view.View) bindings[11]
                , (android.widget.LinearLayout) bindings[8]
                , (com.lordevo.router.ui.customviews.BaseSpinner) bindings[4]
                , (com.lordevo.router.ui.customviews.BaseEditText) bindings[9]
                , (com.lordevo.router.ui.customviews.BaseRelativeLayout) bindings[10]
                , (com.lordevo.router.ui.customviews.BaseEditText) bindings[7]
                , (android.widget.EditText) bindings[16]
                , (android.widget.TextView) bindings[20]
        );
        // Clears the tags by which these six views were found during mapping; setRootTag then ties
        // the root back to this binding.
        this.logoutButton.setTag(null);
        this.penConfigurationLayout.setTag(null);
        this.settingLinearLayout.setTag(null);
        this.settingsAttach.setTag(null);
        this.settingsAttachPhotoQuality.setTag(null);
        this.settingsPenVersion.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnItemSelected(this, 4);
        mCallback2 = new OnItemSelected(this, 2);
        mCallback5 = new OnClickListener(this, 5);
        mCallback3 = new OnItemSelected(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with 0x2, the only bit executeBindings tests.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit counts, so a contract change alone (0x1) still reports pending work
            // until the next pass clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the contract; any other id returns false so the caller knows the
        // variable does not belong to this layout.
        if (2 == variableId) {
            setContract((com.lordevo.router.ui.fragments.settings.SettingsContract) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setContract(com.lordevo.router.ui.fragments.settings.SettingsContract Contract) {
        this.mContract = Contract;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property 2, the same id setVariable accepts, then schedules a pass that clears
        // bit 0x1.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock means a setter that runs during binding
        // re-marks its bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lordevo.router.ui.fragments.settings.SettingsContract Contract = mContract;

        // Listeners are attached only on a full pass (construction or invalidateAll). Example:
        // setContract after the first bind leaves dirtyFlags at 0x1, so 0x1 & 0x2 is 0 and nothing
        // is re-attached, yet the next selection still reaches the new contract because the
        // callbacks read mContract per event.
        if ((dirtyFlags & 0x2L) != 0) {
            this.logoutButton.setOnClickListener(mCallback1);
            this.penConfigurationLayout.setOnClickListener(mCallback5);
            // Passing null for the nothing-selected and inverse listeners means only item
            // selections are forwarded.
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.settingsAttach, mCallback2, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.settingsAttachPhotoQuality, mCallback3, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.settingsPenVersion, mCallback4, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
        }
    }
    // callback impls
    public final void _internalCallbackOnItemSelected(int sourceId, AdapterView callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        // localize variables for thread safety
        // Contract
        com.lordevo.router.ui.fragments.settings.SettingsContract Contract = mContract;
        // Contract != null
        boolean ContractJavaLangObjectNull = false;



        // All three spinners (ids 2, 3, 4) forward the same four arguments to one onItemSelected
        // method, so the contract must tell them apart by the AdapterView argument. When the
        // contract is null, the event is dropped.
        switch(sourceId) {
            case 4: {

                ContractJavaLangObjectNull = (Contract) != (null);
                if (ContractJavaLangObjectNull) {




                    Contract.onItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            case 2: {

                ContractJavaLangObjectNull = (Contract) != (null);
                if (ContractJavaLangObjectNull) {




                    Contract.onItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            case 3: {

                ContractJavaLangObjectNull = (Contract) != (null);
                if (ContractJavaLangObjectNull) {




                    Contract.onItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
        }
    }
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Contract
        com.lordevo.router.ui.fragments.settings.SettingsContract Contract = mContract;
        // Contract != null
        boolean ContractJavaLangObjectNull = false;



        // Source 1 is the logout button and 5 the pen configuration layout; any other id matches
        // no case and does nothing.
        switch(sourceId) {
            case 1: {

                ContractJavaLangObjectNull = (Contract) != (null);
                if (ContractJavaLangObjectNull) {




                    Contract.onLogoutButtonClicked(callbackArg_0);
                }
                break;
            }
            case 5: {

                ContractJavaLangObjectNull = (Contract) != (null);
                if (ContractJavaLangObjectNull) {




                    Contract.onPenConfigurationClicked(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is no change
        // to react to.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): Contract
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Connects the home layout to its contract and three models. Setters and observable-field
 * callbacks only set bits in mDirtyFlags under a lock and ask for a rebind. executeBindings later
 * takes and clears those bits in one step, re-reads only the models whose bits are set,
 * re-subscribes to their ObservableFields and writes the results into the views. Click listeners
 * are attached on a full invalidation and route through _internalCallbackOnClick, which reads
 * mContract at click time.
 */
package com.lordevo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.generated.callback.OnClickListener;
import com.lordevo.router.enums.HistoryType;
import com.lordevo.router.ui.customviews.BaseLinearLayout;
import com.lordevo.router.ui.fragments.home.HomeFragmentContract;
import com.lordevo.router.ui.fragments.home.models.FormsCountModel;
import com.lordevo.router.ui.fragments.home.models.GetFormsProcessStarted;
import com.lordevo.router.ui.fragments.home.models.StatusModel;

/**
 * Implements OnClickListener.Listener so that the six click listeners created in the constructor
 * all call back into one switch.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 11-24 are views found by id; slots 0-10 are absent from this table and are the
        // ones whose tags the constructor clears, so 25 slots are requested below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.routerTitle, 11);
        sViewsWithIds.put(R.id.tabLayout, 12);
        sViewsWithIds.put(R.id.container_view, 13);
        sViewsWithIds.put(R.id.homeLinearLayout, 14);
        sViewsWithIds.put(R.id.homeScrollView, 15);
        sViewsWithIds.put(R.id.getFormsLine, 16);
        sViewsWithIds.put(R.id.inboxArrow, 17);
        sViewsWithIds.put(R.id.outboxArrow, 18);
        sViewsWithIds.put(R.id.sentArrow, 19);
        sViewsWithIds.put(R.id.buttonXPortal, 20);
        sViewsWithIds.put(R.id.flHomeRouterHeader, 21);
        sViewsWithIds.put(R.id.statusLabel, 22);
        sViewsWithIds.put(R.id.flHomeSupportHeader, 23);
        sViewsWithIds.put(R.id.buttonHelp, 24);
    }
    // bits 0-4: observed fields, bits 5-8: variables, bit 9: listeners
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView5;
    @NonNull
    private final TextView mboundView7;
    /**
     * Each listener is built once with a source id from 1 to 6 that selects a branch in
     * _internalCallbackOnClick; for example, mCallback12 carries 1 and mCallback17 carries 6.
     */
    private final View.OnClickListener mCallback17;
    private final View.OnClickListener mCallback15;
    private final View.OnClickListener mCallback13;
    private final View.OnClickListener mCallback16;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback12;

    public FragmentHomeBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 5 reserves observable slots 0-4, matching the cases in onFieldChange and the
        // first argument of each updateRegistration call.
        super(bindingComponent, root, 5
            , (BaseLinearLayout) bindings[10]
            , (BaseLinearLayout) bindings[24]
            , (BaseLinearLayout) bindings[2]
            , (BaseLinearLayout) bindings[4]
            , (BaseLinearLayout) bindings[6]
            , (BaseLinearLayout) bindings[9]
            , (BaseLinearLayout) bindings[20]
            , (FrameLayout) bindings[13]
            , (FrameLayout) bindings[21]
            , (FrameLayout) bindings[23]
            , (Button) bindings[1]
            , (View) bindings[16]
            , (LinearLayout) bindings[14]
            , (ScrollView) bindings[15]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[11]
            , (TextView) bindings[19]
            , (TextView) bindings[22]
            , (TextView) bindings[8]
            , (TabLayout) bindings[12]
            );
        // Clears the tags of slots 0-10 now that those views sit in fields.
        this.buttonAbout.setTag(null);
        this.buttonInbox.setTag(null);
        this.buttonOutbox.setTag(null);
        this.buttonSent.setTag(null);
        this.buttonSettings.setTag(null);
        this.getFormsButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.statusMessage.setTag(null);
        setRootTag(root);
        // The second argument is the sourceId that later reaches _internalCallbackOnClick;
        // mCallback13 with 2 is attached to buttonInbox and opens the INBOX history.
        mCallback17 = new OnClickListener(this, 6);
        mCallback15 = new OnClickListener(this, 4);
        mCallback13 = new OnClickListener(this, 2);
        mCallback16 = new OnClickListener(this, 5);
        mCallback14 = new OnClickListener(this, 3);
        mCallback12 = new OnClickListener(this, 1);
        // Must come after the listeners are created, because the first executeBindings attaches
        // them under bit 0x200.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 9. Every mask tested in executeBindings includes 0x200 (0x248,
                // 0x282, 0x315 and the others), so this one bit forces a full re-read and
                // re-attaches every listener.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not run since the last change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // variable ids: 2 contract, 3 countModel, 4 getFormsStarted, 9 statusModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setContract((HomeFragmentContract) variable);
        }
        else if (4 == variableId) {
            setGetFormsStarted((GetFormsProcessStarted) variable);
        }
        else if (9 == variableId) {
            setStatusModel((StatusModel) variable);
        }
        else if (3 == variableId) {
            setCountModel((FormsCountModel) variable);
        }
        else {
            // Unknown ids return false, so the caller can tell that the variable does not belong
            // to this layout.
            variableSet = false;
        }
        return variableSet;
    }

    public void setContract(@Nullable HomeFragmentContract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            // Bit 0x20 is set, yet no mask in executeBindings includes it; clicks read mContract
            // when they happen, so a new contract needs no view update.
            mDirtyFlags |= 0x20L;
        }
        // Notifies property listeners of id 2, and requestRebind then schedules executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setGetFormsStarted(@Nullable GetFormsProcessStarted GetFormsStarted) {
        this.mGetFormsStarted = GetFormsStarted;
        synchronized(this) {
            // 0x40 is part of mask 0x248, so the next pass reads isStarted from the new object and
            // moves slot 3's subscription to that field.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setStatusModel(@Nullable StatusModel StatusModel) {
        this.mStatusModel = StatusModel;
        synchronized(this) {
            // 0x80 falls inside mask 0x282, so statusMessage is refreshed from the new model.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setCountModel(@Nullable FormsCountModel CountModel) {
        this.mCountModel = CountModel;
        synchronized(this) {
            // 0x100 is part of 0x301, 0x304 and 0x310, so one new count model refreshes all three
            // count texts.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id n sets dirty bit 1<<n; for example, id 2 (the outbox field) sets 0x4,
        // which mask 0x304 picks up. An unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeCountModelSent((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeStatusModelMessage((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeCountModelOutbox((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeGetFormsStartedIsStarted((ObservableField<Boolean>) object, fieldId);
            case 4 :
                return onChangeCountModelInbox((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole observable changed
    private boolean onChangeCountModelSent(ObservableField<String> CountModelSent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Returning true tells the base class that a rebind is needed; any other
                    // fieldId returns false and leaves the flags unchanged.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatusModelMessage(ObservableField<String> StatusModelMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountModelOutbox(ObservableField<String> CountModelOutbox, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGetFormsStartedIsStarted(ObservableField<Boolean> GetFormsStartedIsStarted, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountModelInbox(ObservableField<String> CountModelInbox, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags inside one lock means a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String countModelSentGetValue = null;
        String statusModelMessageGetValue = null;
        String countModelOutboxGetValue = null;
        boolean getFormsStartedIsStartedGetValue = false;
        Boolean getFormsStartedIsStartedGet = null;
        String countModelInboxGetValue = null;
        // The bindable fields are copied to locals once, so the whole pass works on one set of
        // models even if a setter runs meanwhile.
        HomeFragmentContract contract = mContract;
        GetFormsProcessStarted getFormsStarted = mGetFormsStarted;
        StatusModel statusModel = mStatusModel;
        ObservableField<String> countModelSent = null;
        Boolean getFormsStartedIsStartedGetBoolean = null;
        FormsCountModel countModel = mCountModel;
        ObservableField<String> statusModelMessage = null;
        ObservableField<String> countModelOutbox = null;
        ObservableField<Boolean> getFormsStartedIsStarted = null;
        ObservableField<String> countModelInbox = null;

        // 0x248 combines bit 3 (isStarted changed), bit 6 (new getFormsStarted) and bit 9
        // (invalidateAll).
        if ((dirtyFlags & 0x248L) != 0) {



                if (getFormsStarted != null) {
                    // read getFormsStarted.isStarted
                    getFormsStartedIsStarted = getFormsStarted.isStarted();
                }
                // Registering slot 3 on the current field replaces any earlier subscription; with
                // a null field, slot 3 watches nothing.
                updateRegistration(3, getFormsStartedIsStarted);


                if (getFormsStartedIsStarted != null) {
                    // read getFormsStarted.isStarted.get()
                    getFormsStartedIsStartedGet = getFormsStartedIsStarted.get();
                }


                // read safeUnbox(getFormsStarted.isStarted.get())
                getFormsStartedIsStartedGetValue = ViewDataBinding.safeUnbox(getFormsStartedIsStartedGet);
                // read !safeUnbox(getFormsStarted.isStarted.get())
                getFormsStartedIsStartedGetBoolean = !getFormsStartedIsStartedGetValue;
        }
        // 0x282 combines bit 1 (message changed), bit 7 (new statusModel) and bit 9.
        if ((dirtyFlags & 0x282L) != 0) {



                if (statusModel != null) {
                    // read statusModel.message
                    statusModelMessage = statusModel.getMessage();
                }
                updateRegistration(1, statusModelMessage);


                // The value is read after the field is registered, so a later set() on it reaches
                // onChangeStatusModelMessage and triggers another pass.
                if (statusModelMessage != null) {
                    // read statusModel.message.get()
                    statusModelMessageGetValue = statusModelMessage.get();
                }
        }
        // 0x315 is the union of the three count masks below, so all three reads are skipped when
        // none of them is dirty.
        if ((dirtyFlags & 0x315L) != 0) {


            // Each inner mask is one field bit plus 0x100 and 0x200, so a change to sent alone
            // (0x1) re-reads only sent and leaves the inbox and outbox texts untouched.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (countModel != null) {
                        // read countModel.sent
                        countModelSent = countModel.getSent();
                    }
                    updateRegistration(0, countModelSent);


                    if (countModelSent != null) {
                        // read countModel.sent.get()
                        countModelSentGetValue = countModelSent.get();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {

                    if (countModel != null) {
                        // read countModel.outbox
                        countModelOutbox = countModel.getOutbox();
                    }
                    updateRegistration(2, countModelOutbox);


                    if (countModelOutbox != null) {
                        // read countModel.outbox.get()
                        countModelOutboxGetValue = countModelOutbox.get();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    if (countModel != null) {
                        // read countModel.inbox
                        countModelInbox = countModel.getInbox();
                    }
                    // Slot 4 holds the inbox field, matching case 4 in onFieldChange.
                    updateRegistration(4, countModelInbox);


                    if (countModelInbox != null) {
                        // read countModel.inbox.get()
                        countModelInboxGetValue = countModelInbox.get();
                    }
            }
        }
        // Listeners are attached only on a full invalidation; they never need replacing, because
        // the contract is looked up at click time.
        if ((dirtyFlags & 0x200L) != 0) {

            this.buttonAbout.setOnClickListener(mCallback17);
            this.buttonInbox.setOnClickListener(mCallback13);
            this.buttonOutbox.setOnClickListener(mCallback14);
            this.buttonSent.setOnClickListener(mCallback15);
            this.buttonSettings.setOnClickListener(mCallback16);
            this.getFormsButton.setOnClickListener(mCallback12);
        }
        if ((dirtyFlags & 0x248L) != 0) {

            // Enabled is the negation of isStarted, so true disables the button; a null model,
            // field or value unboxes to false and leaves the button enabled.
            this.getFormsButton.setEnabled(ViewDataBinding.safeUnbox(getFormsStartedIsStartedGetBoolean));
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // The guard repeats the read mask, so the text is written only when the value was
            // recomputed; otherwise countModelInboxGetValue would still hold its initial null.
            TextViewBindingAdapter.setText(this.mboundView3, countModelInboxGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView5, countModelOutboxGetValue);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView7, countModelSentGetValue);
        }
        if ((dirtyFlags & 0x282L) != 0) {

            // Same mask as the read at 0x282, so an unrelated change never overwrites the message
            // with null.
            TextViewBindingAdapter.setText(this.statusMessage, statusModelMessageGetValue);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is the id given to the listener that fired: 1 is getFormsButton, 2-4 are the
        // inbox, outbox and sent buttons, 5 is settings and 6 is about.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // contract
                HomeFragmentContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;



                // A null contract makes the click do nothing, so clicks before setContract are
                // dropped.
                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {


                    contract.onRetrieveFormsClicked(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // contract
                HomeFragmentContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;



                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {


                    // The inbox, outbox and sent buttons share navigateToHistoryFragment and
                    // differ only in the HistoryType they pass.
                    contract.navigateToHistoryFragment(callbackArg_0, HistoryType.INBOX);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // contract
                HomeFragmentContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;



                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {


                    contract.navigateToHistoryFragment(callbackArg_0, HistoryType.OUTBOX);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // contract
                HomeFragmentContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;



                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {


                    contract.navigateToHistoryFragment(callbackArg_0, HistoryType.SENT);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // contract
                HomeFragmentContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;



                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {


                    contract.navigateToSettingsFragment(callbackArg_0);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // contract
                HomeFragmentContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;



                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {


                    // buttonAbout's listener, id 6, asks the contract to show the version name.
                    contract.showVersionName(callbackArg_0);
                }
                break;
            }
        }
    }
}

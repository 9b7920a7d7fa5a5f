/*
 * Finds the views of the pen configuration screen, writes NeoPenDetails values into its labels and
 * progress bars, and forwards clicks on three views to a PenConfigurationContract. The methods
 * share state through mDirtyFlags: setContract sets bit 1, setPenDetails sets bit 2 and
 * invalidateAll sets bit 4, and each then requests a rebind. executeBindings later takes and
 * clears those flags under the instance lock and updates only the views whose inputs changed. The
 * click handlers read mContract at the moment of the click, so a contract set after the listeners
 * are attached still receives the clicks.
 */
package com.lordevo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.generated.callback.OnClickListener;
import com.lordevo.router.ui.customviews.BaseSpinner;
import com.lordevo.router.ui.customviews.BaseSwitch;
import com.lordevo.router.ui.fragments.pen_configuration.NeoPenDetails;
import com.lordevo.router.ui.fragments.pen_configuration.contract.PenConfigurationContract;
import com.lordevo.router.utilities.NumberFormatter;
import com.lordevo.router.utilities.PenAddressFormatter;

public class FragmentPenConfigurationBindingImpl extends FragmentPenConfigurationBinding implements OnClickListener.Listener {
    /**
     * Null because the layout contributes no included layouts to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Lists the views that mapBindings locates by resource id, each paired with its slot in the
     * bindings array (12 to 32). Slots 0 to 11 are the views whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bit 1 marks a contract change, bit 2 a pen details change and bit 4 a full invalidation. The
     * constructor's invalidateAll replaces this starting value with 4.
     */
    private long mDirtyFlags = -1L; private final View.OnClickListener mCallback19;
    private final View.OnClickListener mCallback20;
    private final View.OnClickListener mCallback18;
    static  {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settingsBackButton, 12);
        sViewsWithIds.put(R.id.flDetailsFrameLayout, 13);
        sViewsWithIds.put(R.id.tvPenConfigDetails, 14);
        sViewsWithIds.put(R.id.view3, 15);
        sViewsWithIds.put(R.id.view4, 16);
        sViewsWithIds.put(R.id.imageView, 17);
        sViewsWithIds.put(R.id.view5, 18);
        sViewsWithIds.put(R.id.flStatusFrameLayout, 19);
        sViewsWithIds.put(R.id.tvStatus, 20);
        sViewsWithIds.put(R.id.imageView2, 21);
        sViewsWithIds.put(R.id.imageView3, 22);
        sViewsWithIds.put(R.id.flConfigurationFrameLayout, 23);
        sViewsWithIds.put(R.id.tvConfiguration, 24);
        sViewsWithIds.put(R.id.autoPenOnOf, 25);
        sViewsWithIds.put(R.id.penConfigurationAutoOffTimeLinearLayout, 26);
        sViewsWithIds.put(R.id.penConfigurationAutoOffTime, 27);
        sViewsWithIds.put(R.id.autoPenBeepOnOff, 28);
        sViewsWithIds.put(R.id.penConfiguratioSensitivity, 29);
        sViewsWithIds.put(R.id.penEncryption, 30);
        sViewsWithIds.put(R.id.penPasswordOnOff, 31);
        sViewsWithIds.put(R.id.changePassword, 32);
    }

    public FragmentPenConfigurationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root view and fills a 33-entry array, one entry per slot from 0 to
        // 32, which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }

    private FragmentPenConfigurationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each array slot is cast to the type of its parameter. For example, bindings[28] becomes
        // autoPenBeepOnOff and bindings[0] becomes penSettingLinearLayout, the root layout.
        super(bindingComponent, root, 0, (BaseSwitch)bindings[28], (BaseSwitch)bindings[25],
                (Button)bindings[32], (TextView)bindings[2], (TextView)bindings[1], (TextView)bindings[6],
                (FrameLayout)bindings[23], (FrameLayout)bindings[13], (FrameLayout)bindings[19],
                (ImageView)bindings[17], (ImageView)bindings[21], (ImageView)bindings[22],
                (LinearLayout)bindings[3], (ProgressBar)bindings[9], (TextView)bindings[8], (TextView)bindings[5],
                (ProgressBar)bindings[11], (TextView)bindings[10], (TextView)bindings[4], (BaseSpinner)bindings[29],
                (BaseSpinner)bindings[27], (LinearLayout)bindings[26], (BaseSwitch)bindings[30],
                (BaseSwitch)bindings[31], (LinearLayout)bindings[0], (TextView)bindings[7],
                (TextView)bindings[12], (TextView)bindings[24], (TextView)bindings[14], (TextView)bindings[20],
                (View)bindings[15], (View)bindings[16], (View)bindings[18]);

        // These are exactly the twelve views in slots 0 to 11, for example penSettingLinearLayout
        // (0), chooseButton1 (1) and neoMemoryBar (11). Their tags are set to null once they have
        // been located.
        this.chooseButton.setTag((String)null);
        this.chooseButton1.setTag((String)null);
        this.firmWareLabel.setTag((String)null);
        this.nameLayout.setTag((String)null);
        this.neoBatteryBar.setTag((Object)null);
        this.neoBatteryLabel.setTag((String)null);
        this.neoMacLabel.setTag((String)null);
        this.neoMemoryBar.setTag((Object)null);
        this.neoMemoryLabel.setTag((String)null);
        this.neoNameLabel.setTag((String)null);
        this.penSettingLinearLayout.setTag((Object)null);
        this.settingDateTimeOutput.setTag((String)null);
        // Attaches this binding to the root view's tag, so the binding can later be looked up from
        // that view.
        setRootTag(root);

        // Source ids 1 to 3 match the cases in _internalCallbackOnClick. The listeners are created
        // before invalidateAll so that the first executeBindings pass has them ready to attach.
        this.mCallback19 = new OnClickListener(this, 2);
        this.mCallback20 = new OnClickListener(this, 3);
        this.mCallback18 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {

            // This assigns rather than ORs, so any pending bits are replaced. Bit 4 alone is
            // enough, because it is also inside the mask of 6 that executeBindings uses for the
            // pen details.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * Returns true whenever any bit is still set, that is, until an executeBindings pass has
     * cleared the flags.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L)
                return true;
            return false;
        }
    }

    /**
     * Id 2 is routed to setContract and id 8 to setPenDetails; the setters pass the same ids to
     * notifyPropertyChanged. Any other id returns false and changes nothing. A variable of the
     * wrong type throws ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setContract((PenConfigurationContract) variable);
        } else if (8 == variableId) {
            setPenDetails((NeoPenDetails) variable);
        } else {
            variableSet = false;
        }


        return variableSet;
    }

    @Override
    public void setContract(@Nullable PenConfigurationContract Contract) {
        this.mContract = Contract;
        synchronized (this) {

            // executeBindings never reads bit 1 on its own, so a new contract rewrites no views.
            // The click handlers pick it up when a click happens.
            this.mDirtyFlags |= 1L;
        }

        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setPenDetails(@Nullable NeoPenDetails PenDetails) {
        this.mPenDetails = PenDetails;
        synchronized (this) {

            // Bit 2 falls inside the mask of 6 in executeBindings, so the next pass rewrites every
            // pen details view.
            this.mDirtyFlags |= 2L;
        }

        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        String valuePenName;
        String valuePenDateTime;
        String valuePenFirmware;
        String valuePenMac = null;
        String formattedPenMac;
        String batteryLabel;
        String memoryLabel;
        int valuePenBattery;
        int valuePenMemory;
        int formattedBattery = 0;
        int formattedMemory;
        long dirtyFlags;
        long penDetailsDirtyFlags;
        synchronized (this) {

            // Reading and clearing the flags inside the lock means a setter that runs during this
            // pass sets its bit again and requests another pass, so its change is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        PenConfigurationContract contractmContract = this.mContract;
        NeoPenDetails penDetailsmPenDetails = this.mPenDetails;

        // The mask 6 covers bit 2 (pen details set) and bit 4 (full invalidation), so either one
        // rebuilds all the detail values below.
        penDetailsDirtyFlags = (dirtyFlags & 6L);
        if (penDetailsDirtyFlags != 0L) {
            // For null details, the name, date and firmware become null, battery and memory become
            // 0, and valuePenMac keeps its initial null.
            if (penDetailsmPenDetails != null) {

                valuePenName = penDetailsmPenDetails.getPenName();
                valuePenDateTime = penDetailsmPenDetails.getDateTime();
                valuePenFirmware = penDetailsmPenDetails.getFirmware();
                valuePenMac = penDetailsmPenDetails.getMacAddress();
                valuePenBattery = penDetailsmPenDetails.getBattery();
                valuePenMemory = penDetailsmPenDetails.getMemory();
            } else {

                valuePenName = null;
                valuePenDateTime = null;
                valuePenFirmware = null;
                valuePenBattery = 0;
                valuePenMemory = 0;
            }
            // The formatters run even when the details are null. Each percentage label is the
            // formatted int followed by a percent sign; for example, a formatted battery of 75
            // gives "75%".
            formattedPenMac = PenAddressFormatter.formatPenAddress(valuePenMac);
            formattedBattery = NumberFormatter.formatNumberValue(valuePenBattery);
            formattedMemory = NumberFormatter.formatNumberValue(valuePenMemory);

            batteryLabel = String.format("%d%%", formattedBattery);
            memoryLabel = String.format("%d%%", formattedMemory);
        }
        else {
            valuePenName = null;
            valuePenDateTime = null;
            valuePenFirmware = null;
            formattedPenMac = null;
            batteryLabel = null;
            memoryLabel = null;
            formattedMemory = 0;
        }
        // Only invalidateAll sets bit 4, so the listeners are attached on the first pass and after
        // any later full invalidation, not on every setter call.
        if ((dirtyFlags & 4L) != 0L) {


            // chooseButton gets source id 2, chooseButton1 gets id 1 and nameLayout gets id 3.
            this.chooseButton.setOnClickListener(this.mCallback19);
            this.chooseButton1.setOnClickListener(this.mCallback18);
            this.nameLayout.setOnClickListener(this.mCallback20);
        }
        // Uses the same mask as the computation above, so every value written here was computed in
        // this pass. The progress bars take the formatted ints directly.
        if (penDetailsDirtyFlags != 0L) {


            TextViewBindingAdapter.setText(this.firmWareLabel, valuePenFirmware);
            this.neoBatteryBar.setProgress(formattedBattery);
            TextViewBindingAdapter.setText(this.neoBatteryLabel, batteryLabel);
            TextViewBindingAdapter.setText(this.neoMacLabel, formattedPenMac);
            this.neoMemoryBar.setProgress(formattedMemory);
            TextViewBindingAdapter.setText(this.neoMemoryLabel, memoryLabel);
            TextViewBindingAdapter.setText(this.neoNameLabel, valuePenName);
            TextViewBindingAdapter.setText(this.settingDateTimeOutput, valuePenDateTime);
        }
    }


    /**
     * Dispatches by source id: ids 1 and 2 both call chooseDevice, and id 3 calls changePenName,
     * each with the clicked view. A click is ignored while mContract is null, and an unknown id
     * does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch(sourceId) {
            case 2:
                PenConfigurationContract penConfigurationContract1 = this.mContract;
                boolean contractNotNull1 = penConfigurationContract1 != null;
                if (contractNotNull1) {
                    penConfigurationContract1.chooseDevice(callbackArg_0);
                }
                return;
            case 3:
                PenConfigurationContract penConfigurationContract = this.mContract;
                boolean contractNotNull = penConfigurationContract != null;
                if (contractNotNull) {
                    penConfigurationContract.changePenName(callbackArg_0);
                }
                return;
            case 1:
                PenConfigurationContract penConfigurationContract2 = this.mContract;
                boolean contractNotNull2 = penConfigurationContract2 != null;
                if (contractNotNull2) {
                    penConfigurationContract2.chooseDevice(callbackArg_0);
                }
                return;
        }
    }
}

/*
 * Supplies the concrete binding for the form-details layout. It locates the layout's 38 views by
 * resource id and hands them to the abstract parent, which exposes them as fields. It has no
 * variables, observable fields or view updates. Its dirty-flag cycle therefore uses one bit, and
 * executeBindings only clears it.
 */
package com.lordevo.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.lordevo.R;

public class FragmentFormDetailsBindingImpl extends FragmentFormDetailsBinding {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view's resource id to its slot in the array mapBindings fills. Slot 0 is
        // absent because it holds the root LinearLayout, which is found by its tag. Slot numbers
        // must stay in step with the indexes read in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.formDetailsBack, 1);
        sViewsWithIds.put(R.id.flFormDetailsHeaderFrameLayout, 2);
        sViewsWithIds.put(R.id.tvFormDetailsHeader, 3);
        sViewsWithIds.put(R.id.formIdValue, 4);
        sViewsWithIds.put(R.id.fileNameValue, 5);
        sViewsWithIds.put(R.id.lineNotary, 6);
        sViewsWithIds.put(R.id.buttonNotary, 7);
        sViewsWithIds.put(R.id.notaryText, 8);
        sViewsWithIds.put(R.id.linkNotary, 9);
        sViewsWithIds.put(R.id.flFormDetailsDetailsHeaderFrameLayout, 10);
        sViewsWithIds.put(R.id.tvFormDetailsDetailsHeader, 11);
        sViewsWithIds.put(R.id.statusValue, 12);
        sViewsWithIds.put(R.id.receivedDateValue, 13);
        sViewsWithIds.put(R.id.sentDateValue, 14);
        sViewsWithIds.put(R.id.flFormDetailsBarcodeHeaderFrameLayout, 15);
        sViewsWithIds.put(R.id.tvFormDetailsBarcodeHeader, 16);
        sViewsWithIds.put(R.id.attachBarcodeCountValue, 17);
        sViewsWithIds.put(R.id.buttonAttachBarcode, 18);
        sViewsWithIds.put(R.id.flFormDetailsFingerPrintsHeaderFrameLayout, 19);
        sViewsWithIds.put(R.id.tvFormDetailsFingerPrintsHeader, 20);
        sViewsWithIds.put(R.id.buttonAttachFingerPrints, 21);
        sViewsWithIds.put(R.id.attachCountFingerPrintsValue, 22);
        sViewsWithIds.put(R.id.linkAttachFingerPrints, 23);
        sViewsWithIds.put(R.id.flFormDetailsPhotosHeaderFrameLayout, 24);
        sViewsWithIds.put(R.id.tvFormDetailsPhotosHeader, 25);
        sViewsWithIds.put(R.id.buttonAttach, 26);
        sViewsWithIds.put(R.id.attachCountValue, 27);
        sViewsWithIds.put(R.id.linkAttach, 28);
        sViewsWithIds.put(R.id.lineAttach, 29);
        sViewsWithIds.put(R.id.buttonVerify, 30);
        sViewsWithIds.put(R.id.VerifyText, 31);
        sViewsWithIds.put(R.id.lineVerify, 32);
        sViewsWithIds.put(R.id.titleGps, 33);
        sViewsWithIds.put(R.id.valueGps, 34);
        sViewsWithIds.put(R.id.lineGps, 35);
        sViewsWithIds.put(R.id.buttonDiscard, 36);
        sViewsWithIds.put(R.id.buttonResend, 37);
    }

    public FragmentFormDetailsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 38 slots: the root in slot 0 plus the id-mapped views in slots 1 to 37.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private FragmentFormDetailsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable fields, so no change listener is ever registered. Each argument takes the
        // slot of the view with the parameter's name; for example, slot 31 is VerifyText and slot
        // 0 is the root, passed as llFormDetailsLinearLayout.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[27]
            , (com.lordevo.router.ui.customviews.BaseRelativeLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[18]
            , (com.lordevo.router.ui.customviews.BaseRelativeLayout) bindings[21]
            , (com.lordevo.router.ui.customviews.BaseTextView) bindings[36]
            , (com.lordevo.router.ui.customviews.BaseRelativeLayout) bindings[7]
            , (com.lordevo.router.ui.customviews.BaseTextView) bindings[37]
            , (com.lordevo.router.ui.customviews.BaseRelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[5]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[29]
            , (android.view.View) bindings[35]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[32]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[34]
            );
        // Only the root's binding tag is cleared; the views found by id are left untouched.
        this.llFormDetailsLinearLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules one bind pass; the all-ones start value already makes hasPendingBindings true
        // before it.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding sets.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Stores nothing and returns true for every id.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields exist, so every notification returns false and requests no rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clears the pending flag under the lock without touching any view; hasPendingBindings
        // then returns false until invalidateAll sets the bit again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
        // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}

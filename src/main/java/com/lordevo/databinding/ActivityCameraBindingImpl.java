/*
 * Concrete binding for activity_camera. The constructor maps the inflated view tree into a
 * five-slot array: the root in slot 0, and the four views with ids in slots 1 to 4 by way of
 * sViewsWithIds. It passes them to the base. With no variables or observed fields, setVariable and
 * onFieldChange always return false, and the dirty flag only records whether the one initial pass
 * is still pending.
 */
package com.lordevo.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.lordevo.R;

/**
 * Binds activity_camera. With no variables it only finds the views by id; executeBindings has
 * nothing to update.
 */
public class ActivityCameraBindingImpl extends ActivityCameraBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the bindings[] indexes the private constructor reads, or
        // the casts there pick the wrong view.
        sViewsWithIds.put(R.id.cameraViewHolder, 1);
        sViewsWithIds.put(R.id.ibBackButton, 2);
        sViewsWithIds.put(R.id.ibTakePhoto, 3);
        sViewsWithIds.put(R.id.previewImage, 4);
    }
    /**
     * Starts at -1, all bits set, so the binding counts as pending. The constructor's
     * invalidateAll sets it to 0x1, and executeBindings sets it to 0.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityCameraBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityCameraBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, since nothing in this layout is bound to data.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (com.lordevo.router.ui.customviews.InkworksButton) bindings[2]
            , (com.lordevo.router.ui.customviews.InkworksButton) bindings[3]
            , (com.lordevo.router.ui.customviews.BaseImageView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Taken on this, the same lock hasPendingBindings and executeBindings use, so setting and
        // clearing the flag cannot interleave.
        synchronized(this) {
                mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

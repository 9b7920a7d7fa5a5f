/*
 * Gives the activity_camera layout a typed binding: four final view fields, filled once by the
 * constructor, and static inflate and bind factories. The shorter overloads pass DataBindingUtil's
 * default component to the deprecated overloads that take a component. Those call
 * ViewDataBinding.inflateInternal or bind with R.layout.activity_camera and cast the result to
 * this type. A concrete subclass finds the views and hands them to the constructor.
 */
package com.lordevo.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Base binding for the activity_camera layout: the preview holder, the two buttons and the last
 * photo's view. The layout has no variables.
 */
public abstract class ActivityCameraBinding extends ViewDataBinding {
    public final android.widget.FrameLayout cameraViewHolder;
    public final com.lordevo.router.ui.customviews.InkworksButton ibBackButton;
    public final com.lordevo.router.ui.customviews.InkworksButton ibTakePhoto;
    public final com.lordevo.router.ui.customviews.BaseImageView previewImage;

    /**
     * The views come from the subclass, which looks them up by id. _localFieldCount, the number of
     * observed fields, is passed on to ViewDataBinding unchanged.
     */
    protected ActivityCameraBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.FrameLayout cameraViewHolder
        , com.lordevo.router.ui.customviews.InkworksButton ibBackButton
        , com.lordevo.router.ui.customviews.InkworksButton ibTakePhoto
        , com.lordevo.router.ui.customviews.BaseImageView previewImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cameraViewHolder = cameraViewHolder;
        this.ibBackButton = ibBackButton;
        this.ibTakePhoto = ibTakePhoto;
        this.previewImage = previewImage;
    }
    public static ActivityCameraBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return ActivityCameraBinding.inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCameraBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast succeeds only if the binding made for activity_camera is this type or a
        // subclass; otherwise it throws ClassCastException.
        return (ActivityCameraBinding) ViewDataBinding.inflateInternal(inflater, com.lordevo.R.layout.activity_camera, root, attachToRoot, bindingComponent);
    }

    /**
     * Binds a view that is already inflated from activity_camera.
     */
    public static ActivityCameraBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCameraBinding bind(View view, Object bindingComponent) {
        // Same cast rule as inflate: the binding made for the view must be an
        // ActivityCameraBinding.
        return (ActivityCameraBinding) bind(bindingComponent, view, com.lordevo.R.layout.activity_camera);
    }
}

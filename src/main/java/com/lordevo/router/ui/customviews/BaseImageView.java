/*
 * ImageView subclass with nothing added; all three constructors pass their arguments to ImageView
 * as they are.
 */
package com.lordevo.router.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view.
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a default style attribute as well as the XML attributes.
     */
    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

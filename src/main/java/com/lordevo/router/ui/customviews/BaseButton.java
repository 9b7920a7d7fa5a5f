/*
 * Button subclass with no behavior of its own; each constructor passes its arguments straight to
 * Button.
 */
package com.lordevo.router.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class BaseButton extends Button {

    public BaseButton(Context context) {
        super(context);
    }

    /**
     * Used when the button is inflated from a layout with its XML attributes.
     */
    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

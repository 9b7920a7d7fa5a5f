/*
 * Switch subclass with no behavior of its own; each constructor passes its arguments straight to
 * Switch.
 */
package com.lordevo.router.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch.
 */
public class BaseSwitch extends Switch {

    public BaseSwitch(Context context) {
        super(context);
    }

    /**
     * The constructor called when inflating from a layout file.
     */
    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

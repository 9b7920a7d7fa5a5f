/*
 * LinearLayout subclass with no added behavior; each constructor forwards its arguments unchanged,
 * so it lays out and handles clicks exactly as LinearLayout does.
 */
package com.lordevo.router.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The app's linear layout, also used as a clickable row.
 */
public class BaseLinearLayout extends LinearLayout {

    /**
     * Constructor for a layout created in code, with no attributes.
     */
    public BaseLinearLayout(Context context) {
        super(context);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

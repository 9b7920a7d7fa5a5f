package com.lordevo.router.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button with an active state, shown while the action it started runs (its background
 * tells the state_activated state apart).
 */
public class InkworksButton extends ImageButton {

    public InkworksButton(Context context) {
        super(context);
    }

    public InkworksButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InkworksButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActive(boolean active) {
        setActivated(active);
    }
}

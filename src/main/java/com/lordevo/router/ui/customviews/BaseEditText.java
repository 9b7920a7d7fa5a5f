/*
 * EditText subclass adding no behavior; each constructor hands its arguments unchanged to
 * EditText.
 */
package com.lordevo.router.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text input box.
 */
public class BaseEditText extends EditText {

    public BaseEditText(Context context) {
        super(context);
    }

    /**
     * The constructor called when the view is inflated from a layout file.
     */
    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

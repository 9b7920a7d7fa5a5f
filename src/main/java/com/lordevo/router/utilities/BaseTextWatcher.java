package com.lordevo.router.utilities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher doing nothing, so subclasses override only the calls they need.
 */
public class BaseTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}

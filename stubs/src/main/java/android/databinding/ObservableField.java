/*
 * Stand-in for android.databinding.ObservableField of the Android data-binding runtime
 * (android.databinding:library, not served here): a value holder that tells its callbacks
 * (field id 0) when set() changes the value.
 */
package android.databinding;

import java.io.Serializable;

public class ObservableField<T> extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;
    private T mValue;

    public ObservableField(T value) {
        mValue = value;
    }

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

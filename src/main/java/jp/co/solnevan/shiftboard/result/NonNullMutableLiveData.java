/*
 * MutableLiveData that rejects null: setValue throws IllegalArgumentException on null, and
 * getValue throws IllegalStateException if the stored value is null.
 */
package jp.co.solnevan.shiftboard.result;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

/**
 * nullを保持しないLiveData
 */
public class NonNullMutableLiveData<T> extends MutableLiveData<T> {
    public NonNullMutableLiveData(T value) {
        // Goes through the overriding setValue, so a null initial value fails at construction with
        // IllegalArgumentException.
        setValue(value);
    }

    // notnullの値なのでnonnullな値のみ返す
    @NonNull
    @Override
    public T getValue() {
        T value = super.getValue();

        if (value == null) {
            throw new IllegalStateException("value is null");
        }

        return value;
    }

    // nonnullの値なのでnonnullな値のみ設定可
    @Override
    public void setValue(T value) {
        if (value == null) {
            throw new IllegalArgumentException("value param is null");
        }

        super.setValue(value);
    }
}

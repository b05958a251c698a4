package jp.co.solnevan.shiftboard.result;

import androidx.annotation.NonNull;
import androidx.lifecycle.n;

/**
 * nullを保持しないLiveData
 */
public class NonNullMutableLiveData<T> extends n<T> {
    public NonNullMutableLiveData(T value) {
        // Goes through the checking override below, so a null initial value throws
        // IllegalArgumentException at construction.
        l(value);
    }

    // notnullの値なのでnonnullな値のみ返す
    @NonNull
    @Override
    public T d() {
        T value = super.d();

        // Fails at once rather than handing null to callers that rely on @NonNull.
        if (value == null) {
            throw new IllegalStateException("value is null");
        }

        return value;
    }

    // nonnullの値なのでnonnullな値のみ設定可
    @Override
    public void l(T value) {
        if (value == null) {
            throw new IllegalArgumentException("value param is null");
        }

        super.l(value);
    }
}

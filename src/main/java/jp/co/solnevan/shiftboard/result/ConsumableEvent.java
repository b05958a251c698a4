/*
 * Hands out its content once: the first call to getContentIfNotHandled returns it and marks it
 * handled, and later calls get null.
 */
package jp.co.solnevan.shiftboard.result;

import androidx.annotation.Nullable;

/**
 * 内容を一度だけ取り出せるようにするためのクラス
 *
 * 一度取り出された後は null を返す
 */
public class ConsumableEvent<T> {
    private final T content;
    private boolean handled;

    public ConsumableEvent(T newContent) {
        content = newContent;
    }

    /**
     * A stored null content also yields null on the first call, so a null result alone does not
     * show that the event was already consumed.
     */
    @Nullable
    public final T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}

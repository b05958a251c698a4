/*
 * Shows toasts so that a request arriving before the previous toast's expiry reuses that Toast
 * object, replacing its text and showing it again instead of creating another one. The class keeps
 * two pieces of shared state: a soft reference to the last toast and lastShownTime, which holds
 * the time until which reuse is allowed. Every public method is synchronized on the class, so
 * these fields change under one lock.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * Toastを管理します。
 *
 * Toastの連続呼び出しによる待機時間を抑止するなどの機能を提供します。
 *
 */
@TargetApi(4)
public class ToastUtil {

    /**
     * Holds an expiry rather than a past time: show time plus 3 s for LENGTH_SHORT, plus 5 s for
     * any other duration.
     */
    private static long lastShownTime;

    /**
     * A soft reference, so the cached toast may be reclaimed under memory pressure; a cleared
     * reference simply leads to a new toast.
     */
    private static SoftReference<Toast> cachedToast;

    /**
     * Toastの作成を行うファクトリー。
     *
     */
    public static interface ToastFactory {

        public Toast makeToast(Context context, String title);
    }

    public static void showStringResource(Context context, int id, int duration) {
        showText(context, context.getString(id), duration);
    }

    @SuppressLint("ShowToast")
    public static synchronized void showText(Context context, final String text,
            final int duration) {

        showToast(context, text, new ToastFactory() {

            // duration comes from the enclosing call's final parameter, and the text parameter
            // here shadows the outer one.
            public Toast makeToast(Context context, String text) {
                return Toast.makeText(context, text, duration);
            }
        });
    }

    /**
     * Toastの表示を抑制しつつ表示する。
     *
     * 前回の表示の継続時間内に表示が要求された場合、以前に作成したToastインスタンスにテキストを設定して表示する。
     *
     */
    public static synchronized void showToast(Context context, String title,
            ToastFactory callback) {
        // check if cache satisfy requirement
        if (cachedToast != null) {
            Toast cache = cachedToast.get();
            // Example: a short toast shown at time t and a request at t+2 s reuse the same Toast,
            // which moves the expiry to t+5 s; a request at t+4 s creates a new toast.
            if (cache != null && System.currentTimeMillis() < lastShownTime) {
                cache.setText(title);
                cache.show();
                updateExpiry(cache);
                return;
            }
        }

        Toast toast;
        if (callback != null) {
            toast = callback.makeToast(context, title);
        } else {
            // Without a factory the toast is long.
            toast = Toast.makeText(context, title, Toast.LENGTH_LONG);
        }
        toast.show();
        updateExpiry(toast);
        cachedToast = new SoftReference<Toast>(toast);
    }

    private static void updateExpiry(Toast toast) {
        if (toast.getDuration() == Toast.LENGTH_SHORT) {
            lastShownTime = System.currentTimeMillis() + 3 * 1000;
        } else {
            lastShownTime = System.currentTimeMillis() + 5 * 1000;
        }
    }
}

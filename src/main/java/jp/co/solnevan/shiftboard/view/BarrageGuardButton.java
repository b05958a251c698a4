/*
 * Blocks rapid repeat taps by wrapping the click listener. Each accepted click disables the button
 * and queues a task that re-enables it one second later. Only the listener passed to
 * setOnClickListener is guarded this way.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * 短い時間の連打を防ぐButton
 * <p/>
 * 独自のリスナで連続クリックを抑制する仕様であるため setOnClickListenerしか機能しない．
 * OnTouchListener には対応していない．
 */
public class BarrageGuardButton extends AppCompatButton {

    public BarrageGuardButton(Context context) {
        super(context);
    }

    public BarrageGuardButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BarrageGuardButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null listener is logged to Crashlytics and the click is dropped, without
                // disabling the button.
                if (l == null) {
                    FirebaseCrashlytics.getInstance().log("listener is null");
                    return;
                }
                // The button is disabled before the listener runs, so taps in the next 1000 ms are
                // ignored; the Handler posts to the looper of the thread that handles the click.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
                l.onClick(v);
            }
        });
    }
}

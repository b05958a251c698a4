/*
 * Delivers check changes to the caller's listener only while eventsEnabled is true, so code can
 * set the state without firing callbacks. setOnCheckedChangeListener keeps the caller's listener
 * and hands the base class the internal filter instead. Each quiet setter clears the flag, calls
 * setCheckedAnimated, then sets it again.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SBSlideButton extends SBBaseSlideButton {
    private CompoundButton.OnCheckedChangeListener userListener;
    /**
     * Starts false, so nothing is forwarded until setOnCheckedChangeListener runs.
     */
    boolean eventsEnabled;

    public SBSlideButton(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public SBSlideButton(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final void applyChecked(boolean checked, boolean animate) {
        super.setCheckedAnimated(checked, animate);
    }

    // Forwards check changes to the user's listener only while events are enabled
    private final CompoundButton.OnCheckedChangeListener internalListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Tested before the null check, so quiet updates stay silent whether or not a listener
            // is set.
            if (!SBSlideButton.this.eventsEnabled) {
                return;
            }
            if (SBSlideButton.this.userListener == null) {
                // A missing caller listener is logged to Crashlytics and the change is dropped,
                // with no exception.
                FirebaseCrashlytics.getInstance().log("listener is null");
                return;
            }
            SBSlideButton.this.userListener.onCheckedChanged(buttonView, isChecked);
        }
    };

    public void setCheckedWithNoChangeEvent(final boolean checked) {
        this.eventsEnabled = false;
        super.setCheckedAnimated(checked, false);
        this.eventsEnabled = true;
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        userListener = listener;
        eventsEnabled = true;
        // The base class only sees internalListener, so every change passes through the
        // eventsEnabled filter.
        super.setOnCheckedChangeListener(internalListener);
    }

    public void setCheckedQuietly(boolean checked, boolean animate) {
        eventsEnabled = false;
        super.setCheckedAnimated(checked, animate);
        eventsEnabled = true;
    }
}

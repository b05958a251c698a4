/*
 * Connects the app to the Adjust SDK through static entry points that delegate to one Companion
 * instance. initialize builds a production AdjustConfig with five result listeners, starts the
 * SDK, and registers lifecycle callbacks that forward each activity pause and resume to Adjust.
 * The success and failure listeners only write the SDK's JSON response to DebugDump. An
 * attribution change with an adid is reported as an analytics event. trackEvent sends an event
 * carrying the user id as a callback parameter, and only when that id is non-empty.
 */
package jp.co.solnevan.shiftboard.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;

import java.util.Objects;

public final class AdjustTracker {
    /**
     * The single Companion instance; its private constructor can be called only from inside
     * AdjustTracker.
     */
    public static final Companion companion = new Companion();

    public static final void initialize(Application application) {
        companion.initialize(application);
    }

    public static final void trackEvent(String eventToken, String shiftUserId) {
        companion.trackEvent(eventToken, shiftUserId);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void initialize(Application application) {
            // A null application fails here with a NullPointerException before any SDK setup.
            Objects.requireNonNull(application, "application");
            AdjustConfig adjustConfig = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", "production");
            adjustConfig.setOnEventTrackingSucceededListener(new EventSuccessListener());
            adjustConfig.setOnEventTrackingFailedListener(new EventFailureListener());
            adjustConfig.setOnSessionTrackingSucceededListener(new SessionSuccessListener());
            adjustConfig.setOnSessionTrackingFailedListener(new SessionFailureListener());
            adjustConfig.setOnAttributionChangedListener(new AttributionListener());
            adjustConfig.setAppSecret(1L, 0L, 0L, 0L, 0L);
            // All listeners are set on the config before Adjust.onCreate, so they are in place
            // when the SDK starts.
            Adjust.onCreate(adjustConfig);
            // Registered on the application, so pause and resume of every activity in it reach
            // Adjust, not only those built on the base classes above.
            application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }

        /**
         * Only paused and resumed do work; every other callback just rejects a null activity, and
         * on save a null bundle, with a NullPointerException naming the argument.
         */
        private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Objects.requireNonNull(activity, "activity");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Objects.requireNonNull(activity, "activity");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Objects.requireNonNull(activity, "activity");
                Adjust.onPause();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Objects.requireNonNull(activity, "activity");
                Adjust.onResume();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Objects.requireNonNull(activity, "activity");
                Objects.requireNonNull(bundle, "outState");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Objects.requireNonNull(activity, "activity");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Objects.requireNonNull(activity, "activity");
            }
        }

        /**
         * The four result listeners share one pattern: a null result or one without a JSON
         * response is ignored; otherwise the response's text is logged under the listener's own
         * class.
         */
        public static final class EventSuccessListener implements OnEventTrackingSucceededListener {
            EventSuccessListener() {
            }

            @Override // com.adjust.sdk.OnEventTrackingSucceededListener
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                if ((adjustEventSuccess == null ? null : adjustEventSuccess.jsonResponse) != null) {
                    DebugDump.logDebug(EventSuccessListener.class, adjustEventSuccess.jsonResponse.toString());
                }
            }
        }

        public static final class EventFailureListener implements OnEventTrackingFailedListener {
            EventFailureListener() {
            }

            @Override // com.adjust.sdk.OnEventTrackingFailedListener
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                if ((adjustEventFailure == null ? null : adjustEventFailure.jsonResponse) != null) {
                    DebugDump.logDebug(EventFailureListener.class, adjustEventFailure.jsonResponse.toString());
                }
            }
        }

        public static final class SessionSuccessListener implements OnSessionTrackingSucceededListener {
            SessionSuccessListener() {
            }

            @Override // com.adjust.sdk.OnSessionTrackingSucceededListener
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                if ((adjustSessionSuccess == null ? null : adjustSessionSuccess.jsonResponse) != null) {
                    DebugDump.logDebug(SessionSuccessListener.class, adjustSessionSuccess.jsonResponse.toString());
                }
            }
        }

        public static final class SessionFailureListener implements OnSessionTrackingFailedListener {
            SessionFailureListener() {
            }

            @Override // com.adjust.sdk.OnSessionTrackingFailedListener
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                if ((adjustSessionFailure == null ? null : adjustSessionFailure.jsonResponse) != null) {
                    DebugDump.logDebug(SessionFailureListener.class, adjustSessionFailure.jsonResponse.toString());
                }
            }
        }

        public static final class AttributionListener implements OnAttributionChangedListener {
            AttributionListener() {
            }

            @Override // com.adjust.sdk.OnAttributionChangedListener
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                String adid;
                // Nothing is sent when the attribution or its adid is null; otherwise the adid is
                // sent with the DELEGATE screen label, the ADJUST and BOOT values and a null final
                // argument.
                if (adjustAttribution != null && (adid = adjustAttribution.adid) != null) {
                    AnalyticsTracker2.sendEventWithMap(ScreenCode.DELEGATE.getLabel(), TrackingEvent.ADJUST.getValue(), NotificationEvent.BOOT.getValue(), adid, null);
                }
            }
        }

        public final void trackEvent(String eventToken, String shiftUserId) {
            // A null eventToken throws NullPointerException, while a null or empty shiftUserId
            // silently skips tracking; for example, trackEvent(token, "") sends nothing.
            Objects.requireNonNull(eventToken, "eventToken");
            if (!(shiftUserId == null || shiftUserId.length() == 0)) {
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                // Each event carries the user id under the callback parameter key shift_user_id.
                adjustEvent.addCallbackParameter("shift_user_id", shiftUserId);
                Adjust.trackEvent(adjustEvent);
            }
        }
    }
}

/*
 * Opens the privacy policy or the terms page in whichever app handles an ACTION_VIEW intent, after
 * logging a screen view with the matching ScreenCode label. The URLs come from string resources,
 * and the static methods forward to the single Companion instance.
 */
package jp.co.solnevan.shiftboard.utilx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.ScreenCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PolicyLinks {
    public static final PolicyLinks.Companion Companion = new PolicyLinks.Companion(null);

    public static final void openPrivacyPolicy(@NonNull Context context) {
        Companion.openPrivacyPolicy(context);
    }

    public static final void openTerms(@NonNull Context context) {
        Companion.openTerms(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void openPrivacyPolicy(@NonNull Context context) {
            AnalyticsTracker2.sendScreen(ScreenCode.SB_SET_035.getLabel());

            // There is no check for a handler, so if no app can open the URL, the
            // ActivityNotFoundException from startActivity reaches the caller.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.privacy_policy_url))));
        }

        public final void openTerms(@NonNull Context context) {
            AnalyticsTracker2.sendScreen(ScreenCode.SB_SET_034.getLabel());
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.terms_url))));
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

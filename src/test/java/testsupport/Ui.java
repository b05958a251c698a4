package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What a user does on a screen, and waiting while the app's background threads and looper run. */
public final class Ui {
    private Ui() {
    }

    /**
     * Lets the main looper and the background threads run until the condition holds (at most 20 s).
     * The looper's clock moves on with the time waited, so delayed messages (of the app's loopers and
     * of the libraries' own, e.g. Picasso's batching) come due as on a device.
     */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        if (!settleUntil(done, 20)) throw new AssertionError("did not happen within 20 s: " + what);
    }

    /** As until, for at most the given seconds; whether done came to hold (settleUntil(() -> false, n) runs the app n seconds). */
    public static boolean settleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    /** Focuses the field and types into it as the keyboard would (the screen's watchers run). */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText("");
        field.append(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last call, first started first (and forgets them). */
    public static List<Intent> started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> out = new ArrayList<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) out.add(0, i);
        return out;
    }

    /** Waits until the app starts an activity that matches; returns its intent (the others started are forgotten). */
    public static Intent untilStarted(String what, java.util.function.Predicate<Intent> match) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(what, () -> {
            for (Intent i : started()) if (found[0] == null && match.test(i)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The simple class names of started(). */
    public static List<String> startedScreens() {
        List<String> out = new ArrayList<>();
        for (Intent i : started()) out.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return out;
    }

    /** The visible text of a view and its children, one line each. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

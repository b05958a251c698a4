package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabShiftBottomFragmentActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.media.MediaMetadataRetriever;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/**
 * The start: the host's part of launching the app. The launcher activity is started as a home
 * screen starts it; then the activities the app itself starts are followed, each screen's visible
 * text printed and a PNG of it saved to target/screens/. The app's own code makes every decision.
 * Run by README's start command: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class AppStart {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /** What the device's media decoder would tell of the intro video (res/raw/intro_movie.mp4). */
    public static void deviceMedia(Application app) {
        android.net.Uri intro = android.net.Uri.parse("android.resource://" + app.getPackageName() + "/2131689480");
        DataSource source = DataSource.toDataSource(app, intro);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "400");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** One screen the app started: the intent it sent, and the activity, or the error it failed with. */
    public static final class Screen {
        public final Intent intent;
        public final Activity activity;
        public final Throwable error;

        Screen(Intent intent, Activity activity, Throwable error) {
            this.intent = intent;
            this.activity = activity;
            this.error = error;
        }
    }

    /**
     * Follows the app from its launcher: starts each activity the app starts, as the app's intent
     * names it, and prints it. Stops after maxScreens, or at a screen that fails to start (its
     * error is printed). Returns the screens in order, the launcher's first.
     */
    public static List<Screen> run(int maxScreens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startProviders(app);
        deviceMedia(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Screen> seen = new ArrayList<>();
        for (int i = 0; intent != null && i < maxScreens; i++) {
            System.out.println("-> " + intent.toString() + " " + intent.getExtras());
            Activity activity;
            try {
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, delivered(intent)).setup().get();
                settle();
            } catch (Throwable e) {
                System.out.println("== screen " + i + ": " + intent.getComponent().getClassName() + " failed to start");
                e.printStackTrace(System.out);
                seen.add(new Screen(intent, null, e));
                break;
            }
            seen.add(new Screen(intent, activity, null));
            show(activity, i);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return seen;
    }

    /** What the system does at the app's process start: it creates each provider the manifest declares. */
    public static void startProviders(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority.split(";")[0]));
        }
    }

    /** The intent as the started activity gets it: a copy through a parcel, as between processes. */
    public static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(Activity activity, int index) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(decor, text);
        System.out.println("== screen " + index + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println(text.length() == 0 ? "   (no text)" : text);
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.append("   ").append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static String classes(List<Screen> screens) {
        StringBuilder names = new StringBuilder();
        for (Screen screen : screens) names.append(screen.intent.getComponent().getClassName()).append(' ');
        return names.toString();
    }

    /** A new user: the splash routes to the pre-login top, which shows its register and login buttons. */
    @Test
    public void start() throws Exception {
        List<Screen> screens = run(Integer.getInteger("start.screens", 3));
        System.out.println("started: " + classes(screens));
        assertEquals(SplashActivity.class.getName(), screens.get(0).intent.getComponent().getClassName());
        assertTrue(screens.get(0).activity.isFinishing());
        Screen top = screens.get(1);
        assertEquals(BeforeLoginTopActivity.class, top.activity.getClass());
        assertFalse(top.activity.isFinishing());
        assertEquals(View.VISIBLE, top.activity.findViewById(R.id.btn_to_account_registration).getVisibility());
        assertEquals(View.VISIBLE, top.activity.findViewById(R.id.btn_to_login).getVisibility());
    }

    /** A logged-in user: the splash routes to the shift tab through TabDto's top intent. */
    @Test
    public void loggedInUserLandsOnShiftTab() throws Exception {
        ShiftUser user = ShiftUser.login(SERVER, RuntimeEnvironment.getApplication());
        List<Screen> screens = run(2);
        System.out.println("started: " + classes(screens));
        Intent shiftTab = screens.get(1).intent;
        assertEquals(MyShiftTopActivity.class.getName(), shiftTab.getComponent().getClassName());
        TabDto tab = shiftTab.getParcelableExtra(TabDto.class.getCanonicalName());
        assertEquals(R.id.btn_tab_shift, tab.buttonId);
        assertEquals(TabShiftBottomFragmentActivity.class, tab.bottomActivity);
        assertTrue(tab.notified);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                shiftTab.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // On the way, the base screen reported the app's version in the user's session.
        assertTrue(SERVER.control("account/appVersions").contains("\"" + user.userId + "\":\"5."));
    }
}

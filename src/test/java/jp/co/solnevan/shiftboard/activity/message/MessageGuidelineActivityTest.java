package jp.co.solnevan.shiftboard.activity.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.setting.AboutAppActivity;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class MessageGuidelineActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Runs after every test, pass or fail, so room screens left open do not keep their live
     * channels into the next test in the same process.
     */
    @After
    public void leaveRooms() {
        MessageTab.closeRooms();
    }

    /** The device's WebView tells the screen its page has loaded. */
    private static void pageLoaded(Activity screen, int webViewId) {
        // The shadow WebView loads no page, so nothing calls onPageFinished on its own; the test
        // calls the screen's own WebViewClient with the last URL the screen asked it to load.
        WebView web = screen.findViewById(webViewId);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** The first room asks for the message guideline; "about" then offers the analysis consent, which can be changed. */
    @Test
    public void firstRoomAsksForTheGuidelineAndAboutChangesTheConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser me = ShiftUser.login(SERVER, app, "j29@example.com").joinStore("2900000000001", "南口店");
        MessageListActivity list = MessageTab.open(app, 1).get();
        MessageDetailActivity room = MessageTab.openRoom(list, 0);
        // peekNextStartedActivity leaves the started intent queued, so waiting for it does not
        // take it away from the next step.
        Ui.until("the guideline asked for", () -> shadowOf(app).peekNextStartedActivity() != null);
        MessageGuidelineActivity guideline = Screens.next(room, MessageGuidelineActivity.class);
        // Until the page reports loaded, the agree button is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, guideline.findViewById(R.id.message_guideline_agree_button).getVisibility());
        pageLoaded(guideline, R.id.message_guideline_webview);
        Ui.click(guideline, R.id.message_guideline_agree_button);
        Ui.until("the guideline answered", guideline::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guideline).getResultCode());
        // Agreeing stores status "1" on the server; withdrawing below stores "2".
        assertEquals("1", me.api("account/privacyPolicy/ref").getString("msgPrivacyPolicyStatus"));
        assertFalse(PreferenceHelper.getBooleanPreference(app, "SHOW_MESSAGE_GUIDELINE"));
        Screens.back(room, guideline);

        // The about screen is built directly, not reached by navigating to it.
        Activity about = Robolectric.buildActivity(AboutAppActivity.class, new Intent(app, AboutAppActivity.class)).setup().get();
        Ui.click(about, R.id.activity_about_app_message_analyze_layout);
        MessageAnalyzeActivity analyze = Screens.next(about, MessageAnalyzeActivity.class);
        pageLoaded(analyze, R.id.message_analyze_webview);
        Button agree = analyze.findViewById(R.id.message_analyze_agree_button);
        Button disagree = analyze.findViewById(R.id.message_analyze_disagree_button);
        int white = ContextCompat.getColor(app, R.color.white);
        // The chosen option's text turns white. Agree is white first, since the guideline step set
        // the status to "1"; tapping disagree moves the white text there.
        Ui.until("the consent shown", () -> agree.getCurrentTextColor() == white);
        Ui.click(analyze, R.id.message_analyze_disagree_button);
        Ui.until("the consent withdrawn", () -> disagree.getCurrentTextColor() == white);
        assertEquals("2", me.api("account/privacyPolicy/ref").getString("msgPrivacyPolicyStatus"));
    }
}

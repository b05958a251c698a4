/*
 * Checks how a caution notice from Firebase Remote Config is shown on the shift tab. The test sets
 * the "RemoteConfigNotice" value to a JSON notice with a title, a message and a web detail. It
 * then opens MyShiftTopActivity and waits for a CautionNoticeDialog, which it finds by the class's
 * canonical name as a fragment tag. Pressing the detail button must start SBWebViewActivity
 * carrying the notice's URL, and opening the tab a second time must show no dialog.
 */
package jp.co.solnevan.shiftboard.analytics.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.dialog.CautionNoticeDialog;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.dto.notice.NoticeCampaignDto;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** A remote notice is shown once on the shift tab; its detail button opens the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class RemoteConfigManagerTest {
    /**
     * One server process is shared by the whole class, and the login in the test goes through it.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void clearNotice() {
        // The test value is cleared after each test so a later test does not start with this
        // notice already set.
        FirebaseRemoteConfig.setValueForTest("RemoteConfigNotice", null);
    }

    @Test
    public void cautionNoticeShowsOnceAndOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        // System.nanoTime makes the notice id differ on every run, so the first visit meets an id
        // it has not seen before.
        FirebaseRemoteConfig.setValueForTest("RemoteConfigNotice", "{\"id\":\"notice-" + System.nanoTime() + "\","
                + "\"type\":\"caution\",\"caution\":{\"title\":\"メンテナンスのお知らせ\",\"message\":\"1月5日 2時から4時まで使えません\"},"
                + "\"webDetail\":{\"title\":\"詳細\",\"url\":\"https://app.example/lp/campaign/maintenance\",\"buttonLabel\":\"詳しく見る\"}}");

        // Allows up to 20 seconds for the dialog to appear on the first visit.
        FragmentActivity tab = startTab(app, 20);
        DialogFragment notice = (DialogFragment) tab.getSupportFragmentManager()
                .findFragmentByTag(CautionNoticeDialog.class.getCanonicalName());
        assertNotNull("caution dialog", notice);
        Dialog dialog = notice.getDialog();
        assertEquals("メンテナンスのお知らせ", ((TextView) dialog.findViewById(R.id.caution_title)).getText().toString());
        assertEquals("1月5日 2時から4時まで使えません", ((TextView) dialog.findViewById(R.id.caution_message)).getText().toString());
        assertEquals("詳しく見る", ((TextView) dialog.findViewById(R.id.show_detail_btn)).getText().toString());

        dialog.findViewById(R.id.show_detail_btn).performClick();
        // The condition is always false, so the full one second passes and the click's work can
        // run.
        Ui.settleUntil(() -> false, 1);
        // Other activities may have been started before the web page, so started intents are
        // drained until SBWebViewActivity's appears. If none matches, page ends as null.
        Intent page = shadowOf(app).getNextStartedActivity();
        while (page != null && !SBWebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("web page opened", page);
        NoticeCampaignDto dto = page.getParcelableExtra(NoticeCampaignDto.class.getName());
        // The page URL arrives in the parcelled NoticeCampaignDto's label field.
        assertEquals("https://app.example/lp/campaign/maintenance", dto.label);

        // The next visit of the tab does not show the same notice again.
        FragmentActivity again = startTab(app, 8);
        assertNull(again.getSupportFragmentManager().findFragmentByTag(CautionNoticeDialog.class.getCanonicalName()));
    }

    /**
     * Builds and sets up the shift tab, then waits until the dialog's fragment appears or the
     * given number of seconds runs out. Either way it returns the activity.
     */
    private static FragmentActivity startTab(Application app, int seconds) throws InterruptedException {
        MyShiftTopActivity tab = Robolectric.buildActivity(MyShiftTopActivity.class,
                new TabDto(R.id.btn_tab_shift).createTopIntent(app)).setup().get();
        Ui.settleUntil(() -> tab.getSupportFragmentManager()
                .findFragmentByTag(CautionNoticeDialog.class.getCanonicalName()) != null, seconds);
        return tab;
    }
}

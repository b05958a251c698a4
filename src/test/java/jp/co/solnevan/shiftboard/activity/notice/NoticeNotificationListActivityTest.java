package jp.co.solnevan.shiftboard.activity.notice;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class NoticeNotificationListActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /** Taps the row whose text holds the words. */
    private static void tap(ListView rows, String words) {
        // Each row is built fresh from the adapter instead of taken from the laid-out children, so
        // rows off screen are found too. The click goes to the row's clickable layout, and the
        // first matching row wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (Ui.text(row).contains(words)) {
                row.findViewById(R.id.adapter_notice_notification_list_item_clickable_layout).performClick();
                return;
            }
        }
        fail("no row with " + words);
    }

    private static JSONObject entry(ShiftUser me, String cassetteKind) throws Exception {
        // Asks for at most 10 entries, so an entry past the tenth is not found and entry returns
        // null.
        JSONArray list = me.api("notice/tabInfoList/", "returnNum", "10").getJSONArray("tabInfoList");
        for (int i = 0; i < list.length(); i++) {
            if (cassetteKind.equals(list.getJSONObject(i).getString("cassetteKind"))) return list.getJSONObject(i);
        }
        return null;
    }

    /** The notice list opens a store's release notice and copies its shifts, the copy result, and a web notice. */
    @Test
    public void noticeListOpensStoreNoticeCopyResultAndWebNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser me = ShiftUser.login(SERVER, app, "j30@example.com").joinStore("3000000000001", "北口店");
        // One shift for the user, linked from the store on a fixed date; the copy below counts it
        // as 1.
        SERVER.control("linkedShift", "airStoreNo", me.airStoreNo, "staff", me.mail,
                "startDt", "2030-04-01T09:00:00", "endDt", "2030-04-01T17:00:00");
        SERVER.control("store/releaseStaff", "airStoreNo", me.airStoreNo, "mailAddr", me.mail);
        SERVER.control("notice/campaign", "noticeKind", "1001", "title", "春のお知らせ", "body", "本文", "mailAddr", me.mail);

        // The screen gets an empty CommonDataDto, keyed by the class's canonical name.
        Intent intent = new Intent(app, NoticeNotificationListActivity.class)
                .putExtra(CommonDataDto.class.getCanonicalName(), new CommonDataDto());
        ActivityController<NoticeNotificationListActivity> listScreen = Robolectric.buildActivity(NoticeNotificationListActivity.class, intent).setup();
        NoticeNotificationListActivity list = listScreen.get();
        ListView rows = list.findViewById(R.id.activity_notice_notification_list_listview);
        Ui.until("three notices", () -> rows.getAdapter().getCount() == 3); // joined, released, web notice

        tap(rows, "連携が解除されました");
        // Paused by hand, as leaving the list would pause it. It is resumed once the notice
        // screens close, so the list reloads and shows the new copy result.
        listScreen.pause();
        NoticeDenialActivity release = Screens.next(list, NoticeDenialActivity.class);
        Ui.until("the notice shown", () -> release.findViewById(R.id.notice_cancel_linked_layout).getVisibility() == View.VISIBLE);
        // The copy button first asks for confirmation, and the positive button confirms.
        Ui.click(release, R.id.shift_copy_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = app.getString(R.string.notice_copy_complete_all, "北口店", "1");
        // Until the result dialog shows, the latest dialog is still the confirmation or null, so
        // the wait checks the latest dialog's text for the completion message with the store name
        // and a count of 1.
        Ui.until("the shifts copied", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Ui.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(done));
        // Closing the result dialog starts the shift sync screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.next(release, SynchronizeShiftActivity.class);
        release.finish();
        Screens.back(list, release);

        listScreen.resume();
        // A fourth row, the copy result, appears only after the resume reloads the list.
        Ui.until("the copy result listed", () -> rows.getAdapter().getCount() == 4);
        tap(rows, "1件コピーしました");
        NoticeCopyCompleteActivity copied = Screens.next(list, NoticeCopyCompleteActivity.class);
        TextView message = copied.findViewById(R.id.activity_notice_copy_complete_message);
        // The message is filled in after the screen starts, so the test waits for any text before
        // comparing it.
        Ui.until("the copy result shown", () -> message.getText().length() > 0);
        assertEquals(app.getString(R.string.notice_copy_complete, "北口店", "1"), message.getText().toString());
        listScreen.pause();
        copied.finish();
        Screens.back(list, copied);
        listScreen.resume();

        tap(rows, "春のお知らせ");
        Screens.next(list, SBWebViewActivity.class);
        // The read flag is checked on the server, so the server's entry is polled. Any failure
        // while reading it ends the wait at once as an AssertionError instead of being retried.
        Ui.until("the web notice read", () -> {
            try {
                return "1".equals(entry(me, "10_000").getString("readF"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The two other entry kinds checked here must also be marked read by now.
        assertEquals("1", entry(me, "20_001").getString("readF"));
        assertEquals("1", entry(me, "20_002").getString("readF"));
    }
}

/*
 * Tests the message screens. MessageListActivity, opened through MessageTab, lists a store's room
 * with an unread badge. MessageDetailActivity loads, pages, sends and marks read. Each test first
 * calls staff, which logs a user in, joins a store with its own store number, and answers the
 * message guideline. The tests then check the views and adapters, and also what SERVER itself
 * records about the room through storeRoom. leaveRooms closes the rooms after each test.
 */
package jp.co.solnevan.shiftboard.activity.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageDto;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/**
 * Resources resolve for a Japanese-locale, 360 by 640 dp, xhdpi device, so getString returns the
 * strings this configuration selects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class MessageDetailActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void leaveRooms() {
        MessageTab.closeRooms();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Staff who already answered the message guideline. */
    private ShiftUser staff(String mail, String airStoreNo) throws Exception {
        ShiftUser me = ShiftUser.login(SERVER, app, mail).joinStore(airStoreNo, "テスト店");
        // Status 1 is posted through the user's API before any message screen opens.
        me.api("account/privacyPolicy/mod", "msgPrivacyPolicyStatus", "1");
        return me;
    }

    private static int unread(ShiftUser me) throws Exception {
        // Reads only the first room in the user's list, as the server reports it.
        return me.api("rooms/list/").getJSONArray("rooms").getJSONObject(0).getInt("unreadCount");
    }

    /** The store's main room as the server keeps it. */
    private static JSONObject storeRoom(String airStoreNo) throws Exception {
        // Scans every room SERVER holds and returns the first with this store number and type "1".
        // It returns null when none matches, so a caller's getInt would then throw.
        JSONArray rooms = new JSONArray(SERVER.control("message/rooms"));
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject r = rooms.getJSONObject(i);
            if (airStoreNo.equals(r.getString("airStoreNo")) && "1".equals(r.getString("type"))) return r;
        }
        return null;
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row view with no recycled view, so any position can be read whether or
        // not the list has laid it out.
        return Ui.text(list.getAdapter().getView(position, null, list));
    }

    /** The message tab lists the store's room; the room shows its messages, sends one and marks them read. */
    @Test
    public void messageTabRoomShowsSendsAndMarksRead() throws Exception {
        ShiftUser me = staff("j27@example.com", "2700000000001");
        // One message is sent before the tab opens, so the store's row shows a badge of 1.
        SERVER.control("message/send", "airStoreNo", me.airStoreNo, "text", "明日よろしく");
        MessageListActivity list = MessageTab.open(app, 1).get();
        ListView rooms = list.findViewById(R.id.activity_message_list_listview);
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("1", ((TextView) row.findViewById(R.id.adapter_message_list_main_unreadcount_textview)).getText().toString());

        MessageDetailActivity room = MessageTab.openRoom(list, 0);
        ListView messages = room.findViewById(R.id.activity_message_detail_message_listview);
        Ui.until("the room's messages", () -> messages.getAdapter().getCount() == 2);
        // The room shows two rows; the sent message is the second.
        assertTrue(rowText(messages, 1).contains("明日よろしく"));
        // The badge count of 1 is stored first. The read mark follows only after the looper
        // advances.
        Ui.until("the tab bar counts the unread message", () -> PreferenceHelper.getIntPreference(app, "KEY_UNREAD_MESSAGE_NUM") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the read mark goes a second later
        Ui.until("the room read", () -> PreferenceHelper.getIntPreference(app, "KEY_UNREAD_MESSAGE_NUM") == 0);
        assertEquals(0, unread(me));

        Ui.type(room, R.id.activity_message_detail_input_edittext, "了解です");
        Ui.click(room, R.id.activity_message_detail_post_textview);
        // The list grows to 3 rows (the 2 earlier plus the new one) only when the message comes
        // back on the live channel, not when it is posted.
        Ui.until("the sent message back on the live channel", () -> messages.getAdapter().getCount() == 3);
        assertEquals("了解です", ((MessageDto) messages.getAdapter().getItem(2)).text);
        assertEquals("", ((TextView) room.findViewById(R.id.activity_message_detail_input_edittext)).getText().toString());
        // SERVER's count agrees: 3 messages in the room.
        assertEquals(3, storeRoom(me.airStoreNo).getInt("messages"));
    }

    /** A long room: the list caps the unread badge at 99+, the room shows the last 100 and pages back when scrolled to the top. */
    @Test
    public void longRoomCapsTheBadgeAndPagesBack() throws Exception {
        ShiftUser me = staff("paging@example.com", "2700000000002");
        // 105 messages, more than the 99 the badge shows and more than one page of 100.
        for (int i = 1; i <= 105; i++) SERVER.control("message/send", "airStoreNo", me.airStoreNo, "text", "連絡" + i);
        MessageListActivity list = MessageTab.open(app, 1).get();
        ListView rooms = list.findViewById(R.id.activity_message_list_listview);
        assertTrue(rowText(rooms, 0).contains(app.getString(R.string.message_list_unread_max_count)
                + app.getString(R.string.message_list_unread_max_count_plus)));

        MessageDetailActivity room = MessageTab.openRoom(list, 0);
        ListView messages = room.findViewById(R.id.activity_message_detail_message_listview);
        // The room holds 106 messages: one from before plus 105 sent. The last 100 are indices 6
        // to 105, so the first row is 連絡6.
        Ui.until("the last page", () -> messages.getAdapter().getCount() == 100);
        assertEquals("連絡6", ((MessageDto) messages.getAdapter().getItem(0)).text);
        // Scrolling to the top row makes the screen load the page before. That brings the count to
        // 106, with 連絡1 at index 1 and 連絡105 at index 105.
        messages.setSelection(0);
        Ui.until("the page before it", () -> messages.getAdapter().getCount() == 106);
        assertEquals("連絡1", ((MessageDto) messages.getAdapter().getItem(1)).text);
        assertEquals("連絡105", ((MessageDto) messages.getAdapter().getItem(105)).text);
    }

    /** Blank text can't be posted; text over 2000 characters is refused on the device, kept, and never sent. */
    @Test
    public void blankOrTooLongTextIsNotSent() throws Exception {
        staff("input@example.com", "2700000000003");
        MessageDetailActivity room = MessageTab.openRoom(MessageTab.open(app, 1).get(), 0);
        ListView messages = room.findViewById(R.id.activity_message_detail_message_listview);
        Ui.until("the room", () -> messages.getAdapter().getCount() == 1);
        View post = room.findViewById(R.id.activity_message_detail_post_textview);
        // Spaces and a newline only, so the post button stays disabled.
        Ui.type(room, R.id.activity_message_detail_input_edittext, " \n  ");
        assertFalse(post.isEnabled());

        // 2001 characters, one over 2000. The button is still enabled, because only blank text
        // disables it; the length is checked on click.
        String longText = "あ".repeat(2001);
        Ui.type(room, R.id.activity_message_detail_input_edittext, longText);
        assertTrue(post.isEnabled());
        Ui.click(room, R.id.activity_message_detail_post_textview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Ui.text(dialog.getWindow().getDecorView()).contains(app.getString(R.string.msg_send_over_size_text_message)));
        // The refused text stays in the field, so the user can shorten it.
        assertEquals(longText, ((TextView) room.findViewById(R.id.activity_message_detail_input_edittext)).getText().toString());
        // SERVER still counts the single message the room had when it opened, so nothing was sent.
        assertEquals(1, storeRoom("2700000000003").getInt("messages"));
    }
}

package jp.co.solnevan.shiftboard.activity.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
public class MessageStaffSelectActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void leaveRooms() {
        MessageTab.closeRooms();
    }

    /** Waits for the staff rows, then taps the one of the staff member. */
    private static void pick(MessageStaffSelectActivity screen, int rows, String staffId) throws InterruptedException {
        ListView list = screen.findViewById(R.id.activity_message_staff_select_listview);
        Ui.until(rows + " rows", () -> list.getAdapter().getCount() == rows);
        for (int i = 0; i < rows; i++) {
            if (staffId.equals(((MessageStaffDto) list.getAdapter().getItem(i)).id)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Ui.click(screen, R.id.activity_message_staff_select_decide_textview);
        Ui.until("the screen closed", screen::isFinishing);
    }

    private static JSONObject groupRoom() throws Exception {
        // Reads the rooms straight from the server, bypassing the app, and returns the first one
        // whose type is "2", or null when there is none.
        JSONArray rooms = new JSONArray(SERVER.control("message/rooms"));
        for (int i = 0; i < rooms.length(); i++) if ("2".equals(rooms.getJSONObject(i).getString("type"))) return rooms.getJSONObject(i);
        return null;
    }

    /** Make a room with a colleague, add another, see the members, rename the room and leave it. */
    @Test
    public void makeRoomAddMemberSeeMembersRenameAndLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser me = ShiftUser.login(SERVER, app, "j28@example.com").joinStore("2800000000001", "駅前店");
        // Stores, directly through the API, the same status that agreeing on the guideline screen
        // stores.
        me.api("account/privacyPolicy/mod", "msgPrivacyPolicyStatus", "1");
        String sato = me.colleague("佐藤", "一郎");
        String suzuki = me.colleague("鈴木", "次郎");

        // Waits until the list shows exactly one room before any room is made.
        ActivityController<MessageListActivity> listScreen = MessageTab.open(app, 1);
        MessageListActivity list = listScreen.get();
        Ui.click(list, R.id.activity_common_header_action_button);
        // The header button offers the stores in a dialog; the first item is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the store to make the room in
        // Paused by hand, as starting the picker would pause it; it is resumed below so the list
        // loads again.
        listScreen.pause();
        pick(Screens.next(list, MessageStaffSelectActivity.class), 3, sato); // the manager, 佐藤, 鈴木
        // Compared as JSON text, so the order matters: the user first, then 佐藤.
        assertEquals(new JSONArray().put(me.staffId).put(sato).toString(), groupRoom().getJSONArray("members").toString());

        listScreen.resume();
        ListView rooms = list.findViewById(R.id.activity_message_list_listview);
        // Two rooms after the resume: the one listed at open, and the new one at row 1.
        Ui.until("the new room listed", () -> rooms.getAdapter().getCount() == 2);
        MessageDetailActivity room = MessageTab.openRoom(list, 1);
        TextView title = room.findViewById(R.id.activity_common_header_title_textview);
        // The title ends with the member count in full-width brackets, two here.
        Ui.until("the room's title", () -> title.getText().toString().endsWith("（2）"));

        // The header action button opens the room menu, and it is tapped again before each menu
        // item.
        Ui.click(room, R.id.activity_common_header_action_button);
        Ui.click(room, R.id.activity_message_detail_staff_add_layout);
        pick(Screens.next(room, MessageStaffSelectActivity.class), 2, suzuki); // the manager, 鈴木
        // Only the count is checked: the user, 佐藤 and 鈴木.
        assertEquals(3, groupRoom().getJSONArray("members").length());

        Ui.click(room, R.id.activity_common_header_action_button);
        Ui.click(room, R.id.activity_message_detail_staff_list_layout);
        MessageStaffListActivity members = Screens.next(room, MessageStaffListActivity.class);
        ListView memberList = members.findViewById(R.id.activity_message_staff_list_listview);
        Ui.until("three members", () -> memberList.getAdapter().getCount() == 3);
        // Row 2, the last row, holds the member added last.
        assertTrue(Ui.text(memberList.getAdapter().getView(2, null, memberList)).contains("鈴木"));

        Ui.click(room, R.id.activity_common_header_action_button);
        Ui.click(room, R.id.activity_message_detail_edit_layout);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.fragment_edit_room_dialog_edittext)).setText("シフト相談");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checked with startsWith because the member count is still appended after the new name.
        Ui.until("the new name", () -> title.getText().toString().startsWith("シフト相談"));
        assertEquals("シフト相談", groupRoom().getString("name"));

        Ui.click(room, R.id.activity_common_header_action_button);
        Ui.click(room, R.id.activity_message_detail_exit_layout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until("the room closed", room::isFinishing);
        // Looks for the id in quotes, so a longer id that contains it does not count as the user.
        assertFalse(groupRoom().getJSONArray("members").toString().contains("\"" + me.staffId + "\""));
    }
}

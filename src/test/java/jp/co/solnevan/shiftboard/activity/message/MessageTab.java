package jp.co.solnevan.shiftboard.activity.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.util.ArrayList;
import java.util.List;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.tab.TabMessageTopFragmentActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testsupport.Screens;
import testsupport.Ui;

/** The message tab as the tab bar opens it: its top shell forwards to the room list. */
final class MessageTab {
    private MessageTab() {
    }

    static ActivityController<MessageListActivity> open(Application app, int rooms) throws InterruptedException {
        Activity top = Robolectric.buildActivity(TabMessageTopFragmentActivity.class,
                new TabDto(R.id.btn_tab_message).createTopIntent(app)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ActivityController<MessageListActivity> list =
                Robolectric.buildActivity(MessageListActivity.class, shadowOf(top).getNextStartedActivity()).setup();
        ListView view = list.get().findViewById(R.id.activity_message_list_listview);
        Ui.until(rooms + " rooms listed", () -> view.getAdapter().getCount() == rooms);
        return list;
    }

    /** Taps the list's row and starts the room screen the app asks for. */
    static MessageDetailActivity openRoom(MessageListActivity list, int position) throws InterruptedException {
        ListView view = list.findViewById(R.id.activity_message_list_listview);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        MessageDetailActivity room = Screens.next(list, MessageDetailActivity.class);
        ROOMS.add(room);
        return room;
    }

    /** Rooms left open at a test's end: pausing them closes their live channels, as leaving the screen does. */
    static void closeRooms() {
        for (MessageDetailActivity room : ROOMS) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(room); // onPause disconnects the socket
        }
        ROOMS.clear();
    }

    private static final List<MessageDetailActivity> ROOMS = new ArrayList<>();
}

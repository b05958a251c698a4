/*
 * Lists the message rooms and opens them. On resume, a logged-in user is either sent straight to a
 * room saved on the application object, or the room list is requested through
 * ApiRequests.requestRoomList. roomListCallback passes a successful result to showRooms. showRooms
 * fills the adapter, collects storeRooms, and sets the visibility of the empty-list text and the
 * header action button. Tapping a row opens MessageDetailActivity with the row's fields as extras.
 * The header button offers the shop names of storeRooms and opens MessageStaffSelectActivity for
 * the picked shop's group. A user who is not logged in is sent to account registration from
 * onCreate, and onResume loads nothing for that user.
 */
package jp.co.solnevan.shiftboard.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.message.detail.MessageRoomAdapter;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageRoomDto;
import jp.co.solnevan.shiftboard.dto.ws.message.RoomListWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * メッセージ一覧画面（メッセージタブ）
 * <br>
 * Lists the rooms of the linked stores (rooms/list) and opens a room in MessageDetailActivity.
 */
public class MessageListActivity extends BaseTabFragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /** ルームタイプ: 店舗メインルーム */
    private static final String ROOM_TYPE_MAIN = "1";

    /** グループタイプ: 連携解除済み店舗 */
    private static final String GROUP_TYPE_LINK_CANCELED = "3";

    /** adapter: ルーム一覧 */
    private MessageRoomAdapter roomAdapter;

    /** request: ルーム一覧取得 */
    private FragmentApiTask<RoomListWsDto> roomListRequest;

    /** 新規ルームを作成できる店舗のメインルーム */
    private final List<MessageRoomDto> storeRooms = new ArrayList<>();

    /**
     * Each outcome clears roomListRequest so that the next resume can load again.
     */
    private final FragmentApiTask.ResultListener<RoomListWsDto> roomListCallback =
            new FragmentApiTask.ResultListener<RoomListWsDto>() {
                @Override
                public void onSuccess(RoomListWsDto dto) {
                    roomListRequest = null;
                    // dto.rooms may be null; showRooms then leaves the list empty and shows the
                    // no-record text.
                    showRooms(dto.rooms);
                }

                @Override
                public void onError(int errorCode, RoomListWsDto dto) {
                    roomListRequest = null;
                    // With a response DTO the default error dialog is built from it; with none,
                    // the system error dialog has only errorCode to go on.
                    if (dto != null) {
                        DialogHelper.showDefaultErrorDialog(MessageListActivity.this, dto);
                    } else {
                        DialogHelper.showSystemErrorDialog(MessageListActivity.this, errorCode);
                    }
                }

                @Override
                public void onCancelled() {
                    roomListRequest = null;
                }
            };

    /**
     * ルーム一覧取得
     */
    private void loadRooms() {
        // A request still in flight turns further resumes into no-ops, so only one room list load
        // runs at a time.
        if (roomListRequest != null) {
            return;
        }
        // The room list request is sent with an empty parameter list.
        List params = Pairs.newBuilder().build();
        roomListRequest = ApiRequests.requestRoomList(this, params, roomListCallback);
    }

    /**
     * Replaces the rows with the server's list; the stores whose main room is shown (and not
     * unlinked) are the ones a new room can be made in.
     */
    private void showRooms(List<MessageRoomDto> rooms) {
        // Both lists are cleared before anything is added, so a null room list leaves an empty
        // screen rather than the previous rows.
        roomAdapter.clear();
        storeRooms.clear();
        if (rooms != null) {
            roomAdapter.addAll(rooms);
            for (MessageRoomDto room : rooms) {
                // Example: a room with type "1" and groupType "3" still appears in the list, but
                // its store is not offered for a new room.
                if (ROOM_TYPE_MAIN.equals(room.type) && !GROUP_TYPE_LINK_CANCELED.equals(room.groupType)) {
                    storeRooms.add(room);
                }
            }
        }
        // The first rooms a user sees arm the guideline check (the room screen asks until it is
        // answered, then clears it) and the analysis consent entry of the about screen.
        if (!roomAdapter.isEmpty() && !PreferenceHelper.hasPreference(this, "SHOW_MESSAGE_GUIDELINE")) {
            PreferenceHelper.putBooleanPreference(this, "SHOW_MESSAGE_GUIDELINE", true);
            PreferenceHelper.putBooleanPreference(this, "SHOW_MESSAGE_ANALYZE", true);
        }
        // The no-record text follows the adapter, so it shows only when the server returned no
        // rooms at all.
        ViewHelper.setVisibilityById(this, R.id.activity_message_list_no_record,
                roomAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        // With no qualifying store the new-room button is hidden, so the store picker is not
        // offered with an empty list.
        ViewHelper.setVisibilityById(this, R.id.activity_common_header_action_button,
                storeRooms.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * ルームを開く
     */
    private void openRoom(String typeFlag, String roomId, String roomName, String storeName,
                          String groupId, String groupType) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        // These keys are the ones the room screen is opened with. keyLinkCanceledFlag carries the
        // raw groupType string, and groupId and that flag are null when the room comes from the
        // application object.
        intent.putExtra("keyTypeFlag", typeFlag);
        intent.putExtra("keyRoomId", roomId);
        intent.putExtra("keyRoomName", roomName);
        intent.putExtra("keyStoreName", storeName);
        intent.putExtra("groupId", groupId);
        intent.putExtra("keyLinkCanceledFlag", groupType);
        startActivity(intent);
    }

    /**
     * 店舗を選んで新規ルームを作成する
     */
    private void selectStoreForNewRoom() {
        // storeNames is built in the same order as storeRooms, so the dialog's which index picks
        // the matching room's groupId in the click handler.
        String[] storeNames = new String[storeRooms.size()];
        for (int i = 0; i < storeRooms.size(); i++) {
            storeNames[i] = storeRooms.get(i).shopNm;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.message_list_new_room_store_title)
                .setItems(storeNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MessageListActivity.this, MessageStaffSelectActivity.class);
                        intent.putExtra("keyId", storeRooms.get(which).groupId);
                        // keyType 0 is sent together with the chosen store's groupId to the staff
                        // selection screen.
                        intent.putExtra("keyType", 0);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageRoomDto room = roomAdapter.getItem(position);
        // A row without an item opens nothing.
        if (room == null) {
            return;
        }
        openRoom(room.type, room.id, room.name, room.shopNm, room.groupId, room.groupType);
    }

    @Override
    public void onClick(View v) {
        // Only the header action button is registered with this listener in onCreate; other ids
        // are ignored.
        if (v.getId() == R.id.activity_common_header_action_button) {
            selectStoreForNewRoom();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        ListView listView = findViewById(R.id.activity_message_list_listview);
        roomAdapter = new MessageRoomAdapter(this);
        listView.setAdapter(roomAdapter);
        listView.setOnItemClickListener(this);
        ViewHelper.setOnClickById(this, R.id.activity_common_header_action_button, this);

        // A user who is not logged in is shown registration guidance here, and onResume returns
        // before loading for that user.
        if (!DialogHelper.isLoggedIn(this)) {
            DialogHelper.startAccountRegistrationInstruct(this, null, null, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!DialogHelper.isLoggedIn(this)) {
            return;
        }
        // A message push leaves its room on the application (MyShiftTopActivity); it is opened
        // once, then forgotten.
        ShiftboardApplication application = (ShiftboardApplication) getApplication();
        if (application.hasSavedLogin()) {
            String typeFlag = application.getTenantId();
            String roomId = application.getUserName();
            String roomName = application.getCredential();
            String storeName = application.getEmail();
            // Cleared before opening, so coming back from the room does not open it again.
            application.clearLoginInfo();
            openRoom(typeFlag, roomId, roomName, storeName, null, null);
            // loadRooms is skipped on this pass; the list loads on the next resume, when the user
            // returns from the room.
            return;
        }
        loadRooms();
    }
}

/*
 * Shows a read-only list of the members of one message room. onCreate takes the room id from the
 * intent, attaches a MessageStaffAdapter to the list and calls loadMembers, which sends a room
 * member request with memberListType "0". The success callback turns the response into
 * MessageStaffDto rows and replaces the adapter contents: first an optional manager row, then one
 * row per staff member. memberListRequest is the in-flight marker shared by loadMembers and every
 * callback branch. A response body on error gives an error dialog; with no body, a maintenance or
 * network dialog closes the screen.
 */
package jp.co.solnevan.shiftboard.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.message.detail.MessageStaffAdapter;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import jp.co.solnevan.shiftboard.dto.ws.message.RoomMemberListWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DialogHelper;

/**
 * スタッフ一覧画面
 */
public class MessageStaffListActivity extends BaseFragmentActivity {

    /** インテントキー: RoomId */
    private static final String KEY_ROOM_ID = "keyRoomId";

    /** adapter: スタッフ一覧 */
    private MessageStaffAdapter memberAdapter;

    /** request: メンバー取得 */
    private FragmentApiTask<RoomMemberListWsDto> memberListRequest;

    /** RoomId */
    private String roomId;

    /**
     * Each of the three branches sets memberListRequest back to null first, so a later loadMembers
     * call can send a new request.
     */
    private FragmentApiTask.ResultListener<RoomMemberListWsDto> memberListCallback =
            new FragmentApiTask.ResultListener<RoomMemberListWsDto>() {
                @Override
                public void onError(final int errorCode, RoomMemberListWsDto dto) {
                    memberListRequest = null;
                    // A non-null dto means the server answered with an error body; null is treated
                    // as a network or maintenance failure handled in the else branch.
                    if (dto != null) {
                        final DialogInterface.OnClickListener listener =
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only status 520, 800, 809 or 810 leaves the screen: for
                                        // example, errorCode 809 opens MessageListActivity, while
                                        // any other code just closes the dialog and keeps this
                                        // list open.
                                        if ("520".equals(String.valueOf(errorCode)) || errorCode == 800  || errorCode == 809 || errorCode == 810) {
                                            Intent intent = new Intent(getApplicationContext(), MessageListActivity.class);
                                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing
                                            // MessageListActivity in the task is brought back and
                                            // the activities above it are removed, instead of
                                            // stacking a new copy.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }
                                };
                        DialogInterface.OnCancelListener cancelListener =
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Back or an outside tap is routed through the same
                                        // handler as the positive button, so cancelling behaves
                                        // like pressing OK.
                                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }
                                };
                        DialogHelper.createErrorDialog(MessageStaffListActivity.this, dto, listener, cancelListener);
                    } else {
                        final DialogInterface.OnClickListener listener =
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                };
                        DialogInterface.OnCancelListener cancelListener =
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }
                                };
                        DialogInterface.OnKeyListener keyListener =
                                new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Any key event on the dialog, including each press and
                                        // each release, runs the finish listener; returning false
                                        // leaves the key to the dialog's normal handling.
                                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                        return false;
                                    }
                                };
                        DialogHelper.showSystemMaintenanceDialog(
                                MessageStaffListActivity.this, errorCode,
                                listener, keyListener, cancelListener);
                    }
                }

                @Override
                public void onSuccess(RoomMemberListWsDto dto) {
                    memberListRequest = null;

                    // The manager row, when present, is added before all staff rows, so it is
                    // always the first item.
                    List<MessageStaffDto> staffDtos = new ArrayList<>();

                    // 店長
                    if ("1".equals(dto.includeManagerFlg)) {
                        // The manager row gets no id, nickname or icon, only the shop name and the
                        // manager's last-read timestamp.
                        MessageStaffDto staffDto = new MessageStaffDto();
                        staffDto.type = "manager";
                        staffDto.name = dto.shopNm;
                        staffDto.lastReadMsgTimestamp = new MessageStaffDto.Timestamp();
                        staffDto.lastReadMsgTimestamp.text = dto.mngLastReadMsgTimestamp;
                        staffDtos.add(staffDto);
                    }

                    // スタッフ
                    if (dto.staffList != null) {
                        for (RoomMemberListWsDto.Staff staff : dto.staffList) {
                            MessageStaffDto staffDto = new MessageStaffDto();
                            staffDto.id = staff.staffId;
                            staffDto.type = "staff";
                            // Full name is last name, a space, then first name, e.g. "Sato" and
                            // "Ken" give "Sato Ken"; by Java string concatenation a null part
                            // appears as "null".
                            staffDto.name = staff.lastName + " " + staff.firstName;
                            staffDto.nickname = staff.nickname;
                            staffDto.icon = staff.userImg;
                            staffDto.lastReadMsgTimestamp = new MessageStaffDto.Timestamp();
                            staffDto.lastReadMsgTimestamp.text = staff.lastReadMsgTimestamp;
                            staffDtos.add(staffDto);
                        }
                    }

                    memberAdapter.setGroupId(dto.groupId);
                    // Clearing before addAll replaces the rows rather than appending, so a
                    // repeated load does not duplicate members.
                    memberAdapter.clear();
                    memberAdapter.addAll(staffDtos);
                }

                @Override
                public void onCancelled() {
                    memberListRequest = null;
                }
            };

    /**
     * メンバー取得
     */
    private void loadMembers() {
        // Skips the call while a request is still in flight, so at most one member request runs at
        // a time.
        if (memberListRequest != null) {
            return;
        }

        // memberListType is "0" here; the selection screen sends "1" for the same endpoint.
        List params = Pairs.newBuilder()
                .add("roomId", roomId)
                .add("memberListType", "0")
                .build();
        memberListRequest = ApiRequests.requestRoomMemberList(MessageStaffListActivity.this, params, memberListCallback);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_staff_list);

        // The room id comes only from the intent extra and is passed unchanged to the request.
        roomId = getIntent().getStringExtra(KEY_ROOM_ID);

        ListView listView = findViewById(R.id.activity_message_staff_list_listview);
        // The second argument is false here, while the selection screen passes true and toggles
        // selections on item taps.
        memberAdapter = new MessageStaffAdapter(MessageStaffListActivity.this, false);
        listView.setAdapter(memberAdapter);
        listView.setSelected(false);

        // downloads
        loadMembers();
    }

}

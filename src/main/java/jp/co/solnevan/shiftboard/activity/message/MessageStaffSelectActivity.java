/*
 * Lets the user pick staff, either to create a new message room in a group or to add members to an
 * existing room. The intent's type extra chooses the mode: 0, the default, treats the id extra as
 * a group id; any other value treats it as a room id. onResume starts loading. In mode 0, privacy
 * settings are fetched first and set the adapter's manager mode, then the group members are
 * loaded; otherwise, room members are loaded with memberListType "1". Item taps toggle the
 * adapter's selection and enable the decide button when something is selected. The button sends
 * either a room-create request or a room-join request built from the selected ids. Each request
 * field marks a call in flight and is cleared in every callback. Failures go through
 * showResponseError or showNetworkError.
 */
package jp.co.solnevan.shiftboard.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pair;
import app.util.Pairs;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.message.detail.MessageStaffAdapter;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkedGroupMemListDto;
import jp.co.solnevan.shiftboard.dto.ws.message.LinkedGroupPrivacySettingsResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import jp.co.solnevan.shiftboard.dto.ws.message.RoomMemberListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.StaffListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;

/**
 * スタッフ選択画面
 */
public class MessageStaffSelectActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /** インテントキー: 対象データID */
    private static final String KEY_ID = "keyId";

    /** インテントキー: タイプ: 0=グループID:デフォルト/1=RoomID  */
    private static final String KEY_TYPE = "keyType";

    /** 対象データID */
    private String roomOrGroupId;

    /** type: 選択種別 */
    private int mode;

    /** view: 決定ボタン */
    private TextView decideButton;

    /** adapter: スタッフ一覧 */
    private MessageStaffAdapter staffAdapter;

    /** request: グループメンバー取得 */
    private FragmentApiTask<GroupLinkedGroupMemListDto> groupMemberRequest;
    /** request: マネージャーメッセージプライバシー設定取得 */
    private FragmentApiTask<LinkedGroupPrivacySettingsResponseDto> privacySettingsRequest;

    /** request: ルームメンバー取得 */
    private FragmentApiTask<RoomMemberListWsDto> roomMemberRequest;
    /** request: ルーム作成 */
    private FragmentApiTask<BaseWebServiceResponse> createRoomRequest;
    /** request: ルームにメンバー追加 */
    private FragmentApiTask<BaseWebServiceResponse> addMembersRequest;

    /** callback: グループメンバー取得 */
    private FragmentApiTask.ResultListener<GroupLinkedGroupMemListDto> groupMemberCallback =
            new FragmentApiTask.ResultListener<GroupLinkedGroupMemListDto>() {
                @Override
                public void onError(int errorCode, GroupLinkedGroupMemListDto dto) {
                    // Clearing the marker first lets loadGroupMembers send again after this
                    // failure.
                    groupMemberRequest = null;
                    if (dto != null) {
                        showResponseError(dto);
                    } else {
                        // false makes the dialog finish the activity, since the screen has no
                        // member list to show without this data.
                        showNetworkError(errorCode, false);
                    }
                }

                @Override
                public void onSuccess(GroupLinkedGroupMemListDto dto) {
                    groupMemberRequest = null;

                    // Unlike the room-member path, the group path always adds a manager row first,
                    // with the shop name and no id.
                    List<MessageStaffDto> staffDtos = new ArrayList<>();
                    // 店長
                    {
                        MessageStaffDto staffDto = new MessageStaffDto();
                        staffDto.type = "manager";
                        staffDto.name = dto.shopNm;
                        staffDtos.add(staffDto);
                    }
                    // スタッフ
                    for (StaffListDto staff : dto.staffs) {
                        MessageStaffDto staffDto = new MessageStaffDto();
                        staffDto.id = staff.staffId;
                        staffDto.type = "staff";
                        staffDto.name = staff.lastName + " " + staff.firstName;
                        staffDto.nickname = staff.nickname;
                        staffDto.icon = staff.image;
                        staffDtos.add(staffDto);
                    }
                    // The group id from the response is set on the adapter before the rows are
                    // replaced.
                    staffAdapter.setGroupId(dto.groupId);
                    staffAdapter.clear();
                    staffAdapter.addAll(staffDtos);

                    // The decide button follows the adapter's selected ids: it is enabled only
                    // when at least one is selected.
                    decideButton.setEnabled(!staffAdapter.getSelectedIds().isEmpty());
                }

                @Override
                public void onCancelled() {
                    groupMemberRequest = null;
                }
            };

    /** call back: メンバー取得 */
    private FragmentApiTask.ResultListener<RoomMemberListWsDto> roomMemberCallback =
            new FragmentApiTask.ResultListener<RoomMemberListWsDto>() {
                @Override
                public void onError(int errorCode, RoomMemberListWsDto dto) {
                    roomMemberRequest = null;
                    if (dto != null) {
                        showResponseError(dto);
                    } else {
                        // Loading failures pass false, so dismissing the dialog closes the screen;
                        // submit failures later in this file pass true instead.
                        showNetworkError(errorCode, false);
                    }
                }

                @Override
                public void onSuccess(RoomMemberListWsDto dto) {
                    roomMemberRequest = null;

                    // With no staff list and includeManagerFlg "1", there are no rows to offer;
                    // the cancel listener given here finishes the activity.
                    if (dto.staffList == null && "1".equals(dto.includeManagerFlg)) {
                        DialogHelper2.showMessageDialogWithCancel(
                                MessageStaffSelectActivity.this,
                                null,
                                MessageStaffSelectActivity.this.getString(R.string.message_staff_selected_no_staff),
                                R.string.dialog_button_ok,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                },
                                false
                        );
                    }else{

                        List<MessageStaffDto> staffDtos = new ArrayList<>();
                        // 店長
                        if ("0".equals(dto.includeManagerFlg)) {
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
                                staffDto.name = staff.lastName + " " + staff.firstName;
                                staffDto.nickname = staff.nickname;
                                staffDto.icon = staff.userImg;
                                staffDto.lastReadMsgTimestamp = new MessageStaffDto.Timestamp();
                                staffDto.lastReadMsgTimestamp.text = staff.lastReadMsgTimestamp;
                                staffDtos.add(staffDto);
                            }
                        }

                        // Clearing before addAll replaces the rows, so each onResume reload does
                        // not duplicate members.
                        staffAdapter.setGroupId(dto.groupId);
                        staffAdapter.clear();
                        staffAdapter.addAll(staffDtos);
                    }
                }

                @Override
                public void onCancelled() {
                    roomMemberRequest = null;
                }
            };

    /** call back: ルーム作成 */
    private FragmentApiTask.ResultListener<BaseWebServiceResponse> createRoomCallback =
            new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
                @Override
                public void onError(int errorCode, BaseWebServiceResponse dto) {
                    createRoomRequest = null;
                    if (dto != null) {
                        showResponseError(dto);
                    } else {
                        // true keeps the activity open after the dialog, so the current selection
                        // stays on screen and the decide button can be pressed again.
                        showNetworkError(errorCode, true);
                    }
                }

                @Override
                public void onSuccess(BaseWebServiceResponse dto) {
                    // The creation event is tracked first, then the marker is cleared and the
                    // screen closes, returning to the previous activity.
                    AnalyticsTracker.trackActivityEvent(
                            MessageStaffSelectActivity.this,
                            AnalyticsTracker.TrackingEvents.MESSAGE_ROOM_CREATE);

                    createRoomRequest = null;
                    finish();
                }

                @Override
                public void onCancelled() {
                    createRoomRequest = null;
                }
            };

    /** call back: ルームにメンバー追加 */
    private FragmentApiTask.ResultListener<BaseWebServiceResponse> addMembersCallback =
            new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
                @Override
                public void onError(int errorCode, BaseWebServiceResponse dto) {
                    addMembersRequest = null;
                    if (dto != null) {
                        showResponseError(dto);
                    } else {
                        // As with room creation, a failed submit without a response body leaves
                        // the screen open.
                        showNetworkError(errorCode, true);
                    }
                }

                @Override
                public void onSuccess(BaseWebServiceResponse dto) {
                    // Member-add success is tracked as its own event before the screen closes.
                    AnalyticsTracker.trackActivityEvent(
                            MessageStaffSelectActivity.this,
                            AnalyticsTracker.TrackingEvents.MESSAGE_ROOM_MEMBER_ADD);

                    addMembersRequest = null;
                    finish();
                }

                @Override
                public void onCancelled() {
                    addMembersRequest = null;
                }
            };

    /**
     * グループメンバー取得
     */
    private void loadGroupMembers() {
        if (groupMemberRequest != null) {
            return;
        }
        // The id field holds a group id in this mode, sent as groupId together with typeGet "1".
        List params = Pairs.newBuilder()
                .add("groupId", roomOrGroupId)
                .add("typeGet", "1")
                .build();
        groupMemberRequest = ApiRequests.requestLinkedGroupMemberList(MessageStaffSelectActivity.this, groupMemberCallback, params);
    }

    /**
     * マネージャーメッセージプライバシー設定取得
     */
    private void loadPrivacySettings() {
        if (privacySettingsRequest != null) {
            return;
        }

        // The listener is created inline for this one call; only privacySettingsRequest refers to
        // the task.
        privacySettingsRequest = ApiRequests.requestLinkedGroupPrivacySettings(
                MessageStaffSelectActivity.this,
                new FragmentApiTask.ResultListener<LinkedGroupPrivacySettingsResponseDto>() {
                    @Override
                    public void onError(int errorCode, LinkedGroupPrivacySettingsResponseDto dto) {
                        privacySettingsRequest = null;
                        if (dto != null) {
                            showResponseError(dto);
                        } else {
                            showNetworkError(errorCode, false);
                        }
                    }
                    @Override
                    public void onSuccess(LinkedGroupPrivacySettingsResponseDto dto) {
                        privacySettingsRequest = null;

                        // The setting is looked up by the current group id. Only the exact value
                        // "deny" turns manager mode on; any other value, including null, turns it
                        // off.
                        String permit = dto.getMessageWithoutManager(roomOrGroupId);
                        boolean isManagerMode = "deny".equals(permit);
                        staffAdapter.setManagerMode(isManagerMode);
                        // Group members are loaded only after the settings succeed, so manager
                        // mode is already set on the adapter when the rows arrive. On error the
                        // screen finishes and no members load.
                        loadGroupMembers();
                    }
                    @Override
                    public void onCancelled() {
                        privacySettingsRequest = null;
                    }
                });
    }
    /**
     * ルーム作成
     */
    private void createRoom() {
        if (createRoomRequest != null) {
            return;
        }

        // groupId comes first; one pair per selected id is appended after it.
        List params = Pairs.newBuilder()
                .add("groupId", roomOrGroupId)
                .build();
        for (String id : staffAdapter.getSelectedIds()) {
            // A null or empty selected id stands for the manager row, which has no id. For
            // example, selected ids "", "12" and "34" give groupId, includeManagerFlg=1,
            // staffIds=12, staffIds=34. The flag is left out when the manager is not selected.
            if (TextUtils.isEmpty(id)) {
                // 店長
                params.add(new Pair("includeManagerFlg", "1"));
            } else {
                // スタッフ
                params.add(new Pair("staffIds", id));
            }
        }
        createRoomRequest = ApiRequests.requestRoomAdd(
                MessageStaffSelectActivity.this, params, createRoomCallback);
    }

    /**
     * ルームにメンバー追加
     */
    private void addRoomMembers() {
        if (addMembersRequest != null) {
            return;
        }
        List params = Pairs.newBuilder()
                .add("roomId", roomOrGroupId)
                .build();
        // Unlike createRoom, the manager flag is always sent here: "0" unless an empty id was
        // selected. For example, "" and "7" give roomId, staffIdList=7, isManagerFlg=1.
        String isManager = "0";
        for (String id : staffAdapter.getSelectedIds()) {
            if (TextUtils.isEmpty(id)) {
                // 店長
                isManager = "1";
            } else {
                // スタッフ
                params.add(new Pair("staffIdList", id));
            }
        }
        params.add(new Pair("isManagerFlg", isManager));

        addMembersRequest = ApiRequests.requestRoomJoin(
                MessageStaffSelectActivity.this, params, addMembersCallback);
    }

    /**
     * ルームメンバー取得
     */
    private void loadRoomMembers() {
        if (roomMemberRequest != null) {
            return;
        }

        // The id field holds a room id in this mode; memberListType "1" requests the list used for
        // selection.
        List params = Pairs.newBuilder()
                .add("roomId", roomOrGroupId)
                .add("memberListType", "1")
                .build();
        roomMemberRequest = ApiRequests.requestRoomMemberList(MessageStaffSelectActivity.this, params, roomMemberCallback);
    }

    /**
     * Webサービスエラー表示
     *
     * @param dto Webサービスエラー
     */
    private void showResponseError(final BaseWebServiceResponse dto) {
        // Used for server error bodies from every request on this screen. The dialog's outcome
        // depends on the response's statusCd, not on the transport error code.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Status 520, 800, 809 or 810 returns to MessageListActivity with CLEAR_TOP. Every
                // other status finishes this screen, unlike the member list screen, which stays
                // open.
                if("520".equals(dto.statusCd) || Integer.valueOf(dto.statusCd) == 800 || Integer.valueOf(dto.statusCd) == 809 || Integer.valueOf(dto.statusCd) == 810 ) {
                    Intent intent = new Intent(getApplicationContext(), MessageListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog runs the same logic as pressing the positive
                        // button.
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                };
        DialogHelper.createErrorDialog(
                MessageStaffSelectActivity.this,
                dto, listener, cancelListener);
    }

    /**
     * ネットワークエラー表示
     *
     * @param errorCode   errorCode
     * @param noFinish        false=Activity終了
     */
    private void showNetworkError(int errorCode, final boolean noFinish) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // noFinish true leaves the activity running after the dialog; false closes it.
                if (!noFinish) {
                    finish();
                }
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
                        // Any key event on the dialog runs the listener; returning false does not
                        // consume the key.
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        return false;
                    }
                };
        DialogHelper.showSystemMaintenanceDialog(
                MessageStaffSelectActivity.this, errorCode,
                listener, keyListener, cancelListener);
    }

    /**
     * onClick
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Only the decide button is registered with this listener.
        if (v.equals(decideButton)) {
            // Mode 0 creates a room from the group; any other mode value adds members to the room.
            if (mode == 0) {
                createRoom();
            } else {
                addRoomMembers();
            }
        }
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_staff_select);

        roomOrGroupId = getIntent().getStringExtra(KEY_ID);
        // A missing type extra defaults to 0, meaning create-room mode with a group id.
        mode = getIntent().getIntExtra(KEY_TYPE, 0);

        TextView title = findViewById(R.id.activity_message_staff_select_title_textview);
        // The title text follows the same mode split as the decide action.
        title.setText(getString(mode == 0 ?
                R.string.message_staff_selected_new_room_title : R.string.message_staff_selected_add_room_title));

        decideButton = findViewById(R.id.activity_message_staff_select_decide_textview);
        decideButton.setOnClickListener(this);

        ListView listView = findViewById(R.id.activity_message_staff_select_listview);
        // true is passed here, while the read-only list screen passes false.
        staffAdapter = new MessageStaffAdapter(MessageStaffSelectActivity.this, true);
        listView.setOnItemClickListener(this);
        listView.setAdapter(staffAdapter);
    }

    /**
     * onItemClick
     *
     * @param parent   ListViewのビュー
     * @param view     タップされたリストアイテム
     * @param position ポジション
     * @param id       Id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageStaffDto staffDto = staffAdapter.getItem(position);
        // A missing item is logged to Crashlytics and the tap is ignored, leaving the selection
        // unchanged.
        if (staffDto == null) {
            FirebaseCrashlytics.getInstance().log("staffDto is null");
            return;
        }
        // The selection is keyed by staff id; the manager row carries no id, which the send
        // methods read back as a null or empty id.
        staffAdapter.toggleSelection(staffDto.id);
        decideButton.setEnabled(!staffAdapter.getSelectedIds().isEmpty());
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // Loading runs on every resume, not only on create. The request markers stop duplicate
        // in-flight calls, and each successful load replaces the rows.
        super.onResume();
        if (mode == 0) {
            AnalyticsTracker.trackScreen("sb_mes_007 店舗個別メッセージグループ作成");
            // In mode 0 each resume fetches the privacy settings again, and that call then reloads
            // the group members.
            loadPrivacySettings();
        } else {
            AnalyticsTracker.trackScreen("sb_mes_008 店舗個別メッセージメンバー追加");
            loadRoomMembers();
        }
    }
}

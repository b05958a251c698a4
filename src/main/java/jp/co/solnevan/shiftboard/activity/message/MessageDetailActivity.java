/*
 * Runs a chat room screen that loads the room's members and messages, receives live updates over a
 * Socket.IO connection, sends messages, and renames or leaves the room. onResume either checks the
 * privacy-policy status first or goes straight to connectSocket plus loadRoom; roomListCallback
 * then picks the matching room, rebuilds staffs and calls loadMessages, whose callbacks fill the
 * adapter through refreshScreen or by prepending and appending. The FragmentApiTask fields double
 * as in-flight guards: each is set when a request starts and cleared in every callback. Socket
 * events arrive off the UI thread, so list changes are posted with runOnUiThread and
 * pendingMessages is shared under a lock. Shift-related messages are turned into ShiftData and
 * written to local storage and the calendar through CalendarSyncHelper.
 */
package jp.co.solnevan.shiftboard.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.util.Pair;
import app.util.Pairs;
import app.util.StringUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.message.detail.MessageDetailAdapter;
import jp.co.solnevan.shiftboard.activity.utils.CommonWebViewActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.account.PrivacyPolicyDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageRoomDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageSendWsDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import jp.co.solnevan.shiftboard.dto.ws.message.RoomListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabUnreadCntWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.StateFlags;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.HostRegistry;
import jp.co.solnevan.shiftboard.util.NotificationHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.CustomEllipsizeTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メッセージ詳細画面.
 */

public class MessageDetailActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, MessageDetailAdapter.OnUrlOpenListener {

    /** タイプフラグ. */
    private String typeFlag;
    /** ルームID. */
    private String roomId;
    /** 店舗名. */
    private String storeName;
    /** グループ名. */
    private String roomName;
    /** スタッフID. */
    private String myStaffId;
    /** 前回の先頭表示位置. */
    private int lastScrollPosition = Integer.MIN_VALUE;
    /** ルームロード済フラグ. */
    private boolean roomLoaded = false;
    /** ヘッダタイトル.*/
    private CustomEllipsizeTextView titleTextView;
    /** ヘッダのアクションボタン.*/
    private ImageView actionButton;
    /** もっと見るのメニュー. */
    private ViewGroup menuLayout;
    /** もっと見るのメニューリスト. */
    private ViewGroup menuItemLayout;
    /** もっと見るのメニュー背景. */
    private View menuBackgroundView;
    /** メッセージリスト.*/
    private ListView messageListView;
    /** メッセージアダプター. */
    private MessageDetailAdapter messageAdapter;
    /** スタッフリスト. */
    private List<MessageStaffDto> staffs;
    /** メッセージリスト. */
    private List<MessageDto> messages;
    /** 入力テキストエリア. */
    private EditText inputEditText;
    /** ポストボタン. */
    private TextView postTextView;
    /** ソケット.*/
    private Socket socket;
    /** もっとみるの表示アニメーション. */
    private Animation slideInAnimation;
    /** もっとみるの閉じるアニメーション. */
    private Animation slideOutAnimation;
    /** もっとみるの背景表示アニメーション. */
    private Animation fadeInAnimation;
    /** もっとみるの背景閉じるアニメーション. */
    private Animation fadeOutAnimation;
    /** メッセージロードのリクエスト. */
    private FragmentApiTask<MessageListWsDto> messageListRequest;
    /** ルームロードのリクエスト. */
    private FragmentApiTask<RoomListWsDto> roomListRequest;
    /** メッセージ送信のリクエスト. */
    private FragmentApiTask<MessageSendWsDto> sendRequest;
    /** ルーム退会のリクエスト. */
    private FragmentApiTask<BaseWebServiceResponse> leaveRequest;
    /** ルーム変更のリクエスト. */
    private FragmentApiTask<BaseWebServiceResponse> renameRequest;
    /** 未回答・承認待ち件数の表示エリア. */
    private LinearLayout taskCountArea;
    /** 未回答・承認待ち件数のテキスト. */
    private TextView taskCountText;

    /**
     * Set by showRenameDialog each time the dialog opens and read by its positive button to get
     * the new name.
     */
    private EditText roomNameEdit;
    /**
     * Positive button of the rename dialog; RoomNameWatcher enables it only while the typed name
     * is usable.
     */
    private Button renameButton;
    /**
     * True when the launch intent's link-canceled extra is "3"; onCreate then hides the input and
     * binds the alternate menu layout, and refreshScreen skips its privacy toggles.
     */
    private boolean linkCanceled;
    /**
     * Copied from each messageListCallback response; onScroll starts a back-scroll load only while
     * this is true.
     */
    private boolean hasMoreMessages = false;
    /**
     * Created with the activity, so posted runnables (delayed read marks, calendar helpers) run on
     * the thread that constructed it.
     */
    private final Handler handler = new Handler();
    /**
     * Buffers socket messages that arrive while the first message load is in flight; the first
     * successful messageListCallback merges them and sets this to null, after which nothing more
     * is buffered.
     */
    private List<MessageDto> pendingMessages = new ArrayList<MessageDto>();
    /**
     * Cleared after the first successful messageListCallback so ShiftSyncTask runs from that
     * callback once per activity instance.
     */
    private boolean firstLoad = true;

    /** ルーム. */
    private static final String ROOM_ID = "roomId";
    /** ルーム名. */
    private static final String ROOM_NAME = "roomName";

    /**
     * Set in roomListCallback by comparing the room's privacyStatus with StateFlags.value;
     * refreshScreen hides the input area and disables adding staff while it is true.
     */
    private boolean privacyProtected;

    /**
     * Only the latest unread-count request is kept; loadUnreadCount cancels a still-pending one
     * before starting another.
     */
    private FragmentApiTask<NoticeTabUnreadCntWsDto> unreadCountRequest;

    /**
     * メニューの移動アニメーションの終了時に表示状態を変更.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // 必要なし
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // 必要なし
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only slideOutAnimation gets this listener (see onCreate), so the menu is hidden once
            // the closing slide finishes, while setMenuVisible makes it visible right away when
            // opening.
            menuLayout.setVisibility(View.GONE);
        }
    };

    /**
     * 入力監視.
     */
    private final TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 必要なし.
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 必要なし.
        }
        // Runs on every edit, including the programmatic setText("") after a send and the draft
        // restore, so the post button tracks whatever the field holds.
        @Override
        public void afterTextChanged(Editable s) {
            // 改行のみ、もしくは空文字チェック
            Pattern whitespace = Pattern.compile("^[\\n|\\s]+$");
            // The button is enabled only for non-empty text that is not made solely of whitespace
            // or newlines (the character class also admits '|'). For example "  \n" disables it,
            // while "ok " enables it.
            postTextView.setEnabled(!whitespace.matcher(s.toString()).find() && !TextUtils.isEmpty(s.toString()));
        }
    };

    /**
     * メッセージロード(リフレッシュ、新規).
     */
    private FragmentApiTask.ResultListener<MessageListWsDto> messageListCallback = new FragmentApiTask.ResultListener<MessageListWsDto>() {
        // Handles both the first message load and back-scroll pages (onScroll passes this callback
        // with flag "0"); roomLoaded decides whether the result replaces or is prepended.
        @Override
        public void onSuccess(MessageListWsDto response) {
            // Clearing the guard first lets refreshScreen pass its pending-request check and lets
            // the next loadMessages start.
            messageListRequest = null;
            hasMoreMessages = response.hasMoreMessage;
            myStaffId = response.myStaffId;
            // The adapter gets the current user's id from every response, not only the first one.
            messageAdapter.setCurrentUserId(response.myStaffId);
            // roomLoaded is still false until refreshScreen's UI runnable has run, so this branch
            // handles the initial fill.
            if (!roomLoaded) {
                messages = response.messages;
                // handleNewMessage adds to pendingMessages from the socket thread under the same
                // lock, so the merge and the switch to null cannot interleave with a buffered add.
                synchronized (MessageDetailActivity.this) {
                    if (pendingMessages != null) {
                        messages.addAll(pendingMessages);
                        // Setting null ends buffering for the life of the activity; later socket
                        // messages go straight to the adapter.
                        pendingMessages = null;
                        messageListView.setSelection(messageAdapter.getCount() - 1);
                    }
                }
                // refreshScreen appends the whole messages list to the adapter and scrolls to the
                // end.
                refreshScreen();
            } else {
                // Keeps the reader's place when older messages are added on top: the first visible
                // row and its pixel offset are saved, then the row index is shifted by the number
                // of prepended items. Example: first visible 3 at top -20, 40 prepended, selection
                // becomes 43 at -20.
                int pos = messageListView.getFirstVisiblePosition();
                int top = messageListView.getChildAt(0).getTop();
                pos += messageAdapter.prependMessages(response.messages);
                messageListView.setSelectionFromTop(pos, top);
            }

            // Each count must parse as an integer. When both are zero taskCountArea is hidden.
            if ("1".equals(typeFlag) && Integer.parseInt(response.unansweredCount) > 0 && Integer.parseInt(response.approvalPendingCount) > 0) {
                taskCountText.setText(getString(R.string.message_detail_task_message, response.unansweredCount, response.approvalPendingCount));
                taskCountArea.setVisibility(View.VISIBLE);
            } else if ("1".equals(typeFlag) && Integer.parseInt(response.unansweredCount) > 0 && Integer.parseInt(response.approvalPendingCount) == 0) {
                taskCountText.setText(getString(R.string.message_detail_task_message_only_unanswer, response.unansweredCount));
                taskCountArea.setVisibility(View.VISIBLE);
            } else if ("1".equals(typeFlag) && Integer.parseInt(response.unansweredCount) == 0 && Integer.parseInt(response.approvalPendingCount) > 0) {
                taskCountText.setText(getString(R.string.message_detail_task_message_only_approval_pending, response.approvalPendingCount));
                taskCountArea.setVisibility(View.VISIBLE);
            } else {
                taskCountArea.setVisibility(View.GONE);
            }
            // When typeFlag is "1" the menu button is hidden; otherwise it is shown and the
            // task-count area is hidden regardless of the counts above.
            if ("1".equals(typeFlag)) {
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                taskCountArea.setVisibility(View.GONE);
            }
            // Shift sync from this callback happens only on the first successful load with
            // typeFlag "1"; later back-scroll pages loaded here are not synced.
            if (firstLoad && "1".equals(typeFlag)) {
                new ShiftSyncTask().execute(response.messages);
            }
            firstLoad = false;
            // Closes the progress dialog opened by showDialog in onResume or privacyCallback.
            dismissDialog();
        }
        @Override
        public void onError(int errorCode, MessageListWsDto errorDto) {
            // The guard is cleared before any dialog so a later retry can start a new load.
            messageListRequest = null;
            dismissDialog();
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
            } else if (roomLoaded) {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            } else {
                DialogHelper.showSystemMaintenanceDialog(MessageDetailActivity.this, errorCode,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },
                        null,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        }
        @Override
        public void onCancelled() {
            messageListRequest = null;
        }
    };

    /**
     * メッセージロード(もっと見る).
     */

    private FragmentApiTask.ResultListener<MessageListWsDto> olderMessagesCallback = new FragmentApiTask.ResultListener<MessageListWsDto>() {

        // Scratch list that is filled with the page and cleared after each use, so it is empty at
        // the start of every onSuccess and each call appends exactly the response's messages.
        private List<MessageDto> buffer = new ArrayList<MessageDto>();

        // Used when the adapter is empty and after a socket reconnect (messages after the last
        // shown id); results go to the end of the list.
        @Override
        public void onSuccess(MessageListWsDto response) {
            messageListRequest = null;
            List<MessageDto> items = response.messages;
            if (items != null) {
                // A null message list is skipped, leaving the adapter unchanged but still closing
                // the dialog.
                buffer.addAll(0, items);
                messageAdapter.appendMessages(buffer);
                buffer.clear();
                // Unlike messageListCallback, every page received here is shift-synced when
                // typeFlag is "1".
                if ("1".equals(typeFlag)) {
                    new ShiftSyncTask().execute(response.messages);
                }
            }
            dismissDialog();
        }

        @Override
        public void onError(int errorCode, MessageListWsDto errorDto) {
            messageListRequest = null;
            dismissDialog();
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
            } else {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            }
        }

        @Override
        public void onCancelled() {
            messageListRequest = null;
        }
    };

    /**
     * ルームロード(再ロード).
     */
    private FragmentApiTask.ResultListener<RoomListWsDto> roomListCallback = new FragmentApiTask.ResultListener<RoomListWsDto>() {
        // Runs after each loadRoom, both from onResume and from a socket reconnect; the server
        // returns all rooms and this screen picks its own by roomId.
        @Override
        public void onSuccess(RoomListWsDto response) {
            roomListRequest = null;
            // 自分のルームを抽出
            int index = -1;
            // Linear search; the first room whose id matches is used and the manager id is filled
            // from its groupId only if the adapter has none yet from the intent.
            for (int i = 0; i < response.rooms.size(); i++) {
                if (roomId.equals(response.rooms.get(i).id)) {
                    index = i;
                    if (messageAdapter != null && TextUtils.isEmpty(messageAdapter.getManagerId())) {
                        messageAdapter.setManagerId(response.rooms.get(i).groupId);
                    }
                    break;
                }
            }
            // index stays -1 when the room is missing from the list, for example after the user
            // has been removed from it.
            if (index != -1) {

                storeName = response.rooms.get(index).shopNm;

                // staffs is rebuilt from scratch each time, so members who left disappear and new
                // ones appear after a reload.
                staffs = new ArrayList<MessageStaffDto>();
                for (MessageStaffDto staff : response.rooms.get(index).members) {
                    MessageStaffDto messageStaffDto = new MessageStaffDto();
                    messageStaffDto.id = staff.id;
                    // isManager is compared with the string "true"; any other value makes the
                    // member a "staff", which updateTitle and the adapter rely on.
                    if (staff.isManager.equals("true")) {
                        messageStaffDto.type = "manager";
                    } else {
                        messageStaffDto.type = "staff";
                    }
                    messageStaffDto.name = staff.name;
                    messageStaffDto.nickname = staff.nickname;
                    messageStaffDto.icon = staff.icon;
                    // Each member gets its own Timestamp object, which messageReadListener later
                    // overwrites in place.
                    messageStaffDto.lastReadMsgTimestamp = new MessageStaffDto.Timestamp();
                    messageStaffDto.lastReadMsgTimestamp.text = staff.lastReadMsgTimestamp.text;
                    staffs.add(messageStaffDto);
                }

                // ルームロードに成功したら、直後にメッセージロードを行う.
                if (null == messages) {
                    loadMessages(null, messageListCallback, null);
                } else if (messageAdapter.getCount() == 0) {
                    loadMessages(null, olderMessagesCallback, null);
                } else {
                    // After a reconnect, flag "1" with the id of the last shown message asks for
                    // the messages after it. They are appended through olderMessagesCallback.
                    loadMessages(messageAdapter.getItem(messageAdapter.getCount() - 1).id, olderMessagesCallback, "1");
                }
                // Read on every room reload, so a privacy change made elsewhere takes effect after
                // a reconnect or resume.
                privacyProtected = StateFlags.value.equals(response.rooms.get(index).privacyStatus);
                // refreshScreen returns early while a message request is pending, so when
                // loadMessages has just started one, the screen is drawn later by
                // messageListCallback.
                refreshScreen();
            } else {
                // The room was not found: if the list still holds a room of the same group as the
                // adapter's manager id, the user is told the room is gone and OK closes the
                // screen.
                for (MessageRoomDto room : response.rooms) {
                    if (messageAdapter != null && TextUtils.equals(messageAdapter.getManagerId(), room.groupId)) {
                        DialogHelper.showTwoButtonDialog(MessageDetailActivity.this,
                                "",
                                getString(R.string.dialog_message_room_empty),
                                new DialogHelper2.DialogButtonListener() {
                                    @Override
                                    public void onButtonClick(DialogInterface dialog,
                                            int which,
                                            Object obj) {
                                        finish();
                                    }
                                },
                                R.string.dialog_button_ok,
                                0,
                                null);
                        // Returning here skips the delayed read mark below, since the screen is
                        // about to close.
                        return;
                    }
                }
                dismissDialog();
            }

            // Marks the room as read one second later; reloadCallback then refreshes the unread
            // badge count.
            reloadMessagesDelayed();
        }
        @Override
        public void onError(int errorCode, RoomListWsDto errorDto) {
            roomListRequest = null;
            dismissDialog();
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
            } else {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            }
        }
        @Override
        public void onCancelled() {
            roomListRequest = null;
        }
    };

    /**
     * 送信結果.
     */
    private FragmentApiTask.ResultListener<MessageSendWsDto> sendCallback = new FragmentApiTask.ResultListener<MessageSendWsDto>() {
        // Nothing is added to the list here; a sent message appears on screen only when it comes
        // back through the socket "message" event.
        @Override
        public void onSuccess(MessageSendWsDto response) {
            if ("1".equals(typeFlag)) {
                AnalyticsTracker.trackActivityEvent(MessageDetailActivity.this,
                        AnalyticsTracker.TrackingEvents.messageSendStore);
            } else {
                AnalyticsTracker.trackActivityEvent(MessageDetailActivity.this,
                        AnalyticsTracker.TrackingEvents.messageSendGroup);
            }

            sendRequest = null;
            // Clearing the text also fires inputTextWatcher, which disables the post button until
            // new text is typed.
            inputEditText.setText("");
        }

        @Override
        public void onError(int errorCode, MessageSendWsDto errorDto) {
            // The error dialog is shown and the typed text is kept so the user can retry.
            dismissDialog();
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
            } else {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            }
            sendRequest = null;
        }
        @Override
        public void onCancelled() {
            sendRequest = null;
        }
    };

    /**
     * ルーム退会結果.
     */
    private FragmentApiTask.ResultListener<BaseWebServiceResponse> leaveCallback =
            new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
        @Override
        public void onSuccess(BaseWebServiceResponse response) {
            // The leave is recorded under the screen name also tracked in onResume for non-"1"
            // rooms.
            AnalyticsTracker.trackEvent("sb_mes_005 店舗個別メッセージ詳細",
                    AnalyticsTracker.TrackingEvents.messageGroupExitTouch);
            leaveRequest = null;
            // The room is no longer accessible, so the screen closes immediately after a
            // successful leave.
            finish();
        }
        @Override
        public void onError(int errorCode, BaseWebServiceResponse errorDto) {
            leaveRequest = null;
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
            } else {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            }
        }
        @Override
        public void onCancelled() {
            leaveRequest = null;
        }
    };

    /**
     * 既読の結果.
     */
    private FragmentApiTask.ResultListener<BaseWebServiceResponse> reloadCallback = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
        // Completes the read-mark chain started by reloadMessagesDelayed.
        @Override
        public void onSuccess(BaseWebServiceResponse response) {
            loadUnreadCount();
        }
        @Override
        public void onError(int errorCode, BaseWebServiceResponse errorDto) {
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
                // After a server-reported error the socket is dropped and nulled, so no more live
                // events arrive until onResume calls connectSocket again.
                if (socket != null) {
                    socket.disconnect();
                    socket = null;
                }
            } else {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            }
        }
        @Override
        public void onCancelled() {
        }
    };

    /**
     * 接続.
     */
    private final Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    /**
     * 再接続.
     */
    private final Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Called on the socket's thread after an automatic reconnect; loadRoom refetches the
            // room and, through roomListCallback, the messages newer than the last shown one.
            loadRoom();
        }
    };

    /**
     * メッセージイベント.
     */
    private final Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Each argument is one JSON payload; handleNewMessage ignores payloads for other
            // rooms.
            for (final Object arg : args) {
                handleNewMessage(arg);
            }
        }
    };

    /**
     * ルーム更新イベント.
     */
    private final Emitter.Listener roomUpdateListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (final Object arg : args) {
                handleRoomUpdate(arg);
            }

        }
    };

    /**
     * メッセージの既読イベント.
     */
    private final Emitter.Listener messageReadListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (final Object arg : args) {
                try {
                    // Payloads are parsed as text, so any argument whose string form is not a JSON
                    // object is dropped by the catch below.
                    JSONObject json = new JSONObject(String.valueOf(arg));
                    String roomId = json.getString(ROOM_ID);
                    if (MessageDetailActivity.this.roomId.equals(roomId)) {

                        Gson gson = new Gson();
                        // Only the first member of the payload is applied: its last-read timestamp
                        // replaces the one on the staff entry with the same id.
                        List<MessageStaffDto> staffList = gson.fromJson(json.getJSONArray("members").toString(), new TypeToken<List<MessageStaffDto>>(){}.getType());
                        if (staffs != null) {
                            for (int i = 0; i < staffs.size(); i++) {
                                if (staffList.get(0).id.equals(staffs.get(i).id)) {
                                    staffs.get(i).lastReadMsgTimestamp.text = staffList.get(0).lastReadMsgTimestamp.text;
                                }
                            }
                            // The adapter is touched only on the UI thread because this listener
                            // runs on the socket's thread.
                            runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   messageAdapter.setStaffList(staffs);
                               }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * エラー・切断イベント.
     */
    private final Emitter.Listener errorListener = new Emitter.Listener() {
        // Registered for both "err" and "disconnect"; it does nothing, leaving recovery to the
        // socket's own reconnection settings.
        @Override
        public void call(Object... args) {
        }
    };

    /**
     * Handles the privacy-policy check that onResume runs while SHOW_MESSAGE_GUIDELINE is true.
     */
    private FragmentApiTask.ResultListener<PrivacyPolicyDto> privacyCallback = new FragmentApiTask.ResultListener<PrivacyPolicyDto>() {
        @Override
        public void onSuccess(PrivacyPolicyDto response) {
            // Any status other than "0" clears SHOW_MESSAGE_GUIDELINE, so later resumes skip this
            // check, and then runs the same start sequence as onResume's other branch.
            if (!response.msgPrivacyPolicyStatus.equals("0")) {
                PreferenceHelper.putBooleanPreference(MessageDetailActivity.this, "SHOW_MESSAGE_GUIDELINE", false);
                connectSocket();
                loadRoom();
                showDialog();
            } else {
                // For "0" the guideline screen opens with request code 2003; onActivityResult
                // closes this screen if the user cancels it.
                Intent intent = new Intent(MessageDetailActivity.this, MessageGuidelineActivity.class);
                startActivityForResult(intent, 2003);
            }
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(int errorCode, PrivacyPolicyDto response) {
            // Both error paths close the screen when the dialog is dismissed, since the room
            // cannot be shown without the check.
            if (response != null) {
                DialogHelper.showErrorDialogWithListener(MessageDetailActivity.this, response, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                DialogHelper.showSystemErrorDialogWithListener(MessageDetailActivity.this, errorCode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * プライバシーポリシー同意状況を取得.
     */
    private void loadPrivacyPolicy() {
        // The request carries no parameters.
        ApiRequests.requestPrivacyPolicyRef(this, Pairs.<String, String>newBuilder().build(), privacyCallback);
    }

    /**
     * ルームロード.
     */
    private void loadRoom() {
        // At most one room request runs at a time; a reconnect that fires while an onResume load
        // is pending is dropped.
        if (null != roomListRequest) {
            return;
        }
        List list = Pairs.newBuilder().build();
        roomListRequest = ApiRequests.requestRoomList(this, list, roomListCallback);
    }

    /**
     * ルームを変更.
     * @param newName 新しいルーム名.
     */
    private void renameRoom(String newName) {
        if (null != renameRequest) {
            return;
        }
        List list;
        // Names over 20 characters are rejected locally with a dialog and no request. Example: a
        // 21-character name shows the size message, a 20-character one is sent.
        if (newName.length() > 20) {
            DialogHelper.showOneButtonDialog(MessageDetailActivity.this, "",
                    getString(R.string.msg_send_over_size_group_name),
                    null,
                    0,
                    null);
        } else {
            list = Pairs.newBuilder().build();
            list.add(new Pair(ROOM_ID, roomId));
            list.add(new Pair(ROOM_NAME, newName));
            // The name travels with the callback because the response body is not used to learn
            // it.
            renameRequest = ApiRequests.requestRoomModify(this, list, new RenameCallback(newName));
        }
    }

    /**
     * Keeps the requested name so a successful rename can update roomName and the title without
     * reloading the room.
     */
    private class RenameCallback implements FragmentApiTask.ResultListener<BaseWebServiceResponse> {
        /** 新しいルーム名. */
        private String newName;

        /**
         * コンストラクタ.
         * @param newName 新しいルーム名.
         */
        public RenameCallback(String newName) {
            this.newName = newName;
        }

        @Override
        public void onSuccess(BaseWebServiceResponse response) {
            AnalyticsTracker.trackActivityEvent(MessageDetailActivity.this,
                    AnalyticsTracker.TrackingEvents.messageGroupEditTouch);
            renameRequest = null;
            roomName = newName;
            // updateTitle uses roomName only when it is not blank and the member list does not
            // already start with it.
            updateTitle();
            setMenuVisible(false);
        }

        @Override
        public void onError(int errorCode, BaseWebServiceResponse errorDto) {
            renameRequest = null;
            if (errorDto != null) {
                showRequestError(errorCode, errorDto);
            } else {
                DialogHelper.showSystemErrorDialog(MessageDetailActivity.this, errorCode);
            }
        }
        @Override
        public void onCancelled() {
            renameRequest = null;
        }
    }

    /**
     * ルームを退会.
     */
    private void leaveRoom() {
        // Repeated taps on the confirmation cannot start a second leave while one is pending.
        if (null != leaveRequest) {
            return;
        }

        List list = Pairs.newBuilder().build();
        list.add(new Pair(ROOM_ID, roomId));
        leaveRequest = ApiRequests.requestRoomQuit(this, list, leaveCallback);
    }

    /***
     * 未読件数を取得.
     */
    private void loadUnreadCount() {
        List list = Pairs.newBuilder().build();

        // 前回のリクエストが残っていればキャンセルする。
        if (unreadCountRequest != null) {
            unreadCountRequest.cancel();
            unreadCountRequest = null;
        }
        // The message unread count from the response is stored under KEY_UNREAD_MESSAGE_NUM;
        // errors and cancellation leave the stored value untouched.
        unreadCountRequest = ApiRequests.requestNoticeTabUnreadCount(this,
                new FragmentApiTask.ResultListener<NoticeTabUnreadCntWsDto>() {
                    @Override
                    public void onSuccess(NoticeTabUnreadCntWsDto response) {
                        PreferenceHelper.putIntPreference(getApplicationContext(),
                                "KEY_UNREAD_MESSAGE_NUM",
                                Integer.parseInt(response.messageUnreadNum));
                    }

                    @Override
                    public void onError(int errorCode, NoticeTabUnreadCntWsDto errorDto) {
                    }

                    @Override
                    public void onCancelled() {
                    }
                },
                        list);
    }

    /**
     * Handles a fixShift message carrying several shifts. Each shift is looked up by the prefixed
     * id from DialogHelper.getShiftTypePrefix; only shifts not stored yet get a "DAY_OFF" or
     * "LINK" id prefix by status and are inserted into the calendar, and already stored ones are
     * left as they are.
     */
    private void saveShifts(final ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            ShiftData shiftData = (ShiftData) list.get(i);
            ShiftDataDao dao = new ShiftDataDao(this);
            ShiftData temp = dao.findByShiftId(DialogHelper.getShiftTypePrefix(shiftData));
            if (null == temp) {
                if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status)) {
                    shiftData.shiftId = "DAY_OFF" + shiftData.shiftId;
                } else {
                    shiftData.shiftId = "LINK" + shiftData.shiftId;
                }
                // カレンダー登録
                CalendarSyncHelper.insertShift(this, handler, shiftData, "5", new CalendarSyncHelper.Callback() {
                    @Override
                    public void onDone() {
                        // アプリ評価ダイアログ表示のためのフラグ取得.
                        boolean isNeedReviewApp = PreferenceHelper.getBooleanPreference(
                                getApplicationContext(), "KEY_IS_NEED_REVIEW_APP");
                        if (!isNeedReviewApp) {
                            // Each inserted shift counts toward the review-prompt counter unless
                            // KEY_IS_NEED_REVIEW_APP is already set.
                            PreferenceHelper.incrementReviewAppCount(getApplicationContext());
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles one shift: null from toShiftData means the message maps to no shift change and is
     * ignored; a new shift is inserted, an existing one goes to applyShiftUpdate.
     */
    private void handleShift(ShiftData shiftData, MessageDto messageDto) {
        if (null == shiftData) {
            return;
        }
        ShiftDataDao dao = new ShiftDataDao(this);
        ShiftData temp = dao.findByShiftId(DialogHelper.getShiftTypePrefix(shiftData));
        if (null == temp) {
            // Unlike saveShifts, an empty shiftId is left without a prefix before insertion.
            if (!TextUtils.isEmpty(shiftData.shiftId)) {
                if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status)) {
                    shiftData.shiftId = "DAY_OFF" + shiftData.shiftId;
                } else {
                    shiftData.shiftId = "LINK" + shiftData.shiftId;
                }
            }
            // カレンダー登録
            CalendarSyncHelper.insertShift(this, handler, shiftData, "5", new CalendarSyncHelper.Callback() {
                @Override
                public void onDone() {
                    // アプリ評価ダイアログ表示のためのフラグ取得.
                    boolean isNeedReviewApp = PreferenceHelper.getBooleanPreference(
                            getApplicationContext(), "KEY_IS_NEED_REVIEW_APP");
                    if (!isNeedReviewApp) {
                        PreferenceHelper.incrementReviewAppCount(getApplicationContext());
                    }
                }
            });
        } else {
            applyShiftUpdate(temp, shiftData, messageDto);
        }
    }

    /**
     * 下書きを復元.
     */
    private void restoreDraft() {
        // Drafts are stored per room under "ROOM_MESSAGE_" plus the room id and cleared right
        // after being restored, so each draft is restored once.
        String message = PreferenceHelper.getStringPreference(this, "ROOM_MESSAGE_" + roomId);
        if (!TextUtils.isEmpty(message)) {
            inputEditText.setText(message);
            PreferenceHelper.putStringPreference(getApplicationContext(), "ROOM_MESSAGE_" + roomId, "");
        }
    }


    /**
     * 下書きを保存.
     */
    private void saveDraft() {
        String message = inputEditText.getText().toString();
        // An empty field saves nothing, so leaving with an empty input keeps no draft for that
        // room.
        if (!TextUtils.isEmpty(message)) {
            PreferenceHelper.putStringPreference(getApplicationContext(), "ROOM_MESSAGE_" + roomId, message);
        }
    }

    /**
     * メニューを表示.
     * @param isVisible 表示するかどうか.
     */
    private void setMenuVisible(boolean isVisible) {
        // actionButton's selected state is the menu's open flag; onClick reads it to decide
        // whether the next tap opens or closes.
        menuItemLayout.startAnimation(isVisible ? slideInAnimation : slideOutAnimation);
        menuBackgroundView.startAnimation(isVisible ? fadeInAnimation : fadeOutAnimation);
        if (isVisible) {
            menuLayout.setVisibility(View.VISIBLE);
        }
        actionButton.setSelected(isVisible);
    }

    /**
     * タイトルを反映（人数付き）.
     * @param title タイトル
     */
    private void setTitleWithCount(String title) {
        // Appends the member count in full-width parentheses and tells the title view how many
        // trailing characters to keep when ellipsizing. Example: 4 members gives "（4）", length 3.
        String number = "（" + staffs.size() + "）";
        titleTextView.setEllipsizeIndex(number.length());
        title += number;
        titleTextView.setText(title);
    }

    /**
     * タイトルを反映.
     */
    private void updateTitle() {
        String title;
        // For typeFlag "1" the title is the store-manager label followed by the store name; the
        // member-count ellipsis index is set only in the other branch.
        if ("1".equals(typeFlag)) {
            title = getString(R.string.msg_store_manager) + "（" + storeName + "）";
        } else {
            String number = "（" + staffs.size() + "）";
            titleTextView.setEllipsizeIndex(number.length());

            // Members are joined with "、", using the manager label for managers and the nickname
            // when present, else the name; the trailing separator is removed afterwards.
            StringBuilder builder = new StringBuilder();
            for (MessageStaffDto staff : staffs) {
                if (staff.type.equals("manager")) {
                    builder.append(getString(R.string.msg_store_manager));
                } else {
                    builder.append(TextUtils.isEmpty(staff.nickname) ? staff.name : staff.nickname);
                }
                builder.append("、");
            }
            title = builder.substring(0, builder.length() - 1);
            // A set room name wins unless the member list already starts with it. Example:
            // roomName "A", members "B、C" gives "A（2）"; roomName "B" gives "B、C（2）".
            if (!StringUtils.isBlank(roomName) && !title.startsWith(roomName)) {
                title = roomName + number;
            } else {
                title += number;
            }
        }

        titleTextView.setText(title);
    }

    /**
     * 画面を反映.
     */
    private void refreshScreen() {
        // Drawing waits until neither a message nor a room request is in flight, so the title and
        // staff list never run ahead of the message data.
        if (null != messageListRequest || null != roomListRequest) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitle();

                messageAdapter.setStaffList(staffs);
                // Adds the whole messages list to the adapter and jumps to the last row.
                messageAdapter.appendMessages(messages);
                messageListView.setSelection(messageAdapter.getCount() - 1);
                restoreDraft();
                // For link-canceled rooms the privacy toggles are skipped so the input stays
                // hidden as set in onCreate.
                if (!linkCanceled) {


                    // ** プライバシー対応ここから **
                    inputEditText.setVisibility(privacyProtected ? View.GONE : View.VISIBLE);
                    postTextView.setVisibility(privacyProtected ? View.GONE : View.VISIBLE);
                    findViewById(R.id.activity_message_detail_area_divide_line).setVisibility(privacyProtected ? View.GONE : View.VISIBLE);
                    findViewById(R.id.activity_message_detail_staff_add_layout).setOnClickListener(privacyProtected ? null : MessageDetailActivity.this);
                    findViewById(R.id.activity_message_detail_staff_add_layout).setEnabled(!privacyProtected);
                    findViewById(R.id.activity_message_detail_staff_add_image).setEnabled(!privacyProtected);
                    findViewById(R.id.activity_message_detail_staff_add_text).setEnabled(!privacyProtected);
                    // ** プライバシー対応ここまで **

                }
                // Set inside the UI runnable, so messageListCallback treats later results as pages
                // to prepend only after this first draw has run.
                roomLoaded = true;
            }
        });
    }

    /**
     * エラー発生時ダイアログ表示.
     * 特定のエラーコードの場合は、ボタン押下またはキャンセルで画面を閉じる.
     */
    private void showRequestError(final int errorCode, final BaseWebServiceResponse response) {
        // For error codes 520, 800, 809 and 810 the screen closes when the dialog is confirmed;
        // any other code just dismisses the dialog.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String errorCodeString = String.valueOf(errorCode);
                if ("520".equals(errorCodeString)
                        || errorCode == 800
                        || errorCode == 809
                        || errorCode == 810) {
                    finish();
                }
            }
        };
        // Cancelling the dialog is routed through the same listener as its positive button, so
        // back-press and outside taps close the screen for the same codes.
        DialogHelper.createErrorDialog(this, response, listener, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * グループ編集ダイアログを表示.
     */
    private void showRenameDialog() {
        // Builds a fresh dialog each time and keeps its EditText in roomNameEdit for the positive
        // button.
        View v = View.inflate(this, R.layout.fragment_edit_room_dialog, null);
        roomNameEdit = (EditText) v.findViewById(R.id.fragment_edit_room_dialog_edittext);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton(R.string.dialog_message_edit_room_button_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renameRoom(roomNameEdit.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_message_edit_room_button_negative, null)
                .create();
        // Touches outside do not dismiss the dialog, so only the two buttons or back close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // ボタンを設定
        renameButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button is fetched after show(), when the dialog's buttons exist, and starts
        // disabled.
        renameButton.setEnabled(false);

        // The watcher is added before the prefill, so setText runs it once; with the current name
        // filled in, the button stays disabled until the user changes it.
        roomNameEdit.addTextChangedListener(new RoomNameWatcher(roomName));

        roomNameEdit.setText(roomName);
    }

    /**
     * ルーム変更に応じてタイトルを変更.
     * @param arg メッセージ.
     */
    private void handleRoomUpdate(Object arg) {
        try {
            JSONObject json = new JSONObject(String.valueOf(arg));
            // Updates for other rooms are ignored; the comparison is between the String roomId and
            // the raw JSON value.
            if (!roomId.equals(json.get(ROOM_ID))) {
                return;
            }
            // A JSON null name leaves roomName and the title unchanged.
            if (!json.isNull("name")) {
                final String name = String.valueOf(json.get("name"));
                roomName = name;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitleWithCount(name);
                    }
                });
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Copies new times and status onto the stored shift, except for fixShift messages and
     * attendance operations, which leave it untouched. After-change times are copied only when
     * present, so a missing value keeps the stored one.
     */
    private void applyShiftUpdate(final ShiftData existingShift, final ShiftData updatedShift, final MessageDto messageDto) {
        if (!"fixShift".equals(messageDto.type) && !"attendance".equals(messageDto.operation.type)) {
            existingShift.startTime = updatedShift.startTime;
            existingShift.endTime = updatedShift.endTime;
            existingShift.status = updatedShift.status;

            if (null != updatedShift.startTimeAfterChange) {
                existingShift.startTimeAfterChange = updatedShift.startTimeAfterChange;
            }
            if (null != updatedShift.endTimeAfterChange) {
                existingShift.endTimeAfterChange = updatedShift.endTimeAfterChange;
            }

            // 登録区分が1以外の場合は通知をONにする
            boolean onNotification = 1 != existingShift.entryFlag;
            // entryFlag 1 turns calendar notification off for the update; every other value turns
            // it on.
            CalendarSyncHelper.updateShift(this, handler, existingShift, null, onNotification);
        }
    }

    /**
     * 新着メッセージを反映.
     * @param arg メッセージ.
     */
    private void handleNewMessage(Object arg) {
        // Runs on the socket's thread. The first message decides duplicate checks, scrolling and
        // shift handling, while the whole parsed list is appended.
        try {
            JSONObject jObj = new JSONObject(String.valueOf(arg));
            final String roomId = jObj.getString(ROOM_ID);
            if (MessageDetailActivity.this.roomId.equals(roomId)) {
                Gson gson = new Gson();
                final List<MessageDto> list = gson.fromJson(jObj.getJSONArray("messages").toString(), new TypeToken<List<MessageDto>>(){}.getType());
                final MessageDto messageDto = list.get(0);

                // While a load is in flight the payload is only buffered, and only during the
                // first load. No read mark and no shift handling happen for it.
                if (null != messageListRequest) {
                    synchronized (MessageDetailActivity.this) {
                        if (pendingMessages != null) {
                            pendingMessages.addAll(list);
                        }
                    }
                } else {
                    // Every accepted payload schedules its own read mark one second later.
                    reloadMessagesDelayed();

                    // The payload is skipped when its first message has the same id as the last
                    // shown one, which avoids duplicates when the same message arrives twice.
                    if (messageAdapter.getCount() == 0 || !messageDto.id.equals(messageAdapter.getItem(messageAdapter.getCount() - 1).id)) {
                        // Auto-scroll happens when the user is already at the bottom or the
                        // message is their own; otherwise the message is appended in place and a
                        // toast announces it.
                        if (messageListView.getLastVisiblePosition() == messageAdapter.getCount() - 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.appendMessages(list);
                                    messageListView.setSelection(messageAdapter.getCount() - 1);
                                }
                            });
                        } else if (myStaffId.equals(messageDto.getSentBy().id)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.appendMessages(list);
                                    messageListView.setSelection(messageAdapter.getCount() - 1);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.appendMessages(list);
                                    // The toast is shown only for a message whose sender id is
                                    // present and differs from the current user's.
                                    if (null != messageDto.getSentBy().id && !messageDto.getSentBy().id.equals(myStaffId)) {
                                        Toast.makeText(MessageDetailActivity.this, "新しいメッセージがあります", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        // wsでメッセージを受け取った場合
                        if ("manager".equals(messageDto.getSentBy().type)) {
                            // 確定シフト通知
                            if ("fixShift".equals(messageDto.type)) {
                                // 確定シフト通知（新規）
                                if (messageDto.shifts.size() == 1) {
                                    // A single-shift fixShift goes through handleShift, which
                                    // inserts or updates; several shifts go through saveShifts,
                                    // which only inserts new ones.
                                    handleShift(toShiftData(messageDto), messageDto);
                                } else if (messageDto.shifts.size() > 1) {
                                    // 確定シフト通知（複合）
                                    saveShifts(toShiftDataList(messageDto));
                                }
                            } else if ("operation".equals(messageDto.type) || "operationResult".equals(messageDto.type)) {
                                // アクションの履歴
                                if ("deleteShift".equals(messageDto.operation.type)
                                        || ("changeStaff".equals(messageDto.operation.type) && "approved".equals(messageDto.operation.status))
                                        || ("absent".equals(messageDto.operation.type) && "approved".equals(messageDto.operation.status))
                                        || "deleted".equals(messageDto.operation.shiftStatus)
                                        || ("attendance".equals(messageDto.operation.type) && ("denied".equals(messageDto.operation.status) || ("canceled".equals(messageDto.operation.status))))) {

                                    // Deletions, approved staff changes and absences, deleted
                                    // shifts, and denied or canceled attendance remove the
                                    // "LINK"-prefixed shift instead of saving it.
                                    cancelNotification("LINK" + messageDto.operation.shiftId);
                                } else {
                                    handleShift(toShiftData(messageDto), messageDto);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    private void connectSocket() {
        try {
            // Authentication goes in the query string: API key resource, stored access token
            // decoded through DialogHelper, and the encoded user id.
            Uri.Builder notificationQuery = new Uri.Builder();
            notificationQuery.appendQueryParameter("clientType", "shiftboard");
            notificationQuery.appendQueryParameter("apiKey", getString(R.string.websocket_api_key));
            notificationQuery.appendQueryParameter("sftAccessToken", DialogHelper.decodeStoredValue(PreferenceHelper.getStringPreference(this, "SFT_ACCESS_TOKEN")));
            notificationQuery.appendQueryParameter("sftUserId", AppUtils.getEncodedUserId(this));

            // In-memory cookie store keyed by host; each response's cookies replace the previous
            // list for that host, and an unknown host gets an empty list.
            CookieJar cookieJar = new CookieJar() {
                private final HashMap<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> listCookie) {
                    cookies.put(url.host(), listCookie);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cook = cookies.get(url.host());
                    if (cook == null) {
                        return new ArrayList<Cookie>();
                    }
                    return cook;
                }
            };

            // One OkHttp client serves both polling and the WebSocket, so they share this cookie
            // jar.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            opts.path = "/notification";
            // Uri.Builder renders the query with a leading '?', which substring(1) removes because
            // the socket options expect the bare query.
            opts.query = notificationQuery.build().toString().substring(1);
            opts.reconnection = true;
            // The socket retries every 3000 ms after a drop; reconnectListener reloads the room
            // once it is back.
            opts.reconnectionDelay = 3000L;

            // Listeners are attached before connect() so no early event is missed; a
            // URISyntaxException leaves socket null and the screen works without live updates.
            socket = (Socket) IO.socket(ApiRequests.getBaseUrl(this), opts)
                    .on("message", messageListener)
                    .on("roomUpdate", roomUpdateListener)
                    .on("messageRead", messageReadListener)
                    .on("connect", connectListener)
                    .on("reconnect", reconnectListener)
                    .on("err", errorListener)
                    .on("disconnect", errorListener);
            socket.connect();
        } catch (URISyntaxException e) {
        }
    }

    private Date addOneDay(Date date) {
        // Adds 86,400,000 ms (1000 × 60 × 60 × 24), which fits in an int, to get the end of a
        // one-day rest entry.
        return new Date(date.getTime() + 1000 * 60 * 60 * 24);
    }

    private Date parseShiftDate(String date) {

        // Expects an eight-character yyyyMMdd string: characters 0-3 are the year, 4-5 the month
        // and 6-7 the day.
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);

        ShiftCalendar calendar = new ShiftCalendar();
        // The month is passed minus one, and clearTime is then called so the rest day starts at
        // the beginning of that day.
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        calendar.clearTime();

        return calendar.getTime();
    }


    /**
     * Turns a multi-shift fixShift message into ShiftData entries; shifts marked "deleted" are
     * removed from storage right away and left out of the result.
     */
    private ArrayList toShiftDataList(MessageDto messageDto) {

        ArrayList shiftDataList = new ArrayList();

        for (int i = 0; i < messageDto.shifts.size(); i++) {
            // 削除済みのシフトは登録を取り消す
            if ("deleted".equals(messageDto.shifts.get(i).status)) {
                cancelNotification("LINK" + messageDto.shifts.get(i).id);
            } else {
                ShiftData shiftData = new ShiftData();
                shiftData.shiftId = messageDto.shifts.get(i).id;

                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.shifts.get(i).workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.shifts.get(i).workTime.end);

                shiftData.shopName = storeName;
                // Rest shifts become day-off entries spanning the shift's whole date from
                // parseShiftDate plus one day; other shifts keep the Unix-second work times as
                // confirmed entries.
                if (messageDto.shifts.get(i).workTime.type.equals("rest")) {
                    shiftData.status = ShiftType.CONFIRMED_DAY_OFF.getCode();
                    shiftData.startTime = parseShiftDate(messageDto.shifts.get(i).date);
                    shiftData.endTime = addOneDay(shiftData.startTime);
                } else {
                    shiftData.status = ShiftType.CONFIRMED.getCode();
                }
                shiftData.syncFlag = 1;

                shiftDataList.add(shiftData);
            }
        }

        return shiftDataList;
    }


    /**
     * Maps one message to a ShiftData: fixShift uses its first shift, operation messages choose a
     * status from the operation type and status, and any unmatched combination returns null, which
     * handleShift ignores.
     */
    private ShiftData toShiftData(MessageDto messageDto) {

        ShiftData shiftData = new ShiftData();

        shiftData.shopName = storeName;


        if ("fixShift".equals(messageDto.type)) {
            shiftData.shiftId = messageDto.shifts.get(0).id;
            shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.shifts.get(0).workTime.start);
            shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.shifts.get(0).workTime.end);
            if (messageDto.shifts.get(0).workTime.type.equals("rest")) {
                shiftData.status = ShiftType.CONFIRMED_DAY_OFF.getCode();
                shiftData.startTime = parseShiftDate(messageDto.shifts.get(0).date);
                shiftData.endTime = addOneDay(shiftData.startTime);
            } else {
                shiftData.status = ShiftType.CONFIRMED.getCode();
            }
            // The sender id is stored as the group id only for fixShift entries.
            shiftData.groupId = messageDto.getSentBy().id;
            shiftData.syncFlag = 1;
        } else if ("operation".equals(messageDto.type) || "operationResult".equals(messageDto.type)) {
            shiftData.shiftId = messageDto.operation.shiftId;

            // Requested or approved attendance takes the times after the change and is stored as a
            // work request.
            if ("attendance".equals(messageDto.operation.type) && ("requested".equals(messageDto.operation.status) || "approved".equals(messageDto.operation.status))) {
                // 出勤（依頼・承認）
                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.operation.after.workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.operation.after.workTime.end);
                shiftData.status = ShiftType.WORK_REQUEST.getCode();
                shiftData.syncFlag = 1;
            } else if ("changeTime".equals(messageDto.operation.type) && "requested".equals(messageDto.operation.status)) {
                // 勤務時間変更（依頼）
                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.end);

                shiftData.startTimeAfterChange = DateUtils.fromUnixSeconds(messageDto.operation.after.workTime.start);
                shiftData.endTimeAfterChange = DateUtils.fromUnixSeconds(messageDto.operation.after.workTime.end);

                // A time-change request keeps the current times as start and end and the requested
                // ones as the after-change pair; a manager sender marks it as a time-change
                // request, anyone else as a time change.
                if ("manager".equals(messageDto.getSentBy().type)) {
                    // 勤務時間リクエスト
                    shiftData.status = ShiftType.TIME_CHANGE_REQUEST.getCode();
                } else {
                    // 勤務時間
                    shiftData.status = ShiftType.TIME_CHANGE.getCode();
                }
                shiftData.syncFlag = 1;
            } else if ("changeTime".equals(messageDto.operation.type) && ("applied".equals(messageDto.operation.status) || "approved".equals(messageDto.operation.status))) {
                // 勤務時間変更（適用・承認）
                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.operation.after.workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.operation.after.workTime.end);

                shiftData.status = ShiftType.CONFIRMED.getCode();
                shiftData.syncFlag = 1;
            } else if (("changeTime".equals(messageDto.operation.type) && "canceled".equals(messageDto.operation.status))
                    || ("changeTime".equals(messageDto.operation.type) && "denied".equals(messageDto.operation.status))
                    || ("changeStaff".equals(messageDto.operation.type) && ("denied".equals(messageDto.operation.status) || "canceled".equals(messageDto.operation.status)))
                    || ("absent".equals(messageDto.operation.type) && ("denied".equals(messageDto.operation.status) || "canceled".equals(messageDto.operation.status)))
                    || ("attendance".equals(messageDto.operation.type) && "approved".equals(messageDto.operation.status))) {
                // 取消・却下 =>> 確定
                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.end);

                shiftData.status = ShiftType.CONFIRMED.getCode();
                shiftData.syncFlag = 1;
            } else if ("changeStaff".equals(messageDto.operation.type) && "requested".equals(messageDto.operation.status)) {
                // 代理出勤（依頼）
                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.end);

                // Staff-change requests record the replacement's name and nickname from the
                // operation's after staff.
                MessageStaffDto messageStaffDto = messageDto.operation.after.staff;
                shiftData.changeName = messageStaffDto.name;
                shiftData.changeNickName = messageStaffDto.nickname;
                shiftData.status = ShiftType.STAFF_CHANGE.getCode();

                shiftData.syncFlag = 1;
            } else if ("absent".equals(messageDto.operation.type) && "requested".equals(messageDto.operation.status)) {
                // 欠勤（依頼）
                shiftData.startTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.start);
                shiftData.endTime = DateUtils.fromUnixSeconds(messageDto.operation.before.workTime.end);

                shiftData.status = ShiftType.ABSENCE.getCode();
                shiftData.syncFlag = 1;
            } else {
                shiftData = null;
            }
        }
        return shiftData;
    }

    /**
     * Looks up the shift by the already-prefixed id given by the caller and hands it to
     * CalendarSyncHelper.saveShift only if it is stored; unknown ids do nothing.
     */
    private void cancelNotification(String shiftId) {
        ShiftDataDao dao = new ShiftDataDao(this);
        ShiftData shiftData = dao.findByShiftId(shiftId);
        if (null != shiftData) {
            // 登録済みの場合のみ
            CalendarSyncHelper.saveShift(this, shiftData, handler, null);
        }
    }
    /**
     * メッセージをロード.
     * @param msgId 取得するメッセージの基準ID. 新規の場合はnull
     * @param callback コールバック
     * @param msgFlag 取得方向
     */
    private void loadMessages(String msgId, FragmentApiTask.ResultListener<MessageListWsDto> callback, String msgFlag) {
        // At most one message request runs at a time, which keeps onScroll from firing duplicate
        // back-scroll loads while the list moves.
        if (null != messageListRequest) {
            return;
        }
        List list = Pairs.newBuilder().build();
        list.add(new Pair(ROOM_ID, roomId));
        // Without msgId the server picks the page; the direction flag is sent only together with
        // an anchor id.
        if (msgId != null) {
            list.add(new Pair("msgId", msgId));
            // msgIdがあって、msgFlagがある場合のみ、msgFlgを追加する
            if (msgFlag != null) {
                list.add(new Pair("msgFlg", msgFlag));
            }
        }
        //上限100件を指定する
        list.add(new Pair("totalMessage", "100"));

        messageListRequest = ApiRequests.requestMessageList(this,
                list,
                callback);
    }

    /**
     * The parameter list is built now with the current roomId and the read request is sent 1000 ms
     * later; calls are not merged, so each new message sends its own request.
     */
    private void reloadMessagesDelayed() {
        final List list = Pairs.newBuilder().build();
        list.add(new Pair(ROOM_ID, roomId));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiRequests.requestMessageRead(MessageDetailActivity.this, list, reloadCallback);
            }
        }, 1000);
    }


    /**
     * メッセージを送信.
     */
    private void sendMessage() {
        // A pending send blocks further sends; sendCallback clears the guard on every outcome.
        if (null != sendRequest) {
            return;
        }

        // Messages over 2000 characters are not sent; the dialog appears and the text stays in the
        // field. Example: 2001 characters shows the size message, 2000 are sent.
        if (inputEditText.getText().length() > 2000) {
            DialogHelper.showOneButtonDialog(MessageDetailActivity.this, "",
                    getString(R.string.msg_send_over_size_text_message),
                    null,
                    0,
                    null);

        } else {
            List list = Pairs.newBuilder().build();
            list.add(new Pair(ROOM_ID, roomId));
            list.add(new Pair("msgContent", inputEditText.getText().toString()));
            sendRequest = ApiRequests.requestMessageSend(this, list, sendCallback);
        }
    }

    @Override
    public void openUrl(final String url) {
        // URLs on hosts listed in HostRegistry open inside the app's web view; all others go to
        // ActivityUtil.openUrl.
        if (HostRegistry.isKnownHostUrl(url)) {
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("keyUrl", url);
            startActivity(intent);
        } else {
            ActivityUtil.openUrl(this, url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the guideline screen started by privacyCallback closes this screen too.
        if (requestCode == 2003 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_common_header_action_button:
            // Toggles the menu using actionButton's selected state as the current open flag.
            setMenuVisible(!actionButton.isSelected());
            break;
        case R.id.activity_common_header_back_button:
            finish();
            break;
        // Both layouts' staff-list rows open the member list for this room and close the menu.
        case R.id.activity_message_detail_staff_list_layout:
        case R.id.include_link_cancelled_staff_list_layout:
            Intent staffListActivity = new Intent(this, MessageStaffListActivity.class);
            staffListActivity.putExtra("keyRoomId", roomId);
            startActivity(staffListActivity);
            setMenuVisible(false);
            break;
        case R.id.activity_message_detail_staff_add_layout:
            Intent staffAddActivity = new Intent(this, MessageStaffSelectActivity.class);
            staffAddActivity.putExtra("keyId", roomId);
            staffAddActivity.putExtra("keyType", 1);
            startActivity(staffAddActivity);
            setMenuVisible(false);
            break;
        // Leaving asks for confirmation first; only the OK button calls leaveRoom.
        case R.id.activity_message_detail_exit_layout:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_message_leave_room_title);
            builder.setMessage(R.string.dialog_message_leave_room_message);
            builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    leaveRoom();
                }
            });
            builder.setNegativeButton(R.string.dialog_button_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            break;
        case R.id.activity_message_detail_edit_layout:
            showRenameDialog();
            // The menu is toggled from its current state after the rename dialog opens, and the
            // row is disabled for 1000 ms so a quick second tap cannot open another dialog.
            setMenuVisible(!actionButton.isSelected());
            DialogHelper.disableViewTemporarily(v, 1000);
            break;
        case R.id.activity_message_detail_menu_background_view:
        case R.id.include_link_cancelled_menu_background_view:
            setMenuVisible(false);
            // The background is briefly disabled for 300 ms so taps during the closing animation
            // do not reopen or re-close the menu.
            DialogHelper.disableViewTemporarily(menuBackgroundView, 300);
            break;
        case R.id.activity_message_detail_input_edittext:
            // メニューを閉じる.
            setMenuVisible(false);
            break;
        case R.id.activity_message_detail_post_textview:
            // ポストボタン.
            sendMessage();
            // The button stays disabled for 1000 ms against double sends. It is re-enabled only if
            // the send is still pending or the text is kept then; otherwise it changes again only when
            // inputTextWatcher sees new text.
            postTextView.setEnabled(false);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != sendRequest || inputEditText.getText().length() > 0) {
                    postTextView.setEnabled(true);
                    }
                }
            }, 1000);
            break;
        default:
            break;
        }
    }


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_message_detail);

        Intent intent = getIntent();
        // All room details come from the launch intent; staffs stays null until the first
        // roomListCallback fills it.
        typeFlag = intent.getStringExtra("keyTypeFlag");
        roomId = intent.getStringExtra("keyRoomId");
        storeName = intent.getStringExtra("keyStoreName");
        roomName = intent.getStringExtra("keyRoomName");
        String managerId = intent.getStringExtra("groupId");
        // Only the extra value "3" marks the room as link-canceled.
        linkCanceled = "3".equals(intent.getStringExtra("keyLinkCanceledFlag"));

        titleTextView = (CustomEllipsizeTextView) findViewById(R.id.activity_common_header_title_textview);
        findViewById(R.id.activity_common_header_back_button).setOnClickListener(this);
        actionButton = (ImageView) findViewById(R.id.activity_common_header_action_button);
        actionButton.setOnClickListener(this);
        messageListView = (ListView) findViewById(R.id.activity_message_detail_message_listview);
        // The activity serves as both context and URL listener, so links tapped in messages come
        // back through openUrl.
        messageAdapter = new MessageDetailAdapter(this, this);
        messageAdapter.setManagerId(managerId);
        messageListView.setOnScrollListener(this);
        messageListView.setAdapter(messageAdapter);
        inputEditText = (EditText) findViewById(R.id.activity_message_detail_input_edittext);
        postTextView = (TextView) findViewById(R.id.activity_message_detail_post_textview);

        // The two branches bind different menu layouts; link-canceled rooms get no input listeners
        // and keep the input hidden.
        if (linkCanceled) {
            inputEditText.setVisibility(View.GONE);
            postTextView.setVisibility(View.GONE);
            findViewById(R.id.activity_message_detail_area_divide_line).setVisibility(View.GONE);
            menuLayout = (ViewGroup) findViewById(R.id.include_link_cancelled_menu_layout);
            menuItemLayout = (ViewGroup) findViewById(R.id.include_link_cancelled_menu_item_layout);
            menuBackgroundView = findViewById(R.id.include_link_cancelled_menu_background_view);
            menuBackgroundView.setOnClickListener(this);
            findViewById(R.id.include_link_cancelled_staff_list_layout).setOnClickListener(this);
            findViewById(R.id.include_link_cancelled_staff_add_layout).setOnClickListener(this);
            findViewById(R.id.include_link_cancelled_exit_layout).setOnClickListener(this);
            findViewById(R.id.include_link_cancelled_edit_layout).setOnClickListener(this);
        } else {
            inputEditText.addTextChangedListener(inputTextWatcher);
            inputEditText.setOnClickListener(this);
            postTextView.setOnClickListener(this);
            // 起動時は空文字なので、false.
            postTextView.setEnabled(false);
            findViewById(R.id.activity_message_detail_area_divide_line).setVisibility(View.VISIBLE);
            menuLayout = (ViewGroup) findViewById(R.id.activity_message_detail_menu_layout);
            menuItemLayout = (ViewGroup) findViewById(R.id.activity_message_detail_menu_item_layout);
            menuBackgroundView = findViewById(R.id.activity_message_detail_menu_background_view);
            menuBackgroundView.setOnClickListener(this);
            findViewById(R.id.activity_message_detail_staff_add_layout).setOnClickListener(this);
            findViewById(R.id.activity_message_detail_staff_list_layout).setOnClickListener(this);
            findViewById(R.id.activity_message_detail_exit_layout).setOnClickListener(this);
            findViewById(R.id.activity_message_detail_edit_layout).setOnClickListener(this);
        }

        // もっとみるのアニメーション
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_from_top_to_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom_to_top);
        // Only the closing slide needs a listener, to hide the menu after it finishes.
        slideOutAnimation.setAnimationListener(animationListener);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        taskCountArea = (LinearLayout) findViewById(R.id.activity_message_detail_task_count_area_linearlayout);
        taskCountText = (TextView) findViewById(R.id.activity_message_detail_task_count_text_textview);
        // Clears the status-bar notification with id 3 when the screen opens.
        NotificationHelper.cancelNotification(MessageDetailActivity.this, 3);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The draft is saved and the socket closed on every pause; onResume reconnects, so live
        // updates run only while the screen is in the foreground.
        saveDraft();
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ("1".equals(typeFlag)) {
            AnalyticsTracker.trackScreen("sb_mes_002 店舗メインメッセージ詳細");
        } else {
            AnalyticsTracker.trackScreen("sb_mes_005 店舗個別メッセージ詳細");
        }
        // While SHOW_MESSAGE_GUIDELINE is true the privacy check runs first and privacyCallback
        // performs the connect, load and dialog steps; otherwise they start here directly.
        boolean isFirst = PreferenceHelper.getBooleanPreference(this, "SHOW_MESSAGE_GUIDELINE");
        if (isFirst) {
            // プライバシーポリシー同意状況取得API
            loadPrivacyPolicy();
        } else {
            connectSocket();
            loadRoom();
            showDialog();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // もっと見る（バックスクロール）.
        if (firstVisibleItem < lastScrollPosition) {
            if (firstVisibleItem < 5 && hasMoreMessages) {
                // バックスクロール
                MessageDto message = messageAdapter.getItem(0);
                if (null != message) {
                    // The oldest shown message is the anchor and "0" the direction;
                    // messageListCallback prepends the result because roomLoaded is true by then.
                    loadMessages(message.id, messageListCallback, "0");
                }
            }
        }
        if (lastScrollPosition != firstVisibleItem) {
            lastScrollPosition = firstVisibleItem;
        }
    }

    /**
     * Enables the rename button only when the text is not blank and differs from the name at
     * dialog open; a null original counts as "". Example with original "A": "A" and " " disable
     * it, "B" enables it.
     */
    private class RoomNameWatcher implements TextWatcher {
        private String roomNameOriginal;

        public RoomNameWatcher(String roomName) {
            roomNameOriginal = roomName == null ? "" : roomName;
        }

        @Override
        public void afterTextChanged(Editable s) {
            renameButton.setEnabled(!StringUtils.isBlank(s) && !roomNameOriginal.equals(s.toString()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Runs shift sync for a loaded page off the UI thread, reading only the first list passed to
     * execute. Unlike handleNewMessage it does not check who sent the message, and a single-shift
     * fixShift marked "deleted" removes the stored "LINK" entry instead of going through
     * handleShift.
     */
    private class ShiftSyncTask extends AsyncTask<List<MessageDto>, Void, Void> {
        @SafeVarargs
        @Override
        protected final Void doInBackground(List<MessageDto>... messageDtoList) {

            for (int i = 0; i < messageDtoList[0].size(); i++) {
                if ("fixShift".equals(messageDtoList[0].get(i).type)) {
                    // 確定シフト通知（新規）
                    if (messageDtoList[0].get(i).shifts.size() == 1) {
                        // 削除済みのシフトは登録を取り消す
                        if ("deleted".equals(messageDtoList[0].get(i).shifts.get(0).status)) {
                            cancelNotification("LINK" + messageDtoList[0].get(i).shifts.get(0).id);
                        } else {
                            handleShift(toShiftData(messageDtoList[0].get(i)), messageDtoList[0].get(i));
                        }
                    } else if (messageDtoList[0].get(i).shifts.size() > 1) {
                        // 確定シフト通知（複合）
                        saveShifts(toShiftDataList(messageDtoList[0].get(i)));
                    }
                } else if ("operation".equals(messageDtoList[0].get(i).type) || "operationResult".equals(messageDtoList[0].get(i).type)) {
                    // アクションの履歴
                    if ("deleteShift".equals(messageDtoList[0].get(i).operation.type)
                            || ("changeStaff".equals(messageDtoList[0].get(i).operation.type) && "approved".equals(messageDtoList[0].get(i).operation.status))
                            || ("absent".equals(messageDtoList[0].get(i).operation.type) && "approved".equals(messageDtoList[0].get(i).operation.status))
                            || "deleted".equals(messageDtoList[0].get(i).operation.shiftStatus)
                            || ("attendance".equals(messageDtoList[0].get(i).operation.type) && ("denied".equals(messageDtoList[0].get(i).operation.status) || ("canceled".equals(messageDtoList[0].get(i).operation.status))))) {

                        // Uses the same removal rules as handleNewMessage: these operation types
                        // and statuses remove the stored "LINK" shift; every other operation goes
                        // through toShiftData and handleShift.
                        cancelNotification("LINK" + messageDtoList[0].get(i).operation.shiftId);
                    } else {
                        handleShift(toShiftData(messageDtoList[0].get(i)), messageDtoList[0].get(i));
                    }
                }
            }
            return null;
        }
    }
}

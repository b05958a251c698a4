/*
 * Lists the members of a group so the user can pick who should take over a shift, then hands the
 * shift and the chosen staff ID to ChangeRequestActivity. The shift and the group come from the
 * launching intent, and the member list is fetched from the server only when the group ID is not
 * blank. Choosing an item writes that staff member's display name and nickname into shiftData and
 * then launches the request screen for a result. When that screen returns RESULT_OK with a shift,
 * the same intent is passed back to this screen's caller and this screen finishes.
 */
package jp.co.solnevan.shiftboard.activity.stafflist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.util.Pairs;
import app.util.StringUtils;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.stafflist.adapter.StaffItem;
import jp.co.solnevan.shiftboard.activity.stafflist.adapter.StaffListAdapter;
import jp.co.solnevan.shiftboard.activity.stafflist.adapter.StaffListAdapter.ItemActionListener;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkedGroupMemListDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.StaffListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;

public class StaffListActivity extends BaseTabFragmentActivity implements ItemActionListener {

    // 変更申請画面へのリクエストコード
    public static int REQUEST_CODE = 1001;

    /**
     * Sent to ChangeRequestActivity through the intent; its change-name fields are overwritten
     * each time a staff member is selected.
     */
    private ShiftData shiftData;
    private GroupDto groupDto;

    private StaffListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        final Intent intent = getIntent();
        shiftData = intent.getParcelableExtra(ShiftData.class
                .getCanonicalName());
        groupDto = intent.getParcelableExtra(GroupDto.class
                .getCanonicalName());
        // Both extras are required; if either is missing the screen closes before the adapter or
        // the request is set up.
        if (shiftData == null || groupDto == null) {
            finish();
            return;
        }

        adapter = new StaffListAdapter(this, R.layout.adapter_stafflist_item,
                R.id.adapter_stafflist_item_name_text);
        adapter.setItemActionListener(this);

        final ListView list = (ListView) findViewById(R.id.lv_friends);
        list.setAdapter(adapter);

        // With a blank group ID no request is made, and the list stays empty with no message.
        if (StringUtils.isNotBlank(groupDto.groupId)) {
            loadGroupMembers();
        }
    }

    /**
     * グループメンバーの一覧を取得
     */
    private void loadGroupMembers() {
        List params = Pairs.newBuilder()
                .add("groupId", groupDto.groupId).build();
        ApiRequests.requestLinkedGroupMemberList(
                StaffListActivity.this, groupMemberListener, params);
    }

    /**
     * グループメンバー一覧取得リスナー
     */
    private final ResultListener<GroupLinkedGroupMemListDto> groupMemberListener = new ResultListener<GroupLinkedGroupMemListDto>() {

        /**
         * APIの実働が成功した際の処理。<br>
         * 変更依頼先のスタッフの一覧を構成
         */
        @Override
        public void onSuccess(GroupLinkedGroupMemListDto result) {
            // Only status 000 fills the list; any other status in a successful response is ignored
            // and the list stays empty. An empty staffs list shows a no-member message instead.
            if (result.statusCd.equals("000")) {
                if(result.staffs.size() > 0){
                    for (StaffListDto staff : result.staffs) {
                        // Each member becomes one item whose display name is the last name, a
                        // space, then the first name, so lastName "A" and firstName "B" give "A
                        // B".
                        final StaffItem item = new StaffItem();
                        item.staffId = staff.staffId;
                        item.firstName = staff.firstName;
                        item.lastName = staff.lastName;
                        item.image = staff.image;
                        // 姓 名 の順で表示名を作成
                        item.displayName = staff.lastName + " " + staff.firstName;// $NON-NLS-1$
                        item.nickname = staff.nickname;
                        adapter.add(item);
                    }
                    // Refreshes the list once, after all items have been added.
                    adapter.notifyDataSetChanged();
                } else {
                    // データが無い場合、Alert出して「該当するメンバーがいない」
                    // Listには何も表示しない
                    // 一覧が空の時、エラー表示後に前の画面に戻る
                    DialogHelper2.showMessageDialogWithCancel(
                            StaffListActivity.this, null,
                            getString(R.string.dialog_select_member_no_member_message),
                            R.string.dialog_button_ok, new DialogInterface.OnCancelListener() {
                                // Cancelling the message finishes the activity, since there is no
                                // one to choose.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            }, false);
                }
            }
        }

        /**
         * APIの実行が失敗した時の処理
         * レスポンスが無い場合はエラーダイアログ表示後Activityを終了
         */
        @Override
        public void onError(int errorCode, GroupLinkedGroupMemListDto errorResponse) {
            // A server error response shows its message and keeps the screen open; without a
            // response, both the maintenance dialog's button and its cancel finish the screen.
            if (errorResponse != null) {
                // API error
                DialogHelper.showDefaultErrorDialog(
                        StaffListActivity.this, errorResponse);
            } else {
                // Network error
                DialogHelper.showSystemMaintenanceDialog(
                        StaffListActivity.this, errorCode,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        }, null,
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
            // DO NOTHING
        }

    };

    /**
     * リクエスト先スタッフ選択時に動作するクリックリスナー
     */
    @Override
    public void onItemAction(View v, StaffItem item) {
        // シフトと選択したスタッフの情報を紐付ける
        shiftData.changeName = item.displayName;
        // ChangeRequestActivity reads these fields to show the chosen name, using a non-empty
        // nickname in preference to the full name.
        shiftData.changeNickName = item.nickname;

        // 変更申請画面へ
        final Intent intent = new Intent(this,
                ChangeRequestActivity.class);
        // シフトデータと交換先のスタッフのIDを渡す
        intent.putExtra(ShiftData.class.getCanonicalName(),shiftData);
        // The key must match the one ChangeRequestActivity reads the staff ID from; REQUEST_CODE
        // lets onActivityResult recognize the return.
        intent.putExtra("shiftboard.SFTUSERID", item.staffId);
        //結果を受け取る
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //変更申請画面から戻ってきた場合はシフトデータが返ってくる
        if(requestCode == REQUEST_CODE) {
            // Only a successful return that carries a shift is forwarded unchanged to this
            // screen's caller; any other result leaves the list open so another staff member can
            // be chosen.
            if (resultCode == RESULT_OK && data != null) {
                if(data.hasExtra(ShiftData.class.getCanonicalName())) {
                    //結果を呼び出し元に返し終了する
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

}

/*
 * Lists the user's stores as selectable groups, followed by two placeholder rows for a spot shift
 * and for no setting, and returns the choice to the caller as a ShiftStoreDto. Each resume does
 * one of two things. When the user is not logged in, it shows account registration guidance;
 * otherwise it reloads the list from the group list API. The canSelect flag ignores taps while
 * that load is pending. The footer button opens NewGroupEditActivity with request code 2002, and a
 * group created there is returned the same way as a tapped row.
 */
package jp.co.solnevan.shiftboard.activity.grouplist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.adapter.GroupSelectAdapter;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public class GroupListSelectActivity extends BaseTabFragmentActivity implements View.OnClickListener {

    private GroupSelectAdapter groupAdapter;

    private View footerView;

    /**
     * Working list that fetchGroups fills and then copies into the adapter. It is reused across
     * reloads, so each fetch clears it first.
     */
    private final List<GroupDto> groups = new ArrayList<GroupDto>();

    /**
     * False from the start of loadGroups until the request succeeds, fails or is cancelled. While
     * false, item taps are ignored.
     */
    private boolean canSelect = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_select);
        Intent intent = getIntent();
        ListView listView = (ListView) findViewById(R.id.lst_content);
        this.groupAdapter = new GroupSelectAdapter(this, R.layout.adapter_group_item_for_select);
        // リストFooterの設定
        footerView = ViewHelper.inflateView(this, R.layout.footer_group_setting);
        listView.addFooterView(footerView);
        // The footer stays hidden until the first successful response, so the add-store button
        // does not appear while the list is still loading.
        footerView.setVisibility(View.GONE);
        // リストFooterのクリックイベントの追加
        ViewHelper.setOnClickByChildId(footerView, R.id.footer_setting_group_button, this);
        // リストのアイテムクリックイベントの追加
        listView.setOnItemClickListener(itemClickListener);

        listView.setAdapter(this.groupAdapter);
        // Group id that the caller passed under "KEY_RESULT_SHOP_ID". The adapter uses it to mark
        // the matching row as selected.
        String selectedGroupId = intent.getStringExtra("KEY_RESULT_SHOP_ID");
        this.groupAdapter.setSelectedGroupId(selectedGroupId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 未ログインの場合はアカウント登録の案内を表示
        if (!DialogHelper.isLoggedIn(this)) {
            DialogHelper.startAccountRegistrationInstruct(this, null, null, false);
        } else {
            // The list is reloaded on every resume, including after returning from the store
            // registration screen without a result.
            loadGroups();
        }
    }

    /**
     * グループの読み込み
     */
    private void loadGroups() {
        canSelect = false;
        fetchGroups(groups);
    }

    /**
     * 通信してアダプターを更新
     * @param groups (out)
     */
    private void fetchGroups(final List<GroupDto> groups) {

        // Clearing first keeps repeated resumes from appending duplicate groups.
        groups.clear();

        final List params = Pairs.newBuilder()
                .add("quitGroupFlg", "0") //ここは0固定
                .build();
        ApiRequests.requestGroupListModify(this, new FragmentApiTask.ResultListener<GroupListDto>() {
            @Override
            public void onSuccess(GroupListDto result) {
                footerView.setVisibility(View.VISIBLE);
                if (result.groupList != null && !result.groupList.isEmpty()) {
                    for (GroupDto group : result.groupList) {
                        // Only groups that pass isValidGroup and have type "1" or "4" with a
                        // non-empty shopNm are kept. Groups of any other type are dropped.
                        if (AppUtils.isValidGroup(group)
                                && (("1".equals(group.groupType) && !TextUtils.isEmpty(group.shopNm)) || ("4"
                                .equals(group.groupType) && !TextUtils.isEmpty(group.shopNm)))) {
                            groups.add(group);
                        }
                    }
                    AppUtils.refreshGroupSettings(GroupListSelectActivity.this, groups);
                }

                // リストの末尾にスポットシフトと未設定を追加する
                groups.add(createOneShotGroup()); // スポットシフト
                groups.add(createNothingGroup()); // 未設定

                // 通信クリアされているかチェック
                if (ApiRequests.isIdle()) {
                    // リストに取得したシフト店舗を設定する
                    groupAdapter.clear();
                    if (!groups.isEmpty()) {
                        for (GroupDto shopData : groups) {
                            groupAdapter.add(shopData);
                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                }
                canSelect = true;
            }

            @Override
            public void onError(int errorCode, GroupListDto error) {
                // An error body shows the default error dialog. Without one, the maintenance
                // dialog is shown, and its button, back key and cancel each end the screen with
                // RESULT_CANCELED.
                if (error != null) {
                    DialogHelper.showDefaultErrorDialog(GroupListSelectActivity.this, error);
                } else {
                    DialogHelper.showSystemMaintenanceDialog(
                            GroupListSelectActivity.this, errorCode,
                            cancelListener, keyListener, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                }
                // On error or cancel the list is emptied and taps are allowed again. With no rows
                // there is nothing left to select.
                groupAdapter.clear();
                canSelect = true;
            }

            @Override
            public void onCancelled() {
                groupAdapter.clear();
                canSelect = true;
            };
        }, params, true);
    }

    /**
     * 「スポットシフト」用ダミーグループの作成
     */
    private GroupDto createOneShotGroup()  {
        // The placeholder is recognised by the id "GROUP_ID_ONESHOT", which toShiftStore turns
        // into hidden = true.
        final GroupDto group = new GroupDto();
        group.shopNm  = getString(R.string.send_shift_oneshot_job_shift_text);
        group.groupId = "GROUP_ID_ONESHOT";
        return group;
    }

    /**
     * 未設定グループの作成
     */
    private GroupDto createNothingGroup()  {
        // The id "GROUP_ID_NONE" is what toShiftStore turns into pinned = true.
        final GroupDto group = new GroupDto();
        group.shopNm  = getString(R.string.shift_detail_title_nothing);
        group.groupId = "GROUP_ID_NONE";
        return group;
    }

    /**
     * エラーダイアログのボタン押下時のリスナー
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    /**
     * エラーダイアログのキー押下時のリスナー
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The back key dismisses the dialog and cancels the screen, and returning false lets
            // the dialog go on handling that key. Any other key returns true, so it is consumed
            // and ignored.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
                return false;
            }
            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!canSelect) {
                return;
            }
            GroupDto selectedGroup = (GroupDto)parent.getItemAtPosition(position);
            // Null items, such as the footer row, and groups of type "2" are not selectable.
            if (null == selectedGroup || "2".equals(selectedGroup.groupType)) {
                return;
            }
            // The selected row is marked before the screen finishes.
            groupAdapter.setSelectedGroupId(selectedGroup.groupId);
            groupAdapter.notifyDataSetChanged();

            //Activityを終了する
            ShiftStoreDto selectedShop = toShiftStore(selectedGroup);

            Intent intent = new Intent();
            intent.putExtra(ShiftStoreDto.class.getCanonicalName(), selectedShop);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };


    @Override
    public void onClick(View v) {

        // Records the tap, then opens store registration with KEY_START_SELECT_STORE set. The new
        // group comes back through onActivityResult under request code 2002.
        AnalyticsTracker.trackActivityEvent(
                this,
                AnalyticsTracker.TrackingEvents.storeRegistrationBySelectStore
        );
        final Intent intent = new Intent(this, NewGroupEditActivity.class);
        intent.putExtra("KEY_START_SELECT_STORE", true);
        startActivityForResult(intent, 2002);
    }

    /**
     * GroupDtoをShiftStoreDtoに変換
     */
    private ShiftStoreDto toShiftStore(GroupDto group) {
        // The group id becomes the code and shopNm becomes the name. favorite is true only for
        // type "1" with a name, so a type "4" store gives false.
        final ShiftStoreDto selectedShop = new ShiftStoreDto();
        selectedShop.code = group.groupId;
        selectedShop.name = group.shopNm;
        selectedShop.favorite = "1".equals(group.groupType)
                && !TextUtils.isEmpty(group.shopNm);

        // The two placeholders are recognised by id. "None" is returned pinned and the spot shift
        // is returned hidden; real groups have both flags false.
        boolean isNone = "GROUP_ID_NONE".equals(group.groupId);
        boolean isSpecial = "GROUP_ID_ONESHOT".equals(group.groupId);

        selectedShop.pinned = isNone;
        selectedShop.hidden = isSpecial;
        return selectedShop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request 1010, RESULT_OK sends the finish broadcast with tab; any other result
            // just finishes this screen.
            case 1010: {
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        AppUtils.sendFinishBroadcastWithTab(GroupListSelectActivity.this);
                        break;
                    default:
                        finish();
                }
                break;
            }
            case 2002: {
                if (Activity.RESULT_OK == resultCode) {
                    // For request 2002, a successful registration returns a GroupDto under its
                    // canonical class name. It is converted and returned exactly like a tapped
                    // row.
                    final GroupDto resultGroup = (GroupDto) data.getParcelableExtra(GroupDto.class.getCanonicalName());
                    groupAdapter.setSelectedGroupId(resultGroup.groupId);
                    groupAdapter.notifyDataSetChanged();

                    //Activityを終了する
                    ShiftStoreDto selectedShop = toShiftStore(resultGroup);

                    Intent intent = new Intent();
                    intent.putExtra(ShiftStoreDto.class.getCanonicalName(), selectedShop);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    }

}

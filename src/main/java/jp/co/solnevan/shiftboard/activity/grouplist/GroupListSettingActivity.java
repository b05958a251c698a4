/*
 * Shows the user's groups as a list that is reloaded from the server on every resume and opens the
 * group editor when a row is tapped. onResume calls refreshGroupList, which turns off row taps and
 * hands the groupList field to loadGroupList. The API callbacks filter and fill that list, copy it
 * into groupAdapter, and turn taps back on in every outcome. The footer button opens the add-shop
 * dialog, and a granted permission result with code 4 launches the QR join screen. On first
 * creation only, a shop number in the launching intent sends the user straight to shop ID input.
 */
package jp.co.solnevan.shiftboard.activity.grouplist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.adapter.GroupListAdapter;
import jp.co.solnevan.shiftboard.activity.shop.InputShopIdActivity;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.JoinStoreByQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * 店舗一覧設定
 */
public class GroupListSettingActivity extends BaseTabFragmentActivity implements View.OnClickListener {
    
    /**
     * Backs the ListView; it is refilled from groupList only after a response with status "000".
     */
    private GroupListAdapter groupAdapter;
    /**
     * Footer holding the add-group button; it stays hidden until an onSuccess callback shows it.
     */
    private View footerView;
    /**
     * Rows kept by this screen; loadGroupList clears it when a request starts, and onSuccess
     * refills it.
     */
    private final List<GroupDto> groupList = new ArrayList<GroupDto>();
    /**
     * False while a group list request is in flight, so taps on rows that may be replaced are
     * ignored.
     */
    private boolean itemClickEnabled = true;
    private TextView emptyAlertText;
    /**
     * Account taken from the launching intent and passed on to the add-shop dialog and the QR
     * reader.
     */
    private AccountDto accountDto;
    
    /**
     * Opens NewGroupEditActivity for the tapped group, after loading that group's shift patterns
     * from the local repository into the DTO it sends.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            if (!itemClickEnabled) {
                return;
            }
            
            // A tap on the footer yields null here, since the footer was added without data.
            GroupDto groupDto = (GroupDto) parent.getItemAtPosition(position);
            
            // Rows of group type "2" are not opened; the adapter shows those with the applied
            // badge.
            if (groupDto == null || "2".equals(groupDto.groupType)) {
                return;
            }
            
            groupDto.setShiftPatterns(ShiftRepositoryImpl.getInstance().getPatterns(groupDto.groupId));
            
            Intent intent = new Intent(GroupListSettingActivity.this, NewGroupEditActivity.class);
            // Type "4" groups are keyed by groupId and all others by staffId, both under the same
            // extra key.
            String groupId = "4".equals(groupDto.groupType)
                    ? groupDto.groupId
                    : groupDto.staffId;
            intent.putExtra("shiftboard.KEY_GROUP_ID", groupId);
            intent.putExtra(GroupDto.class.getCanonicalName(), groupDto);
            startActivity(intent);
        }
    };
    
    /**
     * Used by the maintenance dialog: closing it cancels and finishes this screen.
     */
    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GroupListSettingActivity.this.setResult(RESULT_CANCELED);
            GroupListSettingActivity.this.finish();
        }
    };
    
    /**
     * Back closes the dialog and this screen with RESULT_CANCELED; any other key returns true and
     * so is consumed.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                    return false;
            }
            return true;
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_group_list_setting);
        
        Intent intent = getIntent();
        // May be null if the caller sent no account; the shown code only passes it on.
        accountDto = intent.getParcelableExtra(AccountDto.class.getCanonicalName());
        if (intent.getBooleanExtra("shiftboard.KEY_QR_CODE_OUTSIDE", false)) {
            //QRコードから直接来た場合
            ImageButton backRproBtn = (ImageButton) findViewById(R.id.activity_common_header_back_button);
            backRproBtn.setImageResource(R.drawable.button_close_white);
        }
        
        ListView lstContent = (ListView) findViewById(R.id.lst_content);
        groupAdapter = new GroupListAdapter(this, R.layout.adapter_group_item);
        footerView = ViewHelper.inflateView(this, R.layout.footer_group_setting);
        // The footer is added before setAdapter and stays hidden until onSuccess shows it.
        lstContent.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        ViewHelper.setOnClickByChildId(footerView, R.id.footer_setting_group_button, this);
        emptyAlertText = (TextView) findViewById(R.id.activity_group_list_setting_alert_center_text);
        
        // アダプタの設定
        lstContent.setOnItemClickListener(itemClickListener);
        lstContent.setAdapter(groupAdapter);
        
        // Runs on the first creation only, as long as the launching intent carries a shop number.
        if (savedInstanceState == null) {
            startQrShopInput(intent);
        }
    }
    
    /**
     * 起動Intentに店舗番号がある場合、店舗ID入力画面を開く。
     * @param intent　起動Intent
     */
    private void startQrShopInput(Intent intent) {
        // A missing or empty extra does nothing; otherwise InputShopIdActivity opens with a flag
        // marking it as reached from a QR code.
        String shopId = intent.getStringExtra("shiftboard.KEY_SHOP_NUMBER");
        if (!TextUtils.isEmpty(shopId)) {
            Intent i = new Intent(this, InputShopIdActivity.class);
            i.putExtra("shiftboard.KEY_SHOP_NUMBER", shopId);
            i.putExtra("shiftboard.KEY_TRANSITION_QRCODE", true);
            startActivity(i);
        }
    }
    
    /**
     * Clears groups at once, then asks the server for the group list with quitGroupFlg "1"; the
     * callbacks fill groups, the adapter and the empty-state text.
     */
    private void loadGroupList(final List<GroupDto> groups) {
        
        // The list stays empty from here until onSuccess, even if the request later fails.
        groups.clear();
        
        List params = Pairs.newBuilder()
                .add("quitGroupFlg", "1")
                .build();
        
        FragmentApiTask.ResultListener<GroupListDto> listener = new FragmentApiTask.ResultListener<GroupListDto>() {
            
            @Override
            public void onSuccess(GroupListDto result) {
                
                SettingsStore settingsStore = ShiftRepositoryImpl.getInstance();
                // Taken from the raw server list before quit groups are removed below, and used at
                // the end to show shop names.
                List<GroupDto> loadedGroups = settingsStore.filterGroups(result.groupList);
                
                filterQuitGroups(result);
                
                // Shown for any response that reaches onSuccess, whatever its status code.
                footerView.setVisibility(View.VISIBLE);
                
                // 正常終了時のみ一覧を反映する
                if ("000".equals(result.statusCd)) {
                    if (result.groupList != null && !result.groupList.isEmpty()) {
                        // The list is walked in reverse, and groups is reversed back afterwards,
                        // so groups keeps server order: server A,B,C is walked C,B,A, collected
                        // C,B,A and reversed to A,B,C. Colours are therefore stored last for the
                        // earliest entry, which wins if a groupId repeats.
                        Collections.reverse(result.groupList);
                        for (GroupDto curGroup : result.groupList) {
                            // Invalid groups are kept out of both the list and colour saving.
                            if (!AppUtils.isValidGroup(curGroup)) {
                                continue;
                            }
                            
                            groups.add(curGroup);
                            
                            // Groups with the not-set colour code are listed but store no colour.
                            if (ShiftColor.SHIFT_COLOR_NOT_SET.getCode()
                                    .equals(curGroup.sftGroupColorKbn)) {
                                continue;
                            }
                            
                            // サーバーから色の設定を読み取って、別途Settingデータに保持する。
                            if (curGroup.sftGroupColorKbn != null) {
                                settingsStore.putValue(curGroup.groupId, curGroup.sftGroupColorKbn);
                            }
                        }
                        Collections.reverse(groups);
                        
                        // Passes the final filtered list, in server order, on to the app's group
                        // settings.
                        AppUtils.refreshGroupSettings(GroupListSettingActivity.this, groups);
                        
                        if (!groups.isEmpty()) {
                            emptyAlertText.setVisibility(View.GONE);
                        } else {
                            emptyAlertText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyAlertText.setVisibility(View.VISIBLE);
                    }
                    // The adapter is cleared on every "000" response and refilled only when groups
                    // has entries, so with none it stays empty.
                    groupAdapter.clear();
                    if (!groups.isEmpty()) {
                        for (GroupDto curGroup : groups) {
                            groupAdapter.add(curGroup);
                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                }
                
                // Taps come back on whatever the status code.
                itemClickEnabled = true;
                
                // Runs for every onSuccess, with the list taken before quit groups were filtered.
                ShiftUtils.showShopNames(loadedGroups, getSupportFragmentManager());
            }
            
            @Override
            public void onCancelled() {
                // A cancelled request leaves the screen with no rows.
                groupAdapter.clear();
                itemClickEnabled = true;
            }
            
            @Override
            public void onError(int statusCode, GroupListDto result) {
                
                // A parsed error body gets the default error dialog; without one, the maintenance
                // dialog only offers to close this screen.
                if (result != null) {
                    DialogHelper.showDefaultErrorDialog(GroupListSettingActivity.this, result);
                    
                } else {
                    DialogHelper.showSystemMaintenanceDialog(GroupListSettingActivity.this,
                            statusCode, cancelClickListener, keyListener,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                }
                
                // Errors also empty the visible list; groups itself was already cleared when the
                // request began.
                groupAdapter.clear();
                itemClickEnabled = true;
            }
            
            // Replaces result.groupList with a new list that leaves out entries whose quitFlg is
            // "1". The local list shadows the groupList field, which this method leaves untouched.
            private void filterQuitGroups(GroupListDto result) {
                // 退会済みのグループを除外する
                final List<GroupDto> groupList = new ArrayList<GroupDto>();
                if (result == null || result.groupList == null) {
                    return;
                }
                for (GroupDto dto : result.groupList) {
                    if ("1".equals(dto.quitFlg)) {
                        continue;
                    }
                    groupList.add(dto);
                }
                result.groupList = groupList;
            }
        };
        ApiRequests.requestGroupListModify(this, listener, params, true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The check runs on each resume, so a logged-in user coming back from another screen gets
        // a reloaded list.
        if (!DialogHelper.isLoggedIn(this)) {
            DialogHelper.startAccountRegistrationInstruct(this, null, null, false);
        } else {
            refreshGroupList();
        }
    }
    
    /**
     * Taps are turned off before loading, so rows being replaced can't be opened.
     */
    private void refreshGroupList() {
        itemClickEnabled = false;
        
        loadGroupList(groupList);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // For request 1010, any result other than RESULT_OK closes this screen; RESULT_OK
            // sends the app's finish broadcast with tab instead.
            case 1010:
                if (resultCode != RESULT_OK) {
                    finish();
                } else {
                    Activity context = GroupListSettingActivity.this;
                    AppUtils.sendFinishBroadcastWithTab(context);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(final View view) {
        // The button is disabled for 500 ms, so a quick double tap opens the dialog only once.
        view.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
        
        DialogHelper2.showAdditionalShopMethodDialog(this, accountDto);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            // NOTE: 処理を抜ける為grantResults要素数が1以上にする。
            grantResults = new int[] { -1 };
        }

        // Request code 4 opens the QR reader with the account only when the first result is
        // granted; a denied or empty result does nothing.
        switch (requestCode) {
            case 4:
                if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {

                    Intent i = new Intent(this, JoinStoreByQRCodeReaderActivity.class);
                    i.putExtra(AccountDto.class.getCanonicalName(), accountDto);

                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }
}

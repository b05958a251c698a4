/*
 * Shows the detail screen for one store (group), or a blank new-store form when no GroupDto is
 * passed in. It places a GroupBaseInfoFragment in the content area and sets up the header and the
 * delete button. The fragment reports changes through onGroupChanged: with an id, the activity
 * re-fetches the group list and takes the matching entry; without one, it shows the given item
 * directly. The delete button opens a confirmation dialog whose OK sends a delete request chosen
 * by group type. On success the removed group is returned to the caller through setResult and the
 * activity finishes. The loading flag blocks overlapping fetches and is reset by each callback.
 */
package jp.co.solnevan.shiftboard.activity.groupedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.util.Pairs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.salary.SalaryTermAdapter;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.group.GroupSelectionDto;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTermDto;
import jp.co.solnevan.shiftboard.groupedit.base.GroupBaseInfoFragment;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.GroupPreferences;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * 店舗詳細Activityクラス
 */
public class NewGroupEditActivity extends BaseTabFragmentActivity implements GroupBaseInfoFragment.OnGroupChangedListener {

    /*
     * 属性
     */
    /**
     * 店舗id
     */
    private String groupId;

    /**
     * APIから取得した店舗情報を格納したDtoクラスインスタンス
     */
    private GroupDto group;

    /**
     * 変更通知で受け取った店舗情報を格納したDtoクラスインスタンス
     */
    private GroupDto originalGroup;

    /**
     * 処理中状態を表すフラグ
     * true：処理中、false：それ以外
     */
    private boolean loading;

    /**
     * 選択モードの場合
     */
    private boolean startSelectStore;

    /**
     * Shared by both deleteStaffGroup and deleteGroup, so it is the single place where a completed
     * withdrawal is handled.
     */
    private final FragmentApiTask.ResultListener<ResponseDto> resultListener = new FragmentApiTask.ResultListener<ResponseDto>() {
        @Override
        public void onError(int statusCode, ResponseDto result) {
            // A non-null result carries a server error body. Null means the request failed without
            // a body, so a generic error keyed on the status code is shown.
            if (result != null) {
                // ステータスコードチェックAPIエラーの場合、エラーメッセージを表示する
                DialogHelper.showDefaultErrorDialog(NewGroupEditActivity.this, result);
            } else {
                // ステータスコードチェック通信エラーの場合、エラーメッセージを表示する
                DialogHelper.showSystemErrorDialog(NewGroupEditActivity.this, statusCode);
            }
            loading = false;
        }

        @Override
        public void onSuccess(ResponseDto result) {
            // The group id list is updated for groupId, which the fetch matching below shows can hold a
            // staff id for groups whose type is not "4".
            AppUtils.updateGroupIdList(NewGroupEditActivity.this, groupId, "0");

            // Group type "1" is logged as a removal. Every other type is logged as a withdrawal
            // and also clears the saved CREATE_SHOP_INFO entry.
            if ("1".equals(group.groupType)) {
                AnalyticsTracker.trackEvent("sb_set_012 店舗詳細",
                        AnalyticsTracker.TrackingEvents.groupRemoved
                );
            } else {
                AnalyticsTracker.trackEvent("sb_set_012 店舗詳細",
                        AnalyticsTracker.TrackingEvents.groupWithdrawn
                );

                if (PreferenceHelper.hasStoredKey(NewGroupEditActivity.this, "CREATE_SHOP_INFO")) {
                    GroupDto createGroupInfo = GroupPreferences.loadGroup(NewGroupEditActivity.this, "CREATE_SHOP_INFO");
                    // The saved entry is removed only when its groupId matches, so saved info for
                    // a different store is kept.
                    if (createGroupInfo != null && createGroupInfo.groupId.equals(group.groupId)) {
                        PreferenceHelper.removePreference(NewGroupEditActivity.this, "CREATE_SHOP_INFO");
                    }
                }
            }

            // The caller receives this group marked hidden, stored under the GroupSelectionDto
            // canonical class name key.
            GroupSelectionDto selection = new GroupSelectionDto(group, false);
            selection.hidden = true;


            Intent intent = new Intent();
            intent.putExtra(GroupSelectionDto.class.getCanonicalName(), selection);
            setResult(RESULT_OK, intent);

            finish();
            loading = false;
        }

        @Override
        public void onCancelled() {
            loading = false;
        }
    };

    /**
     * 店舗脱退確認ダイアログを表示します。
     *
     */
    private void showWithdrawConfirm() {
        String title = null;
        String message = null;
        // Type "3" with copiedFlag "0" uses the store-deletion wording, which includes the shop
        // name. Every other case uses the generic withdrawal title and message.
        if ("3".equals(group.groupType) && "0".equals(group.copiedFlag)) {
            title = getResources().getString(R.string.link_cancelled_store_delete_title);
            message = getResources().getString(R.string.link_cancelled_store_delete_message, group.shopNm);
        } else {
            title = getResources().getString(R.string.label_title_withdraw);
            message = getResources().getString(R.string.msg_group_confirm_withdraw);
        }

        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                withdrawGroup(group);
            }
        };
        // With a null listener, Cancel only dismisses the dialog.
        DialogInterface.OnClickListener negListener = null;

        final Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_dialog_ok, posListener)
                .setNegativeButton(R.string.label_dialog_cancel, negListener)
                .setCancelable(true)
                .create();

        // Taps outside the dialog are ignored, but setCancelable(true) still lets the back key
        // cancel it.
        dialog.setCanceledOnTouchOutside(false);
        // Every way of closing the dialog, OK included, sets loading to false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loading = false;
            }
        });

        dialog.show();
    }

    /**
     * APIから店舗一覧を取得する。
     * 正常時には画面の表示を行う。
     */
    private void fetchGroupList() {
        // Returns silently while an earlier fetch is still running, so repeated change
        // notifications do not stack requests.
        if (this.loading) {
            return;
        }

        this.loading = true;

        // The list request is sent with an empty body.
        final List obj = Pairs.newBuilder()
                .build();

        ApiRequests.requestGroupListModify(this, new FragmentApiTask.ResultListener<GroupListDto>() {
            @Override
            public void onError(final int statusCode, final GroupListDto errorResult) {
                loading = false;
                if (null != errorResult) {
                    DialogHelper.showDefaultErrorDialog(NewGroupEditActivity.this, errorResult);
                } else {
                    // ステータスコードチェック通信エラーの場合、エラーメッセージを表示する
                    DialogHelper.showSystemErrorDialog(NewGroupEditActivity.this, statusCode);
                }
            }

            @Override
            public void onSuccess(final GroupListDto result) {

                loading = false;

                final SettingsStore store = ShiftRepositoryImpl.getInstance();
                // サーバーから取得した店舗の最新データを抽出
                for (GroupDto fetchedGroupDto : result.groupList) {
                    // Example: a fetched entry with groupType "3" and staffId "S1" matches when
                    // groupId is "S1", whatever its own groupId is. A type "4" entry matches only
                    // on groupId.
                    final boolean isFetchedDataForCurrentGroup
                            =   !"4".equals(fetchedGroupDto.groupType) && TextUtils.equals(fetchedGroupDto.staffId, groupId)
                            ||
                            "4".equals(fetchedGroupDto.groupType) && TextUtils.equals(fetchedGroupDto.groupId, groupId);
                    if (isFetchedDataForCurrentGroup) {
                        // 保存済みの色と異なる場合は、現在の色を引き継ぐ

                        final String sftGroupColorKbn
                                = store.getValue(
                                fetchedGroupDto.groupId,
                                null
                        );

                        // Example: if the store holds no value for this groupId, getValue returns
                        // null and the comparison fails. The colour currently shown is then copied
                        // over the fetched one.
                        if (!fetchedGroupDto.sftGroupColorKbn.equals(sftGroupColorKbn)) {
                            fetchedGroupDto.sftGroupColorKbn = group.sftGroupColorKbn;
                        }

                        // 対象の店舗が見つかったのでループを抜ける
                        group = fetchedGroupDto;
                        // The first match wins. If nothing matches, group keeps its previous value
                        // and is shown again unchanged.
                        break;
                    }

                }

                // The shop names are refreshed from the filtered list whether or not a match was
                // found.
                ShiftUtils.showShopNames(
                        store.filterGroups(result.groupList),
                        getSupportFragmentManager()
                );

                showGroupEditContent();
            }

            @Override
            public void onCancelled() {
                loading = false;
            }
        }, obj, true);
    }

    /**
     * サーバに店舗脱退のリクエストを行う
     */
    private void withdrawGroup(GroupDto groupDto) {
        // Type "3" is deleted by staffId through deleteStaffGroup. Every other type is deleted by
        // groupId through deleteGroup. Both share resultListener.
        if ("3".equals(this.group.groupType)) {
            final List obj = Pairs.newBuilder()
                    .add("staffId", groupDto.staffId)
                    .build();
            ApiRequests.deleteStaffGroup(this, resultListener, obj);
        } else {
            final List obj = Pairs.newBuilder()
                    .add("groupId", groupDto.groupId)
                    .build();
            ApiRequests.deleteGroup(this, resultListener, obj);
        }
    }

    /**
     * Builds the salary-term list for a group. The first row is a synthetic "current" term built
     * from the group's own salary fields, followed by the stored terms in reverse order.
     */
    public static SalaryTermAdapter createSalaryTermAdapter(FragmentActivity activity,
                                                            GroupDto group) {
        // The adapter is told whether the group is type "3" and whether it is unsaved, meaning its
        // groupId is null.
        SalaryTermAdapter adapter = new SalaryTermAdapter(
                activity,
                R.layout.salary_setting_list_item,
                "3".equals(group.groupType),
                group.groupId == null
        );

        // Null and empty term lists are treated the same way. A single row is built from the
        // group's current settings, with empty dates and the all-periods label as its end text.
        if (group.groupSalaryTermList == null || group.groupSalaryTermList.size() == 0) {
            GroupSalaryTermDto groupSalaryTermDto = new GroupSalaryTermDto();

            groupSalaryTermDto.termSalaryEndDate = "";
            groupSalaryTermDto.termSalaryStartDate = "";

            groupSalaryTermDto.termSalary = group.salary;
            groupSalaryTermDto.displayTermEndDate = activity.getString(R.string.label_salary_term_all);
            groupSalaryTermDto.termAllowance = group.allowance;
            groupSalaryTermDto.termAllowanceKind = group.allowanceKind;
            groupSalaryTermDto.termHolSalary = group.holSalary;
            groupSalaryTermDto.termHolidaySetupF = group.holidaySetupF;

            groupSalaryTermDto.termHolNightSalary = group.holNightSalary;
            groupSalaryTermDto.termHolNightWorkEnd = group.holNightWorkEnd;
            groupSalaryTermDto.termHolNightWorkStart = group.holNightWorkStart;

            groupSalaryTermDto.termNightSalary = group.nightSalary;
            groupSalaryTermDto.termNightWorkStart = group.nightWorkStart;
            groupSalaryTermDto.termNightWorkEnd = group.nightWorkEnd;

            groupSalaryTermDto.termPresWorkTime = group.presWorkTime;
            groupSalaryTermDto.termSalCtgry = group.salCtgry;
            groupSalaryTermDto.termTransp = group.transp;
            groupSalaryTermDto.termTranspCalcType = group.transpCalcType;

            groupSalaryTermDto.termSftSalaryId = "";
            adapter.add(groupSalaryTermDto);
            return adapter;
        }

        Calendar day = Calendar.getInstance();

        SimpleDateFormat dateFormatter = new SimpleDateFormat(activity.getString(R.string.label_format_yyyy_year_m_month_d_day), Locale.getDefault());
        List<GroupSalaryTermDto> termList = new ArrayList<>();

        // The DTOs inside the group's own list are modified in place; their display fields and end
        // dates are written directly.
        for (int i = 0; i < group.groupSalaryTermList.size(); i++) {
            GroupSalaryTermDto termDto = group.groupSalaryTermList.get(i);
            termDto.displayTermStartDate = dateFormatter.format(termDto.getStartDate());
            termDto.displayTermEndDate = "";

            // When the loop ends, day holds the start date of the last entry in the list.
            day.setTime(termDto.getStartDate());

            // Entry 0 gets no end date. Each later entry ends on the start date of the entry
            // before it.
            if (i > 0) {
                // 前の給与期間の適用開始日から適用終了日を設定する
                termDto.termSalaryEndDate = group.groupSalaryTermList.get(i - 1).termSalaryStartDate;
                termDto.displayTermEndDate = dateFormatter.format(termDto.getEndDate());
            }
            termList.add(termDto);
        }

        // 現在適用中の給与情報を設定する
        GroupSalaryTermDto currentSalaryTerm = new GroupSalaryTermDto();
        // Example: if the last entry starts on day D, the current row ends on D minus one day.
        // That end date is stored in the yyyy_mm_dd format and displayed in the year-month-day
        // format.
        day.add(Calendar.DATE, -1);
        currentSalaryTerm.termSalaryEndDate = new SimpleDateFormat(activity.getString(R.string.label_format_yyyy_mm_dd), Locale.getDefault()).format(day.getTime());
        currentSalaryTerm.termSalaryStartDate = "";
        currentSalaryTerm.termSalary = group.salary;
        currentSalaryTerm.displayTermEndDate = dateFormatter.format(day.getTime());
        currentSalaryTerm.termAllowance = group.allowance;
        currentSalaryTerm.termAllowanceKind = group.allowanceKind;
        currentSalaryTerm.termHolidaySetupF = group.holidaySetupF;
        currentSalaryTerm.termHolNightSalary = group.holNightSalary;
        currentSalaryTerm.termHolNightWorkEnd = group.holNightWorkEnd;
        currentSalaryTerm.termHolNightWorkStart = group.holNightWorkStart;
        currentSalaryTerm.termHolSalary = group.holSalary;
        currentSalaryTerm.termNightSalary = group.nightSalary;
        currentSalaryTerm.termNightWorkStart = group.nightWorkStart;
        currentSalaryTerm.termNightWorkEnd = group.nightWorkEnd;
        currentSalaryTerm.termPresWorkTime = group.presWorkTime;
        currentSalaryTerm.termSalCtgry = group.salCtgry;
        currentSalaryTerm.termTransp = group.transp;
        currentSalaryTerm.termTranspCalcType = group.transpCalcType;
        currentSalaryTerm.termSftSalaryId = "";
        termList.add(currentSalaryTerm);

        // After reversing, the current row comes first, followed by the listed terms from last to
        // first.
        Collections.reverse(termList);
        adapter.addAll(termList);
        return adapter;
    }

    /**
     * 店舗詳細のコンテンツを表示します。
     */
    private void showGroupEditContent() {
        final FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

        // Converted before the group is handed to the fragment, which receives the converted
        // state.
        group.convertPaymonthIntoPayday();

        // 基本情報
        GroupBaseInfoFragment groupEditFragment = GroupBaseInfoFragment.newInstance(group, originalGroup, this.startSelectStore);

        // Clicks on the header back button go to the fragment, not to the activity.
        ViewHelper.setOnClickById(this, R.id.activity_common_header_back_button, groupEditFragment);

        // replace swaps out any earlier fragment, so repeated calls from onGroupChanged do not
        // stack fragments.
        fragmentTransaction.replace(R.id.activity_group_edit_base_content, groupEditFragment, null);
        fragmentTransaction.commit();

        // 店舗削除ボタン設定
        View storeDropButton = findViewById(R.id.activity_group_edit_base_drop_button);
        ImageButton titleBack = (ImageButton) findViewById(R.id.activity_common_header_back_button);
        // 新規作成の場合
        if ("4".equals(this.group.groupType) && group.groupId == null) {
            // The header back button may be missing, but the drop button is expected to be present
            // in this layout.
            if (titleBack != null) {
                titleBack.setImageResource(R.drawable.button_close_white);
            }
            ViewHelper.setTextById(this, R.id.activity_common_header_title_text, getString(R.string.label_group_create));
            // New store (type "4" with no groupId): close icon, create title, and no delete
            // button.
            storeDropButton.setVisibility(View.GONE);
        } else {
            if (titleBack != null) {
                titleBack.setImageResource(R.drawable.button_left_arrow_white);
            }
            ViewHelper.setTextById(this, R.id.activity_common_header_title_text, getString(R.string
                    .label_header_title_group_edit, group.shopNm));

            // 店舗種別が"1"以外の場合、削除ボタンを表示
            if (!"1".equals(this.group.groupType)) {
                // Group type "1" never shows the delete button, which matches its separate removal
                // event in resultListener.
                storeDropButton.setVisibility(View.VISIBLE);

                storeDropButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled for 1000 ms so a double tap cannot open two
                        // dialogs.
                        DialogHelper.disableViewTemporarily(v, 1000);
                        showWithdrawConfirm();
                    }
                });
            } else {
                storeDropButton.setVisibility(View.GONE);
            }
        }
    }

    /*
     * OnGroupChangedListener 実装
     */
    @Override
    public void onGroupChanged(String id, GroupDto item) {
        groupId = id;
        originalGroup = item;

        // A null id means an unsaved store, so the item is shown directly without a server round
        // trip.
        if (id != null) {
            fetchGroupList();
        } else {
            group = item;
            showGroupEditContent();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.activity_group_edit_base_content);
        // Back is routed to the fragment's confirmLeave, which decides whether to leave the
        // screen.
        if (fragment instanceof GroupBaseInfoFragment) {
            ((GroupBaseInfoFragment) fragment).confirmLeave();
        } else {
            super.onBackPressed();
        }
    }

    /*
     * Activityライフサイクルコールバック
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_group_edit_base);

        Intent intent = getIntent();

        this.groupId = intent.getStringExtra("shiftboard.KEY_GROUP_ID");

        this.group = (GroupDto) intent.getParcelableExtra(GroupDto.class.getCanonicalName());
        this.startSelectStore = intent.getBooleanExtra("KEY_START_SELECT_STORE", false);

        // With no GroupDto extra, a blank new store is created: type "4", empty name, no salary
        // terms, and cutOffDate "99".
        if (this.group == null) {
            this.group = new GroupDto();

            group.groupType = "4";
            group.shopNm = "";
            group.groupSalaryTermList = new ArrayList<>();
            group.cutOffDate = "99";
        }

        showGroupEditContent();
    }

    /*
     * Analytics
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 新規作成の場合
        if ("4".equals(this.group.groupType) && group.groupId == null) {
            AnalyticsTracker.trackScreen("sb_set_012 バイト先の追加");
        } else {
            AnalyticsTracker.trackScreen("sb_set_012 店舗詳細");
        }
    }
}

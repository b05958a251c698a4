/*
 * Backs a form for creating or editing a group: it takes a GroupDto from its arguments, shows its
 * name, color, business type, location, cut-off date, payday, salary terms and shift patterns, and
 * writes every edit back into that same groupDto. Pickers, child dialogs and child activities
 * return their choices through onTextPicked, onPaydaySelected, onButtonClick and onActivityResult,
 * which update groupDto and refresh the matching views. A save tap runs validateForm, then
 * buildSaveParams and an API request, and saveCallback updates local data and finishes the host
 * activity with the result. The clone in originalGroup is compared against groupDto by
 * hasUnsavedChanges when the user tries to leave.
 */
package jp.co.solnevan.shiftboard.groupedit.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.db.QueryBuilder;
import app.util.Pair;
import app.util.Pairs;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SalarySettingBaseActivity;
import jp.co.solnevan.shiftboard.activity.areaselection.PrefectureSelectionActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.SalaryDetailSettingActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.salary.SalaryTermAdapter;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupColorSelectionActivity;
import jp.co.solnevan.shiftboard.activity.shop.ShopCopyActivity;
import jp.co.solnevan.shiftboard.database.EntityDao;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.master.entity.WorkGenre;
import jp.co.solnevan.shiftboard.ds.masterdao.WorkGenreDao;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.group.GroupSelectionDto;
import jp.co.solnevan.shiftboard.dto.param.grouplist.GroupColorSelectionParamDto;
import jp.co.solnevan.shiftboard.dto.shop.StoreCopyDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTermDto;
import jp.co.solnevan.shiftboard.dto.ws.group.ShiftGroupAdd;
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.GroupPreferences;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.CustomGenrePickerDialogFragment;
import jp.co.solnevan.shiftboard.view.EditTextCellLayout;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;
import jp.co.solnevan.shiftboard.view.picker.PaydayPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SBTextPickerDialog;

import org.json.JSONArray;

/**
 * グループ作成画面/基本情報のフラグメント<br>
 * グループ作成に必要な"シフトのグループを表す名前１つ","シフトの配色グループ","シフトの期間切り替え日","給料日"を登録する画面を構成する。
 */
public class GroupBaseInfoFragment extends BaseTabFragment implements View.OnClickListener, DialogHelper2.DialogButtonListener, SBTextPickerDialog.SBTextPickerListener, PaydayPickerDialog.PaydayPickerDialogListener {

	/**
	 * Set from the KEY_START_SELECT_STORE argument; it only chooses which analytics event
	 * onSuccess sends when a new group is added.
	 */
	private boolean startSelectStore;

	/**
	 * Working copy that every view listener and result handler mutates; buildSaveParams reads it
	 * and onActivityResult request 2 may replace it with a new instance.
	 */
	private GroupDto groupDto;
	// 既存のグループの場合のみに事前項目の比較を行うため、groupDto変数を更新するまでにグループのオリジナルを保持する必要がある。
	private GroupDto originalGroup;
	/**
	 * Null until WorkGenreDao's async load in bindViews finishes, so a genre tap before then opens
	 * no dialog.
	 */
	private List<WorkGenre> genres;

	private EditText shopNameEdit;
	private SBShiftIconView colorIcon;
	private TextView colorNameText;
	private TextView genreText;
	private TextView locationText;
	private TextView cutOffDateMonthText;
	private TextView cutOffDateDayText;
	private TextView paydayMonthText;
	private TextView paydayDayText;
	private Button saveButton;
	/**
	 * Held only while the leave confirmation is built and shown; the negative button clears it
	 * back to null.
	 */
	private Dialog discardDialog;

	public interface OnGroupChangedListener {
		public void onGroupChanged(String groupId, GroupDto groupDto);
	}

	/**
	 * Set in onAttach only when the host context implements OnGroupChangedListener; otherwise
	 * salary-term results from request code 2 are ignored entirely.
	 */
	private OnGroupChangedListener listener;

	/**
	 * 名前,グループ色,シフト期間切り替え日,給料日情報を保持するクラスGroupDtoのインスタンス作成メソッド
	 *
	 * @param groupDto		保存しようとするGroupDtoインスタンス<br>
	 * 					一つのグループあたり1つのGroupDtoインスタンスを作成する。
	 * @param groupTmp 		入力途中の値を持つ一時的なGroupDtoインスタンス(null可)
	 * @param startSelectStore	開始時のフラグ(KEY_START_SELECT_STORE)
	 * @return			引数をbundleに格納したGroupBaseInfoFragmentクラスのインスタンス
	 */
	public static GroupBaseInfoFragment newInstance(GroupDto groupDto, GroupDto groupTmp, boolean startSelectStore) {
		// These bundle keys must match the ones onCreateView reads, or the fragment would start
		// without a GroupDto.
		Bundle bundle = new Bundle();
		bundle.putParcelable(GroupDto.class.getCanonicalName(), groupDto);
		bundle.putParcelable("groupTmp", groupTmp);
		bundle.putBoolean("KEY_START_SELECT_STORE", startSelectStore);
		GroupBaseInfoFragment fragment = new GroupBaseInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private String getLocationCityCode() {
		// Returns the segment after the first underscore of locationCd, the shape onActivityResult
		// builds as smallKey + "_" + jisCd; for "abc_123" this gives "123", and a blank locationCd
		// gives null.
		String code = null;
		if (!StringUtils.isBlank(groupDto.locationCd)) {
			String[] spl = groupDto.locationCd.split("_");
			code = spl[1];
		}
		return code;
	}

	/**
	 * 画面上の入力フォームを初期化するメソッド<br>
	 * 作成か変更かを区別して固定内容を動的に変更する。
	 * @param v 表示しようとするレイアウトファイル
	 */
	private void bindViews(final View v) {
		shopNameEdit = (EditText) v.findViewById(R.id.activity_group_edit_base_shop_nm);
		// Only groupType "4" makes the name editable; for every other type the EditText is hidden
		// and a read-only TextView shows the same name.
		shopNameEdit.setText(groupDto.shopNm);

		View shopNmLayout = v.findViewById(R.id.activity_edt_shop_nm_layout);
		TextView disabledShopNm = (TextView) v.findViewById(R.id.activity_group_edit_base_disabled_shop_nm);

		// groupTypeが4の場合のみ店舗名を編集可能とする
		if ("4".equals(groupDto.groupType)) {
			shopNmLayout.setEnabled(true);
			shopNameEdit.setVisibility(View.VISIBLE);
			disabledShopNm.setVisibility(View.GONE);

			shopNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Keeps groupDto.shopNm in sync on every keystroke, so validateForm,
					// hasUnsavedChanges and buildSaveParams always see the typed text without
					// reading the view.
					groupDto.shopNm = shopNameEdit.getText().toString();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			shopNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Fires once each time the field gains focus, not on each edit.
						AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
								TrackingEvent.INPUT_STORE_NAME.getValue(),
								NotificationEvent.TOUCH.getValue(),
								null);
					}
				}
			});

		} else {
			shopNmLayout.setEnabled(false);

			EditTextCellLayout shopNmLayout2 = (EditTextCellLayout) v.findViewById(R.id.activity_edt_shop_nm_layout);
			// Grey background marks the cell as not editable for non-"4" types.
			shopNmLayout2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_smoke));

			shopNameEdit.setVisibility(View.GONE);
			disabledShopNm.setText(groupDto.shopNm);
			disabledShopNm.setVisibility(View.VISIBLE);

			v.findViewById(R.id.activity_group_edit_base_shop_nm_required_imageview).setVisibility(View.GONE);
		}

		colorIcon = (SBShiftIconView) v.findViewById(R.id.activity_group_edit_base_color_icon_view);
		colorNameText = (TextView) v.findViewById(R.id.activity_group_edit_base_color_text_view);
		colorIcon.setMessageIconSize(12);
		// Green is only the fallback; the branches below decide the shown color in this order:
		// saved color of an existing group, a color already chosen for a new group, or the least
		// used color.
		String colorKbn = ShiftColor.SHIFT_COLOR_GREEN.getCode();
		// 既存グループは保存されている色(未設定なら緑)を表示する
		if (groupDto.groupId != null) {
			if (groupDto.sftGroupColorKbn != null) {
				colorKbn = groupDto.sftGroupColorKbn;
			}
		// 新規作成時、すでに色が選択されていればその色を表示する
		} else if (StringUtils.isNotBlank(groupDto.sftGroupColorKbn)) {
			colorKbn = groupDto.sftGroupColorKbn;
		// 新規作成時で色が未選択の場合は既定の色を設定する
		} else {
			// For a new group with no color yet, the picked color is also written into groupDto,
			// so it is sent on save even if the user never opens the color screen.
			colorKbn = DialogHelper.pickLeastUsedColor();
			groupDto.sftGroupColorKbn = colorKbn;
		}
		colorIcon.setColor(colorKbn);
		colorNameText.setText(ShiftColor.getColorName(getContext(), colorKbn));

		// groupTypeが4の場合のみ業種、場所項目を表示
		if ("4".equals(groupDto.groupType)) {
			v.findViewById(R.id.activity_group_edit_base_unlinked_layout).setVisibility(View.VISIBLE);

			View genreLayout = v.findViewById(R.id.activity_group_edit_base_genre_layout);
			genreLayout.setOnClickListener(this);
			genreText = (TextView) v.findViewById(R.id.activity_group_edit_base_genre_text_view);

			View locationLayout = v.findViewById(R.id.activity_group_edit_base_location_layout);
			locationLayout.setOnClickListener(this);
			locationText = (TextView) v.findViewById(R.id.activity_group_edit_base_location_text_view);
			// locationText and genreText are only bound for groupType "4"; for other types they
			// stay null, which is fine because their click listeners are only set in this branch.
			locationText.setText(groupDto.locationNm);

			// 既存グループで場所が設定済みの場合は必須アイコンを非表示
			if (groupDto.groupId != null && !TextUtils.isEmpty(groupDto.locationNm)) {
				v.findViewById(R.id.activity_group_edit_base_location_required_imageView).setVisibility(View.GONE);
			}
			// 既存グループで業種が設定済みの場合は必須アイコンを非表示
			if (groupDto.groupId != null && !TextUtils.isEmpty(groupDto.bizcndCd)) {
				v.findViewById(R.id.activity_group_edit_base_genre_required_imageView).setVisibility(View.GONE);
			}

			WorkGenreDao dao = new WorkGenreDao(getContext());
			// Results arrive later, so the genre label is filled by looking up the code in
			// groupDto.bizcndCd once the list is loaded, and the list is kept in genres for the
			// picker dialog.
			dao.queryAllAsync(new QueryBuilder.LoadCallback<List<WorkGenre>>() {
				@Override
				public void onLoaded(int oldErrorCode, List<WorkGenre> genreList)
				{
					genres = genreList;
					for (WorkGenre item : genreList) {
						// Stops at the first genre whose code matches; a matching entry with a
						// blank name leaves the label as it was.
						if (!item.genreCode.equals(groupDto.bizcndCd)) {
							continue;
						}
						if (StringUtils.isNotBlank(item.genreName)) {
							TextView genreNameText = (TextView) v.findViewById(R.id.activity_group_edit_base_genre_text_view);
							genreNameText.setText(item.genreName);
						}
						break;
					}
				}
			}, null);
		} else {
			v.findViewById(R.id.activity_group_edit_base_unlinked_layout).setVisibility(View.GONE);
		}

		FrameLayout colorLayout = (FrameLayout) v.findViewById(R.id.activity_group_edit_base_color_layout);

		View dateLayout = v.findViewById(R.id.activity_group_edit_base_cutoffdate_layout);
		dateLayout.setOnClickListener(this);
		Button shiftCopyButton = (Button) v.findViewById(R.id.shift_copy_button);
		LinearLayout linkCaution = (LinearLayout) v.findViewById(R.id.activity_group_edit_base_link_cancelled_store_caution);
		// シフト期間と給料
		FrameLayout cutOffDateLinkCancelledLayout = (FrameLayout) v.findViewById(R.id.activity_group_edit_base_cut_off_date_link_cancelled_layout);
		// Type "3" shows the non-clickable cut-off and payday layouts, while other types show the
		// tappable ones; the month/day text fields below are bound to whichever set is visible.
		FrameLayout paydayLinkCancelledLayout  = (FrameLayout) v.findViewById(R.id.activity_group_edit_base_payday_link_cancelled_layout);
		FrameLayout cutOffDateLayout = (FrameLayout) v.findViewById(R.id.activity_group_edit_base_cutoffdate_layout);
		FrameLayout paydayLayout  = (FrameLayout) v.findViewById(R.id.activity_group_edit_base_payday_layout);
		//リンク解除された店舗は色選択・締め日・給料日は編集不可にする
		if ("3".equals(groupDto.groupType)) {
			linkCaution.setVisibility(View.VISIBLE);
			cutOffDateLinkCancelledLayout.setVisibility(View.VISIBLE);
			paydayLinkCancelledLayout.setVisibility(View.VISIBLE);
			paydayLayout.setVisibility(View.GONE);
			cutOffDateLayout.setVisibility(View.GONE);
			// Color editing is disabled for type "3" by removing the click target's enabled state
			// and hiding the arrow; no click listener is set on this path.
			colorLayout.setEnabled(false);
			colorLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_smoke));
			v.findViewById(R.id.activity_group_edit_base_color_arrow).setVisibility(View.INVISIBLE);

			// リンク解除時の注意文言
			String cautionText = getString(R.string.shift_detail_link_cancelled_confirm_remind_message, groupDto.shopNm);
			TextView storeCaution = (TextView) v.findViewById(R.id.activity_group_edit_base_store_caution_text);
			storeCaution.setText(cautionText);

			// 店舗削除テキスト
			String deleteText = getString(R.string.shift_detail_link_cancelled_confirm_delete_store, groupDto.shopNm);
			TextView storeDeleteText = (TextView) v.findViewById(R.id.activity_group_edit_base_store_delete_text);
			storeDeleteText.setText(deleteText);

			// シフトコピーボタンを表示する
			shiftCopyButton.setVisibility(View.VISIBLE);
			shiftCopyButton.setOnClickListener(this);
			// コピー済み判断
			if ("1".equals(groupDto.copiedFlag)) {
				shiftCopyButton.setText(R.string.button_copied);
				shiftCopyButton.setEnabled(false);
			}
			// 削除済みの場合は削除テキストとコピーボタンを非表示
			else if ("1".equals(groupDto.sbDelFlg)){
				storeDeleteText.setVisibility(View.GONE);
				shiftCopyButton.setVisibility(View.GONE);
			}
			// 締め日
			cutOffDateMonthText = (TextView) v.findViewById(R.id.activity_group_edit_base_cut_off_date_month_link_cancelled_text);
			cutOffDateDayText = (TextView) v.findViewById(R.id.activity_group_edit_base_cut_off_date_day_link_cancelled_text);
			// 給料日
			paydayMonthText = (TextView) v.findViewById(R.id.activity_group_edit_base_payday_month_link_cancelled_text);
			paydayDayText = (TextView) v.findViewById(R.id.activity_group_edit_base_payday_day_link_cancelled_text);
		} else {
			linkCaution.setVisibility(View.GONE);
			cutOffDateLinkCancelledLayout.setVisibility(View.GONE);
			paydayLinkCancelledLayout.setVisibility(View.GONE);
			paydayLayout.setVisibility(View.VISIBLE);
			cutOffDateLayout.setVisibility(View.VISIBLE);

			shiftCopyButton.setVisibility(View.GONE);

			colorLayout.setEnabled(true);
			colorLayout.setOnClickListener(this);
			View colorArrowLayout = v.findViewById(R.id.activity_group_edit_base_color_layout);
			colorArrowLayout.setOnClickListener(this);
			// 締日
			cutOffDateMonthText = (TextView) v.findViewById(R.id.activity_group_edit_base_cutoffdate_month_text);
			cutOffDateDayText = (TextView) v.findViewById(R.id.activity_group_edit_base_cutoffdate_day_text);
			// 給料日
			View payDayLayout = v.findViewById(R.id.activity_group_edit_base_payday_layout);
			payDayLayout.setOnClickListener(this);
			paydayMonthText = (TextView) v.findViewById(R.id.activity_group_edit_base_payday_month_text);
			paydayDayText = (TextView) v.findViewById(R.id.activity_group_edit_base_payday_day_text);
		}

		// シフト期間
		String[] displayCutOffDate = groupDto.getDisplayCutOffDate(getContext());
		cutOffDateMonthText.setText(displayCutOffDate[0]);
		cutOffDateDayText.setText(displayCutOffDate.length > 1 ? displayCutOffDate[1] : "");
		// 給料日
		String[] displayPayday = groupDto.getDisplayPayday(getContext());
		paydayMonthText.setText(displayPayday[0]);
		paydayDayText.setText(displayPayday.length > 1 ? displayPayday[1] : "");

		//画面下部の給与情報リスト
		ListView salaryListView = (ListView) v.findViewById(R.id.activity_group_edit_salary_info_list);
		// Adapter is built from groupDto as it stands now, so salary terms changed later only
		// appear if the views are rebuilt.
		final SalaryTermAdapter salaryTermAdapter = NewGroupEditActivity.createSalaryTermAdapter(getActivity(), groupDto);

		//groupTypeが4の新規作成時は以下を表示しない
		if ("4".equals(groupDto.groupType) && groupDto.groupId == null) {
			v.findViewById(R.id.activity_group_edit_base_salary_add_info).setVisibility(View.GONE);
			v.findViewById(R.id.activity_group_edit_salary_remarks).setVisibility(View.GONE);
		} else {
			//給与が未設定の場合・リンク解除された店舗は給与タームの追加を表示しない
			if (("4".equals(groupDto.groupType) && groupDto.salary == null) ||
					("3".equals(groupDto.groupType))) {
				v.findViewById(R.id.activity_group_edit_base_salary_add_info).setVisibility(View.GONE);
			} else {
				// Guard keeps a second footer from being added if bindViews runs again on the same
				// ListView.
				if (salaryListView.getFooterViewsCount() == 0) {
					View footerView = ViewHelper.inflateView(getContext(),R.layout.include_salary_setting_salary_info_footer);
					salaryListView.addFooterView(footerView);
				}
				v.findViewById(R.id.activity_group_edit_base_salary_add_info).setVisibility(View.VISIBLE);
			}
			v.findViewById(R.id.activity_group_edit_salary_remarks).setVisibility(View.VISIBLE);
		}

		salaryListView.setAdapter(salaryTermAdapter);
		salaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// ListView places footer rows after the adapter's items, so a position at or past
				// getCount() is the add-salary footer rather than a term.
				if (salaryTermAdapter.getCount() <= pos) {
					AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
							TrackingEvent.ADD_SALARY_TERM.getValue(),
							NotificationEvent.TOUCH.getValue(),
							null);
					Intent intent = new Intent(getActivity(), SalaryDetailSettingActivity.class);
					intent.putExtra(GroupDto.class.getCanonicalName(), originalGroup);
					// Request code 2 results come back to onActivityResult, which may replace
					// groupDto and notify the listener.
					startActivityForResult(intent, 2);
					// Chooses between two fixed analytics labels depending on whether the group is
					// new.
					AnalyticsTracker.trackEvent(groupDto.groupId == null ? "sb_set_012 \u30d0\u30a4\u30c8\u5148\u306e\u8ffd\u52a0"
							: "sb_set_012 \u5e97\u8217\u8a73\u7d30", AnalyticsTracker.TrackingEvents.ADD_SALARY_TERM);
				//給与・給与タームタップ時
				} else {
					AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
							TrackingEvent.GOTO_SALARY_TERM.getValue(),
							NotificationEvent.TOUCH.getValue(),
							null);
					// タームリスト詳細に飛ぶ
					GroupSalaryTermDto targetSalary = salaryTermAdapter.getItem(pos);
					Intent intent = new Intent(getActivity(), SalaryDetailSettingActivity.class);
					intent.putExtra(GroupSalaryTermDto.class.getCanonicalName(), targetSalary);
					// groupTypeが4でgroupIdを持っていないときはgroupDtoに、それ以外はoriginalGroupをputExtraする。
					intent.putExtra(GroupDto.class.getCanonicalName(), "4".equals(groupDto.groupType) && groupDto.groupId == null ? groupDto : originalGroup);
					// 次の期間の表示文字列を作成する
					int i = 0;
					// Builds the range label of the term after the tapped one: with three terms
					// and a tap on index 0 it is index 1's start, separator and end; if the match
					// is the last entry it is the separator plus the day before the tapped term's
					// start date.
					String nextTermText = "";
					if (groupDto.groupSalaryTermList != null) {
						for (GroupSalaryTermDto item : groupDto.groupSalaryTermList) {
							// Matching is by termSalaryStartDate, and the non-last branch does not
							// break, so a later entry with the same start date would overwrite the
							// text.
							if (StringUtils.isNotBlank(item.termSalaryStartDate) && item.termSalaryStartDate.equals(targetSalary.termSalaryStartDate)) {
								//最後のリストの場合
								if (i+1 == groupDto.groupSalaryTermList.size()) {
									Date displayStartDay = targetSalary.getStartDate();
									Calendar startCal = Calendar.getInstance();
									startCal.setTime(displayStartDay);
									// One day is subtracted from the tapped term's start date
									// before formatting, e.g. a start of the 10th yields a label
									// ending on the 9th.
									startCal.add(Calendar.DATE, -1);
									SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.label_format_yyyy_year_m_month_d_day), Locale.getDefault());
									nextTermText = getString(R.string.label_salary_term_separator) + dateFormat.format(startCal.getTime());
									break;
								} else {
									nextTermText = groupDto.groupSalaryTermList.get(i+1).displayTermStartDate +
											getString(R.string.label_salary_term_separator) +
											groupDto.groupSalaryTermList.get(i+1).displayTermEndDate;
								}
							}
							i++;
						}
					}
					intent.putExtra("jp.co.solnevan.shiftboard.fragment.groupedit.INTENT_KEY_NEXT_TERM", nextTermText);

					startActivityForResult(intent, 2);
				}
			}
		});
		v.findViewById(R.id.activity_group_edit_base_salary_layout).setVisibility(View.VISIBLE);

		saveButton = (Button) v.findViewById(R.id.activity_group_edit_base_save_button);
		//リンク解除された店舗は保存ボタンを表示しない
		if ("3".equals(groupDto.groupType)) {
			// Type "3" gets no save button, so saveGroup cannot be reached for it.
			saveButton.setVisibility(View.GONE);
		} else {
			saveButton.setOnClickListener(this);
			//グループIDがない時は追加
			saveButton.setText(groupDto.groupId == null ? R.string.button_add : R.string.button_save);
		}

		// 勤務時間パターンの初期化
		RelativeLayout rlPatternFrame = (RelativeLayout) v.findViewById(R.id.rl_pattern_frame);
		final List<ShiftPattern> shiftPatterns = groupDto.getShiftPatterns();

		// Shift patterns are only listed for groupType "1" with at least one pattern.
		if (TextUtils.equals(groupDto.groupType, "1") && shiftPatterns != null && !shiftPatterns.isEmpty()) {
			rlPatternFrame.setVisibility(View.VISIBLE);
		} else {
			rlPatternFrame.setVisibility(View.GONE);
			// This early return ends bindViews, so any setup that must run for every group type
			// has to stay above the pattern block.
			return;
		}

		TableLayout tlPatternTable = (TableLayout) v.findViewById(R.id.tl_pattern);
		for(ShiftPattern shiftPattern : shiftPatterns) {
			// Each pattern gets its own inflated row with name, start time and a padded end time.
			TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.include_pattern_table_row, null);
			((TextView) tableRow.findViewById(R.id.tv_pattern_name)).setText(shiftPattern.getName());
			((TextView) tableRow.findViewById(R.id.tv_pattern_start_time)).setText(shiftPattern.getDisplayStartHm());
			((TextView) tableRow.findViewById(R.id.tv_pattern_end_time)).setText(padTimeText(shiftPattern.getDisplayEndHm()));
			tlPatternTable.addView(tableRow);
		}
	}

	/**
	 * Leaves five-character times such as "09:00" unchanged and prefixes two spaces to anything
	 * else, so "9:00" becomes "  9:00" and lines up in the column.
	 */
	private String padTimeText(String displayEndHm) {
		// 5文字でない場合は先頭に空白2文字を足して表示幅を揃える
		if (displayEndHm.length() == 5) {
			return displayEndHm;
		}
		return "  " + displayEndHm;
	}

	/**
	 * Returns false after showing a dialog for the first failing rule; only one message appears
	 * even when several fields are missing.
	 */
	private boolean validateForm() {
		if ("4".equals(groupDto.groupType)
				&& (StringUtils.isBlank(groupDto.shopNm) || StringUtils.isBlank(groupDto.bizcndCd) || StringUtils.isBlank(groupDto.locationCd))) {
			//未入力がある場合は事業所名,業種，場所にあったダイアログ出力
			String msg = "";
			// Checked in the order name, business type, location, so the dialog names the first
			// blank one only.
			if (StringUtils.isBlank(groupDto.shopNm)) {
				msg = getString(R.string.fragment_group_edit_base_info_not_entered_message, getString(R.string.label_group_destination));
			} else if(StringUtils.isBlank(groupDto.bizcndCd)) {
				msg = getString(R.string.fragment_group_edit_base_info_not_entered_message, getString(R.string.label_group_type));
			} else if(StringUtils.isBlank(groupDto.locationCd)) {
				msg = getString(R.string.fragment_group_edit_base_info_not_entered_message, getString(R.string.label_group_place));
			}

			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setMessage(msg)
					.setPositiveButton(R.string.label_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialogInterface, final int buttonIndex) {
							dialogInterface.dismiss();
						}
					})
					.setCancelable(true)
					.create();
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();

			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
					TrackingEvent.NOT_ENTERED_ALERT.getValue(),
					NotificationEvent.DISPLAYED.getValue(),
					null);

			// Nothing is saved here; the user closes the dialog and edits the form.
			return false;
		}

		// 給料日が締日より前の場合は給料日の再選択を促す
		if (Integer.parseInt(groupDto.getPayday()) < Integer.parseInt("90")
				&& Integer.parseInt(groupDto.getPayday()) < Integer.parseInt(groupDto.getCutOffDate())) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setMessage(R.string.dialog_message_store_setting_validate_payday)
					.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// The OK button reopens the payday picker, and the tag lookup stops a
							// second picker from being stacked on one already shown.
							if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
								PaydayPickerDialog.newInstance(Integer.parseInt(groupDto.getPayday()), Integer.parseInt(groupDto.getCutOffDate()))
										.show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
							}
						}
					})
					.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return false;
		}

		return true;
	}

	/**
	 * グループ情報が変更されたかどうかを検査するメソッド<br>
	 * 変更がある場合はtrueを返す
	 * @param isShopCreate	店舗作成時かどうか
	 */
	private boolean hasUnsavedChanges(boolean isShopCreate) {
		//新規作成時、groupTypeが4で未入力項目がある場合
		if (groupDto.groupId == null) {
			// A new type "4" group with any required field blank reports no changes, so leaving
			// will not prompt.
			if ("4".equals(groupDto.groupType) &&
					(StringUtils.isBlank(groupDto.shopNm) || StringUtils.isBlank(groupDto.bizcndCd) || StringUtils.isBlank(groupDto.locationCd))) {
				return false;
			}
		}

		//新規作成時
		if (groupDto.groupId == null) {
			//必須項目が入力されている場合
			if (StringUtils.isNotBlank(groupDto.shopNm) && StringUtils.isNotBlank(groupDto.bizcndCd) &&
					StringUtils.isNotBlank(groupDto.locationCd)) {
				// A new group with name, business type and location all filled always counts as
				// changed.
				return true;
			}
		}

		// Each comparison below only counts a field when its current value is non-blank, so
		// clearing a field is not seen as a change.
		boolean hasChanged = false;		// 「このフィールドは変更された」を意味するフラグ

		// 業種と場所が元の情報から変更されたかの比較
		if(StringUtils.isNotBlank(groupDto.bizcndCd) && !groupDto.bizcndCd.equals(originalGroup.bizcndCd)) {
			hasChanged = true;
		}
		if(StringUtils.isNotBlank(groupDto.locationCd) && !groupDto.locationCd.equals(originalGroup.locationCd)) {
			hasChanged = true;
		}
		//締日・給料日が未入力の場合は比較から除外する
		if(StringUtils.isNotBlank(groupDto.cutOffDate) && !groupDto.cutOffDate.equals(originalGroup.cutOffDate)) {
			hasChanged = true;
		}
		if(StringUtils.isNotBlank(groupDto.payday) && !groupDto.payday.equals(originalGroup.payday)) {
			hasChanged = true;
		}

		// 事業所名の比較
		if (isShopCreate) {
			// When isShopCreate is true, a blank name resets hasChanged to false even if earlier
			// fields differed; confirmLeave always passes false, so that path is not reached from
			// here.
			if(StringUtils.isBlank(groupDto.shopNm)){
				hasChanged = false;     // 値が空欄なら変更なしとする
			}else if(!groupDto.shopNm.equals(originalGroup.shopNm)) {
				hasChanged = true;
			}
		} else {
			if(!groupDto.shopNm.equals(originalGroup.shopNm)) {
				hasChanged = true;
			}
		}

		// 色が保存済みの色から変更されたかの比較
		String getSavedColor = ShiftRepositoryImpl.getInstance().getValue(groupDto.groupId, null);
		// Returns true when any color is set and it differs from the saved one, or when a
		// non-NOT_SET color has no saved color at all; with saved "A" and current "A" it falls
		// back to hasChanged, with saved "A" and current "B" it returns true.
		if(!StringUtils.isBlank(groupDto.sftGroupColorKbn) || hasChanged) {
			if ((ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(groupDto.sftGroupColorKbn) &&
					!StringUtils.isBlank(groupDto.sftGroupColorKbn)) || (getSavedColor != null)) {
				//保存済みの色が空、または同じ色の場合は色の変更なしとする
				if(!StringUtils.isNotBlank(getSavedColor) || getSavedColor.equals(groupDto.sftGroupColorKbn)) {
					return hasChanged;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * API呼び出しの入力データを提供するメソッド<br>
	 * 変更または作成モードでデータを収集する。
	 * @param groupDto グループ情報を持つGroupDtoのインスタンス
	 * @return parameters 実際入力された追加するデータのリスト
	 */
	private List<Pair<String, String>> buildSaveParams(GroupDto groupDto) {
		List<Pair<String, String>> parameters;
		// The final request list; groupInfo and salaryInfo are only collected into maps and
		// flattened into it at the end.
		parameters = Pairs.<String, String>newBuilder().build();

		List<Pair<String, String>> groupInfo;
		// groupType "1" identifies the group only by staffId, while other types send the group and
		// shop identity fields.
		if ("1".equals(groupDto.groupType)) {
			groupInfo = Pairs.<String, String>newBuilder()
					.add("staffId", groupDto.staffId)
					.build();
		} else {
			groupInfo = Pairs.<String, String>newBuilder()
					.add("groupId", groupDto.groupId)
					.add("groupNm", groupDto.groupNm)
					.add("shopNm", groupDto.shopNm)
					.add("locationType", "01")
					.add("locationCd", groupDto.locationCd)
					.add("telNo", groupDto.telNo)
					.add("bizcndCd", groupDto.bizcndCd)
					.build();
		}
		// Payday and cut-off come from the getters rather than the raw fields, so the sent values
		// match those used by validateForm.
		List<Pair<String, String>> salaryInfo = Pairs.<String, String>newBuilder()
				.add("salCtgry", groupDto.getSalaryCategory())
				.add("salary", groupDto.getSalary())
				.add("payday", groupDto.getPayday())
				.add("cutOffDate", groupDto.getCutOffDate())
				.build();

		Map<String, Map<String, JSONArray>> mapArray = new HashMap<>();
		Map<String, List<Pair<String, String>>> map = new HashMap<>();
		// The map holds the same list objects, so pairs added to groupInfo and salaryInfo after
		// these puts are still part of the request.
		map.put("groupInfo", groupInfo);
		map.put("salaryInfo", salaryInfo);

		// 【交通費】
		salaryInfo.add(new Pair<>("transp", String.valueOf(groupDto.getTransportationCostInt())));
		// 交通費計算タイプ
		if ("0".equals(groupDto.transpCalcType)) {
			salaryInfo.add(new Pair<>("transpCalcType", "0"));
		} else if("1".equals(groupDto.transpCalcType)) {
			salaryInfo.add(new Pair<>("transpCalcType", "1"));
		} else {
			salaryInfo.add(new Pair<>("transpCalcType", "9"));
		}

		//祝日手当のチェックが入っている場合のみ、祝日手当の設定内容を追加
		if (groupDto.isHolidaySalary() && StringUtils.isNotBlank(groupDto.holSalary)) {
			salaryInfo.add(new Pair<>("holSalary", groupDto.holSalary));
		}

		//時給制の時のみ、チェックが入っている夜間手当・祝日夜間手当・残業手当を追加
		if (groupDto.isSalaryHour()) {
			//夜間給料
			if (groupDto.isNightSalary()) {
				salaryInfo.add(new Pair<>("nightSalary", groupDto.nightSalary));
				salaryInfo.add(new Pair<>("nightWorkStart", groupDto.nightWorkStart));
				salaryInfo.add(new Pair<>("nightWorkEnd", groupDto.nightWorkEnd));
			}
			//祝日夜間給料
			if (groupDto.isHolidayNightSalary()) {
				salaryInfo.add(new Pair<>("holNightSalary", groupDto.holNightSalary));
				salaryInfo.add(new Pair<>("holNightWorkStart",groupDto.holNightWorkStart));
				salaryInfo.add(new Pair<>("holNightWorkEnd", groupDto.holNightWorkEnd));
			}
			//残業手当の追加
			if (groupDto.isOvertimeAllowance()) {
				salaryInfo.add(new Pair<>("presWorkTime", groupDto.presWorkTime));
				salaryInfo.add(new Pair<>("allowanceKind", groupDto.allowanceKind));
				salaryInfo.add(new Pair<>("allowance", groupDto.allowance));
			}
		}

		//祝日適用設定
		if (groupDto.isHolidaySetupF()) {
			// Holiday setup is an array value, so it goes into mapArray instead of the flat pair
			// lists.
			Map<String, JSONArray> holidaySetupArray = ApiRequests.buildStringArrayMap("holidaySetupF", groupDto.holidaySetupF);
			mapArray.put("salaryInfo", holidaySetupArray);
		}

		// A blank color is filled in on groupDto itself, with the least used color for a new
		// group and green for an existing one, so the success handler stores the same color that
		// was sent.
		if (StringUtils.isBlank(groupDto.sftGroupColorKbn)) {
			if (StringUtils.isBlank(groupDto.groupId)) {
				groupDto.sftGroupColorKbn = DialogHelper.pickLeastUsedColor();
			} else {
				groupDto.sftGroupColorKbn = ShiftColor.SHIFT_COLOR_GREEN.getCode();
			}
		}
		groupInfo.add(new Pair<String, String> ("sftGroupColorKbn", groupDto.sftGroupColorKbn));

		// When no array values were collected the flat JSON builder is used; otherwise the nested
		// builder merges the arrays into the same request.
		if (mapArray.isEmpty()) {
			ApiRequests.addJsonParams(parameters, map);
		} else {
			ApiRequests.addNestedJsonParams(parameters, map, mapArray);
		}

		return parameters;
	}

	/**
	 * API呼び出し結果を処理するコールバックオブジェクト<br>
	 * [新規 or 変更]APIのサーバーへのリクエストの結果に依存して異なって行う。[成功 or 失敗 or キャンセル]
	 */
	private final FragmentApiTask.ResultListener<ShiftGroupAdd> saveCallback = new FragmentApiTask.ResultListener<ShiftGroupAdd>() {
		/**
		 * 成功時、取得したグループ情報でローカルのデータを更新して、結果をActivityに返して終了する。
		 */
		@Override
		public void onSuccess(ShiftGroupAdd shiftGroup) {
			// Updates the local shift rows for the returned group id with the current names;
			// isSuccess true leaves the entry and sync flags untouched.
			updateGroupRecord(shiftGroup.groupId, groupDto.groupNm, groupDto.shopNm, true);

			//グループIDがない時はグループ新規追加
			if (groupDto.groupId == null) {
				if (startSelectStore) {
					AnalyticsTracker.trackEvent("sb_set_012 \u30d0\u30a4\u30c8\u5148\u306e\u8ffd\u52a0", AnalyticsTracker.TrackingEvents.ADD_STORE_FROM_STORE_SELECTION);
				} else {
					AnalyticsTracker.trackEvent("sb_set_012 \u30d0\u30a4\u30c8\u5148\u306e\u8ffd\u52a0", AnalyticsTracker.TrackingEvents.ADD_STORE);
				}
				// A new group takes the id returned by the server, which also feeds the color
				// store and the result below.
				groupDto.groupId = shiftGroup.groupId;
			} else {
				// groupTypeが1の場合はAPIから受け取ったstaffIdをgroupIdにセットする。
				if ("1".equals(groupDto.groupType)) {
					// For groupType "1" the server's staffId becomes groupDto.groupId.
					groupDto.groupId = shiftGroup.staffId;
					AnalyticsTracker.trackEvent("sb_set_012 \u5e97\u8217\u8a73\u7d30", AnalyticsTracker.TrackingEvents.UPDATE_LINKED_STORE);
				} else {
					AnalyticsTracker.trackEvent("sb_set_012 \u5e97\u8217\u8a73\u7d30", AnalyticsTracker.TrackingEvents.UPDATE_STORE);
					// If a stored draft under CREATE_SHOP_INFO belongs to this same group, it is
					// overwritten with the saved values.
					if (PreferenceHelper.hasStoredKey(getContext(), "CREATE_SHOP_INFO")) {
						GroupDto tmpGroup = GroupPreferences.loadGroup(getContext(), "CREATE_SHOP_INFO");
						if (tmpGroup != null) {
							if (tmpGroup.groupId.equals(groupDto.groupId)) {
								GroupPreferences.saveGroup(getContext(), "CREATE_SHOP_INFO", groupDto);
							}
						}
					}
				}
			}
			// Falls back to groupDto.groupId when the response carries no group id, so the color
			// is still stored under a key.
			String groupId = TextUtils.isEmpty(shiftGroup.groupId) ? groupDto.groupId : shiftGroup.groupId;
			ShiftRepositoryImpl.getInstance().putValue(groupId, groupDto.sftGroupColorKbn);
			Intent intentResult = new Intent();
			intentResult.putExtra(GroupSelectionDto.class.getCanonicalName(), new GroupSelectionDto(groupDto, false));
			intentResult.putExtra(GroupDto.class.getCanonicalName(), groupDto);
			// The caller receives both a GroupSelectionDto and the full GroupDto, and the host
			// activity ends, so nothing on this screen runs after a success.
			getActivity().setResult(Activity.RESULT_OK, intentResult);
			getActivity().finish();
		}

		/**
		 * 失敗時、追加作業をキャンセル<br>
		 * errorCodeを通じて失敗した情報をダイアログに表示する。
		 */
		@Override
		public void onError(int errorCode, ShiftGroupAdd shiftGroup) {
			// A response body gets the server's error dialog, a null body gets a system error for
			// the code.
			if (shiftGroup != null) {
				DialogHelper.showDefaultErrorDialog(getActivity(), shiftGroup);
			} else {
				DialogHelper.showSystemErrorDialog(getActivity(), errorCode);
			}
			// Re-enables the button disabled by saveGroup so the user can retry.
			saveButton.setEnabled(true);
		}

		/**
		 * キャンセル時、追加作業をキャンセル
		 */
		@Override
		public void onCancelled() {
			saveButton.setEnabled(true);
		}
	};

	/**
	 * 入力されたグループ情報からサーバーAPIのリクエストを作成する。
	 */
	private void saveGroup() {
		// Disabled first to block a second request while this one runs; only onError and
		// onCancelled enable it again.
		saveButton.setEnabled(false);
		List<Pair<String, String>> saveParams = buildSaveParams(groupDto);

		// groupType "1" and all other types go to different endpoints, both reporting through
		// saveCallback.
		if ("1".equals(groupDto.groupType)) {
			ApiRequests.requestLinkedGroupGroupSalary(getActivity(), saveCallback, saveParams);
		} else {
			ApiRequests.requestGroupSalaryAdd(getActivity(), saveCallback, saveParams);
		}
	}

	@Override
	public void onPaydaySelected(int pickedValue) {
		// Stores the picked number as text and refreshes both payday labels, clearing the day
		// label when the display array has one element.
		groupDto.payday = String.valueOf(pickedValue);
		String[] displayPayday = groupDto.getDisplayPayday(getContext());
		paydayMonthText.setText(displayPayday[0]);
		paydayDayText.setText(displayPayday.length > 1 ? displayPayday[1] : "");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		// Assumes the arguments were set by newInstance; the GroupDto key must be present.
		groupDto = bundle.getParcelable(GroupDto.class.getCanonicalName());
		// Cloned before the draft values below are applied, so restored draft edits still count as
		// changes in hasUnsavedChanges.
		originalGroup = groupDto.clone();
		startSelectStore = bundle.getBoolean("KEY_START_SELECT_STORE");

		// 一時レコードデータがあれば読み込み
		GroupDto groupTmp = getArguments().getParcelable("groupTmp");
		// A non-null draft overrides the editable fields of groupDto, including color; the salary
		// data is kept from the passed group.
		if (groupTmp != null) {
			groupDto.shopNm = groupTmp.shopNm;
			groupDto.bizcndNm = groupTmp.bizcndNm;
			groupDto.bizcndCd = groupTmp.bizcndCd;
			groupDto.locationPfeCd = groupTmp.locationPfeCd;
			groupDto.locationCd = groupTmp.locationCd;
			groupDto.locationNm = groupTmp.locationNm;
			groupDto.cutOffDate = groupTmp.cutOffDate;
			groupDto.payday = groupTmp.payday;
			groupDto.sftGroupColorKbn = groupTmp.sftGroupColorKbn;
		}

		View rootView = inflater.inflate(R.layout.fragment_group_edit_base_info, container, false);
		// Views are bound only after groupDto holds its final starting values.
		bindViews(rootView);
		return rootView;
	}

	public void confirmLeave() {
		//既存グループかつリンク解除されていない店舗で変更がある場合は確認ダイアログを表示する
		if (groupDto.groupId != null && !"3".equals(groupDto.groupType)) {
			if (this.hasUnsavedChanges(false)) {
				String title = getResources().getString(R.string.dialog_leave_salary_title);
				String message = getResources().getString(R.string.dialog_leave_salary_message);
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming finishes the host activity without saving.
						getActivity().finish();
					}
				};
				DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						discardDialog = null;
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.label_dialog_ok, positiveListener)
						.setNegativeButton(R.string.label_dialog_cancel, negativeListener)
						.setCancelable(true);
				discardDialog = builder.create();
				discardDialog.setCanceledOnTouchOutside(false);
				// The dismiss listener does nothing, so discardDialog keeps its reference when the
				// dialog is closed by OK.
				discardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				discardDialog.show();
			} else {
				getActivity().finish();
			}
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnGroupChangedListener) {
			listener = (OnGroupChangedListener) context;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 1:	//所在地選択後の遷移
				if (resultCode == Activity.RESULT_OK) {
					String smallKey = intent.getStringExtra("PFE_NM_ENG");
					// A missing CTY_JIS_CD extra defaults to 1, which still yields a locationCd
					// with an underscore.
					int jisCd = intent.getIntExtra("CTY_JIS_CD", 1);
					String locationNm = intent.getStringExtra("PFE_NM");
					groupDto.locationPfeCd = intent.getStringExtra("shiftboard.KEY_LOCATION_PFE_CD");
					// Built as smallKey + "_" + jisCd, the shape getLocationCityCode splits when
					// the location screen is reopened.
					groupDto.locationCd = smallKey + "_" + jisCd;
					// The shown name joins the prefecture name and city name with no separator.
					groupDto.locationNm = locationNm + intent.getStringExtra("CTY_NM");
					locationText.setText(groupDto.locationNm);
				}
				break;
			case 2:	//給与・給与ターム選択後の遷移
				if (resultCode == Activity.RESULT_OK) {
					if (listener != null) {
						GroupDto changeGroup = null;
						String groupId = null;
						if (intent != null) {
							groupId = intent.getStringExtra("shiftboard.KEY_GROUP_ID");
							changeGroup = intent.getParcelableExtra(GroupDto.class.getCanonicalName());
						}
						if (groupId != null) {
							groupDto.groupId = groupId;
						}
						if (changeGroup != null) {
							// The returned GroupDto replaces groupDto entirely, so earlier unsaved
							// edits held only in the old object are dropped; originalGroup is not
							// changed.
							groupDto = changeGroup;
						}
						// The host is notified with the possibly new id and group; the views here
						// are not rebound in this method.
						listener.onGroupChanged(groupDto.groupId, groupDto);
					}
				}
				break;
			case 3:	//グループ色選択後の遷移
				if (resultCode == Activity.RESULT_OK) {
					GroupColorSelectionActivity.Result result = intent.getParcelableExtra(GroupColorSelectionActivity.Result.class.getCanonicalName());
					String colorKbn = result.color;
					// Stores the chosen color and updates the icon and label at once.
					groupDto.sftGroupColorKbn = colorKbn;
					colorIcon.setColor(colorKbn);
					colorNameText.setText(ShiftColor.getColorName(getContext(), colorKbn));
				}
				break;
			default:
				break;
		}
	}

	private void updateGroupRecord(String groupId, String groupName, String shopName, boolean isSuccess) {
		// Writes the names into local ShiftData rows whose GROUP_ID matches; the same id is both
		// the new value and the filter.
		EntityDao<ShiftData> dao = new ShiftDataDao(getContext());
		ContentValues values = new ContentValues();
		values.put("GROUP_ID", groupId);
		values.put("GROUP_NAME", groupName);
		values.put("SHOP_NAME", shopName);
		// Only a failed save would mark the rows for entry and unsynced; the only caller passes
		// true.
		if (!isSuccess) {
			values.put("ENT_FLAG", Integer.valueOf(1));
			values.put("SYNC_FLG", Integer.valueOf(0));
		}
		dao.updateValues(values, "GROUP_ID =? ", new String[]{groupId});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_common_header_back_button:
				// The back button is disabled for 500 ms to absorb double taps, then confirmLeave
				// decides whether to prompt or finish.
				v.setEnabled(false);
				final View vv = v;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						vv.setEnabled(true);
					}
				}, 500);
				confirmLeave();
				break;
			case R.id.activity_group_edit_base_genre_layout:
				AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
						TrackingEvent.SELECT_GENRE.getValue(),
						NotificationEvent.TOUCH.getValue(),
						null);
				// ダイアログ表示
				if (genres != null && !genres.isEmpty()) {
					// The shared DialogFragment tag means any picker already shown by this
					// fragment blocks opening another one.
					if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
						CustomGenrePickerDialogFragment.newInstance((ArrayList<WorkGenre>) genres, false)
								.show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
					}
				}
				break;
			case R.id.activity_group_edit_base_location_layout:
				AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
						TrackingEvent.GOTO_PREFECTURE.getValue(),
						NotificationEvent.TOUCH.getValue(),
						null);
				// 遷移
				Intent intent = new Intent(getActivity(), PrefectureSelectionActivity.class);
				// Passes the city part of locationCd plus the current prefecture and location
				// codes so the selection screen can start from them.
				intent.putExtra("shiftboard.KEY_SMALL_AREA_JIS_CD", getLocationCityCode());
				intent.putExtra("shiftboard.KEY_LOCATION_PFE_CD", groupDto.locationPfeCd);
				intent.putExtra("shiftboard.KEY_LOCATION_CD", groupDto.locationCd);
				startActivityForResult(intent, 1);
				break;
			case R.id.activity_group_edit_base_cutoffdate_layout:
				// 締日タップ時
				// ダイアログ表示
				AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
						TrackingEvent.INPUT_CUT_OFF_DAY.getValue(),
						NotificationEvent.TOUCH.getValue(),
						null);
				if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
					// A blank cut-off is set to "99" before the index lookup, and this value stays
					// in groupDto even if the picker is cancelled.
					if (StringUtils.isBlank(groupDto.cutOffDate)) {
						groupDto.cutOffDate = "99";
					}
					SBTextPickerDialog.newInstance(v.getId(), SalarySettingBaseActivity.CUT_OFF_DATE_LABELS, null, null, groupDto.getCutOffDateIndex(), Boolean.FALSE)
							.show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
				}
				break;
			case R.id.activity_group_edit_base_payday_layout:
				// 給料日タップ時
				// ダイアログ表示
				AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
						TrackingEvent.INPUT_PAYDAY.getValue(),
						NotificationEvent.TOUCH.getValue(),
						null);
				if (getChildFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName()) == null) {
					// Both the current payday and cut-off are handed to the picker as integers, so
					// both getters must return numeric text.
					PaydayPickerDialog.newInstance(Integer.parseInt(groupDto.getPayday()), Integer.parseInt(groupDto.getCutOffDate()))
							.show(getChildFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
				}
				break;
			case R.id.activity_group_edit_base_color_layout:
				// 色選択タップ時
				// 遷移
				AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_012.getLabel(),
						TrackingEvent.SELECT_COLOR.getValue(),
						NotificationEvent.TOUCH.getValue(),
						null);
				Intent tmpIntent = new Intent(getActivity(), GroupColorSelectionActivity.class);
				// 色が未設定の時は保存済みの色を使う
				if (groupDto.sftGroupColorKbn == null) {
					// With no color in groupDto, the saved color is offered to the picker and also
					// copied into originalGroup as the baseline for later comparisons.
					String localstoreColor = ShiftRepositoryImpl.getInstance().getValue(groupDto.groupId, null);
					tmpIntent.putExtra(GroupColorSelectionParamDto.class.getCanonicalName(), new GroupColorSelectionParamDto(localstoreColor, GroupColorSelectionParamDto.ColorSource.SHOP));
					// 色変更時に比較する元の色は保存済みの色とする
					originalGroup.sftGroupColorKbn = localstoreColor;
				} else {
					tmpIntent.putExtra(GroupColorSelectionParamDto.class.getCanonicalName(), new GroupColorSelectionParamDto(groupDto.sftGroupColorKbn, GroupColorSelectionParamDto.ColorSource.SHOP));
				}
				// The chosen color returns through request code 3 in onActivityResult.
				startActivityForResult(tmpIntent, 3);
				break;
			case R.id.activity_group_edit_base_save_button:
				// saveGroup only runs after validateForm passes; a failed check leaves the dialog
				// it showed.
				if (this.validateForm()) {
					this.saveGroup();
				}
				break;
			case R.id.shift_copy_button:
				AnalyticsTracker.trackEvent("sb_set_012 \u5e97\u8217\u8a73\u7d30",
						AnalyticsTracker.TrackingEvents.COPY_SHIFT);
				// Hands staffId, shop name and group id to the copy screen inside a StoreCopyDto;
				// this starts it without waiting for a result.
				StoreCopyDto dto = new StoreCopyDto();
				dto.name = groupDto.staffId;
				dto.address = groupDto.shopNm;
				dto.phone = groupDto.groupId;
				Intent copyIntent = new Intent(getActivity(), ShopCopyActivity.class);
				copyIntent.putExtra(StoreCopyDto.class.getCanonicalName(), dto);
				startActivity(copyIntent);
				break;
			default:
				break;
		}
	}

	// 業種ダイアログのOKボタン時
	@Override
	public void onButtonClick(DialogInterface dialog, int which, Object arg) {
		// Only a WorkGenre argument updates the business name, code and label; the dialog is
		// dismissed in every case.
		if (arg instanceof WorkGenre) {
			WorkGenre item = (WorkGenre) arg;
			groupDto.bizcndNm = item.genreName;
			groupDto.bizcndCd = item.genreCode;
			genreText.setText(groupDto.bizcndNm);
		}
		dialog.dismiss();
	}

	@Override
	public void onTextPicked(int pickValue, int requestCode) {
		// 締日タップ時
		switch (requestCode) {
			case R.id.activity_group_edit_base_cutoffdate_layout:
				// pickValue indexes CUT_OFF_DATE_VALUES, and the chosen value is stored padded to
				// two characters by DisplayFormats.padZeros before both cut-off labels are
				// refreshed.
				groupDto.cutOffDate = DisplayFormats.padZeros(SalarySettingBaseActivity.CUT_OFF_DATE_VALUES[pickValue], 2);
				// 画面にテキストを表示
				String[] displayCutOffDate = groupDto.getDisplayCutOffDate(getContext());
				cutOffDateMonthText.setText(displayCutOffDate[0]);
				cutOffDateDayText.setText(displayCutOffDate.length > 1 ? displayCutOffDate[1] : "");
				break;
			default:
				break;
		}
	}
}

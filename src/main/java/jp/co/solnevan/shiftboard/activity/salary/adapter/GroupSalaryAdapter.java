/*
 * Binds group salary entries to rows that show shop name, work time and salary total, plus an
 * actual-salary field that is an editable SalaryActualEditText in display mode 1 and a read-only
 * text otherwise. The adapter acts as the edit field's ActionListener: salary edits are passed on
 * to the SalaryActualListener, and a commit clears focusNotified. focusNotified lets
 * onActualFocused fire only on the first focus until onCommit or resetFocusFlag clears it. Every
 * getView call also reports onItemBinding to the listener.
 */
package jp.co.solnevan.shiftboard.activity.salary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ui.adapter.CheckableArrayAdapter;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.view.SalaryActualEditText;

/**
 * グループタブ用アダプタ(給料計算)
 *
 */
public class GroupSalaryAdapter extends CheckableArrayAdapter<GroupDto> implements SalaryActualEditText.ActionListener {

	/** コンテキスト */
	private final Context context;

	/** 給料計算表示モード */
	private final int displayMode;

	/** 実績入力用リスナー */
	private final SalaryActualListener listener;

	/** カーソルフォーカス通知済フラグ */
	private boolean focusNotified;

	public GroupSalaryAdapter(Context context, int layout, SalaryActualListener listener, int displayMode) {
		super(context, layout);
		this.context = context;
		this.listener = listener;
		this.displayMode = displayMode;
	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.shiftboard.view.SalaryActualEditText.ActionListener#onCommit()
	 */
	@Override
	public void onCommit() {
		focusNotified = false;
	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.shiftboard.view.SalaryActualEditText.ActionListener#onSalaryChanged(jp.co.solnevan.shiftboard.dto.ws.group.GroupDto, java.lang.String, java.lang.String)
	 */
	@Override
	public void onSalaryChanged(GroupDto dto, String salaryBefore, String salaryAfter) {
		// The listener may be null; edits are then dropped.
		if (listener != null) {
			listener.onSalaryActualChanged(dto, salaryBefore, salaryAfter);
		}
	}

	/**
	 * カーソルフォーカス通知済フラグをクリア
	 */
	public void resetFocusFlag() {
		focusNotified = false;
	}

	/**
	 * ビューホルダクラス
	 *
	 */
	private static class ViewHolder extends ViewState {
		/** 店舗名 */
		private TextView shopNameText;
		/** 勤務時間 */
		private TextView workTimeText;
		/** 未設定テキスト */
		private TextView notSetText;
		/** 実績入力エディット */
		private SalaryActualEditText actualEdit;
		/** 実績テキスト */
		private TextView actualText;

		public ViewHolder(int position) {
			super(position);
		}

	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.shiftboard.ui.adapter.CheckableArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view returned by the superclass is not used; this method builds and returns its own
		// row.
		super.getView(position, convertView, parent);

		// Adapterのデータバインド時に呼ばれるタイミングで
		// 実績一括入力テキスト初期化の通知を行う。
		if (listener != null) {
			// Sent once per getView call, so the listener hears it again each time a row is
			// rebound, for example while scrolling.
			listener.onItemBinding();
		}

		final GroupDto obj = getItem(position);
		final ViewHolder holder;
		// Views are looked up and the edit listener attached only on first inflation; recycled
		// rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_group_item_for_salary_calculator, null);
			holder = new ViewHolder(position);
			holder.shopNameText = (TextView)convertView.findViewById(R.id.adapter_group_item_salary_calc_shop_nm_text);
			holder.workTimeText = (TextView)convertView.findViewById(R.id.adapter_group_item_salary_work_time_text);
			holder.notSetText = (TextView)convertView.findViewById(R.id.adapter_group_item_salary_notset_text);
			holder.actualEdit = (SalaryActualEditText)convertView.findViewById(R.id.adapter_group_item_salary_calc_salary_actual_edittext);
			holder.actualEdit.setListener(this);
			holder.actualText = (TextView)convertView.findViewById(R.id.adapter_group_item_salary_calc_salary_actual_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// 店舗名
		holder.shopNameText.setText(obj.shopNm);
		// 勤務時間
		if (TextUtils.isEmpty(obj.workTimeSum)) {
			holder.workTimeText.setText("");
		} else {
			// A non-empty sum is parsed with Long.parseLong, which throws NumberFormatException if
			// it is not an integer; an empty or null sum shows blank instead.
			holder.workTimeText.setText(DisplayFormats.formatHoursMinutesSpan(
					context,
					Long.parseLong(obj.workTimeSum),
					R.style.salary_small2_span,
					R.style.salary_small_span));
		}

		// 給料合計が未設定の場合「未設定」を表示
		if (android.text.TextUtils.isEmpty(obj.salarySum)) {
			// An empty salary total shows the not-set label in place of an amount.
			holder.notSetText.setText(context.getString(R.string.salary_setting_work_time_notset_text));
		} else {
			holder.notSetText.setText(DisplayFormats.formatAmountSpan(
					context,
					Long.parseLong(obj.salarySum),
					displayMode,
					R.style.salary_small2_span,
					R.style.salary_small_span));
		}

		// Mode 1 makes the actual field editable; any other value shows the read-only text.
		if (displayMode == 1) {
			// 実績の場合（編集可能な状態）
			holder.actualEdit.setVisibility(View.VISIBLE);
			// The focus listener is replaced on every bind and notifies only on a gain of focus
			// while focusNotified is false; for example, focusing three rows in turn notifies once
			// until onCommit or resetFocusFlag runs.
			holder.actualEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && !focusNotified) {
						focusNotified = true;
						if (listener != null) {
							listener.onActualFocused();
						}
					}
				}
			});
			holder.actualText.setVisibility(View.GONE);
			if (TextUtils.isEmpty(obj.salarySum)) {
				// Visibility was first set VISIBLE so a recycled row is reset; with no salary
				// total the field is hidden but keeps its space.
				holder.actualEdit.setVisibility(View.INVISIBLE);
			} else {
				holder.actualEdit.setSalaryText(obj.salaryActualSum);
				// Binds the field to this row's entry; onSalaryChanged later receives a GroupDto
				// from the field.
				holder.actualEdit.setGroupDto(obj);
			}
		} else {
			holder.actualEdit.setVisibility(View.GONE);
			// Clearing the focus listener keeps a recycled row from reporting focus while the
			// field is gone.
			holder.actualEdit.setOnFocusChangeListener(null);
			holder.actualText.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(obj.salarySum)) {
				holder.actualText.setVisibility(View.INVISIBLE);
			} else {
				// An empty actual total shows blank, not the not-set label used for the salary
				// total.
				if (TextUtils.isEmpty(obj.salaryActualSum)) {
					holder.actualText.setText("");
				} else {
					holder.actualText.setText(DisplayFormats.formatAmountSpan(
							context,
							Long.parseLong(obj.salaryActualSum),
							displayMode,
							R.style.salary_small2_span,
							R.style.salary_small_span));
				}
			}
		}

		return convertView;
	}

	/* (非 Javadoc)
	 * @see jp.co.solnevan.shiftboard.ui.adapter.CheckableArrayAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// No row is ever enabled, so the list does not treat rows as clickable or selectable;
		// input reaches the edit field directly.
		return false;
	}

	/**
	 * 実績給料更新リスナー
	 *
	 */
	public interface SalaryActualListener {
		/**
		 * 実績給料変更通知
		 */
		public void onSalaryActualChanged(GroupDto obj, String salaryBefore, String salaryAfter);

		/**
		 * カーソルフォーカス通知
		 */
		public void onActualFocused();

		/**
		 * 実績一括入力の初期化
		 */
		public void onItemBinding();
	}
}

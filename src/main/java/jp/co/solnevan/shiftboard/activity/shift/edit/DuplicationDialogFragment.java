/*
 * Builds a read-only dialog that lists shift entries reported as duplicates during a bulk request.
 * The entries are sorted, grouped under a heading per status ("0", then "1") and shown one line
 * each as a date with an all-day or day-off label, or as a from-to time range. newInstance stores
 * the list in the arguments, and onCreateDialog reads it back, inflates the layout and attaches
 * the adapter built by buildAdapter.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Locale;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleShiftDraftRegsiterErrorShiftDto;
import jp.co.solnevan.shiftboard.util.DateUtils;

/**
 * 一括申請時の勤務重複エラーダイアログ
 */
public class DuplicationDialogFragment extends DialogFragment {

	/**
	 * ArrayAdapterを作成
	 */
	private ArrayAdapter<String> buildAdapter(final ArrayList<ScheduleShiftDraftRegsiterErrorShiftDto> data) {
		// The adapter starts empty; headings and entry lines are added to it in display order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getContext(), R.layout.adapter_shift_bulk_request_duplication_item);
		// This format fills a missing baseDateYmd from startDt, so every compared entry has a
		// yyyyMMdd date for ordering and for the all-day and day-off lines below.
		final SimpleDateFormat baseDateYmdFormat = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
		try{
			// 時系列変換あと、ソート
			Collections.sort(data, new Comparator<ScheduleShiftDraftRegsiterErrorShiftDto>() {
				public int compare(ScheduleShiftDraftRegsiterErrorShiftDto obj1, ScheduleShiftDraftRegsiterErrorShiftDto obj2) {
					// The comparator writes baseDateYmd back into the DTOs. Only entries the sort
					// actually compares are filled, so a one-element list is never touched.
					if(StringUtils.isBlank(obj1.baseDateYmd)){
						obj1.baseDateYmd =  baseDateYmdFormat.format(DateUtils.parseIsoDateTime(obj1.startDt));
					}
					if(StringUtils.isBlank(obj2.baseDateYmd)){
						obj2.baseDateYmd =  baseDateYmdFormat.format(DateUtils.parseIsoDateTime(obj2.startDt));
					}
			        // The sort keys in priority order are: status ascending, base date, dayOffFlg,
			        // allDayFlg, start time, then end time. For example, a status "0" entry always
			        // precedes a status "1" entry, whatever their dates. These flags are parsed
			        // with Integer.parseInt, so a non-numeric value throws NumberFormatException,
			        // which the catch below does not handle.
			        if (Integer.parseInt(obj1.status) > Integer.parseInt(obj2.status))
			            return 1;
			        if (Integer.parseInt(obj1.status) < Integer.parseInt(obj2.status))
			            return -1;
			        if (DateUtils.parseDateWithPattern(obj1.baseDateYmd, "yyyyMMdd").after(DateUtils.parseDateWithPattern(obj2.baseDateYmd, "yyyyMMdd")))
			            return 1;
			        if (DateUtils.parseDateWithPattern(obj1.baseDateYmd, "yyyyMMdd").before(DateUtils.parseDateWithPattern(obj2.baseDateYmd, "yyyyMMdd")))
			            return -1;
			        if (Integer.parseInt(obj1.dayOffFlg) > Integer.parseInt(obj2.dayOffFlg))
			            return 1;
			        if (Integer.parseInt(obj1.dayOffFlg) < Integer.parseInt(obj2.dayOffFlg))
			            return -1;
			        if (Integer.parseInt(obj1.allDayFlg) > Integer.parseInt(obj2.allDayFlg))
			            return 1;
			        if (Integer.parseInt(obj1.allDayFlg) < Integer.parseInt(obj2.allDayFlg))
			            return -1;


			        // Start times are compared only when both entries have one. End times are
			        // compared only when the start times are equal and both ends are present. In
			        // every other case the entries count as equal.
			        if(!StringUtils.isBlank(obj1.startDt) && !StringUtils.isBlank(obj2.startDt)){
				        if (DateUtils.parseIsoDateTime(obj1.startDt).after(DateUtils.parseIsoDateTime(obj2.startDt)))
				            return 1;
				        if (DateUtils.parseIsoDateTime(obj1.startDt).before(DateUtils.parseIsoDateTime(obj2.startDt)))
				            return -1;
				        if(!StringUtils.isBlank(obj1.endDt) && !StringUtils.isBlank(obj2.endDt)){
						        if (DateUtils.parseIsoDateTime(obj1.endDt).after(DateUtils.parseIsoDateTime(obj2.endDt)))
						            return 1;
						        if (DateUtils.parseIsoDateTime(obj1.endDt).before(DateUtils.parseIsoDateTime(obj2.endDt)))
						            return -1;
				        }
			        }
			        return 0;
			    }
			});
		} catch (ConcurrentModificationException e) {
			// Only ConcurrentModificationException is caught and recorded; the list then stays in
			// whatever order the sort left it.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// baseStatus records the last heading written: -1 for none, 0 for the "submitted before"
		// heading, 1 for the "submitted" heading. With the list sorted by status, each heading is
		// added once, just before the first entry of its group.
		int baseStatus = -1;
		for (ScheduleShiftDraftRegsiterErrorShiftDto dto : data) {
			if(baseStatus < 0 && "0".equals(dto.status)){
				baseStatus = 0;
				adapter.add(getString(R.string.shift_bulk_request_error_duplication_submitted_before));
			}else if(baseStatus < 1 && "1".equals(dto.status)){
				// When the status "0" group came first, a leading newline puts a blank gap before
				// the second heading.
				if(baseStatus == 0){
					adapter.add("\n"+getString(R.string.shift_bulk_request_error_duplication_submitted));
				}else{
					adapter.add(getString(R.string.shift_bulk_request_error_duplication_submitted));
				}
				baseStatus = 1;
			}
			// allDayFlg is checked before dayOffFlg, so an entry with both flags set to "1" is
			// shown as all-day.
			if ("1".equals(dto.allDayFlg)) {
				//終日
				adapter.add(DateFormat.format(getString(R.string.shift_bulk_request_error_duplication_date_format),
						DateUtils.parseDateWithPattern(dto.baseDateYmd, "yyyyMMdd")).toString() + " " + getString(R.string.shift_bulk_request_list_all_day));
			} else if ("1".equals(dto.dayOffFlg)) {
				//休日
				adapter.add(DateFormat.format(getString(R.string.shift_bulk_request_error_duplication_date_format),
						DateUtils.parseDateWithPattern(dto.baseDateYmd, "yyyyMMdd")).toString() + " " + getString(R.string.shift_bulk_request_list_off));
			} else {
				// A timed entry is one line: startDt formatted with the "from" pattern, followed
				// directly by endDt formatted with the "to" pattern.
				adapter.add(DateFormat.format(getString(R.string.shift_bulk_request_error_duplication_from_format),
						DateUtils.parseIsoDateTime(dto.startDt)).toString() + DateFormat.format(getString(R.string.shift_bulk_request_error_duplication_to_format),
						DateUtils.parseIsoDateTime(dto.endDt)));
			}
		}
		return adapter;
	}

	/**
	 * New instance dialog
	 */
	public static DuplicationDialogFragment newInstance(final ArrayList<ScheduleShiftDraftRegsiterErrorShiftDto> data) {
		Bundle mBundle = new Bundle();
		// The list travels as a Parcelable array list, so the dialog can rebuild it from its
		// arguments after re-creation.
		mBundle.putParcelableArrayList("duplicationList", data);

		DuplicationDialogFragment duplicationDialogFragment = new DuplicationDialogFragment();
		duplicationDialogFragment.setArguments(mBundle);

		return duplicationDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.dialog_shift_bulk_duplication, null);
		ListView list = (ListView) view.findViewById(R.id.dialog_shift_bulk_duplication_list);
		// The list is read from the arguments on every dialog creation. Because sorting happens in
		// place, the argument list itself is reordered.
		list.setAdapter(buildAdapter(getArguments().getParcelableArrayList("duplicationList")));

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.shift_bulk_request_error_duplication_title)
		.setView(view)
		.setNegativeButton(R.string.label_dialog_ok, null).create();
		// Tapping outside does not close the dialog; only the OK button closes it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}

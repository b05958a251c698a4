/*
 * Base fragment for screens that show one shift and act on it: it restores a working ShiftData,
 * refreshes it from the server according to the shift's kind, and sends delete, withdraw and
 * approve requests. Server replies are merged into the `shift` field, written locally through
 * ShiftDataDao and mirrored to the device calendar through CalendarSyncHelper. Subclasses learn of
 * results through the empty hooks onShiftSaved, onLoadError and onLinkUpdated. Every delete or
 * withdraw path ends the same way: it saves through CalendarSyncHelper, logs an analytics event,
 * sets an OK result and finishes the host activity. Subclasses build the view and supply four
 * setup steps, which onCreateView runs in a fixed order.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.util.Pair;
import app.util.Pairs;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ConfirmedDayOffDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailLinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailPrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.LinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.PrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdateLinkedShiftDto;
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ActivityFragment;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;

public abstract class ShiftEditFragment extends BaseTabFragment {
	/**
	 * One Handler shared by every instance of this fragment; it is passed to each
	 * CalendarSyncHelper call to deliver that helper's callbacks.
	 */
	public static final Handler handler = new Handler();
	/**
	 * Host activity callback, set in onAttach only when the context implements ShiftEditListener;
	 * otherwise it stays null and callers must check it.
	 */
	private ShiftEditListener listener;
	/**
	 * Sent as approveFlg by updateLinkedShift when that call is asked to include approval; it
	 * changes only through setApproved.
	 */
	private boolean approved;
	private String staffId;
	private String pendingId;
	protected AlertDialog confirmDialog;
	/**
	 * Working copy that the screen edits and that server refreshes overwrite; it is saved across
	 * recreation in onSaveInstanceState.
	 */
	private ShiftData shift;
	/**
	 * Baseline kept for the change-detection checks; applyLinkedShift writes the server times and
	 * status into it so that baseline and working copy start out equal.
	 */
	private ShiftData originalShift;
	protected abstract View createView(final LayoutInflater inflater,
			final ViewGroup container);

	/**
	 * Fetches confirmed day-off details for the given id and mirrors the returned shift to the
	 * calendar. onShiftSaved runs only after the calendar sync reports done, not when the response
	 * arrives.
	 */
	public void loadConfirmedDayOff(String shiftId) {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder().build();
		params.add(new Pair<String, String>("sftId", shiftId));
		ApiRequests.getConfirmedDayOffDetail(getActivity(),
				new ResultListener<ConfirmedDayOffDetailDto>() {

					@Override
					public void onSuccess(ConfirmedDayOffDetailDto dto) {
						// The shift built from the response is local to this callback and does not
						// replace the `shift` field.
						final ShiftData shift = new ShiftData(dto.shift);
						CalendarSyncHelper.updateShift(getActivity(), handler,
								shift, new CalendarSyncHelper.Callback() {
									@Override
									public void onDone() {
										onShiftSaved();
									}

								}, true);
					}

					@Override
					public void onError(int errorCode,
							ConfirmedDayOffDetailDto errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
						}
						// Runs on every error, whether or not the server sent an error body to
						// show.
						onLoadError();
					}

					@Override
					public void onCancelled() {
					}
				}, params, false);
	}

	/**
	 * Reloads the current shift by id through DialogHelper and replaces the field with the result,
	 * even when schedule is null. Only a non-null schedule is applied, persisted and reported
	 * through onShiftSaved.
	 */
	private void applySchedule(ScheduleDto schedule) {
		Context context = getActivity().getApplicationContext();
		ShiftData shift = DialogHelper.findShiftById(context, this.shift.shiftId, this.shift);
		this.shift = shift;
		if (schedule != null) {
			shift.applyScheduleDto(schedule);
			ShiftDataDao dao = new ShiftDataDao(getActivity().getApplicationContext());
			dao.updateEntity(this.shift);
			this.shift.enabled = true;
			onShiftSaved();
		}
	}

	protected abstract void initState();

	protected abstract void bindViews(View root);

	protected abstract void setupListeners();

	protected abstract void loadData();

	/**
	 * Resolves an id first from the argument and then from the local row for localId. If neither
	 * gives a non-empty id, the method returns and no request is sent. The request itself receives
	 * the original shiftId and localId.
	 */
	public void loadScheduleDetail(String shiftId, long localId) {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder().build();
		String targetId;
		if (TextUtils.isEmpty(shiftId)) {
			// Fall back to the locally stored shift when no server id is given
			ShiftData data = new ShiftDataDao(getContext()).findById(localId);
			targetId = data != null ? data.shiftId : "";
		} else {
			targetId = shiftId;
		}
		if (TextUtils.isEmpty(targetId)) {
			return;
		}

		ActivityFragment fragmentRequest = new ActivityFragment(
				(BaseFragmentActivity) getActivity());
		fragmentRequest.requestScheduleDetail(new ResultListener<ScheduleDetailDto>() {

					@Override
					public void onSuccess(ScheduleDetailDto dto) {
						applySchedule(dto.schedule);
					}

					@Override
					public void onError(int errorCode,
							ScheduleDetailDto errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
							onLoadError();
						} else {
							onLoadError();
						}
					}

					@Override
					public void onCancelled() {
					}
				}, params, false, false, getActivity(), shiftId, localId);
	}

	/**
	 * Fetches the linked shift for linkedId. A successful reply goes to applyLinkedShift, and any
	 * failure ends in onLoadError.
	 */
	public void loadLinkedShift(String linkedId) {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder()
				.add("sftId", linkedId).build();

		ActivityFragment fragmentRequest = new ActivityFragment(
				(jp.co.solnevan.shiftboard.activity.BaseFragmentActivity) getActivity());
		fragmentRequest.requestLinkedShiftDetail(new ResultListener<DetailLinkedShiftDto>() {

					@Override
					public void onSuccess(DetailLinkedShiftDto dto) {
						applyLinkedShift(dto.shift);
					}

					@Override
					public void onError(int errorCode,
							DetailLinkedShiftDto errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
							onLoadError();
						} else {
							onLoadError();
						}
					}

					@Override
					public void onCancelled() {
					}
				}, params, false, false, getActivity());
	}

	/**
	 * Merges a linked-shift reply into the working shift only while the fragment is resumed, so a
	 * reply that arrives after the screen is paused or gone is dropped. It records the old status
	 * first so the listener is told only when the status actually changes.
	 */
	private void applyLinkedShift(LinkedShiftDto linkedShiftDto) {
		if (isResumed() && linkedShiftDto != null) {
			String prevStatus = this.shift.status;
			if (!TextUtils.isEmpty(linkedShiftDto.sftId))
				this.shift.shiftId = "LINK" + linkedShiftDto.sftId;
			// Each known server status code maps to one ShiftType code; for example "40" becomes
			// CONFIRMED. Any other code leaves the status as it was.
			if ("30".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.WORK_REQUEST.getCode();
			else if ("40".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.CONFIRMED.getCode();
			else if ("50".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.TIME_CHANGE_REQUEST.getCode();
			else if ("60".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.TIME_CHANGE.getCode();
			else if ("70".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.ABSENCE.getCode();
			else if ("80".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.STAFF_CHANGE.getCode();
			else if ("90".equals(linkedShiftDto.status))
				this.shift.status = ShiftType.UNLINK.getCode();
			this.shift.startTime = DateUtils.parseIsoDateTime(linkedShiftDto.startDt);
			this.shift.endTime = DateUtils.parseIsoDateTime(linkedShiftDto.endDt);
			this.shift.startTimeAfterChange = DateUtils.parseIsoDateTime(linkedShiftDto.startDtAfter);
			this.shift.endTimeAfterChange = DateUtils.parseIsoDateTime(linkedShiftDto.endDtAfter);

			// The same parsed times go into the baseline so that isTimeChanged and isDateChanged
			// see no difference until the user edits.
			getOriginalShift().startTime = DateUtils.parseIsoDateTime(linkedShiftDto.startDt);
			getOriginalShift().endTime = DateUtils.parseIsoDateTime(linkedShiftDto.endDt);
			getOriginalShift().startTimeAfterChange = DateUtils.parseIsoDateTime(linkedShiftDto.startDtAfter);
			getOriginalShift().endTimeAfterChange = DateUtils.parseIsoDateTime(linkedShiftDto.endDtAfter);

			getOriginalShift().status = this.shift.status;

			this.shift.shiftSalary = linkedShiftDto.sftSalary;

			// An individual salary is kept only when sftRecalcF is "1"; any other value clears it
			// to null.
			this.shift.individualSalary = "1".equals(linkedShiftDto.sftRecalcF) ? linkedShiftDto.sftSalary
					: null;
			this.shift.linkCancelledFlag = linkedShiftDto.linkCancelledFlg;
			this.shift.copiedFlag = linkedShiftDto.copiedFlag;
			this.shift.sbDelFlag = linkedShiftDto.sbDelFlg;
			ShiftDataDao dao = new ShiftDataDao(getActivity()
					.getApplicationContext());
			dao.updateEntity(this.shift);
			this.staffId = linkedShiftDto.staffId;
			this.shift.enabled = true;
			// The calendar callback does nothing, so onShiftSaved below runs right after the sync
			// starts rather than after it finishes.
			CalendarSyncHelper.updateShift(getActivity(), handler,
					getShift(), new CalendarSyncHelper.Callback() {

						@Override
						public void onDone() {
						}
					}, true);
			onShiftSaved();
			// Example: a shift that was WORK_REQUEST and comes back as "40" (CONFIRMED) triggers
			// onShiftUpdated. The same status again does not.
			if (getListener() != null && !prevStatus.equals(this.shift.status)) {
				getListener().onShiftUpdated(getShift());
			}
		}
	}

	protected void onLoadError() {
	}

	public ShiftData getShift() {
		return shift;
	}

	public ShiftEditListener getListener() {
		return listener;
	}

	public String getPendingId() {
		return pendingId;
	}

	/**
	 * Reads the initial shift from the "shiftData" argument. It returns null when the arguments or
	 * that entry are missing, and onCreateView then closes the activity.
	 */
	public ShiftData restoreShift(Bundle args) {
		if (args != null && args.getParcelable("shiftData") != null) {
			return (ShiftData) args.getParcelable("shiftData");
		}
		return null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the interface gets no shift-update callbacks.
		if (context instanceof ShiftEditListener) {
			this.listener = (ShiftEditListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = createView(inflater, container);
		// On first creation the shift comes from the arguments. After recreation it comes from the
		// saved state, under the same canonical-name key that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			setShift(restoreShift(getArguments()));
		} else {
			setShift((ShiftData) savedInstanceState
					.getParcelable(ShiftData.class.getCanonicalName()));
		}
		// Without a shift the screen cannot work, so the activity is finished and none of the
		// subclass setup steps run.
		if (getShift() == null) {
			getActivity().finish();
			return root;
		}
		// Order matters: state first, then views bound to the root, then data loaded into them,
		// and listeners attached last.
		initState();
		bindViews(root);
		loadData();
		setupListeners();
		return root;
	}

	/**
	 * Fetches preference-shift details; the ids travel as request arguments rather than in params,
	 * which stays empty.
	 */
	public void loadPrefShift(String prefId, long prefType) {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder().build();
		ActivityFragment fragmentRequest = new ActivityFragment(
				(jp.co.solnevan.shiftboard.activity.BaseFragmentActivity) getActivity());

		fragmentRequest.requestPrefShiftDetail(new ResultListener<DetailPrefShiftDto>() {

					@Override
					public void onSuccess(DetailPrefShiftDto dto) {
						applyPrefShift(dto.shift);
					}

					@Override
					public void onError(int errorCode,
							DetailPrefShiftDto errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
							onLoadError();
						} else {
							onLoadError();
						}
					}

					@Override
					public void onCancelled() {
					}
				}, params, false, false, getActivity(), prefId, prefType);
	}

	/**
	 * Merges a preference-shift reply, persists it and calls onShiftSaved. Unlike applyLinkedShift
	 * it does not check isResumed and does not sync the calendar.
	 */
	private void applyPrefShift(PrefShiftDto prefShiftDto) {
		if (prefShiftDto != null) {
			// The "PREF" prefix marks the id as a preference shift; an empty sftId keeps the
			// current id.
			if (!TextUtils.isEmpty(prefShiftDto.sftId))
				shift.shiftId = ("PREF" + prefShiftDto.sftId);

			shift.shopName = prefShiftDto.shopNm;
			shift.groupId = prefShiftDto.groupId;
			shift.enabled = true;
			shift.copiedFlag = prefShiftDto.copiedFlag;
			shift.linkCancelledFlag = prefShiftDto.linkCancelledFlg;
			shift.sbDelFlag = prefShiftDto.sbDelFlg;
			ShiftDataDao dao = new ShiftDataDao(getActivity()
					.getApplicationContext());
			dao.updateEntity(shift);
			onShiftSaved();
		}
	}

	/**
	 * Hook called after updateLinkedShift succeeds.
	 */
	protected void onLinkUpdated() {
	}

	/**
	 * Hook called each time a refreshed shift has been stored or synced.
	 */
	protected void onShiftSaved() {
	}

	public String getStaffId() {
		return staffId;
	}

	public ShiftData getOriginalShift() {
		return originalShift;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approve) {
		this.approved = approve;
	}

	public void setShift(ShiftData shift) {
		this.shift = shift;
	}

	public void setPendingId(String shiftId) {
		this.pendingId = shiftId;
	}

	public void setOriginalShift(ShiftData originalShift) {
		this.originalShift = originalShift;
	}

	/**
	 * Runs after the linked shift is deleted on the server. It saves the shift to the calendar,
	 * then logs an event chosen by status, but only when linkCancelledFlag is "1", and closes with
	 * the shared edit-action result.
	 */
	public void applyAbsenceAction() {
		CalendarSyncHelper.saveShift(getActivity(), shift, handler,
				new CalendarSyncHelper.Callback() {

					@Override
					public void onDone() {
						// The branches test status in order; a status that matches none, or a flag
						// other than "1", logs nothing but still finishes.
						if (ShiftType.ABSENCE.getCode().equals(
								getShift().status)
								&& "1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteAbsenceRequest);
						} else if (ShiftType.TIME_CHANGE.getCode().equals(
								getShift().status)
								&& "1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteChangeTimeRequest);
						} else if (ShiftType.STAFF_CHANGE.getCode().equals(
								getShift().status)
								&& "1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteChangeAttendanceRequest);
						} else if (ShiftType.TIME_CHANGE_REQUEST.getCode()
								.equals(getShift().status)
								&& "1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteTouchDefault);
						} else if (ShiftType.CONFIRMED.getCode().equals(
								getShift().status)
								&& "1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteTouchOther);
						} else if (ShiftType.WORK_REQUEST.getCode().equals(
								getShift().status)
								&& "1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteTouchAlt);
						}
						// The same extra key and value 2 are set by every delete and withdraw path
						// in this class.
						Intent result = new Intent();
						result.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 2);
						getActivity().setResult(Activity.RESULT_OK, result);
						getActivity().finish();
					}
				});
	}

	/**
	 * Runs after a preference shift is withdrawn. hopeType picks the event, and linkCancelledFlag
	 * picks between the delete and the withdraw family of events.
	 */
	public void applyHopeAction(String hopeType) {

		CalendarSyncHelper.saveShift(getActivity(), shift, handler,
				new CalendarSyncHelper.Callback() {

					@Override
					public void onDone() {
						// Reads the field `shift` directly; the other callbacks read it through
						// getShift.
						if ("1".equals(shift.linkCancelledFlag)) {
							if (ShiftType.HOPE_AFTER_TIME.getCode().equals(
									hopeType)) {
								AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
										AnalyticsTracker.TrackingEvents.shiftDeleteWithdrawSpecifiedTime);
							} else if (ShiftType.HOPE_AFTER_ALLDAY.getCode()
									.equals(hopeType)) {
								AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
										AnalyticsTracker.TrackingEvents.shiftDeleteWithdrawAllTime);
							} else if (ShiftType.HOPE_AFTER_ABSENCE.getCode()
									.equals(hopeType)) {
								AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
										AnalyticsTracker.TrackingEvents.shiftDeleteWithdrawHoliday);
							}
						} else {
							if (ShiftType.HOPE_AFTER_TIME.getCode().equals(
									hopeType)) {
								AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
										AnalyticsTracker.TrackingEvents.withdrawSpecifiedTimeShift);
							} else if (ShiftType.HOPE_AFTER_ALLDAY.getCode()
									.equals(hopeType)) {
								AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
										AnalyticsTracker.TrackingEvents.withdrawAllTimeShift);
							} else if (ShiftType.HOPE_AFTER_ABSENCE.getCode()
									.equals(hopeType)) {
								AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
										AnalyticsTracker.TrackingEvents.withdrawHolidayShift);
							}
						}
						Intent result = new Intent();
						result.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 2);
						getActivity().setResult(Activity.RESULT_OK, result);
						getActivity().finish();
					}
				});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(ShiftData.class.getCanonicalName(), shift);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reports whether pay or notes differ between two shifts and returns false when either is
	 * null. An old salary of "0" is set to null first, so it compares like a missing one. A
	 * recalcFlag change counts only between "1" and "0"; for example old "1" and new null falls
	 * through to the later checks.
	 */
	public boolean isShiftChanged(ShiftData oldShift, ShiftData newShift) {
		if (oldShift != null && newShift != null) {
			String oldSalary = oldShift.shiftSalary;
			// The null check is redundant for equals but leaves the intent plain: only the literal
			// "0" is cleared.
			if (oldSalary != null && "0".equals(oldSalary)) {
				oldSalary = null;
			}
			if ("1".equals(oldShift.recalcFlag)
					&& "0".equals(newShift.recalcFlag)) {
				return true;
			} else if ("0".equals(oldShift.recalcFlag)
					&& "1".equals(newShift.recalcFlag)) {
				return true;
			} else if (!ShiftEditHelper.orEmpty(newShift.shiftSalary).equals(
					ShiftEditHelper.orEmpty(oldSalary))) {
				return true;
			} else if (newShift.breakTime != oldShift.breakTime) {
				return true;
			} else if (!ShiftEditHelper.orEmpty(newShift.memo).equals(
					ShiftEditHelper.orEmpty(oldShift.memo))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like isShiftChanged but based on individualSalary plus start, end, break, memo and shift
	 * name. An old individual salary of "0" again counts as none. startTime and endTime must be
	 * non-null on the new shift, since equals is called on them.
	 */
	public boolean isTimeChanged(ShiftData oldShift, ShiftData newShift) {
		if (oldShift != null && newShift != null) {
			String oldSalary = oldShift.individualSalary;
			if (oldSalary != null && "0".equals(oldSalary)) {
				oldSalary = null;
			}
			if (!ShiftEditHelper.orEmpty(newShift.individualSalary).equals(
					ShiftEditHelper.orEmpty(oldSalary))) {
				return true;
			} else if (!newShift.startTime.equals(oldShift.startTime)) {
				return true;
			} else if (!newShift.endTime.equals(oldShift.endTime)) {
				return true;
			} else if (newShift.breakTime != oldShift.breakTime) {
				return true;
			} else if (!ShiftEditHelper.orEmpty(newShift.memo).equals(
					ShiftEditHelper.orEmpty(oldShift.memo))) {
				return true;
			} else if (!ShiftEditHelper.orEmpty(newShift.shiftName).equals(
					ShiftEditHelper.orEmpty(oldShift.shiftName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for any change of start or end. A break-time change alone counts only when a
	 * salary category is missing on either side or both are "01"; for example old "01" and new
	 * "02" with a new break returns false.
	 */
	public boolean isDateChanged(ShiftData oldShift, ShiftData newShift) {
		if (oldShift != null && newShift != null) {
			if (!newShift.startTime.equals(oldShift.startTime)) {
				return true;
			} else if (!newShift.endTime.equals(oldShift.endTime)) {
				return true;
			} else if (newShift.breakTime != oldShift.breakTime) {
				// A break-time change counts when a salary category is missing or both are "01"
				if (oldShift.salaryCategory != null
						&& newShift.salaryCategory != null) {
					if (oldShift.salaryCategory.equals("01")
							&& newShift.salaryCategory.equals("01")) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the delete confirmation unless one is already showing, so repeated taps do not stack
	 * dialogs.
	 */
	protected void showDeleteConfirm() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		confirmDialog = ShiftEditHelper.showConfirmDialog(getActivity(),
				getString(R.string.msg_shift_edit_delete_shift_cofirm_title),
				getString(R.string.msg_shift_edit_delete_shift_cofirm),
				getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK saves the shift to the calendar; the event is logged and the activity
						// closed only when the save reports done.
						CalendarSyncHelper.saveShift(getActivity(), getShift(),
								handler, new CalendarSyncHelper.Callback() {

									@Override
									public void onDone() {
										// The first matching branch wins. HOPE_BEFORE_TIME with
										// linkCancelledFlag "1" logs the fallback event, while
										// HOPE_BEFORE_TIME without it reaches the unsubmitted
										// branch. HOPE_BEFORE_ABSENCE and HOPE_BEFORE_ALLDAY
										// always stop at the fallback branch before it.
										if (ShiftType.ONESHOT.getCode().equals(
												getShift().status)) {
											AnalyticsTracker.trackFragmentEvent(
													ShiftEditFragment.this,
													AnalyticsTracker.TrackingEvents.shiftDeleteOneShotJob);
										} else if (ShiftType.NORMAL.getCode()
												.equals(getShift().status)) {
											AnalyticsTracker.trackFragmentEvent(
													ShiftEditFragment.this,
													AnalyticsTracker.TrackingEvents.shiftDeleteNormal);
										} else if ("1"
												.equals(shift.linkCancelledFlag)
												&& ShiftType.HOPE_BEFORE_TIME
														.getCode().equals(
																getShift().status)) {
											AnalyticsTracker.trackFragmentEvent(
													ShiftEditFragment.this,
													AnalyticsTracker.TrackingEvents.shiftDeleteTouchFallback);
										} else if (ShiftType.HOPE_BEFORE_ABSENCE
												.getCode().equals(
														getShift().status)
												|| ShiftType.HOPE_BEFORE_ALLDAY
														.getCode().equals(
																getShift().status)) {
											AnalyticsTracker.trackFragmentEvent(
													ShiftEditFragment.this,
													AnalyticsTracker.TrackingEvents.shiftDeleteTouchFallback);
										} else if (ShiftType.HOPE_BEFORE_TIME
												.getCode().equals(
														getShift().status)
												|| ShiftType.HOPE_BEFORE_ABSENCE
														.getCode().equals(
																getShift().status)
												|| ShiftType.HOPE_BEFORE_ALLDAY
														.getCode().equals(
																getShift().status)) {
											AnalyticsTracker.trackFragmentEvent(
													ShiftEditFragment.this,
													AnalyticsTracker.TrackingEvents.shiftDeleteUnsubmitted);
										} else if (ShiftType.CONFIRMED_DAY_OFF
												.getCode().equals(
														getShift().status)) {
											AnalyticsTracker.trackFragmentEvent(
													ShiftEditFragment.this,
													AnalyticsTracker.TrackingEvents.shiftDeleteUnjoinedShift);
										}
										Intent result = new Intent();
										result.putExtra(
												"shiftboard.KEY_SHIFT_EDIT_ACTION",
												2);
										getActivity().setResult(
												Activity.RESULT_OK, result);
										getActivity().finish();
									}
								});
					}
				}, getString(R.string.dialog_button_cancel), null, false);
	}

	/**
	 * Deletes the schedule on the server by the current shift id; only success leads on to the
	 * calendar save and closing.
	 */
	public void requestDelete() {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder()
				.build();
		params.add(new Pair<String, String>("sftId", getShift().shiftId));
		// Uses the inherited baseActivity, while the other requests use getActivity().
		ApiRequests.requestScheduleDelete(baseActivity,
				new ResultListener<ResponseDto>() {

					@Override
					public void onSuccess(ResponseDto dto) {
						finishWithResult();
					}

					@Override
					public void onError(int errorCode,
							ResponseDto errorResponse) {
						// Errors show the server's message when a body came back, and otherwise a
						// system error for the code. The screen stays open, and onLoadError is not
						// called.
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
						} else {
							DialogHelper.showSystemErrorDialog(getActivity(),
									errorCode);
						}
					}

					@Override
					public void onCancelled() {
					}
				}, params, false);
	}

	/**
	 * Saves the shift to the calendar and then closes with the shared edit-action result. The
	 * event is logged only when linkCancelledFlag is "1".
	 */
	private void finishWithResult() {

		CalendarSyncHelper.saveShift(getActivity(), getShift(), handler,
				new CalendarSyncHelper.Callback() {

					@Override
					public void onDone() {

						if ("1".equals(getShift().linkCancelledFlag)) {
							AnalyticsTracker.trackFragmentEvent(ShiftEditFragment.this,
									AnalyticsTracker.TrackingEvents.shiftDeleteUnjoinedShift);
						}
						Intent result = new Intent();
						result.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 2);
						getActivity().setResult(Activity.RESULT_OK, result);
						getActivity().finish();
					}
				});

	}

	/**
	 * Deletes the linked shift on the server and, on success, hands off to applyAbsenceAction for
	 * the calendar save and closing.
	 */
	public void submitAbsence(String linkId) {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder()
				.add("sftId", linkId).build();
		ApiRequests.requestLinkedShiftDelete(getActivity(),
				new ResultListener<BaseWebServiceResponse>() {

					@Override
					public void onSuccess(BaseWebServiceResponse dto) {
						applyAbsenceAction();
					}

					@Override
					public void onError(int errorCode,
							BaseWebServiceResponse errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
						} else {
							DialogHelper.showSystemErrorDialog(getActivity(),
									errorCode);
						}
					}

					@Override
					public void onCancelled() {

					}

				}, params, true);
	}

	/**
	 * Withdraws the preference shift on the server. hopeType is passed through to applyHopeAction
	 * to choose the analytics event.
	 */
	public void submitHopeChange(String hopeId, final String hopeType) {
		List<Pair<String, String>> params = Pairs.<String, String> newBuilder()
				.add("sftId", hopeId).build();
		ApiRequests.requestPrefShiftDelete(getActivity(),
				new ResultListener<BaseWebServiceResponse>() {

					@Override
					public void onSuccess(BaseWebServiceResponse dto) {
						applyHopeAction(hopeType);
					}

					@Override
					public void onError(int errorCode,
							BaseWebServiceResponse errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
						} else {
							DialogHelper.showSystemErrorDialog(getActivity(),
									errorCode);
						}
					}

					@Override
					public void onCancelled() {
					}
				}, params, true);
	}

	/**
	 * Sends one entry to the multi-update endpoint with the current shift id and status "40".
	 * approveFlg is added only when approve is true, and its value ("1" or "0") comes from the
	 * approved field rather than from the argument.
	 */
	public void updateLinkedShift(boolean approve) {
		List<Pair<String, String>> param = Pairs.<String, String> newBuilder()
				.build();
		// The endpoint takes a list of per-shift parameter lists; here it always holds exactly
		// one.
		List<List<Pair<String, String>>> objList = new ArrayList<List<Pair<String, String>>>();
		List<Pair<String, String>> obj = Pairs.<String, String> newBuilder()
				.add("sftId", shift.shiftId).add("status", "40").build();
		if (approve) {
			obj.add(new Pair<String, String>("approveFlg", (this.approved) ? "1"
					: "0"));
		}
		objList.add(obj);

		ApiRequests.requestLinkedShiftsModMulti(getActivity(),
				new ResultListener<UpdateLinkedShiftDto>() {

					@Override
					public void onSuccess(UpdateLinkedShiftDto dto) {
						onLinkUpdated();
					}

					@Override
					public void onError(int errorCode,
							UpdateLinkedShiftDto errorResponse) {
						if (errorResponse != null) {
							DialogHelper.showDefaultErrorDialog(getActivity(),
									errorResponse);
						} else {
							DialogHelper.showSystemErrorDialog(getActivity(),
									errorCode);
						}
					}

					@Override
					public void onCancelled() {
					}
				}, objList,
				/* params */param, true);
	}

	/**
	 * Implemented by the host activity and picked up in onAttach. onShiftUpdated is called from
	 * applyLinkedShift when a refresh changes the status.
	 */
	public interface ShiftEditListener {

		void onShiftUpdated(ShiftData data);

		void onShiftReplaced(ShiftData data);

	}
}

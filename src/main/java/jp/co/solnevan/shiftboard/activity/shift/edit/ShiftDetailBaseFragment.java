/*
 * Shared base for shift detail screens that send change or absence requests for a linked shift.
 * onCreateView restores the ShiftData and then calls the subclass hooks in a fixed order. The OK
 * button of showConfirmDialog runs requestUpdate with the stored actionType, which sends one
 * shift's parameters in a single request. On success, the returned shift replaces shiftData, its
 * status is set from the action type, the calendar is updated, and the shift goes back as the
 * activity result before the activity closes. Errors are shown in dialogs, and status code "608"
 * gets a dialog with a help button.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import app.util.Pair;
import app.util.Pairs;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdateLinkedShiftDto;
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * シフト詳細画面ベースFragment Fragment for edit shift detail fragment. <p> <b>シフト詳細表示画面にて共通の機能をまとめたFragment</b> </p>
 */
public abstract class ShiftDetailBaseFragment extends BaseTabFragment {

	/**
	 * Handler
	 */
	public static final Handler handler = new Handler();

	/**
	 * The shift shown and sent by this screen; it is saved across re-creation and replaced by the
	 * server's copy on success.
	 */
	private ShiftData shiftData;
	/**
	 * In this code, previousShiftData is only stored and returned; nothing here reads it.
	 */
	private ShiftData previousShiftData;
	private AlertDialog alertDialog;
    /**
     * Set by the subclass in applyActionType. Both the request and handleUpdateSuccess read it, so
     * an action type other than "60" or "70" sends the request but leaves the returned status
     * unchanged.
     */
    private String actionType;

	/**
	 * Called last in onCreateView, after bindViews, so the subclass's views are already bound when
	 * the header is filled.
	 */
	protected abstract void updateTopView();

	/**
	 * fragmentの本体となるviewを作成
	 *
	 * @param inflater  the inflater
	 * @param container the container
	 * @return the view
	 */
	protected abstract View createView(final LayoutInflater inflater,
                                       final ViewGroup container);

	/**
	 * APIリクエスト送信時に指定するアクションタイプを設定する
	 */
	protected abstract void applyActionType();

	/**
	 * Runs after applyActionType and before updateTopView; subclasses find their views and attach
	 * listeners here.
	 */
	protected abstract void bindViews(final View baseView);

    /**
     * Error dialog with an OK button and a help button; the help button opens a web view page
     * using the fixed argument 5.
     */
    private void showErrorDialog(final BaseWebServiceResponse response) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				baseActivity);
		builder.setTitle(response.title);
		builder.setMessage(response.msg);

		builder.setPositiveButton(R.string.label_dialog_ok, null);
		builder.setNegativeButton(R.string.shift_time_change_alert_help_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogHelper.startWebViewActivity(getActivity(),
								5, null);
						dialog.dismiss();
					}
				});

		final AlertDialog errDialog = builder.create();
		errDialog.setCanceledOnTouchOutside(false);

		// Showing can fail with BadTokenException when the window is no longer valid. The error is
		// logged and recorded instead of crashing the screen.
		try {
			errDialog.show();
        } catch (final WindowManager.BadTokenException e) {
			DebugDump.logError(getClass(), e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View baseView = createView(inflater, container);

        // Fresh creation reads the arguments; re-creation reads the copy saved by
        // onSaveInstanceState under the class's canonical name.
        if (savedInstanceState == null) {
			setShiftData(getShiftDataFromArgs(getArguments()));
		} else {
			setShiftData(savedInstanceState
					.getParcelable(ShiftData.class.getCanonicalName()));
		}

        // Without a shift, the activity is finished and the subclass hooks are skipped, so
        // bindViews and updateTopView never see null data.
        if (getShiftData() == null) {
			getActivity().finish();
			return baseView;
		}

		applyActionType();

		bindViews(baseView);

		// ヘッダーへデータを反映
		updateTopView();

		return baseView;
	}

    @Override
    public void onSaveInstanceState(final Bundle outState) {
		// The key must match the one read in onCreateView, or the shift would be lost on
		// re-creation.
		outState.putParcelable(ShiftData.class.getCanonicalName(), shiftData);
		super.onSaveInstanceState(outState);
	}

    /**
	 * 連携済みシフトへの申請確認ダイアログの表示
	 *
	 * @param msg the msg
	 */
    public void showConfirmDialog(final String msg) {
        // すでにダイアログが存在する場合は表示しない
		if (alertDialog != null && alertDialog.isShowing())
			return;

		// 確認ダイアログを作成する
		alertDialog = ShiftEditHelper.showConfirmDialog(getActivity(), null, msg,
                getString(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // 連携済みシフトへの申請を行う
                        requestUpdate(actionType);
                    }
                }, getString(R.string.dialog_button_cancel), null, false);
    }

    /**
	 * 変更前後のシフトデータを比較して変更があるかどうかをチェックする<br>
	 *
	 * @param previousShiftData 変更前のシフトデータ
	 * @param newShiftData      変更後のシフトデータ
	 * @return 変更があればtrue, 変更がなければfalse
	 */
    public boolean isShiftChanged(
            final ShiftData previousShiftData,
            final ShiftData newShiftData) {

		// If either side is null, the result is "not changed". Otherwise only the after-change
		// start and end times are compared; for example, an equal start with a different end
		// returns true.
		if (previousShiftData == null || newShiftData == null)
			return false;

        if (!newShiftData.startTimeAfterChange
                .equals(previousShiftData.startTimeAfterChange)) {
			return true;
        }

        if (!newShiftData.endTimeAfterChange
                .equals(previousShiftData.endTimeAfterChange)) {
			return true;
        }
		return false;
	}

	/**
	 * 連携済みシフトデータに申請(変更時, 欠席時にリクエストを送信する)
	 *
	 * @param actionType 変更の内容
	 */
	@SuppressWarnings("unchecked")
    public void requestUpdate(final String actionType) {
		// No common parameters are sent; every value goes in the per-shift list.
		List<Pair<String, String>> commonParams = Pairs.<String, String>newBuilder().build();

		List<Pair<String, String>> shiftParams;

		List<List<Pair<String, String>>> shiftList = new ArrayList<List<Pair<String, String>>>();

		// 個別のパラメータリストを生成
		shiftParams = Pairs.<String, String>newBuilder()
        .add("sftId", shiftData.shiftId)
        .add("status", actionType).build();

		// The after-change times are added only when both are set. Otherwise the request carries
		// just sftId and status, as with an absence that has no new times.
		if (shiftData.startTimeAfterChange != null
				&& shiftData.endTimeAfterChange != null) {
			shiftParams.add(new Pair(
					"startDtAfter",
					DateUtils.formatIsoDateTime(shiftData.startTimeAfterChange)));
			shiftParams.add(new Pair(
					"endDtAfter",
					DateUtils.formatIsoDateTime(shiftData.endTimeAfterChange)));
		}
		// The request supports several shifts, but only this one list is added.
		shiftList.add(shiftParams);

        ApiRequests.requestLinkedShiftsModMulti(getActivity(),
                new FragmentApiTask.ResultListener<UpdateLinkedShiftDto>() {
                    @Override
                    public void onError(final int errorCode, final UpdateLinkedShiftDto dto) {

                        // A non-null dto with status code "608" gets the help dialog, any other
                        // dto gets the default error dialog, and a missing dto gets a system error
                        // dialog built from errorCode.
                        if (dto != null) {
                            if ("608".equals(dto.statusCd)) {
                                // ヘルプ付きエラーダイアログを表示
                                showErrorDialog(dto);
                            } else {
                                DialogHelper.showDefaultErrorDialog(getActivity(), dto);
                            }
                        } else {
                            DialogHelper.showSystemErrorDialog(getActivity(), errorCode);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onSuccess(final UpdateLinkedShiftDto result) {
                        handleUpdateSuccess(result);
                    }
                }, shiftList, commonParams, true);
    }

    private void handleUpdateSuccess(final UpdateLinkedShiftDto result) {
        // calendarId is kept because the replacement ShiftData is built from the response, and it
        // is copied back so the calendar update targets the same entry.
        long calendarId = shiftData.calendarId;

		// Only the first shift in the response is used.
		shiftData = new ShiftData(result.shiftList.get(0));
		shiftData.calendarId = calendarId;

        // "60" maps to TIME_CHANGE and "70" to ABSENCE, each with its own tracking event; other
        // values keep the status the server returned.
        if ("60".equals(actionType)) {
			AnalyticsTracker
					.trackFragmentEvent(this,
							AnalyticsTracker.TrackingEvents.shiftRequestChangeTime);
			shiftData.status = ShiftType.TIME_CHANGE.getCode();
        } else if ("70".equals(actionType)) {
			AnalyticsTracker.trackFragmentEvent(this,
					AnalyticsTracker.TrackingEvents.shiftRequestAbsence);
			shiftData.status = ShiftType.ABSENCE.getCode();
        }

		// 連携済みシフトをアップデートする
		CalendarSyncHelper.updateShift(getActivity(), handler, shiftData, null, true);

		// The updated shift is returned under the same canonical-name key used for the saved
		// state.
		Intent data = new Intent();

		data.putExtra(ShiftData.class.getCanonicalName(), shiftData);

		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	/**
	 * 対象となるShiftDataを取得
	 *
	 * @return the shift data
	 */
	public ShiftData getShiftData() {
        return shiftData;
    }

	/**
	 * Gets shift data from args.
	 *
	 * @param args the args
	 * @return the shift data from args
	 */
	public ShiftData getShiftDataFromArgs(final Bundle args) {
		// Returns null when the bundle is null or has no "shiftData" entry.
		return (args != null && args.getParcelable("shiftData") != null) ?
                args.getParcelable("shiftData") : null;
	}

	/**
	 * Gets previous shift data.
	 *
	 * @return the previous shift data
	 */
    public ShiftData getPreviousShiftData() {
        return previousShiftData;
    }

	/**
	 * Sets shift data.
	 *
	 * @param shiftData the shift data
	 */
	public void setShiftData(final ShiftData shiftData) {
        this.shiftData = shiftData;
    }

    /**
     * Sets action type.
     *
     * @param actionType the action type
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

	/**
	 * Sets previous shift data.
	 *
	 * @param previousShiftData the previous shift data
	 */
	public void setPreviousShiftData(final ShiftData previousShiftData) {
        this.previousShiftData = previousShiftData;
    }
}

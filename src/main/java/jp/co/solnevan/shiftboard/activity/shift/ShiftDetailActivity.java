/*
 * Shows one shift in a detail form chosen from its status code and payDay. The shift comes from
 * the launching intent or the saved state, and showDetailFragment replaces the container with the
 * matching form. The form reports back through ShiftEditListener: an update re-runs the selection,
 * while a replacement forces the confirmed form. Results of requests 9001 to 9003 that carry a
 * shift switch to the adjustment form, and shiftData is updated on each of these paths so
 * recreation restores the last one.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.edit.CooperationShiftDetailFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftAdjustmentFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftApplyingFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftApplyingFragment2;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftChangeRequestFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftConfirmFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailOneShotFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftEditFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftUnlinkFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftWorkRequestFragment;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * シフト詳細画面のActivity
 * ステータスごとに表示する画面を分岐
 * 1) 通常シフト
 *    a) 単発シフト
 * 2) 申請・依頼
 * 3) 協力店：希望
 *    a) 承認されてリンク
 *    b) 承認待ち
 * 4) 変更済
 * 5) リンク解除
 * 6) 休み確定
 */
public class ShiftDetailActivity extends BaseTabFragmentActivity
        implements ShiftEditFragment.ShiftEditListener {

    /**
     * Shift last handed to a form; onSaveInstanceState writes it under the ShiftData canonical
     * class name.
     */
    private ShiftData shiftData;

    /**
     * シフトデータをセットします。
     */
    private void initShiftFragment(Bundle savedInstanceState) {
        Intent dataIntent = getIntent();
        if(savedInstanceState == null) {
            shiftData = dataIntent.getParcelableExtra(ShiftData.class.getCanonicalName());
        } else {
            shiftData = savedInstanceState.getParcelable(ShiftData.class.getCanonicalName());
        }

        // Without a shift there is nothing to show, so the screen closes.
        if(shiftData == null) {
            finish();
            return;
        }

        // Also runs on recreation, so the form the fragment manager restored is replaced by a new
        // one built from the saved shift.
        showDetailFragment(shiftData);
    }

    @Override
    public void onShiftUpdated(ShiftData data) {
        // Keeping the new data here makes a later recreation show the updated shift.
        shiftData = data;
        showDetailFragment(data);
    }

    @Override
    public void onShiftReplaced(ShiftData data) {
        // The replaced shift is marked disabled and shown in the confirmed form whatever its
        // status.
        data.enabled = false;
        shiftData = data;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		setHeaderTitle(R.string.label_header_title_shift_detail_normal);
        transaction.replace(R.id.activity_shift_detail_container, ShiftConfirmFragment.newInstance(data), null);
        transaction.commit();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results of requests 9001, 9002 and 9003 whose intent carries a shift are
		// handled; any other result leaves the current form in place.
		if ((requestCode == 9001
				|| requestCode == 9002
				|| requestCode == 9003)
				&& (RESULT_OK == resultCode) && (data != null) && (data.hasExtra(ShiftData.class.getCanonicalName()))) {
			showShiftFromIntent(data);
		}
	}

    private void showShiftFromIntent(Intent intent){
        // The extra is known to exist, but its value can still be null, in which case the screen
        // closes.
        shiftData = intent.getParcelableExtra(ShiftData.class.getCanonicalName());
        if(shiftData == null) {
            finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		setHeaderTitle(R.string.label_header_title_shift_detail_normal);
        // Each such result lands on the adjustment form without a status check.
        transaction.replace(R.id.activity_shift_detail_container, ShiftAdjustmentFragment.newInstance(shiftData), null);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shift_detail_new);
        initShiftFragment(savedInstanceState);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(ShiftData.class.getCanonicalName(), shiftData);
		super.onSaveInstanceState(outState);
	}

    /**
     * ステータスを確認して詳細表示を変更
     */
    public void showDetailFragment(ShiftData data) {
        // Branches are tested top to bottom and the first match wins. An empty, NOTSET or NORMAL
        // status with no payDay is a normal shift; an empty, NOTSET or ONESHOT status with a
        // payDay is one-shot, so NOTSET with payDay set skips the first branch and takes the
        // second. A status matching no branch, such as ONESHOT with no payDay, leaves
        // fragmentToShow null and the container unchanged.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        /* 画面切り替え
         * 1. ステータスが通常シフトか未確定シフト、かつ単発シフトでないもの
         * 2. ステータスが未確定シフト、かつ単発シフトと想定されるもの
         * 3. 協力店で登録したシフトである
         * 4. 休み、交代、取消等の各種申請シフトである
         * 5. 未確定シフト
         */
        

        ShiftEditFragment fragmentToShow = null;
        if((TextUtils.isEmpty(data.status)
                        || ShiftType.NOTSET.getCode().equals(data.status)
                        || ShiftType.NORMAL.getCode().equals(data.status))
                && data.payDay == null) {

            // 通常シフト
            setHeaderTitle(R.string.label_header_title_shift_detail_normal);
            fragmentToShow = ShiftDetailFragment.newInstance(data);
        } else if((TextUtils.isEmpty(data.status)
                        || ShiftType.NOTSET.getCode().equals(data.status)
                        || ShiftType.ONESHOT.getCode().equals(data.status))
                && data.payDay != null){
            
            // 単発シフト
            setHeaderTitle(R.string.label_header_title_shift_detail_normal);
            fragmentToShow = ShiftDetailOneShotFragment.newInstance(data);
        } else if(ShiftType.HOPE_BEFORE_TIME.getCode().equals(data.status)           // 協力店休み希望
               || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(data.status)
               || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(data.status)
                ) {

            // 協力店で登録したシフト
            setHeaderTitle(R.string.label_header_title_shift_detail_cooperation);
            fragmentToShow = CooperationShiftDetailFragment.newInstance(data);
        } else if(ShiftType.HOPE_AFTER_TIME.getCode().equals(data.status)           // 協力店休み希望(未リンク)
                || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(data.status)
                || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(data.status)) {
            // 協力店で登録したシフト(未リンク)
            setHeaderTitle(R.string.label_header_title_shift_detail_cooperation);
            // The HOPE_AFTER statuses share the cooperation header but get the applying form
            // instead of the cooperation detail.
            fragmentToShow = ShiftApplyingFragment.newInstance(data);
        } else if(ShiftType.TIME_CHANGE_REQUEST.getCode().equals(data.status)) {
            // 時間変更申請
            setHeaderTitle(R.string.label_header_title_shift_detail_request);
            fragmentToShow = ShiftChangeRequestFragment.newInstance(data);
        } else if(ShiftType.WORK_REQUEST.getCode().equals(data.status)){
            // 勤務申請
            setHeaderTitle(R.string.label_header_title_shift_detail_request);
            fragmentToShow = ShiftWorkRequestFragment.newInstance(data);
        } else if(ShiftType.CONFIRMED.getCode().equals(data.status)) {
            // 確定シフト
            setHeaderTitle(R.string.label_header_title_shift_detail_normal);
            fragmentToShow = ShiftConfirmFragment.newInstance(data);
        } else if(ShiftType.TIME_CHANGE.getCode().equals(data.status)
                || ShiftType.STAFF_CHANGE.getCode().equals(data.status)
                || ShiftType.ABSENCE.getCode().equals(data.status)) {
            // 変更済
            setHeaderTitle(R.string.label_header_title_shift_detail_normal);
            fragmentToShow = ShiftAdjustmentFragment.newInstance(data);
        } else if(ShiftType.UNLINK.getCode().equals(data.status)) {
            // リンク解除
            setHeaderTitle(R.string.label_header_title_shift_detail_normal);
            fragmentToShow = ShiftUnlinkFragment.newInstance(data);
        } else if(ShiftType.CONFIRMED_DAY_OFF.getCode().equals(data.status)) {
			// 休み確定
            setHeaderTitle(R.string.label_header_title_shift_detail_normal);
			fragmentToShow = ShiftApplyingFragment2.newInstance(data);
		}
        
        // replace rather than add lets the same method swap forms again after an update.
        if(fragmentToShow != null) {
            transaction.replace(R.id.activity_shift_detail_container, fragmentToShow, null);
            transaction.commit();
        }
    }
}

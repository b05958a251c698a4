/*
 * Builds the form for registering a new shift. initCreateDto fills a ShiftCreateDto with defaults
 * from the selected date, then overrides them with the default workplace, else the most recent
 * unlinked shift, else the last shop picked at creation. showCreateFragment then chooses a
 * cooperation, normal or one-shot form from the resulting status code. The form calls back through
 * CreateCallback: saveCooperation rewrites the shared draft and swaps the form, and onDismissed
 * opens the shop picker, whose result goes to currentFragment in onActivityResult.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSelectActivity;
import jp.co.solnevan.shiftboard.activity.shift.edit.BaseCooperationFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.CooperationCreateFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftCreateNormalFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftCreateOneShotFragment;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.shop.entity.WorkPlace;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shift.ShiftCreateDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.GroupPreferences;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;

public class ShiftCreateActivity extends BaseTabFragmentActivity implements BaseCooperationFragment.CreateCallback {
    /**
     * Shared draft handed to every form; its endTime field carries the shift start and updatedAt
     * the shift end, as each place that fills them shows.
     */
    private ShiftCreateDto createDto;
    /**
     * Form now in the container; onActivityResult forwards the picked shop to it, so it must be
     * set before a picker result can arrive.
     */
    private BaseCooperationFragment currentFragment;

    private void initCreateDto() {
        createDto = new ShiftCreateDto();
        // Falls back to the current time when the caller passed no selected date.
        createDto.startTime = (Date) getIntent().getSerializableExtra("shiftboard.KEY_SELECTED_DATE");
        if (createDto.startTime == null) {
            ShiftCalendar currentFocusDate = new ShiftCalendar();
            createDto.startTime = currentFocusDate.getTime();
        }
        // 初期値
        createDto.storeId = ShiftType.NOTSET.getCode();
        createDto.storeName = "0";
        createDto.status = 0;
        createDto.note = "0";

        // Default店舗が選択されてる時
        if (PreferenceHelper.getBooleanWithDefault(this, "DEFAULT_SHOP", false)) {
            // When the default-shop preference is on and a workplace is stored, the draft becomes
            // a cooperation shift at that workplace, and the return below skips the lookup of
            // earlier shifts.
            WorkPlace defaultWorkPlace = ShiftRepositoryImpl.getInstance().getWorkPlace();
            if (defaultWorkPlace != null) {
                // Start and end are both derived from the selected date by
                // DateUtils.roundToHalfHour, differing only in the flag passed.
                createDto.endTime = DateUtils.roundToHalfHour(createDto.startTime, false);
                createDto.updatedAt = DateUtils.roundToHalfHour(createDto.startTime, true);
                createDto.storeId = ShiftType.HOPE_BEFORE_TIME.getCode();
                createDto.shiftTitle = defaultWorkPlace.getWorkPlaceId();
                createDto.colorCode = null;
                createDto.memo = defaultWorkPlace.getName();
                createDto.roleName = null;

                return;
            }
        }

        // Otherwise the latest unlinked shift, if there is one, serves as a template for times,
        // status and shop.
        ShiftDataDao dao = new ShiftDataDao(this);
        ShiftData shiftData = dao.findLatestUnlinked();
        if (shiftData == null) {
            createDto.endTime = DateUtils.roundToHalfHour(createDto.startTime, false);
            createDto.updatedAt = DateUtils.roundToHalfHour(createDto.startTime, true);

            /**
             * シフト作成時選択した店舗情報を設定
             */
            if (PreferenceHelper.hasStoredKey(this, "CREATE_SHOP_INFO")) {
                GroupDto bean = GroupPreferences.loadGroup(this, "CREATE_SHOP_INFO");
                if (bean != null) {
                    createDto.shiftTitle = bean.groupId;
                    createDto.memo = bean.shopNm;
                }
            }
        } else {
            // 休み希望の場合
            if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status)) {
                // For these day-off request statuses the earlier shift's times are ignored and the
                // rounded defaults are used.
                createDto.endTime = DateUtils.roundToHalfHour(createDto.startTime, false);
                createDto.updatedAt = DateUtils.roundToHalfHour(createDto.startTime, true);
            } else {
                // For other statuses the earlier shift's start and end are each combined with the
                // selected date through DateUtils.withDateOf.
                createDto.endTime = DateUtils.withDateOf(shiftData.startTime, createDto.startTime);
                createDto.updatedAt = DateUtils.withDateOf(shiftData.endTime, createDto.startTime);

                // If the earlier shift spanned calendar days, the end is moved forward by the same
                // count; for example a shift from 22:00 to 06:00 the next day gives days = 1, so
                // one day is added to the end computed above.
                int days = ShiftCalendar.daysBetween(new ShiftCalendar(shiftData.startTime.getTime()), new ShiftCalendar(shiftData.endTime.getTime()));
                if (days >= 1) {
                    Calendar updatedAtDate = Calendar.getInstance(Locale.JAPAN);
                    updatedAtDate.setTime(createDto.updatedAt);
                    updatedAtDate.add(Calendar.DATE, days);

                    // An end that fails ShiftCalendar.isBeforeLimitYear is clamped to
                    // ShiftCalendar.maxDate.
                    if (!ShiftCalendar.isBeforeLimitYear(updatedAtDate)) {
                        updatedAtDate = ShiftCalendar.maxDate();
                    }
                    createDto.updatedAt = updatedAtDate.getTime();
                }
            }

            // Status, shop and payDay are copied so the same kind of form is chosen; a non-null
            // payDay kept in colorCode later selects the one-shot form.
            createDto.storeId = shiftData.status;
            createDto.shiftTitle = shiftData.groupId;
            createDto.colorCode = shiftData.payDay;
            createDto.memo = shiftData.shopName;
            createDto.roleName = null;
        }
    }

	/**
	 * 表示する画面を確認して登録
	 */
    private void showCreateFragment() {
        // Branch order matters: status codes are checked first, and colorCode decides only when
        // the status matches none of them, as with the NOTSET default.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(createDto.storeId)
                || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(createDto.storeId)
                || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(createDto.storeId)
                || ShiftType.HOPE_AFTER_TIME.getCode().equals(createDto.storeId)
                || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(createDto.storeId)
                || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(createDto.storeId)) {
            // 協力店で登録するシフト
            setHeaderTitle(R.string.label_header_title_shift_create_cooperation);
            currentFragment = CooperationCreateFragment.newInstance(createDto);
        } else if (ShiftType.NORMAL.getCode().equals(createDto.storeId)) {
            setHeaderTitle(R.string.label_header_title_shift_create_normal);
            currentFragment = ShiftCreateNormalFragment.newInstance(createDto);
        } else if (ShiftType.ONESHOT.getCode().equals(createDto.storeId)) {
            setHeaderTitle(R.string.label_header_title_shift_create_normal);
            currentFragment = ShiftCreateOneShotFragment.newInstance(createDto);
        } else if (createDto.colorCode != null) {
            setHeaderTitle(R.string.label_header_title_shift_create_normal);
            currentFragment = ShiftCreateOneShotFragment.newInstance(createDto);
        } else {
            setHeaderTitle(R.string.label_header_title_shift_create_normal);
            currentFragment = ShiftCreateNormalFragment.newInstance(createDto);
        }
        // Uses add, so this runs only while the container is empty; onCreate skips it on
        // recreation.
        transaction.add(R.id.activity_shift_create_container, currentFragment, null);
        transaction.commit();
    }

    @Override
    public void saveCooperation(ShiftStoreDto shop, String roleName, Date startDate, Date endDate, String staffId) {
        createDto.roleName = roleName;
        createDto.endTime = startDate;
        createDto.updatedAt = endDate;

        createDto.memo = shop.name;
        createDto.shiftTitle = shop.code;
        createDto.staffId = staffId;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Favorite shops get the cooperation form, hidden ones the one-shot form, the rest the
        // normal form; the status code is set before newInstance so the new form receives it.
        if (shop.favorite) {
            createDto.storeId = ShiftType.HOPE_BEFORE_TIME.getCode();
            setHeaderTitle(R.string.label_header_title_shift_create_cooperation);
            currentFragment = CooperationCreateFragment.newInstance(createDto);

        } else {
            if (shop.hidden) {
                createDto.storeId = ShiftType.ONESHOT.getCode();
                setHeaderTitle(R.string.label_header_title_shift_create_normal);
                currentFragment = ShiftCreateOneShotFragment.newInstance(createDto);

            } else {
                createDto.storeId = ShiftType.NORMAL.getCode();
                setHeaderTitle(R.string.label_header_title_shift_create_normal);
                currentFragment = ShiftCreateNormalFragment.newInstance(createDto);
            }

        }

        // replace drops the old form so only the new one stays in the container.
        transaction.replace(R.id.activity_shift_create_container, currentFragment, null);
        transaction.commit();
    }

	@Override
	public void onDismissed() {
		// The picker is told the current shop: the shop id if set, else a one-shot marker when the
		// shop name equals the one-shot label text, else a no-shop marker.
		Intent intent = new Intent(this, GroupListSelectActivity.class);
		if (!TextUtils.isEmpty(createDto.shiftTitle)) {
			intent.putExtra("KEY_RESULT_SHOP_ID", createDto.shiftTitle);
		} else if (getString(R.string.send_shift_oneshot_job_shift_text).equals(createDto.memo)) {
		    intent.putExtra("KEY_RESULT_SHOP_ID", "GROUP_ID_ONESHOT");
		} else {
			intent.putExtra("KEY_RESULT_SHOP_ID", "GROUP_ID_NONE");
		}

		startActivityForResult(intent, 2001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the picker opened in onDismissed is handled, and a result without
		// a store extra is ignored.
		if ((requestCode == 2001)
				&& (RESULT_OK == resultCode)) {
			ShiftStoreDto storeDto = data.getParcelableExtra(ShiftStoreDto.class.getCanonicalName());
			if(storeDto != null) {
				currentFragment.updateStore(storeDto);
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_create);

        // The draft is rebuilt on every create, recreation included, because this activity saves
        // no state of its own.
        initCreateDto();
        if (savedInstanceState == null) {
            showCreateFragment();
        } else {
            // The form restored by the fragment manager is kept as the current form.
            currentFragment = (BaseCooperationFragment) getSupportFragmentManager().findFragmentById(R.id.activity_shift_create_container);
            // The header is chosen from the restored form's class rather than from the rebuilt
            // draft.
            setHeaderTitle(currentFragment instanceof CooperationCreateFragment
                    ? R.string.label_header_title_shift_create_cooperation
                    : R.string.label_header_title_shift_create_normal);
        }
    }
}

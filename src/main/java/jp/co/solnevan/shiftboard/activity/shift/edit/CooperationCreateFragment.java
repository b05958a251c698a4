/*
 * Screen that creates one shift entry in one of three modes held in patternType: timed (0),
 * all-day (1) or rest (2). initTimes seeds the times and the mode from the dto, and populateViews
 * sets up the pattern view and toggles for that mode. Picker, pattern and toggle callbacks then
 * update the fields and write the times back into the dto. Saving runs the overridden resetPrefs,
 * which builds a ShiftData, validates it and inserts it through CalendarSyncHelper. When the
 * insert is done it runs the base resetPrefs, may show a one-time notice, returns the data with
 * RESULT_OK and finishes the activity.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shift.ShiftCreateDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.view.ShiftAllDayRestView;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeCustomView;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeView;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

public final class CooperationCreateFragment extends BaseCooperationFragment implements TimeChangePickerDialog.TimeChangePickerListener,
        ShiftTitlePatternTimeCustomView.ShiftTimeClickListener, ShiftAllDayRestView.DayStateChangeListener{
    
    /**
     * Listens for clicks on this fragment; also receives the times and dates shown for each mode.
     */
    private ShiftTitlePatternTimeView patternView;
    private ShiftAllDayRestView allDayRestView;
    private Button saveButton;
    
    
    //上位からの設定値
    private Date startTime;//開始時間
    private Date endTime;//終了時間
    /**
     * allDayDate and restDate both start as the dto's day, and the date picker sets both, so
     * switching between all-day and rest keeps the chosen day.
     */
    private Date allDayDate;//終日の日付(開始時間)
    private Date restDate;//休みの日付(開始時間)
    /**
     * Chooses which date fields resetPrefs saves and which status code it writes.
     */
    private int patternType;//種別(0:時間・1:終日・2:休み)
    
    /**
     * Stores the dto under "createShift", the key getCreateShiftFromArgs reads.
     */
    public static CooperationCreateFragment newInstance(ShiftCreateDto shift) {
        CooperationCreateFragment fmt = new CooperationCreateFragment();
        final Bundle arg = new Bundle();
        arg.putParcelable("createShift", shift);
        fmt.setArguments(arg);
        return fmt;
    }
    
    /**
     * Calls refreshWidget, then returns the saved data to the caller as an extra keyed by
     * ShiftData's canonical class name before finishing.
     */
    final void finishWithResult(ShiftData data){
        refreshWidget();
        final Intent i = new Intent();
        i.putExtra(ShiftData.class.getCanonicalName(), data);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }
    
    public void applyStore(ShiftStoreDto selectedStore, int isChanged){
        // The host is notified only when a callback exists and the selected store's code differs
        // from the dto's shiftTitle; choosing the current store does nothing.
        if(getCallback() != null && !selectedStore.code.equals(getCreateShift().shiftTitle)){
            getCallback().saveCooperation(selectedStore, getCreateShift().roleName, startTime, endTime, getCreateShift().staffId);
        }
    }
    
    
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.fragment_shift_create_cooperation, container, false);
    }
    
    @Override
    protected void initTimes(){
        // startTime comes from the dto's endTime and endTime from its updatedAt; onTimeChanged and
        // onPatternClick write back with the same mapping.
        startTime = getCreateShift().endTime;
        endTime = getCreateShift().updatedAt;
        allDayDate = DateUtils.truncateToDay(getCreateShift().endTime);
        restDate = DateUtils.truncateToDay(getCreateShift().endTime);
        // The mode comes from storeId: either time code gives 0, either absence code gives 2,
        // either all-day code gives 1, and any other value falls back to 0.
        if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(getCreateShift().storeId) || ShiftType.HOPE_AFTER_TIME.getCode().equals(getCreateShift().storeId)) {
            patternType = 0;
        }else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(getCreateShift().storeId) || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(getCreateShift().storeId)) {
            patternType = 2;
        }else if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(getCreateShift().storeId) || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(getCreateShift().storeId)) {
            patternType = 1;
        }else{
            patternType = 0;
        }
    }
    
    @Override
    protected void bindViews(View rootView){
        AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.shiftRegistrationShowScreen);
        patternView = (ShiftTitlePatternTimeView) rootView.findViewById(R.id.shift_title_pattern_view);
        allDayRestView = (ShiftAllDayRestView)rootView.findViewById(R.id.shift_allday_rest_view);
        // The fragment registers itself, so time and date clicks and toggle changes come back to
        // the methods below.
        patternView.setShiftTimeClickListener(this);
        allDayRestView.setDayStateChangeListener(this);
        
        saveButton = (Button) rootView.findViewById(R.id.shift_complete_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //保存
                if(patternType == 0 && ShiftEditHelper.isMoreThanOneDayAfter(startTime, endTime)){
                    ShiftEditHelper.showInvalidInputTime24HourDialog(baseActivity, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetPrefs();
                        }
                    });
                }else{
                    resetPrefs();
                }
            }
        });
        
        // findViewById on a view returns the view itself when the ids match, so this sets the save
        // button's own text.
        TextView labelText = ((TextView)saveButton.findViewById(R.id.shift_complete_button));
        labelText.setText(getString(R.string.button_save));
    }
    
    
    @Override
    protected void populateViews(){
        patternView.setStoreName(getCreateShift().memo);
        
        //パターンをセット
        SettingsStore setting = ShiftRepositoryImpl.getInstance();
        // The pattern list is loaded for the dto's shiftTitle.
        patternView.setShitPatternList(setting.getPatterns(getCreateShift().shiftTitle));
        
        //名前と時間
        if(patternType == 1){//終日
            patternView.setPatternEnabled(false);
            patternView.setTimeLayoutVisibility(false);
            patternView.setDateTime(allDayDate);
            allDayRestView.setAllDayToggleCheck(true);
            allDayRestView.setRestDayToggle(false);
        }else if(patternType == 2){//休み
            patternView.setPatternEnabled(false);
            patternView.setTimeLayoutVisibility(false);
            patternView.setDateTime(restDate);
            allDayRestView.setAllDayToggleCheck(false);
            allDayRestView.setRestDayToggle(true);
        }else{//時間
            // Timed mode shows the pattern name matching the current start and end, when one
            // matches.
            String patName = ShiftUtils.findPatternName(getCreateShift().shiftTitle, startTime, endTime);
            patternView.setPatternName(patName);
            patternView.setPatternEnabled(true);
            patternView.setStartTime(startTime);
            patternView.setEndTime(endTime);
        }
    }
    
    
    @Override
    public void onDateClick(){
        //表示日ボタン
        TimeChangePickerDialog dialogFragment;
        Date date = null;
        // The date picker applies only to all-day and rest entries; in timed mode the click is
        // ignored.
        if(patternType == 1){//終日
            date = allDayDate;
        }else if(patternType == 2){
            date = restDate;
        }else{
            return;
        }
        //[日付]を変更
        if (getChildFragmentManager().findFragmentByTag(TimeChangePickerDialog.class.getCanonicalName()) == null) {
            // The id passed here comes back as startOrEnd in onTimeChanged, which uses it to pick
            // the field to update.
            dialogFragment = TimeChangePickerDialog.newInstance(R.id.shift_cooperation_date, date, Boolean.FALSE, true);
            dialogFragment.show(getChildFragmentManager(), TimeChangePickerDialog.class.getCanonicalName());
        }
    }
    
    @Override
    public void onStoreNameClick(){
        //店舗名のタップ
        getCallback().onDismissed();
    }
    
    @Override
    public void onStartTimeClick(){
        //開始時間ボタン
        //開始時間を変更
        if (getChildFragmentManager().findFragmentByTag(TimeChangePickerDialog.class.getCanonicalName()) == null) {
            TimeChangePickerDialog dialogFragment = TimeChangePickerDialog.newInstance(R.id.shift_cooperation_start_time, startTime, Boolean.FALSE, false);
            dialogFragment.show(getChildFragmentManager(), TimeChangePickerDialog.class.getCanonicalName());
        }
    }
    
    @Override
    public void onEndTimeClick(){
        //終了時間ボタン
      //終了時間を変更
        if (getChildFragmentManager().findFragmentByTag(TimeChangePickerDialog.class.getCanonicalName()) == null) {
            TimeChangePickerDialog dialogFragment = TimeChangePickerDialog.newInstance(R.id.shift_cooperation_end_time, endTime, Boolean.FALSE, false);
            dialogFragment.show(getChildFragmentManager(), TimeChangePickerDialog.class.getCanonicalName());
        }
    }

    @Override
    public void onTimeChanged(Date newDate, int startOrEnd) {
        // startOrEnd is the view id given when the picker was opened: the date id, the start-time
        // id or the end-time id.
        if(startOrEnd == R.id.shift_cooperation_date){
            //日付
            getCreateShift().endTime = newDate;
            if(patternType == 1){
                //終日
                allDayDate = (Date) newDate.clone();
                restDate = (Date) newDate.clone();
                patternView.setDateTime(allDayDate);
            }else if(patternType == 2){
                //休み
                restDate = (Date) newDate.clone();
                allDayDate = (Date) newDate.clone();
                patternView.setDateTime(restDate);
            }
        }else{
            //時間
            if(startOrEnd == R.id.shift_cooperation_start_time){
                //startTime
                startTime = (Date) newDate.clone();
                // Keeps the dto's endTime in step with startTime, using the same mapping as
                // initTimes.
                getCreateShift().endTime = startTime;
            }else if(startOrEnd == R.id.shift_cooperation_end_time){
                //endTime
                endTime = (Date) newDate.clone();
                getCreateShift().updatedAt = endTime;
            }
            // Both times are redrawn and the pattern name is looked up again, so a manual edit
            // that no longer matches a pattern updates the name.
            patternView.setStartTime(startTime);
            patternView.setEndTime(endTime);
            
            //可能ならパターンの表示・変更
            String patName = ShiftUtils.findPatternName(getCreateShift().shiftTitle, startTime, endTime);
            patternView.setPatternName(patName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //アナリティクスのトラッキング
        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    public void onPatternClick(ShiftPattern pattern) {
        // The selected pattern's times are computed from the current startTime; index 0 is the new
        // start and index 1 the new end.
        List<Date> dateList = ShiftUtils.getPatternTimes(startTime, pattern);
        startTime = dateList.get(0);
        endTime = dateList.get(1);
        getCreateShift().endTime = startTime;
        getCreateShift().updatedAt = endTime;
        patternView.setStartTime(startTime);
        patternView.setEndTime(endTime);
    }

    @Override
    protected void onStoreChanged(ShiftStoreDto selectedStore){
        applyStore(selectedStore, 0);
    }

    @Override
    public void onAllDayToggled(boolean isChecked) {
        // Checking the box switches to all-day and hides the time fields; unchecking returns to
        // timed mode and shows the saved times again.
        if(isChecked){
            patternType = 1;
            patternView.setTimeLayoutVisibility(false);
            patternView.setDateTime(allDayDate);
        }else{
            patternType = 0;
            patternView.setTimeLayoutVisibility(true);
            patternView.setStartTime(startTime);
            patternView.setEndTime(endTime);
        }
    }

    @Override
    public void onRestDayToggled(boolean isChecked) {
        // Same as the all-day toggle, but switches to rest mode and shows restDate.
        if(isChecked){
            patternType = 2;
            patternView.setTimeLayoutVisibility(false);
            patternView.setDateTime(restDate);
        }else{
            patternType = 0;
            patternView.setTimeLayoutVisibility(true);
            patternView.setStartTime(startTime);
            patternView.setEndTime(endTime);
        }
    }
    
    @Override
    protected void resetPrefs(){
        
        //開始時間、終了時間を動的にセット
        Date sTime = null;
        Date eTime = null;
        // Timed entries use the picked times; all-day and rest entries span one day from their
        // date. For example, a day field at 00:00 on day D saves as 00:00 on D to 00:00 on D+1.
        if(patternType == 0){
            sTime = startTime;
            eTime = endTime;
        }else if(patternType == 1){
            sTime = allDayDate;
            eTime = DateUtils.addDays(sTime, 1);
        }else if(patternType == 2){
            sTime = restDate;
            eTime = DateUtils.addDays(sTime, 1);
        }
        
        //予定データを作成
        final ShiftData data = new ShiftData();
        // Only the BEFORE codes are written, even when the dto's storeId held an AFTER code.
        if(patternType == 0){
            data.status = ShiftType.HOPE_BEFORE_TIME.getCode();
        }else if(patternType == 1){
            data.status = ShiftType.HOPE_BEFORE_ALLDAY.getCode();
        }else if(patternType == 2){
            data.status = ShiftType.HOPE_BEFORE_ABSENCE.getCode();
        }

        //バリデーション処理
        if(!ShiftEditHelper.validateShiftInput(getActivity(), null, data.status, sTime, eTime, getCreateShift().status, null)){
            return;
        }
        
        // groupId comes from the dto's shiftTitle, shopName and shiftName both from its memo, and
        // breakTime from its status.
        data.groupId = getCreateShift().shiftTitle;
        data.shopName = getCreateShift().memo;
        data.shiftName = getCreateShift().memo;
        data.startTime = sTime;
        data.endTime = eTime;
        data.breakTime = getCreateShift().status;
        data.sendStatus = "0";
        
        // The button is disabled before the asynchronous insert starts, which blocks repeat taps
        // from creating duplicate entries.
        saveButton.setEnabled(false);
        // notYetDisplayed is read before the flag is set, so only the first save shows the notice;
        // every later save finishes right away.
        final boolean notYetDisplayed = !PreferenceHelper.getBooleanPreference(getActivity(), "KEY_DISPLAY_PREF_LIST");
        if(!PreferenceHelper.getBooleanPreference(getActivity(), "KEY_DISPLAY_PREF_LIST")){
            PreferenceHelper.putBooleanPreference(getActivity(), "KEY_DISPLAY_PREF_LIST", true);
        }
        CalendarSyncHelper.insertShift(getActivity(), BaseCooperationFragment.mainHandler, data, "3", new CalendarSyncHelper.Callback() {
            
            @Override
            public void onDone() {
                //アナリティクスのトラッキング
                AnalyticsTracker.trackFragmentEvent(CooperationCreateFragment.this, AnalyticsTracker.TrackingEvents.shiftRegistrationAddNewUnsubmitted);
                
                //親クラスの処理
                CooperationCreateFragment.super.resetPrefs();
                if (notYetDisplayed) {
                    // -- [OK]ボタン(ダイアログを閉じる) --
                    ShiftEditHelper.showConfirmDialog(getActivity(), null, getString(R.string.shift_displayed_message), getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(data);
                                }
                            }, null ,null, false);
                } else {
                    finishWithResult(data);
                }
            }
        });
        //Adjustトラッキング ー　シフト申請
        AdjustTracker.trackEvent("YOUR_ADJUST_EVENT_TOKEN_1", PreferenceHelper.getStringPreference(getActivity(), "SFT_USER_ID"));
        if(PreferenceHelper.getBooleanPreference(getActivity(), "ADJUST_LOG_CREATE_FIRST_SHIFT")){
            //Adjustトラッキング ーはじめてのシフトを作成
            AdjustTracker.trackEvent("YOUR_ADJUST_EVENT_TOKEN_2", PreferenceHelper.getStringPreference(getActivity(), "SFT_USER_ID"));
            PreferenceHelper.putBooleanPreference(getActivity(), "ADJUST_LOG_CREATE_FIRST_SHIFT", false);
        }
                
    }

}

/*
 * Sends Google Analytics event and screen-view hits through one shared static Tracker. Each hit is
 * tagged with a screen name, optional custom dimensions and the stored user id. init must run
 * first: it stores a weak reference to the application context and fetches the tracker once, and
 * every send path reads both fields. The approval, switch, error and plain-event helpers each
 * build an action or a dimension map and funnel into sendEventWithMap, which fixes the value at 0
 * and delegates to sendEventWithValue to build and send the hit. Screen views go through
 * sendScreenWithMap, which also sets the tracker's current screen name.
 */
package jp.co.solnevan.shiftboard.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.dto.ws.ErrorMessageDto;

public final class AnalyticsTracker2 {
    
    /**
     * Shared by every static send method and null until init runs, so any send before init fails
     * when it calls send.
     */
    @SuppressLint("StaticFieldLeak")
    private static Tracker tracker;

    /**
     * Holds the application context weakly; setUserId reads it on every hit to look up the stored
     * user id.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeakReference<Context> contextRef;

    /**
     * Reads the stored user id string under the preference key below and writes it into the custom
     * dimension whose index is PreferenceKey.USER_ID; contextRef must already have been set by
     * init.
     */
    private static void setUserId(HitBuilders.HitBuilder<?> builder){
        Context context = contextRef.get();
        String key = "SFT_USER_ID";
        String userId = PreferenceHelper.getStringPreference(context, key);
        builder.setCustomDimension(PreferenceKey.USER_ID.getId(), userId);
    }

    public static void sendApprovalEvent(String sendScreenId, String category, int[] isOn) {

        // An empty array sends nothing. Only the first element is read, and any value other than 0
        // takes the FALSE branch.
        if (isOn.length == 0){
            return;
        }
        Map<Integer, String> map = new HashMap<>();
        String action;
        // A 0 maps to the TRUE action with the approval state. For example, {1} gives the FALSE
        // action and puts the disapproval state in the approval-calendar dimension.
        if(isOn[0] == 0){
            action = TrackingEvent2.TRUE.getValue();
            map.put(PreferenceKey.SETTING_APPROVAL_CALENDAR.getId(), ToggleState.APPROVAL.getValue());
        }else{
            action = TrackingEvent2.FALSE.getValue();
            map.put(PreferenceKey.SETTING_APPROVAL_CALENDAR.getId(), ToggleState.DISAPPROVAL.getValue());
        }
        String touch = NotificationEvent.TOUCH.getValue();
        sendEventWithMap(sendScreenId, category, touch, action, map);
    }

    public static void sendSwitchEvent(boolean isOn, int screenId, String sendScreenId, String category) {

        Map<Integer, String> map = new HashMap<>();
        String action;
        // screenId is used as the custom-dimension index that receives the on/off state, while
        // sendScreenId becomes the hit's screen name.
        if(isOn){
            action = TrackingEvent2.TRUE.getValue();
            map.put(screenId, ToggleState.SWITCH_ON.getValue());
        }else{
            action = TrackingEvent2.FALSE.getValue();
            map.put(screenId, ToggleState.SWITCH_OFF.getValue());
        }
        String touch = NotificationEvent.TOUCH.getValue();
        sendEventWithMap(sendScreenId, category, touch, action, map);
    }

    public static void sendErrorEvents(List<ErrorMessageDto> errors, String category, String action, String label, Map<Integer, String> dimenstionMap){

        // One event is sent per error in the list, so duplicate codes send duplicate events, and a
        // code that matches no case sends nothing.
        for (ErrorMessageDto dto : errors) {
            switch (ValidationError.fromCode(dto.code)) {
                // メールエラー
                case EMAIL_ERROR_FOR_LENGTH:
                    // The category argument fills the screen-name slot and the error's tracking
                    // value becomes the event category, while action and label pass through
                    // unchanged.
                    sendEventWithMap(category, TrackingEvent.EMAIL_ERROR_FOR_LENGTH.getValue(), action, label, dimenstionMap);
                    break;
                case EMAIL_ERROR_FOR_UNUSABLE:
                    sendEventWithMap(category, TrackingEvent.EMAIL_ERROR_FOR_UNUSABLE.getValue(), action, label, dimenstionMap);
                    break;
                case EMAIL_ERROR_FOR_INVALID_CHAR:
                    sendEventWithMap(category, TrackingEvent.EMAIL_ERROR_FOR_INVALID_CHAR.getValue(), action, label, dimenstionMap);
                    break;
                case EMAIL_ERROR_FOR_CHAR_TYPES:
                    sendEventWithMap(category, TrackingEvent.EMAIL_ERROR_FOR_CHAR_TYPES.getValue(), action, label, dimenstionMap);
                    break;
                case EMAIL_ERROR_FOR_INVALID:
                    sendEventWithMap(category, TrackingEvent.EMAIL_ERROR_FOR_INVALID.getValue(), action, label, dimenstionMap);
                    break;

                // パスワードエラー
                case PASSWORD_ERROR_FOR_LENGTH:
                    sendEventWithMap(category, TrackingEvent.PASSWORD_ERROR_FOR_LENGTH.getValue(), action, label, dimenstionMap);
                    break;
                case PASSWORD_ERROR_FOR_INVALID_CHAR_AND_CHAR_TYPES:
                    sendEventWithMap(category, TrackingEvent.PASSWORD_ERROR_FOR_INVALID_CHAR_AND_CHAR_TYPES.getValue(), action, label, dimenstionMap);
                    break;
                case PASSWORD_ERROR_FOR_DUPLICATE_EMAIL:
                    sendEventWithMap(category, TrackingEvent.PASSWORD_ERROR_FOR_DUPLICATE_EMAIL.getValue(), action, label, dimenstionMap);
                    break;
                case PASSWORD_ERROR_FOR_CHAR_TYPES:
                    sendEventWithMap(category, TrackingEvent.PASSWORD_ERROR_FOR_CHAR_TYPES.getValue(), action, label, dimenstionMap);
                    break;

                case AUTH_ERROR_FOR_INVALID:
                    sendEventWithMap(category, TrackingEvent.AUTH_ERROR_FOR_INVALID.getValue(), action, label, dimenstionMap);
                    break;

                case AUTH_ERROR_FOR_TRIAL_LIMIT:
                    sendEventWithMap(category, TrackingEvent.AUTH_ERROR_FOR_TRIAL_LIMIT.getValue(), action, label, dimenstionMap);
                    break;
            }
        }
    }

    public static void sendEvent(String screenName, String category, String action, String label) {
        sendEventWithMap(screenName, category, action, label, null);
    }

    /**
     * Google Analyticsのイベントを発行する。イベントのValueは0を設定する
     *
     * @param category 発行するイベントカテゴリ
     * @param action 発行するイベントアクション
     * @param label 発行するイベントラベル
     * @param dimensionMap Google Analyticsのカスタムメトリクスを指定する
     */
    public static void sendEventWithMap(String screenName, String category, String action, String label, Map<Integer, String> dimensionMap) {
        sendEventWithValue(screenName, category, action, label, dimensionMap, 0);
    }

    /**
     * Google Analyticsのイベントを発行する。
     *
     * @param category 発行するイベントカテゴリ
     * @param action 発行するイベントアクション
     * @param label 発行するイベントラベル
     * @param dimensionMap Google Analyticsのカスタムメトリクスを指定する
     * @param value イベントの付加情報
     */
    public static void sendEventWithValue(String screenName, String category, String action, String label, Map<Integer, String> dimensionMap, long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        builder.setValue(value);
        // The screen name travels as a raw hit parameter keyed by AnalyticsParam.SCREEN_NAME
        // rather than being set on the tracker, so it applies to this hit only.
        builder.set(AnalyticsParam.SCREEN_NAME.getValue(),screenName);
        if(dimensionMap != null && !dimensionMap.isEmpty()) {
            for (Map.Entry<Integer, String> entry : dimensionMap.entrySet()) {
                builder.setCustomDimension(entry.getKey(), entry.getValue());
            }
        }
        // This is set after the map, so the user id replaces any map entry that uses the same
        // dimension index.
        setUserId(builder);
        tracker.send(builder.build());
        logHit(builder);
    }

    /**
     * 画面遷移のイベントを発行する
     *
     * @param screenName  Google Analyticsのスクリーンネーム
     */
    public static void sendScreen(String screenName) {
        sendScreenWithMap(screenName, null);
    }

    /**
     * 画面遷移のイベントを発行する
     *
     * @param screenName Google Analyticsのスクリーンネーム
     */
    public static void sendScreenWithMap(String screenName, Map<Integer, String> dimensionMap) {
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();

        builder.set(AnalyticsParam.SCREEN_NAME.getValue(),screenName);
        // Here the user id is set before the map, so a map entry with the USER_ID index replaces
        // it, the reverse of the order in sendEventWithValue.
        setUserId(builder);

        if(dimensionMap != null && !dimensionMap.isEmpty()) {
            for (Map.Entry<Integer, String> entry : dimensionMap.entrySet()) {
                builder.setCustomDimension(entry.getKey(), entry.getValue());
            }
        }
        // Unlike event hits, screen views also set the tracker's screen name, which stays on the
        // tracker for the hits it sends later.
        tracker.setScreenName(screenName);
        tracker.send(builder.build());

        logHit(builder);
    }

    public static void init(Context context){

        // Replaced on every call, so the latest context wins. Only the application context is
        // kept, not the context that was passed in.
        contextRef = new WeakReference<>(context.getApplicationContext());
        
        // The tracker is fetched only on the first call, and later calls reuse it.
        if (tracker == null) {
            tracker = AnalyticsTracker.getTracker();
        }
    };

    private static void logHit(HitBuilders.HitBuilder<?> builder) {

    }
}

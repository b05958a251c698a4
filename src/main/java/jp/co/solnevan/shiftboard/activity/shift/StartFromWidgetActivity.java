/*
 * Acts as a pass-through screen launched from the home-screen widget: onCreate picks the next
 * screen, starts it and finishes at once, with no layout of its own. If the start guide has not
 * been completed the user goes to SplashActivity. Otherwise the stored salary-summary tab state is
 * cleared, and the shift tab opens with the day's last shift and a widget-boot flag.
 * ActivityUtil.startActivityClearTop starts whichever screen was chosen.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

public class StartFromWidgetActivity extends BaseTabFragmentActivity {

    /**
     * Reference to this activity, used as the Context throughout onCreate.
     */
    StartFromWidgetActivity activity = this;

    /**
     * ウィジェットに表示するシフトを取得
     */
    private ShiftData loadWidgetShift(Context context) {

        ShiftData shift = null;
        ShiftDataDao dao = new ShiftDataDao(context);
        // The result goes onto the shift tab intent without a null check.
        shift =  dao.findLastShiftOfDay();

        return shift;
    }

    /**
     * アクティビティ生成処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ダイナミックリンクからの呼び出しかのチェック
        final FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        final Intent intent = getIntent();
        dynamicLinks.getDynamicLink(intent);

        Intent transitionIntent;
        // When isStartGuideDone is false the launch goes through SplashActivity, and no widget
        // shift is passed on.
        if(!AppUtils.isStartGuideDone(activity)) {

            // ユーザーガイド表示の必要性判断
            transitionIntent = new Intent(activity, SplashActivity.class);


        } else {

            // アプリ起動時には給与集計の記録されている値を初期化する
            PreferenceHelper.removePreferences(this
                    , "SALARY_BACKUP_TAB_MODE"
                    , "SALARY_BACKUP_CURRENT_TIME_MILLS"
                    , "SALARY_BACKUP_BACKUP_TIME_MILLS");


            // ウィジェットからの呼び出し時の処理で使用項目確定
            ShiftData widgetShiftData = loadWidgetShift(activity.getApplicationContext());
            // The shift is loaded through the application context before the intent is built, then
            // attached together with a flag marking a widget boot.
            transitionIntent = ActivityUtil.shiftTabIntent(activity);
            transitionIntent.putExtra("shiftboard.KEY_WIDGET_SELECTED_SHIFT", widgetShiftData);
            transitionIntent.putExtra("shiftboard.KEY_WIDGET_BOOT", true);

        }

        // 呼び出し元のActivity情報を付加
        transitionIntent.putExtra("SSPSB-1895_INFO","StartFromWidgetActivity : onCreate");
        // 遷移処理
        ActivityUtil.startActivityClearTop(activity, transitionIntent);

        //最後に自身を終了
        finish();

    }

}

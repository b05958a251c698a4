package jp.co.solnevan.shiftboard.activity.message;

import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;

/**
 * メッセージ設定画面
 * <br>
 * Named only by the analytics screen map (sb_mes_012). Nothing in the app opens it and the code
 * tells nothing of what it shows, so it adds nothing to its base.
 */
public class MessageSettingActivity extends BaseFragmentActivity {
}

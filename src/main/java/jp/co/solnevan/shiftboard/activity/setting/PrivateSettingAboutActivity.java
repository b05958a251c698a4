/*
 * Fills the about screen with the formatted app version and with license text read from the
 * bundled asset other/license.txt.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.os.Bundle;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.BitmapFileUtil;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * アプリについて画面
 */
public class PrivateSettingAboutActivity extends BaseTabFragmentActivity {
	/** ライセンス*/
	private static final String LICENSE = "other/license.txt";
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the two text views can be found by id.
		setContentView(R.layout.activity_private_setting_about);
		
		// バージョン情報
		ViewHelper.setTextById(this, R.id.activity_private_setting_about_version_text, 
				String.format(getString(R.string.label_about_version), AppUtils.getAppVersion()));
		// ライセンス情報
		ViewHelper.setTextById(this, R.id.activity_private_setting_about_licenses_text, 
				BitmapFileUtil.readAssetText(this, LICENSE));
	}
}

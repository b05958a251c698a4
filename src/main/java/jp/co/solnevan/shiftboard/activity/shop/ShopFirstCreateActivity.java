package jp.co.solnevan.shiftboard.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * First-store wizard, own-store branch of ShopTypeSelectActivity. The store is entered on the
 * store creation screen (NewGroupEditActivity with no group extra, i.e. a blank type "4" group),
 * which saves it through group/groupSalary. Once it is saved the wizard is over: the
 * KEY_TUTORIAL_GROUP_CREATION flag that makes the shift tab open ShopTypeSelectActivity is cleared
 * and the shift tab is shown. Leaving the creation screen without saving returns to the type
 * selection.
 */
public class ShopFirstCreateActivity extends BaseFragmentActivity {

    private static final int REQUEST_CREATE_GROUP = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the creation screen is already on top, so it is not opened a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, NewGroupEditActivity.class), REQUEST_CREATE_GROUP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CREATE_GROUP) {
            return;
        }
        if (resultCode == RESULT_OK) {
            PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL_GROUP_CREATION", false);
            ActivityUtil.startShiftTabWithInfo(this);
        }
        finish();
    }
}

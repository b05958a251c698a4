/*
 * Lets the user choose between creating a non-linked shop and a linked one, and the back key
 * cannot leave this screen. A tap on the non-linked image starts ShopFirstCreateActivity. A tap on
 * the linked image shows a dialog from DialogHelper2 and records a tap event. A granted permission
 * result for request code 4 opens the QR reader, and each resume reports the SB_SET_055 screen
 * view.
 */
package jp.co.solnevan.shiftboard.activity.shop

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.JoinStoreByQRCodeReaderActivity
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.DialogHelper2
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent
import jp.co.solnevan.shiftboard.util.TrackingEvent2

class ShopTypeSelectActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_type_select)

        refreshOnResume = true

        // The non-null assertion throws at start if the layout lacks either image id.
        findViewById<View>(R.id.activity_shop_type_select_non_linked_shop_imageview)!!.setOnClickListener { onNonLinkedShopClick() }
        findViewById<View>(R.id.activity_shop_type_select_linked_shop_imageview)!!.setOnClickListener { onLinkedShopClick() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 4 continues, and only with a non-empty result whose first entry is
        // granted; a denial or an empty result array does nothing.
        if (requestCode == 4 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(this, JoinStoreByQRCodeReaderActivity::class.java)
            intent.putExtra("shiftboard.KEY_CREATE_LINKED_SHOP", true)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back from a started activity counts as another view.
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SET_055.label, null)
    }

    private fun onNonLinkedShopClick() {
        startActivity(Intent(this, ShopFirstCreateActivity::class.java))
    }

    private fun onLinkedShopClick() {
        DialogHelper2.showAdditionalLinkedShopMethodDialog(this)
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_055.label, TrackingEvent.TUTORIAL_GROUP_CREATION.value, NotificationEvent.TOUCH.value, TrackingEvent2.LINK_STORE.value, null)

    }

    /**
     * super is not called, so the back key never finishes this screen.
     */
    override fun onBackPressed() {
        // 戻る不可
    }

}

/*
 * Shares text with the Instagram app. The text goes on the clipboard first, then out through an
 * ACTION_SEND text/plain intent aimed at that one package. When nothing resolves that intent, a
 * dialog is shown instead of starting anything.
 */
package jp.co.solnevan.shiftboard.share

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import jp.co.solnevan.shiftboard.R

/**
 * テキストをInstagramにシェアする
 *
 * 貼り付けて使えるよう、テキストはクリップボードにもコピーする。
 */
class InstagramShare(private val activity: Activity) {

    companion object {
        /** Instagramアプリのパッケージ名 */
        private const val INSTAGRAM_PACKAGE = "com.instagram.android"
    }

    fun share(text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))

        // setPackage limits the intent to Instagram, so resolveActivity returns null when that app
        // is absent rather than falling back to another app.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
            .setPackage(INSTAGRAM_PACKAGE)
        // Instagramが入っていなければ、インストールを促すだけでテキストはクリップボードに残る
        if (intent.resolveActivity(activity.packageManager) == null) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_common_instagram_not_installed_title)
                .setMessage(R.string.dialog_common_instagram_not_installed_body)
                .setPositiveButton(R.string.label_dialog_ok, null)
                .show()
            return
        }
        // Reached only after the intent resolved to an Instagram activity.
        activity.startActivity(intent)
    }
}

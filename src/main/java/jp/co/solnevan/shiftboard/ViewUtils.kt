@file:JvmName("ViewUtilsKt")

package jp.co.solnevan.shiftboard

import android.view.View
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * 例外をFirebaseCrashlyticsに通知してから投げる。
 *
 * @throws RuntimeException 渡された例外を投げなおす
 */
fun recordAndThrow(exception: RuntimeException): Nothing {
    // The exception is recorded before it is rethrown, so Crashlytics gets it even if a caller
    // catches it. Nothing lets this sit in expression position, but it never returns normally.
    FirebaseCrashlytics.getInstance().recordException(exception)
    throw exception
}

/**
 * 論理値をGoneかVisibleに変換する
 *
 * @return trueならView.GONEに、falseならView.VISIBLEに変換する
 */
fun Boolean.boolToGone(): Int {
    // This is inverted on purpose: true hides the view.
    return if (this) View.GONE else View.VISIBLE
}

/**
 * 論理値をVisibleかGoneに変換する
 *
 * @return trueならView.VISIBLEに、falseならView.GONEに変換する
 */
fun Boolean.boolToVisible(): Int {
    return if (this) View.VISIBLE else View.GONE
}

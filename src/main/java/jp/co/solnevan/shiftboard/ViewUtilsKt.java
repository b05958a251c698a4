package jp.co.solnevan.shiftboard;

import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class ViewUtilsKt {

  /**
   * 例外をFirebaseCrashlyticsに通知してから投げる。
   *
   * @throws RuntimeException 渡された例外を投げなおす
   */
  public static final Void recordAndThrow(RuntimeException exception) {
    // The exception is recorded before it is rethrown, so Crashlytics gets it even if a caller
    // catches it. The Void return lets this sit in expression position, but it never returns
    // normally.
    FirebaseCrashlytics.getInstance().recordException(exception);
    throw exception;
  }

  /**
   * 論理値をGoneかVisibleに変換する
   *
   * @return trueならView.GONEに、falseならView.VISIBLEに変換する
   */
  public static final int boolToGone(boolean $this$boolToGone) {
    // This is inverted on purpose: true hides the view.
    return $this$boolToGone ? View.GONE : View.VISIBLE;
  }

  /**
   * 論理値をVisibleかGoneに変換する
   *
   * @return trueならView.VISIBLEに、falseならView.GONEに変換する
   */
  public static final int boolToVisible(boolean $this$boolToVisible) {
    return $this$boolToVisible ? View.VISIBLE : View.GONE;
  }
}

package jp.co.solnevan.shiftboard;

import android.content.Intent;
import android.os.Parcelable;

public final class IntentExtrasKt {

  /** Extraからパラメータオブジェクトを取り出す。Extra内にない場合はIllegalArgumentException例外を発生させる。 */
  public static final <T extends Parcelable> T requireParcelableExtra(
      Intent $this$requireParcelableExtra, Class<T> clazz) {
    // The key is the class's canonical name, the same key putParcelableExtra writes. Both sides
    // must therefore name the same class.
    final T parcelableExtra = $this$requireParcelableExtra.getParcelableExtra(clazz.getCanonicalName());
    if (parcelableExtra == null) {
      throw new IllegalArgumentException("Required value was null.".toString());
    }
    return parcelableExtra;
  }

  /** Extraにパラメータオブジェクトを入れる。 */
  public static final <T extends Parcelable> void putParcelableExtra(Intent $this$putParcelableExtra, T paramDto) {
    // The key comes from the runtime class, so a subclass instance is found only by asking for
    // that subclass.
    $this$putParcelableExtra.putExtra(paramDto.getClass().getCanonicalName(), paramDto);
  }
}

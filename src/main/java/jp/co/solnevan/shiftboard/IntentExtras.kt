@file:JvmName("IntentExtrasKt")

package jp.co.solnevan.shiftboard

import android.content.Intent
import android.os.Parcelable

/** Extraからパラメータオブジェクトを取り出す。Extra内にない場合はIllegalArgumentException例外を発生させる。 */
fun <T : Parcelable> Intent.requireParcelableExtra(clazz: Class<T>): T {
    // The key is the class's canonical name, the same key putParcelableExtra writes. Both sides
    // must therefore name the same class.
    return requireNotNull(getParcelableExtra<T>(clazz.canonicalName))
}

/** Extraにパラメータオブジェクトを入れる。 */
fun <T : Parcelable> Intent.putParcelableExtra(paramDto: T) {
    // The key comes from the runtime class, so a subclass instance is found only by asking for
    // that subclass.
    putExtra(paramDto.javaClass.canonicalName, paramDto)
}

/** Extraからパラメータオブジェクトを取り出す。Extra内にない場合はnullを返す。 */
fun <T : Parcelable> Intent.getParamDto(clazz: Class<T>): T? {
    // The same key as requireParcelableExtra and putParcelableExtra: the class's canonical name.
    return getParcelableExtra<T>(clazz.canonicalName)
}

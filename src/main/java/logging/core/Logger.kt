/*
 * tag() returns a Tagged holder that sends messages to Log.d and throwables to Log.e under one
 * fixed tag.
 */
package logging.core

import android.util.Log

/**
 * タグ付きのログ出力。Logger.tag("Tag").log("message") のように使う。
 */
object Logger {

    fun tag(tag: String): Tagged = Tagged(tag)

    class Tagged internal constructor(private val tag: String) {

        fun log(message: String) {
            Log.d(tag, message)
        }

        fun error(throwable: Throwable) {
            Log.e(tag, "", throwable)
        }
    }
}

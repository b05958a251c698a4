/*
 * Lets each request type build its own key-value parameters, given a Context.
 */
package jp.co.solnevan.shiftboard.dto.ws

import android.content.Context
import app.util.Pair

interface RequestDto {
    fun toParams(context: Context): List<Pair<String, String>>?
}

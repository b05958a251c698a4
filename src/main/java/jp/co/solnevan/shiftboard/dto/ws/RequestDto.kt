package jp.co.solnevan.shiftboard.dto.ws

import android.content.Context
import app.util.j

interface RequestDto {
    /**
     * Implementations build the request's parameter list. The return type allows null.
     */
    fun toParams(context: Context): List<j<String, String>>?
}

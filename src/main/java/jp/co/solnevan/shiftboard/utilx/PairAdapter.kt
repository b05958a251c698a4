/*
 * Moshi adapter that reads a JSON array of exactly two strings as a Pair, yielding null for any
 * other length, and writes a Pair back as a two-element array.
 */
package jp.co.solnevan.shiftboard.utilx

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PairAdapter {
    @FromJson
    fun fromJson(list: List<String>): Pair<String, String>? {
        if (list.size != 2) return null
        return Pair(list[0], list[1])
    }
    @ToJson
    fun toJson(pair: Pair<String, String>): List<String> {
        return listOf(pair.first, pair.second)
    }
}

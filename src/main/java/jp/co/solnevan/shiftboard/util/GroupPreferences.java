/*
 * Stores a GroupDto under a caller-chosen key in the private "shiftboard_preference"
 * SharedPreferences as one comma-joined string, and rebuilds it on load. loadGroup splits only at
 * the first two commas. groupId and shopNm must therefore contain no comma, or the fields shift.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

public class GroupPreferences {
    // グループ情報をShared Preferenceに保存・取得する処理
    public static GroupDto loadGroup(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        String saved = pref.getString(key, null);
        if (saved == null) {
            return null;
        }

        // Stored as "groupId,shopNm,groupNm". Everything after the second comma is groupNm, and
        // an empty groupNm such as in "12,Shop," comes back null, not "".
        String[] splits = saved.split(",", 3);
        GroupDto dto;
        // "12,Shop,A,B" keeps "A,B" as groupNm. "12,Shop" has two parts, so groupNm is null as
        // well.
        if (splits.length == 3 && !splits[2].isEmpty()) {
            dto = new GroupDto(splits[0], splits[1], splits[2]);
        } else {
            dto = new GroupDto(splits[0], splits[1], null);
        }
        return dto;
    }

    public static void saveGroup(Context context, String key, GroupDto dto) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (dto == null) {
            FirebaseCrashlytics.getInstance().log("dto is null");
            return;
        }
        // A blank groupNm becomes "" on the passed dto itself. It is saved as a trailing comma and
        // loads back as null.
        if (StringUtils.isBlank(dto.groupNm)) {
            dto.groupNm = "";
        }
        String saving = dto.groupId + "," + dto.shopNm + "," + dto.groupNm;
        SharedPreferences.Editor editor = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE).edit();
        editor.putString(key, saving);
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so an
        // immediate loadGroup sees the new value.
        editor.apply();
    }
}

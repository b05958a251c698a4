package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.content.Intent;
import android.os.Bundle;

import b.b.d.e_2;

import java.util.EnumMap;
import java.util.Map;

public final class DecodeHintsParser {
    public static Map<e_2, Object> getDecodeHints(Intent intent) {
        // Stays null when the intent has no extras or an empty bundle.
        Map<e_2, Object> hints = null;
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            hints = new EnumMap<>(e_2.class);
            for (e_2 hintType : e_2.values()) {
                // DecodeThread sets POSSIBLE_FORMATS and NEED_RESULT_POINT_CALLBACK itself.
                if (hintType == e_2.CHARACTER_SET
                        || hintType == e_2.NEED_RESULT_POINT_CALLBACK
                        || hintType == e_2.POSSIBLE_FORMATS) {
                    continue; // These are not taken from the extras
                }
                String hintName = hintType.name();
                if (extras.containsKey(hintName)) {
                    // Void-typed hints are flags, turned on by the key's presence alone; other
                    // values are kept only if they are instances of c(), otherwise dropped.
                    if (hintType.c().equals(Void.class)) {
                        hints.put(hintType, Boolean.TRUE);
                    } else {
                        Object hintValue = extras.get(hintName);
                        if (hintType.c().isInstance(hintValue)) {
                            hints.put(hintType, hintValue);
                        }
                    }
                }
            }
        }
        return hints;
    }

}

package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

public final class DecodeHintsParser {
    public static Map<DecodeHintType, Object> getDecodeHints(Intent intent) {
        // Stays null when the intent has no extras or an empty bundle.
        Map<DecodeHintType, Object> hints = null;
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            hints = new EnumMap<>(DecodeHintType.class);
            for (DecodeHintType hintType : DecodeHintType.values()) {
                // DecodeThread sets POSSIBLE_FORMATS and NEED_RESULT_POINT_CALLBACK itself.
                if (hintType == DecodeHintType.CHARACTER_SET
                        || hintType == DecodeHintType.NEED_RESULT_POINT_CALLBACK
                        || hintType == DecodeHintType.POSSIBLE_FORMATS) {
                    continue; // These are not taken from the extras
                }
                String hintName = hintType.name();
                if (extras.containsKey(hintName)) {
                    // Void-typed hints are flags, turned on by the key's presence alone; other
                    // values are kept only if they are instances of getValueType(), otherwise dropped.
                    if (hintType.getValueType().equals(Void.class)) {
                        hints.put(hintType, Boolean.TRUE);
                    } else {
                        Object hintValue = extras.get(hintName);
                        if (hintType.getValueType().isInstance(hintValue)) {
                            hints.put(hintType, hintValue);
                        }
                    }
                }
            }
        }
        return hints;
    }

}

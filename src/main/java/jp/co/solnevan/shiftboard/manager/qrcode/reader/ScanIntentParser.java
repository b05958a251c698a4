/*
 * Turns an Intent's SCAN_FORMATS and SCAN_MODE string extras into a set of BarcodeFormat values,
 * or null when neither gives one.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.regex.Pattern;

public final class ScanIntentParser {

    private static final Pattern SEPARATOR = Pattern.compile(",");

    /**
     * @param intent The Intent carrying the scan formats and the scan mode
     */
    public static Collection<BarcodeFormat> getDecodeFormats(Intent intent) {
        String scanFormats = intent.getStringExtra("SCAN_FORMATS");
        String scanModeStr = intent.getStringExtra("SCAN_MODE");
        // "QR_CODE,EAN_13" splits into two names; no spaces are trimmed.
        return parseFormats(scanFormats == null ? null : Arrays.asList(SEPARATOR.split(scanFormats)), scanModeStr);
    }

    private static Collection<BarcodeFormat> parseFormats(Iterable<String> scanFormats, String decodeMode) {
        if (scanFormats != null) {
            Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            try {
                // valueOf needs the exact enum name, so "QR_CODE, EAN_13" fails on the leading
                // space and the whole list is dropped in favour of the mode.
                for (String format : scanFormats) {
                    formats.add(BarcodeFormat.valueOf(format));
                }
                return formats;
            } catch (IllegalArgumentException ignored) {
                // ignore it then
            }
        }
        if (decodeMode != null && "QR_CODE_MODE".equals(decodeMode)) {
            return QR_CODE_FORMATS;
        }
        return null;
    }

    /**
     * parseFormats returns this shared set itself; DecodeThread copies it into a new set.
     */
    static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

}

/*
 * Runs a looper thread that hosts the DecodeHandler, and builds its hints from a copy of the base
 * hints plus the barcode formats and the result point callback. run creates the handler and then
 * counts down a latch. getHandler waits on that latch, so it blocks until the thread has been
 * started and run has built the handler.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.BaseQRCodeReaderActivity;

public final class DecodeThread extends Thread {

    private final BaseQRCodeReaderActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    public DecodeThread(BaseQRCodeReaderActivity activity,
                 Collection<com.google.zxing.BarcodeFormat> decodeFormats,
                 Map<DecodeHintType, ?> baseHints,
                 ResultPointCallback resultPointCallback) {

        this.activity = activity;
        handlerLatch = new CountDownLatch(1);

        // A fresh EnumMap, so the caller's baseHints are not changed.
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }

        // Fall back to QR codes when no format is given.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // Null or empty formats become a new set holding QR_CODE; the caller's collection is
            // left as it was.
            decodeFormats = EnumSet.noneOf(com.google.zxing.BarcodeFormat.class);
            decodeFormats.addAll(ScanIntentParser.QR_CODE_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler() {
        try {
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        // If the wait was interrupted before run assigned it, this is still null.
        return handler;
    }

    @Override
    public void run() {
        // prepare comes first so the handler binds to this thread's looper; countDown follows the
        // assignment so getHandler sees it; loop blocks until DecodeHandler quits it.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }

}

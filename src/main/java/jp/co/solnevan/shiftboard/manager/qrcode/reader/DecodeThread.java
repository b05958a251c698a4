package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.os.Handler;
import android.os.Looper;

import b.b.d.e_2;
import b.b.d.p;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.BaseQRCodeReaderActivity;

public final class DecodeThread extends Thread {

    private final BaseQRCodeReaderActivity activity;
    private final Map<e_2, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    public DecodeThread(BaseQRCodeReaderActivity activity,
                 Collection<b.b.d.a_2> decodeFormats,
                 Map<e_2, ?> baseHints,
                 p resultPointCallback) {

        this.activity = activity;
        // Counted down in run() once the handler exists; getHandler blocks until then.
        handlerLatch = new CountDownLatch(1);

        // A copy, so the caller's map is untouched; the formats and callback put below override
        // the same keys from baseHints.
        hints = new EnumMap<>(e_2.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }

        // Fall back to QR codes when no format is given.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.noneOf(b.b.d.a_2.class);
            decodeFormats.addAll(ScanIntentParser.QR_CODE_FORMATS);
        }
        hints.put(e_2.POSSIBLE_FORMATS, decodeFormats);
        hints.put(e_2.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler() {
        try {
            // An interrupt ends the wait early, and the handler may then still be null.
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so the handler is bound to this thread's looper.
        handler = new DecodeHandler(activity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }

}

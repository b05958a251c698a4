/*
 * Runs on the thread that creates it and links camera preview frames to a separate decode thread.
 * The constructor starts that thread and the preview, then asks the camera to deliver one frame to
 * the decode thread's handler. The decode thread answers with a success or failure message. On
 * success the bitmap and result are unpacked and handed to the activity. In both cases another
 * frame is requested, so scanning loops until quitSynchronously. The state field lets
 * restartPreviewAndDecode request a frame only after a success, and DONE stops any further
 * restarts through it.
 */
package jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collection;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.BaseQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.DecodeThread;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.ViewfinderResultPointCallback;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;

/**
 *
 * このクラスは受信した画像をデコードし、Activityへ結果を返すクラスです
 *
 */
public final class DecodeHandler extends Handler {
    /** 画像の状態 */
    private enum DecodeState {
        /** デコーディング開始 */
        PREVIEW,
        /** デコーディング完了 */
        SUCCESS,
        /** デコーディング終了 */
        DONE
    }

    // im: インスタンス変数
    private final BaseQRCodeReaderActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private DecodeState state;

    /**
     *
     * コンストラク処理です
     *
     */
    public DecodeHandler(
            final BaseQRCodeReaderActivity activity,
            final Collection<BarcodeFormat> decodeFormats,
            final Map<DecodeHintType, ?> baseHints,
            final CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, baseHints,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // SUCCESS is set first so the guard in restartPreviewAndDecode passes and the first frame
        // request is actually issued.
        state = DecodeState.SUCCESS;
        this.cameraManager = cameraManager;
        // The preview must be running before requestPreviewFrame can deliver a frame.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * デコーディング終了
     */
    public void quitSynchronously() {
        // DONE turns later restartPreviewAndDecode calls into no-ops.
        state = DecodeState.DONE;
        cameraManager.stopPreview();
        // The quit message is sent to the decode thread's own handler so that thread's loop can
        // end; the join below waits at most 500 ms for it.
        final Message quit = Message.obtain(decodeThread.getHandler(),
                R.id.ids_zxing_quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (Exception e) {
            // An interrupted wait is only logged and reported, and shutdown continues so the
            // pending messages are still cleared.
            DebugDump.logVerbose(DecodeHandler.class, e.getMessage());

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.ids_zxing_decode_succeeded);
        removeMessages(R.id.ids_zxing_decode_failed);
    }

    /**
     *
     * デコード処理再開
     *
     */
    public void restartPreviewAndDecode() {
        // Only a SUCCESS state leads to a request, which keeps at most one frame request in
        // flight; calls made while PREVIEW or DONE are ignored.
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                    R.id.ids_zxing_decode);
            activity.drawViewfinder();
        }
    }

    /**
     *
     * デコード完了後の結果のハンドル処理です
     *
     * @param message 受信メッセージ
     */
    @Override
    public void handleMessage(final Message message) {
        if (message.what == R.id.ids_zxing_decode_succeeded) {
            state = DecodeState.SUCCESS;
            Bitmap barcode = null;
            float scaleFactor = 1;

            // データの取得
            Bundle bundle = message.getData();
            if (bundle != null) {
                // The bitmap arrives as compressed bytes in the bundle; it is decoded and copied
                // as a mutable ARGB_8888 bitmap so the activity can draw on it.
                byte[] compressedBitmap = bundle
                        .getByteArray("barcode_bitmap");
                if (compressedBitmap != null) {
                    barcode = BitmapFactory.decodeByteArray(
                            compressedBitmap, 0,
                            compressedBitmap.length, null);
                    // Mutable copy:
                    barcode = barcode.copy(Bitmap.Config.ARGB_8888,
                            true);
                }
                // Bundle.getFloat returns 0 when the key is absent, so scaleFactor stays 1 only
                // when there is no bundle at all.
                scaleFactor = bundle.getFloat("barcode_scaled_factor");
            }

            // 結果を取得
            Result result = null;
            try {
                // If the cast fails, result stays null and is still passed to the activity.
                result = (Result) message.obj;
            } catch (ClassCastException e) {
                DebugDump.logVerbose(DecodeHandler.class, e.getMessage());

                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(e);
            }

            // アクティビティのコール
            activity.handleDecode(result, barcode, scaleFactor);

            // Continue capturing
            restartPreviewAndDecode();
        } else if (message.what == R.id.ids_zxing_decode_failed) { // We're
            // decoding as
            // fast as
            // possible,
            // so when
            // one
            // decode
            // fails,
            // start
            // another.
            state = DecodeState.PREVIEW;
            // The failure path requests the next frame directly, bypassing the state guard in
            // restartPreviewAndDecode and skipping the viewfinder redraw.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                    R.id.ids_zxing_decode);
        }
    }
}

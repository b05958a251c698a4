/*
 * Decodes camera preview frames on the decode thread's looper with one ZXing MultiFormatReader,
 * configured once with the given hints and reused for every frame. The outcome goes back to the
 * activity's capture handler, when there is one, as a succeeded message holding the Result or as a
 * failed message. A quit message clears running and stops this thread's looper, and messages
 * handled after that are ignored.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.BaseQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;
import jp.co.solnevan.shiftboard.util.DebugDump;

public final class DecodeHandler extends Handler {

    private final BaseQRCodeReaderActivity activity;
    private final MultiFormatReader multiFormatReader;
    /**
     * Cleared only by the quit message; from then on handleMessage returns at once.
     */
    private boolean running = true;

    public DecodeHandler(BaseQRCodeReaderActivity activity, Map<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.ids_zxing_decode) {
            try {
                // obj holds the frame bytes, arg1 its width and arg2 its height.
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } catch (ClassCastException e) {
                DebugDump.logVerbose(DecodeHandler.class, e.getMessage());
                // An obj that is not a byte[] still answers the capture handler, with a failure.
                sendDecodeFailed();
            }

        } else if (message.what == R.id.ids_zxing_quit) {
            running = false;
            // handleMessage runs on the looper this handler was created on, so this ends that
            // looper's loop in DecodeThread.run.
            Looper.myLooper().quit();
        }
    }

    /**
     * Decode the data within the viewfinder rectangle, reusing the same reader
     * from one decode to the next.
     *
     * @param data   The preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        // Stays null when no luminance source is built or decodeWithState throws ReaderException;
        // both cases end in a failure message.
        Result rawResult = null;

        CameraManager cameraManager = activity.getCameraManager();

        // A null source skips decoding, and the frame ends as a failure.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);

        if (source != null) {
            com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                DebugDump.logError(getClass(), re.getMessage(), re);
            } finally {
                // Reset after every attempt, whether it succeeded or threw ReaderException, so the
                // reused reader carries no state into the next frame.
                multiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            Handler handler = activity.getCaptureHandler();
            // With no capture handler the result is dropped without sending a message.
            if (handler != null) {
                // The Result travels in obj; the attached Bundle is empty.
                Message message = Message.obtain(handler, R.id.ids_zxing_decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            sendDecodeFailed();
        }
    }

    private void sendDecodeFailed() {
        // Shared by the decode-failure path and the bad-message path; sends nothing when there is
        // no capture handler.
        Handler handler = activity.getCaptureHandler();
        if (handler != null) {
            Message message = Message.obtain(handler, R.id.ids_zxing_decode_failed);
            message.sendToTarget();
        }
    }
}

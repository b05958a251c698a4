/*
 * Runs a camera preview, passes frames to a decode handler and reports at most one decoded result
 * at a time to a subclass-supplied listener. Each onResume closes any previous handler and camera
 * driver and builds a new CameraManager tied to the preview and viewfinder. The camera then opens
 * either at once, if the surface still exists, or later from surfaceCreated. handleDecode closes a
 * decoding gate and forwards only non-blank QR codes to onScanResult; anything else goes to
 * onScanFailure, and the gate stays shut until resumeDecoding or the next onResume. onStop
 * releases the handler, sensor listener and camera.
 */
package jp.co.solnevan.shiftboard.activity.utils.qrcode.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import app.util.StringUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.handler.DecodeHandler;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.DecodeHintsParser;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.FinishOnDismissListener;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.OrientationSensorListener;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.ScanIntentParser;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.ViewfinderView;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;

@SuppressWarnings("deprecation")
public abstract class BaseQRCodeReaderActivity extends BaseTabFragmentActivity implements
        SurfaceHolder.Callback {

    // This thing is used to check surface view of CameraPreview is created.
    private boolean hasSurface;
    // set BaseQRCodeReaderActivity as self because this is supposed to produce Activity which
    // extends BaseQRCodeReaderActivity
    private final BaseQRCodeReaderActivity activity = this;
    private CameraManager cameraManager;
    private OrientationSensorListener ambientLightManager;
    private DecodeHandler captureHandler;
    private Collection<BarcodeFormat> decodeFormats;
    /**
     * Gate for handleDecode: cleared on each delivered result so later frames are dropped, and set
     * again by resumeDecoding, which setupViews also calls.
     */
    private boolean decodingEnabled = true;
    private ViewfinderView viewfinderView;
    private Map<DecodeHintType, ?> decodeHints;
    private SurfaceView surfaceView;
    private ScanResultListener resultListener;

    // set flags of whether has views started.
    private boolean viewsInitialized;

    /**
     * Callback for scan listener.
     * The callback has 2 methods, onScanResult, onScanFailure.
     */
    protected interface ScanResultListener {

        /**
         * Callback whenever scan has succeeded.
         *
         * @param cameraManager  CameraManager instance.
         * @param scanResultText Scanned result.
         */
        void onScanResult(CameraManager cameraManager, String scanResultText);

        /**
         * Callback whenever scan has failed.
         *
         * @param cameraManager CameraManager instance.
         * @param errorType     Error type.
         */
        void onScanFailure(CameraManager cameraManager, int errorType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sensor listener must exist before onResume and onStop, which call start and stop on
        // it without a null check.
        initActivityState();
    }

    /**
     * Until this is called after a result, every later decode passed to handleDecode is ignored
     * without any callback.
     */
    public void resumeDecoding() {
        decodingEnabled = true;
    }

    /**
     * @param resultListener {@link ScanResultListener}
     */
    protected void setResultListener(ScanResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        {
            // set the views up again after a scan result has been handled.
            if (!viewsInitialized) {
                // The subclass must have set a layout containing both view ids by now; otherwise
                // the views are null and the calls below dereference null.
                setupViews();
            }
        }
        // The old handler and driver are released before a new CameraManager replaces the field;
        // otherwise the old driver would be left open.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        cameraManager = new CameraManager(this);
        cameraManager.attachSurfaceView(surfaceView);
        viewfinderView.setCameraManager(cameraManager);
        // Cleared so initCamera builds a DecodeHandler bound to the new camera manager instead of
        // keeping one tied to the closed driver.
        captureHandler = null;
        showViewfinder();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // This setType call is a deprecated API, which is why deprecation warnings are
            // suppressed for the whole class.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        ambientLightManager.start(cameraManager);
        Intent intent = getIntent();
        // Reset so formats from an earlier intent are not reused when the current intent yields
        // none.
        decodeFormats = null;
        if (intent != null) {
            decodeFormats = ScanIntentParser.getDecodeFormats(intent);
            decodeHints = DecodeHintsParser.getDecodeHints(intent);
            if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
                int width = readScanWidth(intent);
                int height = readScanHeight(intent);
                // Absent extras read as 0, so a pair such as 600 by 0 is ignored and the camera
                // manager keeps its own framing size.
                if (width > 0 && height > 0) {
                    cameraManager.setManualFramingRect(width, height);
                }
            }
            if (intent.hasExtra("SCAN_CAMERA_ID")) {
                // A default of -1 marks the id as absent, and only ids of 0 or more are applied.
                int cameraId = intent.getIntExtra("SCAN_CAMERA_ID", -1);
                if (cameraId >= 0) {
                    cameraManager.setManualCameraId(cameraId);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler is stopped before the camera driver closes. cameraManager is created only in
        // onResume, so this assumes onResume ran first.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        ambientLightManager.stop();
        cameraManager.closeDriver();
        // If the surface never appeared, the callback added in onResume is still registered and is
        // removed so a later surfaceCreated cannot open the camera while stopped.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
            // Use volume up/down to turn on light
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Returning true consumes the volume keys, so they switch the torch instead of
                // changing the volume.
                cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // The canceled result is set before the default back handling finishes the activity, so
        // the caller receives it.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            return;
        }
        // Guards against a repeated surfaceCreated. initCamera also returns early when the camera
        // is already open.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; closing the camera is left to onStop.
        hasSurface = false;
    }

    /**
     * Passes a decoded barcode to the result listener.
     *
     * @param rawResult   The contents of the barcode.
     * @param scaleFactor amount by which thumbnail was scaled
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // With no listener the result is only logged, and the gate is left open, so decoding
        // continues.
        if (this.resultListener == null) {
            FirebaseCrashlytics.getInstance().log("listener is null");
            return;
        }

        if (!decodingEnabled) {
            return;
        }

        // Both flags are cleared before any callback. Only one result is handled until
        // resumeDecoding or until the next onResume runs setupViews.
        decodingEnabled = false;
        viewsInitialized = false;

        // Failure codes: 0 for a missing result, 1 for a non-QR format or blank text.
        if (rawResult == null) {
            this.resultListener.onScanFailure(cameraManager, 0);
            return;
        }

        if (rawResult.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            this.resultListener.onScanFailure(cameraManager, 1);
            return;
        }

        // The same string form that is checked here is the one handed to onScanResult.
        if (StringUtils.isBlank(rawResult.toString())) {
            this.resultListener.onScanFailure(cameraManager, 1);
            return;
        }

        this.resultListener.onScanResult(cameraManager, rawResult.toString());
    }

    public void drawViewfinder() {
        // Clears the result bitmap the viewfinder shows.
        viewfinderView.clearResultBitmap();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    private void initActivityState() {
        hasSurface = false;
        // Keeps the screen awake while the scanner is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reads from the launching intent and defaults to false when the extra or the intent is
        // missing.
        ambientLightManager = new OrientationSensorListener(this, readFrontLightAutoMode(getIntent()));
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // surfaceCreated filters out null holders before calling here, and onResume passes
        // surfaceView.getHolder().
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            // Camera is already open, ignore.
            return;
        }
        int[] location = new int[2];

        if (surfaceView != null) {
            surfaceView.getLocationInWindow(location);
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Created once per camera session; onResume nulls it so a fresh session gets a new
            // handler.
            if (captureHandler == null) {
                captureHandler = new DecodeHandler(this, decodeFormats, decodeHints, cameraManager);
            }
        } catch (IOException ioe) {
            showErrorDialog();
            FirebaseCrashlytics.getInstance().recordException(ioe);
        } catch (RuntimeException e) {
            showErrorDialog();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // show custom error dialog
    private void showErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getErrorTitle());
        builder.setMessage(getString(R.string.zxing_msg_camera_framework_bug));
        // The OK button and cancellation both go to a FinishOnDismissListener. Outside touches are
        // ignored, so the dialog closes only through those two paths.
        builder.setPositiveButton(R.string.zxing_button_ok, new FinishOnDismissListener(activity));
        builder.setOnCancelListener(new FinishOnDismissListener(activity));

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Manipulate this method if you want to customize error title.
     *
     * @return dialog String.
     */
    protected String getErrorTitle() {
        // Default title for the camera error dialog; subclasses may override it.
        return "Error Occurred";
    }

    private void setupViews() {
        viewsInitialized = true;
        // Both ids must exist in the layout that the subclass set with setContentView.
        surfaceView = (SurfaceView) findViewById(R.id.include_qrcode_capture_preview_surfaceview);
        viewfinderView = (ViewfinderView) findViewById(R.id.include_qrcode_capture_viewfinderview);
        resumeDecoding();
    }

    private void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads value of the FRONT_LIGHT_AUTO_MODE extra from {@link Intent}
     *
     * @param intent intent
     * @return <code>true</code> if auto mode is enabled.
     */
    private static boolean readFrontLightAutoMode(Intent intent) {
        // A null intent yields false instead of throwing.
        return intent != null && intent.getBooleanExtra("FRONT_LIGHT_AUTO_MODE", false);
    }

    private static int readScanWidth(Intent intent) {
        if (intent == null) {
            return 0;
        }
        // Returns 0 when the extra is missing, and onResume treats 0 as "no manual size".
        return intent.getIntExtra("SCAN_WIDTH", 0);
    }

    private static int readScanHeight(Intent intent) {
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra("SCAN_HEIGHT", 0);
    }
}

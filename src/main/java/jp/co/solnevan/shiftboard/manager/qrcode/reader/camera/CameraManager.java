/*
 * Drives the camera for QR scanning. It opens a camera through CameraOpener, chooses a preview
 * size and focus mode, and sets the display orientation. It delivers single preview frames to a
 * Handler when asked. It also centres a framing rectangle in the viewfinder bounds given to
 * setViewBounds, converts that rectangle to preview pixel coordinates, and cuts the region out of
 * a frame as a luminance source. getFramingRect returns null until the bounds are non-empty.
 * getFramingRectInPreview also needs openDriver to have set the preview resolution and a surface
 * or bounds with a size. The cached rectangles are cleared when the camera opens or closes and
 * when the manual frame size changes.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.open.CameraOpener;

/**
 * QRコードリーダー用のカメラ管理クラス.<br>
 * カメラのオープン・プレビュー・フレーム取得と、読み取り枠の位置計算を行う。
 * <p>
 * 読み取り枠（getFramingRect）は、横はウィンドウ座標、縦はプレビュー面（SurfaceView）の上端からの位置で表す。
 * getTopOffset はプレビュー面の上端のウィンドウ座標で、枠の縦位置に足すとウィンドウ座標になる。
 * </p>
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /** 読み取り枠の最小サイズ(px) */
    private static final int MIN_FRAME_SIZE = 240;
    /** 読み取り枠の最大サイズ(px) */
    private static final int MAX_FRAME_SIZE = 1200;
    /** プレビューサイズの最大画素数 */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private SurfaceView surfaceView;
    private Camera camera;
    private int cameraId;
    private int requestedCameraId = -1;
    private boolean previewing;
    /** プレビューサイズ（カメラの向きのまま） */
    private Camera.Size cameraResolution;

    /** ビューファインダーの範囲（ウィンドウ座標） */
    private final Rect viewBounds = new Rect();
    private Rect framingRect;
    private Rect framingRectInPreview;
    private int requestedFramingRectWidth;
    private int requestedFramingRectHeight;

    private Handler previewHandler;
    private int previewMessage;

    /** 1フレームを受け取り、要求元のハンドラーへ送る */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Fields are copied to locals because this callback runs without the instance lock,
            // and stopPreview or closeDriver may clear them in the meantime.
            Handler handler = previewHandler;
            Camera.Size resolution = cameraResolution;
            if (handler != null && resolution != null) {
                handler.obtainMessage(previewMessage, resolution.width, resolution.height, data).sendToTarget();
                // One frame per request: the handler is cleared after delivery, so another frame
                // needs another requestPreviewFrame call.
                previewHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * プレビューを表示する SurfaceView を設定する
     *
     * @param surfaceView プレビュー面
     */
    public void attachSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * カメラを開き、プレビューの出力先を設定する
     *
     * @param holder プレビュー面のホルダー
     * @throws IOException カメラが開けない場合
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            // requestedCameraId starts at -1; per setManualCameraId, a negative id asks for the
            // default camera.
            CameraOpener.CameraHolder cameraHolder = CameraOpener.openCamera(requestedCameraId);
            if (cameraHolder == null || cameraHolder.camera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            theCamera = cameraHolder.camera;
            cameraId = cameraHolder.cameraId;
            camera = theCamera;
        }
        // A camera that is already open is reconfigured and pointed at the new holder without
        // being opened again.
        try {
            configure(theCamera);
            theCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            // On any failure the camera is released and the field cleared before the exception
            // reaches the caller, so isOpen then reports false.
            theCamera.release();
            camera = null;
            throw e;
        }
        // Cleared so both rectangles are computed again against the new resolution and surface.
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * プレビューサイズ・フォーカス・表示の向きを設定する
     */
    private void configure(Camera theCamera) {
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size previewSize = choosePreviewSize(parameters);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            // Continuous-picture mode is preferred; auto mode is the fallback, which startPreview
            // triggers once. If neither is supported, the camera's current mode stays.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(getDisplayOrientation());
        // Read back from the camera rather than taken from previewSize, so it holds the size the
        // driver actually applied, including when choosePreviewSize gave null.
        cameraResolution = theCamera.getParameters().getPreviewSize();
    }

    /**
     * プレビュー面の縦横比に最も近く、画素数が上限以下で最大のプレビューサイズを選ぶ
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int surfaceWidth = getSurfaceWidth();
        int surfaceHeight = getSurfaceHeight();
        // カメラの向き（横長）に合わせた比率で比べる
        double targetRatio = 0;
        // With no surface size yet, targetRatio stays 0 and every ratio difference counts as 0, so
        // the largest size within the pixel cap is chosen.
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            targetRatio = (double) Math.max(surfaceWidth, surfaceHeight) / Math.min(surfaceWidth, surfaceHeight);
        }
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels > MAX_PREVIEW_PIXELS) {
                continue;
            }
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double ratioDiff = targetRatio > 0 ? Math.abs(ratio - targetRatio) : 0;
            // Example: surface 1080x1920 gives target 1.778. 1280x720 and 1920x1080 both differ by
            // 0, within the 0.01 tolerance, so the larger 1920x1080 wins. 1920x1080 is not
            // skipped, because only sizes above 1920*1080 pixels are. 1440x1080 (ratio 1.333,
            // difference 0.444) loses to both.
            if (best == null || ratioDiff < bestRatioDiff - 0.01
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && pixels > best.width * best.height)) {
                best = size;
                bestRatioDiff = ratioDiff;
            }
        }
        // If every supported size is above the pixel cap, the camera's current preview size is
        // kept.
        return best != null ? best : parameters.getPreviewSize();
    }

    /**
     * 画面の回転とカメラの取り付け向きから、プレビューの表示角度を求める
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the summed angle is negated. Example:
            // orientation 270 at rotation 0 gives (360 - 270) % 360 = 90. A back camera with
            // orientation 90 at rotation 0 also gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * カメラを解放する
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Releasing the camera ends its preview, so the flag and any pending frame request are
            // reset with it.
            previewing = false;
            previewHandler = null;
            // 次に開いたカメラで計算し直す
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        Camera theCamera = camera;
        // Does nothing while no camera is open or a preview is already running.
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            // Auto mode focuses only when asked, unlike continuous-picture mode.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(theCamera.getParameters().getFocusMode())) {
                theCamera.autoFocus(null);
            }
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clearing the handler makes a one-shot callback still pending find no target, so a
            // frame requested before the stop is dropped.
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * ライトを点灯・消灯する（ライトの無い端末では何もしない）
     *
     * @param newSetting true:点灯
     */
    public synchronized void setTorch(boolean newSetting) {
        Camera theCamera = camera;
        if (theCamera == null) {
            return;
        }
        Camera.Parameters parameters = theCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // An unsupported mode, or a mode that is already set, skips setParameters entirely.
        if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            theCamera.setParameters(parameters);
        }
    }

    /**
     * プレビューの1フレームを要求する。フレームは message を what、幅・高さを arg1・arg2、データを obj として handler へ送られる。
     *
     * @param handler 送り先
     * @param message メッセージの what
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = camera;
        // Ignored when no preview is running; the caller's handler then receives no message.
        if (theCamera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * ビューファインダーの範囲を設定する
     *
     * @param left   左（ウィンドウ座標）
     * @param top    上（ウィンドウ座標）
     * @param right  右（ウィンドウ座標）
     * @param bottom 下（ウィンドウ座標）
     */
    public synchronized void setViewBounds(int left, int top, int right, int bottom) {
        // The cached framing rectangles are not cleared here; callers pass recalculate true to get
        // rectangles for the new bounds.
        viewBounds.set(left, top, right, bottom);
    }

    /**
     * 画面が縦向きか（縦向きではプレビュー画像が表示に対して90度回っている）
     */
    public boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * プレビュー面の上端（ウィンドウ座標）。プレビュー面が無い場合はビューファインダーの上端
     */
    public synchronized int getTopOffset() {
        if (surfaceView != null) {
            int[] location = new int[2];
            surfaceView.getLocationInWindow(location);
            // location[1] is the surface's top edge in window coordinates.
            return location[1];
        }
        return viewBounds.top;
    }

    /**
     * 読み取り枠を取得する。ビューファインダーの範囲の中央に置く。
     *
     * @param recalculate true:現在の範囲から計算し直す
     * @return 読み取り枠（範囲が未設定の場合は null）
     */
    public synchronized Rect getFramingRect(boolean recalculate) {
        if (framingRect == null || recalculate) {
            if (viewBounds.isEmpty()) {
                return null;
            }
            int boundsWidth = viewBounds.width();
            int boundsHeight = viewBounds.height();
            int width;
            int height;
            // A manual size applies only when both dimensions are positive, and each is clamped to
            // the viewfinder bounds.
            if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
                width = Math.min(requestedFramingRectWidth, boundsWidth);
                height = Math.min(requestedFramingRectHeight, boundsHeight);
            } else {
                int shorter = Math.min(boundsWidth, boundsHeight);
                // Example: bounds 1080x1500 give shorter 1080 and 5 * 1080 / 8 = 675, inside
                // 240..1200, so the frame is a 675x675 square. Bounds of 300x300 give 187, which
                // is raised to 240.
                int size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, 5 * shorter / 8));
                width = Math.min(size, boundsWidth);
                height = Math.min(size, boundsHeight);
            }
            int left = viewBounds.left + (boundsWidth - width) / 2;
            // Subtracting getTopOffset makes top relative to the surface, while left stays in
            // window coordinates. Example: bounds top 200 and height 1500, frame height 675,
            // surface at window y 150 give top = 200 + 412 - 150 = 462.
            int top = viewBounds.top + (boundsHeight - height) / 2 - getTopOffset();
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * 読み取り枠をプレビュー画像の座標（画面の向き）に換算する
     *
     * @param recalculate true:読み取り枠から計算し直す
     * @return プレビュー座標の読み取り枠（カメラ未オープンの場合は null）
     */
    public synchronized Rect getFramingRectInPreview(boolean recalculate) {
        if (framingRectInPreview == null || recalculate) {
            // recalculate is passed on, so recomputing here also recomputes the window-space
            // rectangle first.
            Rect frame = getFramingRect(recalculate);
            Camera.Size resolution = cameraResolution;
            int surfaceWidth = getSurfaceWidth();
            int surfaceHeight = getSurfaceHeight();
            if (frame == null || resolution == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
                return null;
            }
            // 縦向きではプレビューの幅と高さが入れ替わって表示される
            int previewWidth = isPortrait() ? resolution.height : resolution.width;
            int previewHeight = isPortrait() ? resolution.width : resolution.height;
            int surfaceLeft = getSurfaceLeft();
            Rect rect = new Rect();
            // Left and right are shifted to the surface with surfaceLeft, while top and bottom are
            // already surface-relative, then all four are scaled. Example: portrait with
            // resolution 1920x1080 gives previewWidth 1080; on a 1080-wide surface at left 0,
            // frame left 202 stays 202.
            rect.left = (frame.left - surfaceLeft) * previewWidth / surfaceWidth;
            rect.right = (frame.right - surfaceLeft) * previewWidth / surfaceWidth;
            rect.top = frame.top * previewHeight / surfaceHeight;
            rect.bottom = frame.bottom * previewHeight / surfaceHeight;
            // Clipped to the preview image where the two overlap.
            rect.intersect(0, 0, previewWidth, previewHeight);
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 読み取り枠のサイズを指定する
     *
     * @param width  幅(px)
     * @param height 高さ(px)
     */
    public synchronized void setManualFramingRect(int width, int height) {
        requestedFramingRectWidth = width;
        requestedFramingRectHeight = height;
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * 使用するカメラの ID を指定する（次に openDriver したときから有効）
     *
     * @param cameraId カメラ ID（負の値は既定のカメラ）
     */
    public synchronized void setManualCameraId(int cameraId) {
        requestedCameraId = cameraId;
    }

    /**
     * プレビューの1フレームから、読み取り枠の範囲の輝度データを作る
     *
     * @param data   プレビューのフレーム（YUV）
     * @param width  フレームの幅
     * @param height フレームの高さ
     * @return 輝度データ（読み取り枠が求められない場合は null）
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(false);
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        // Example: frame buffer 1920x1080, display rectangle left 202, right 877, top 500, bottom
        // 1175. The crop is left 500, top 1080 - 877 = 203, and 675 by 675.
        if (isPortrait()) {
            // 表示座標 (x, y) はフレーム上の (y, 高さ - x) にあたる
            int left = rect.top;
            int top = height - rect.right;
            return new PlanarYUVLuminanceSource(data, width, height, left, top,
                    rect.height(), rect.width(), false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private int getSurfaceWidth() {
        // Without a surface view, the viewfinder bounds give the width, and likewise the height
        // and left edge below.
        return surfaceView != null ? surfaceView.getWidth() : viewBounds.width();
    }

    private int getSurfaceHeight() {
        return surfaceView != null ? surfaceView.getHeight() : viewBounds.height();
    }

    private int getSurfaceLeft() {
        if (surfaceView != null) {
            int[] location = new int[2];
            surfaceView.getLocationInWindow(location);
            return location[0];
        }
        return viewBounds.left;
    }
}

/*
 * Draws the scanner overlay: a mask over everything outside the CameraManager's framing rectangle,
 * then either a tinted bitmap in the frame or a pulsing laser line with the decoder's possible
 * result points. Points arrive through addPossibleResultPoint, possibly from another thread, into
 * a list that onDraw swaps for a fresh one, so a batch is drawn at full strength on one pass and
 * faintly on the next. setCameraManager must be called before anything is drawn, and each laser
 * pass schedules a repaint 80 ms later, padded by the point radius so circles at the edges are
 * redrawn.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;
import jp.co.solnevan.shiftboard.util.AppUtils;

public final class ViewfinderView extends View {

    /**
     * One alpha per laser pass, rising to 255 and falling back; eight passes at 80 ms give a pulse
     * of about 640 ms.
     */
    private static final int[] LASER_ALPHAS = {0, 64, 128, 192, 255, 192, 128, 64};

    private final Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int laserColor;
    private final int resultPointColor;
    private int scannerAlphaIndex;
    private List<ResultPoint> possibleResultPoints;
    /**
     * The batch swapped out on the previous pass, drawn at half radius and alpha 80, or null.
     */
    private List<ResultPoint> lastPossibleResultPoints;
    private final int resultPointRadius;
    private final int laserThickness;
    private CameraManager cameraManager;
    private final Point scratchPoint = new Point();
    /**
     * Set on the first draw that gets past the camera manager check, and kept after that.
     */
    private Point windowOffset;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize these once rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.zxing_viewfinder_mask);
        resultColor = resources.getColor(R.color.zxing_result_view);
        laserColor = resources.getColor(R.color.zxing_viewfinder_laser);
        resultPointColor = resources.getColor(R.color.zxing_possible_result_points);
        scannerAlphaIndex = 0;
        possibleResultPoints = new ArrayList<>(5);
        lastPossibleResultPoints = null;

        int resultPointSize = 3;
        // Radius and laser thickness are fixed at construction from 3 and 2 via
        // DisplayUtil.dpToPx.
        resultPointRadius = app.util.DisplayUtil.dpToPx(context, resultPointSize);
        laserThickness = app.util.DisplayUtil.dpToPx(context, 2);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            // Nothing is drawn, and this pass schedules no repaint, until setCameraManager is
            // called.
            FirebaseCrashlytics.getInstance().log("cameraManager is null");
            // not ready yet, early draw before done configuring
            return;
        }

        if (windowOffset == null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            windowOffset = new Point(location[0], location[1]);
        }

        // getLeft and getTop are relative to the parent; adding the window offset gives window
        // coordinates, e.g. top 0 with offset y 48 gives 48.
        final int left = getLeft() + windowOffset.x;
        final int top = getTop() + windowOffset.y;
        final int right = getRight() + windowOffset.x;
        final int bottom = getBottom() + windowOffset.y;

        cameraManager.setViewBounds(left, top, right, bottom);

        Rect frame = cameraManager.getFramingRect(true);
        Rect previewFrame = cameraManager.getFramingRectInPreview(true);
        // Returning here also skips postInvalidateDelayed, so the 80 ms repaint chain stops until
        // something else invalidates the view.
        if (frame == null || previewFrame == null) {
            FirebaseCrashlytics.getInstance().log("framte is null");
            return;
        }


        // Frame edges go back to canvas coordinates by subtracting the window offset and,
        // vertically, adding getTopOffset; frame.top 300, offset y 48 and top offset 0 give 252.
        int realFrameLeft = frame.left - windowOffset.x;
        int realFrameTop = frame.top - windowOffset.y + cameraManager.getTopOffset();
        int realFrameRight = frame.right - windowOffset.x;
        int realFrameBottom = frame.bottom - windowOffset.y + cameraManager.getTopOffset();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, realFrameTop, paint);
        // The left and right strips span the frame's height, with the bottom row included by the
        // +1; the frame itself stays unpainted.
        canvas.drawRect(0, realFrameTop, realFrameLeft, realFrameBottom + 1, paint);
        canvas.drawRect(realFrameRight + 1, realFrameTop, width, realFrameBottom + 1, paint);
        canvas.drawRect(0, realFrameBottom + 1, width, height, paint);


        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // Draw a "laser scanner" line through the middle
            paint.setColor(laserColor);
            paint.setAlpha(LASER_ALPHAS[scannerAlphaIndex]);
            scannerAlphaIndex = (scannerAlphaIndex + 1) % LASER_ALPHAS.length;
            // A frame height of 400 and realFrameTop of 252 give middle 452; the bar runs from
            // middle - 1 to middle + laserThickness.
            int middle = frame.height() / 2 + realFrameTop;
            canvas.drawRect(realFrameLeft + laserThickness, middle - 1, realFrameRight - 1, middle + laserThickness, paint);

            float scaleX;
            float scaleY;

            // In portrait the x scale compares heights and the y scale widths; a frame 400 tall
            // over a preview 200 tall gives scaleX 2.0.
            if (cameraManager.isPortrait()) {
                scaleX = frame.height() / (float) previewFrame.height();
                scaleY = frame.width() / (float) previewFrame.width();
            } else {
                scaleX = frame.width() / (float) previewFrame.width();
                scaleY = frame.height() / (float) previewFrame.height();
            }

            // Both fields are read once before being replaced; addPossibleResultPoint calls after
            // the swap fill the new list.
            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                // With no new points, the previous batch is still drawn faintly below from
                // currentLast and is then forgotten.
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                // Locked because addPossibleResultPoint may have read the old field just before
                // the swap and still be adding to this list.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        AppUtils.computeRotatedPoint(scratchPoint, cameraManager.isPortrait(), (int) (point.getX() * scaleX), (int) (point.getY() * scaleY), realFrameLeft, realFrameTop, width);
                        canvas.drawCircle(scratchPoint.x, scratchPoint.y, resultPointRadius, paint);
                    }
                }
            }
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                synchronized (currentLast) {
                    float radius = resultPointRadius / 2.0f;
                    for (ResultPoint point : currentLast) {
                        AppUtils.computeRotatedPoint(scratchPoint, cameraManager.isPortrait(), (int) (point.getX() * scaleX), (int) (point.getY() * scaleY), realFrameLeft, realFrameTop, width);
                        canvas.drawCircle(scratchPoint.x, scratchPoint.y, radius, paint);
                    }
                }
            }

            // Request another update at the animation interval, repainting only the framing rectangle area.
            postInvalidateDelayed(80L,
                    realFrameLeft - resultPointRadius,
                    realFrameTop - resultPointRadius,
                    realFrameRight + resultPointRadius,
                    realFrameBottom + resultPointRadius);
        }
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // Reads the field once and locks that list, the same monitor onDraw takes while iterating
        // it.
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Past 20 points the oldest are cut so 10 remain: at 21, indices 0 to 10 are removed.
            if (size > 20) {
                // trim it
                points.subList(0, size - 10).clear();
            }
        }
    }

    public void clearResultBitmap() {
        // The field is cleared before the bitmap is recycled, and invalidate then repaints with
        // the mask colour and the laser.
        Bitmap toRecycle = resultBitmap;
        resultBitmap = null;
        if (toRecycle != null) {
            toRecycle.recycle();
        }
        invalidate();
    }

}

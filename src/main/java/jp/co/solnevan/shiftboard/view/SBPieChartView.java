/*
 * Draws a ring chart from up to three percentages: an outer prospect arc with a progress arc over
 * it, a shaded full ring, and a thinner result arc inside. Each setter turns a percentage into
 * degrees, and onDraw rebuilds the geometry on every pass from the view size and the arrow bitmap
 * heights. Every arc starts at 12 o'clock and sweeps clockwise. When a sweep passes 350 degrees,
 * arcPointX and arcPointY place a rotated arrow bitmap at the arc's end. setData stores its angle
 * without calling invalidate, so the prospect arc only changes on the next redraw.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import jp.co.solnevan.shiftboard.R;

public class SBPieChartView extends View {
    
    /**
     * Used twice: drawArc starts at startAngle + 180 = 270, which is 12 o'clock in canvas angles,
     * and arcPointX/arcPointY subtract the sweep from it to get a math angle measured
     * counter-clockwise from 3 o'clock.
     */
    private final float startAngle = 90;
    private float prospectAngle = 0;
    private float progressAngle = 0;
    private float resultAngle = 0;
    
    private RectF arcRect;
    private RectF innerRect;
    private RadialGradient sweepGradient;
    private Paint prospectPaint;
    private Paint progressPaint;
    private Paint gradientPaint;
    private Paint resultPaint;

    private Bitmap sumArrow;
    private Bitmap toTodayArrow;
    private Bitmap actualArrow;

    private Matrix rotateMatrix;
    private Context context;

    /**
     * Translucent black that fades between the ring's centre and its edge, drawn by the
     * RadialGradient in onDraw.
     */
    private final int[] gradientColors = new int[]{0x20000000, 0x10000000, 0x00000000};
    private final float[] gradientStops = {0.0f, 0.9f, 1.0f};

    // 極座標計算
    // (X座標= (半径) x cos(円座標0度からの角度)」 、 「Y座標 = (半径) x sin(円座標0度からの角度)
    private float arcPointX(final float angle, final float r) {
        // Android －＞　0:3時　←　90:0時
        // 通常　　－＞　0:3時　←　90:12時
        float arcAngle = startAngle - angle;
        // Example: a sweep of 0 gives arcAngle 90 and cos 0, so x is centerX (12 o'clock); a sweep
        // of 90 gives arcAngle 0, so x is centerX + r (3 o'clock).
        float x = (float) (r * Math.cos((float) (arcAngle * Math.PI / 180f)));
        return arcRect.centerX() + x;
    }

    private float arcPointY(final float angle, final float r) {
        // Android －＞　0:3時　←　90:0時
        // 通常　　－＞　0:3時　←　90:12時
        float arcAngle = startAngle - angle;
        float y = (float) (r * Math.sin((float) (arcAngle * Math.PI / 180f)));
        // The sine is subtracted because screen y grows downward; a sweep of 0 gives sin 90 = 1,
        // so y is centerY - r, the top of the circle.
        return arcRect.centerY() - y;
    }

    public SBPieChartView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public SBPieChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public SBPieChartView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    /**
     * Decodes the three arrow bitmaps and builds the paints. onDraw reads the heights of sumArrow
     * and actualArrow to size the strokes, so these bitmaps set the ring thickness.
     */
    public void initPaints() {
        sumArrow = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_view_sbpiechart_salary_sum_arrow);
        toTodayArrow = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_view_sbpiechart_salary_to_today_arrow);
        actualArrow = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_view_sbpiechart_salary_actual_arrow);

        arcRect = new RectF(0, 0, 0, 0);
        innerRect = new RectF(0, 0, 0, 0);

        prospectPaint = new Paint();
        prospectPaint.setAntiAlias(true);
        prospectPaint.setStyle(Paint.Style.STROKE);
        prospectPaint.setColor(ContextCompat.getColor(getContext(), R.color.graph_prospect));
        prospectPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.graph_progress));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.STROKE);

        resultPaint = new Paint();
        resultPaint.setAntiAlias(true);
        resultPaint.setStyle(Paint.Style.STROKE);
        resultPaint.setColor(ContextCompat.getColor(getContext(), R.color.graph_result));
        resultPaint.setStrokeCap(Paint.Cap.ROUND);

        rotateMatrix = new Matrix();
    }

    public void setData(final float numerical) {
        // Percent to degrees: 50 becomes 180 and 100 becomes a full 360.
        this.prospectAngle = numerical / 100f * 360f;
    }

    public void setProgressAngle(final float angle) {
        this.progressAngle = angle / 100f * 360f;
        invalidate();
    }

    public void setResultAngle(final float angle) {
        this.resultAngle = angle / 100f * 360f;
        invalidate();
    }

    /**
     * Stroke widths come from the arrow heights. The outer rectangle is a square centred on the
     * shorter side, and the inner rectangle is inset from it by both half-strokes plus a dimension
     * margin.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // パディング
        float padding = 0f;

        // 縦横の小さい方に合わせる
        float baseL = getWidth() > getHeight() ? getHeight() : getWidth();
        // Example: a 400x300 view gives baseL 300 and diffL 50, the slack on each side of the
        // longer axis.
        float diffL = Math.abs(getWidth() - getHeight()) / 2.0f;

        // 基準の位置を設定
        float l0 = 0;
        float t0 = 0;
        float r0 = baseL;
        float b0 = baseL;

        // 余白
        float arcWidth = sumArrow.getHeight() + 1;
        // Canvas strokes straddle their path, so the rectangle is inset by half a stroke to keep
        // the whole stroke inside the square.
        float halfArcWidth = arcWidth / 2;
        float padL = halfArcWidth;
        float padT = halfArcWidth;
        float padR = halfArcWidth;
        float padB = halfArcWidth;

        // 長い方向の余りを両側に振り分けて中央に配置
        if (getWidth() > getHeight()) {
            // With the 400x300 example and half-stroke h, left becomes h + 50 and right becomes
            // 300 - (h - 50) = 350 - h, which centres the square in the 400-pixel width.
            padL = padL + diffL;
            padR = padR - diffL;
        } else {
            padT = padT + diffL;
            padB = padB - diffL;
        }

        arcRect.set(l0 + padL + padding, t0 + padT + padding,
                r0 - padR - padding, b0 - padB - padding);

        // The rectangle is square, so half its height is the radius used for both the arrows and
        // the gradient.
        float r = arcRect.centerY() - arcRect.top;

        // 予測
        if (prospectAngle != 0f) {
            prospectPaint.setStrokeWidth(arcWidth);
            canvas.drawArc(arcRect, startAngle + 180, prospectAngle, false, prospectPaint);
            float arrowAngle = prospectAngle;
            // The arrow appears only when more than 350 of 360 degrees are swept, which is above
            // about 97.2 percent.
            if (sumArrow != null && arrowAngle > 350) {
                rotateMatrix.reset();

                // 画像のアンカーを弧の中心に
                if (arrowAngle % 180 == 0) {
                    // Among sweeps above 350, only multiples of 180 such as 360 are nudged, for
                    // example to 360.1.
                    arrowAngle += 0.1;
                }
                // The bitmap is rotated by the sweep around an anchor at 0.67 of its half-width
                // and 1.035 of its half-height. postTranslate then moves that anchor onto the arc
                // end at 99.7 percent of the radius.
                rotateMatrix.postRotate(arrowAngle,
                        sumArrow.getWidth() / 2.0f * 0.67f,
                        sumArrow.getHeight() / 2.0f * 1.035f);
                rotateMatrix.postTranslate(arcPointX(arrowAngle, r * 0.997f)
                        - sumArrow.getWidth() / 2.0f * 0.67f,
                        arcPointY(arrowAngle, r * 0.997f)
                                - sumArrow.getHeight() / 2.0f * 1.035f);

                canvas.drawBitmap(sumArrow, rotateMatrix, prospectPaint);
            }
        }

        // The progress arc is drawn after the prospect arc with the same geometry, so it paints
        // over the prospect arc where the two overlap.
        if (progressAngle != 0f) {
            progressPaint.setStrokeWidth(arcWidth);
            canvas.drawArc(arcRect, startAngle + 180, progressAngle, false, progressPaint);
            float arrowAngle = progressAngle;
            if (toTodayArrow != null && arrowAngle > 350) {
                rotateMatrix.reset();

                // 画像のアンカーを弧の中心に
                if (arrowAngle % 180 == 0) {
                    arrowAngle += 0.1;
                }

                rotateMatrix.postRotate(arrowAngle,
                        toTodayArrow.getWidth() / 2.0f * 0.67f,
                        toTodayArrow.getHeight() / 2.0f * 1.035f);
                rotateMatrix.postTranslate(arcPointX(arrowAngle, r * 0.997f)
                        - toTodayArrow.getWidth() / 2.0f * 0.67f,
                        arcPointY(arrowAngle, r * 0.997f)
                                - toTodayArrow.getHeight() / 2.0f * 1.035f);
                canvas.drawBitmap(toTodayArrow, rotateMatrix, progressPaint);
            }
        }

        // 背景
        gradientPaint.setStrokeWidth(arcWidth);
        // The gradient is built once and cached, so its centre and radius stay those of the first
        // draw even if the view is later resized.
        if (sweepGradient == null) {
            sweepGradient = new RadialGradient(arcRect.centerX(), arcRect.centerY(), r,
                    gradientColors, gradientStops, Shader.TileMode.CLAMP);
        }

        gradientPaint.setDither(true);
        gradientPaint.setShader(sweepGradient);
        // The full 360 degree shaded ring is drawn after both outer arcs, so it lies over them.
        canvas.drawArc(arcRect, 0, 360, false, gradientPaint);

        // Result
        arcWidth = actualArrow.getHeight() + 1;

        // インナーサークルのMARGIN設定
        float innerCircleMargin = halfArcWidth + arcWidth / 2 + getResources().getDimensionPixelSize(
                R.dimen.pie_chart_view_inner_circle_margin);
        // The inset equals the outer half-stroke plus the inner half-stroke plus the dimension
        // margin. Example: half-strokes 10 and 6 with a margin of 4 give 20, so the strokes are
        // separated by exactly the margin.
        padL = innerCircleMargin;
        padT = innerCircleMargin;
        padR = innerCircleMargin;
        padB = innerCircleMargin;

        innerRect.set(arcRect.left + padL, arcRect.top + padT,
                arcRect.right - padR, arcRect.bottom - padB);
        if (resultAngle != 0f) {
            resultPaint.setStrokeWidth(arcWidth);
            canvas.drawArc(innerRect, startAngle + 180, resultAngle, false, resultPaint);

            float arrowAngle = resultAngle;
            if (actualArrow != null && arrowAngle > 350) {
                rotateMatrix.reset();

                // 画像のアンカーを弧の中心に
                if (arrowAngle % 180 == 0) {
                    arrowAngle += 0.1;
                }
                // The radius is recomputed from innerRect so the result arrow sits on the inner
                // arc and not the outer one.
                r = innerRect.centerY() - innerRect.top;

                rotateMatrix.postRotate(arrowAngle,
                        actualArrow.getWidth() / 2.0f * 0.67f,
                        actualArrow.getHeight() / 2.0f * 1.035f);
                rotateMatrix.postTranslate(arcPointX(arrowAngle, r * 0.997f)
                        - actualArrow.getWidth() / 2.0f * 0.67f,
                        arcPointY(arrowAngle, r * 0.997f)
                                - actualArrow.getHeight() / 2.0f * 1.035f);
                canvas.drawBitmap(actualArrow, rotateMatrix, resultPaint);
            }
        }
    }
}

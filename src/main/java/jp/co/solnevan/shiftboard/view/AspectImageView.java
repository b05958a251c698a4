/*
 * Makes the image view's height follow its width at a fixed ratio. The width and height ratios are
 * read from layout attributes when the view is built, or set later through the setters. Both must
 * be at least 1, or an IllegalArgumentException is thrown. onMeasure lets the parent class pick
 * the width first, then derives the height from the two ratios.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.solnevan.shiftboard.ResourceStyleables;

/**
 * アスペクト比を指定して表示するImageView
 */
public class AspectImageView extends AppCompatImageView {

    private int widthRatio;
    private int heightRatio;

    public AspectImageView(Context ctx) {
        this(ctx, null);
    }

    public AspectImageView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public AspectImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);

        readAttributes(ctx, attrs, defStyle);
    }

    private void checkRatio(int ratio) {
        if (ratio <= 0) {
            throw new IllegalArgumentException("Ratio must set over 0!!");
        }
    }

    private void readAttributes(Context ctx, AttributeSet attrs, int defStyle) {
        // 属性を読み出し
        TypedArray typedArray2 = ctx.obtainStyledAttributes(
                attrs,
                ResourceStyleables.aspectImageView,
                defStyle, 0);
        // Styleable index 1 holds the width ratio and index 0 the height ratio; a missing
        // attribute defaults to 1, so an unset view measures square.
        widthRatio = typedArray2.getInteger(1, 1);
        heightRatio = typedArray2.getInteger(0, 1);

        // The TypedArray is recycled before validation, so a bad ratio that throws does not leave
        // the array held.
        typedArray2.recycle();

        checkRatio(widthRatio);
        checkRatio(heightRatio);
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        // The height is scaled as width / widthRatio * heightRatio and then rounded; a measured
        // width of 300 with a 4:3 ratio gives 300 / 4 * 3 = 225.
        int h = Math.round((((float) w) / widthRatio) * heightRatio);
        setMeasuredDimension(w, h);
    }

    public void setHeightRatio(int heightRatio) {
        // A new ratio only changes the measured size on the next onMeasure pass.
        checkRatio(heightRatio);
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(int widthRatio) {
        checkRatio(widthRatio);
        this.widthRatio = widthRatio;
    }
}

/*
 * Draws a two-state slide switch by hand on top of CompoundButton. init reads the drawables,
 * labels, colours and sizes from XML attributes. onMeasure parks the thumb at the left or right
 * end, and draw paints the on background left of the thumb centre and the off background right of
 * it, then the thumb and labels. Touch events move thumbPosition directly during a drag, and on
 * release or cancel they pick the new state from the thumb's half, or from a tap, depending on the
 * touch mode. setChecked animates the thumb with a Scroller, and a Handler loop repaints every
 * interval milliseconds while it runs or a gesture is active, holding touch locked until both end.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import app.res.AttrIds;
import app.util.AttributeReader;
import app.util.DisplayUtil;
import app.util.StringUtils;

/**
 * CompoundButtonを拡張したスライドボタン
 * 
 * 各種属性に対応
 * ・offBackground
 * ・disabledOffBackground
 * ・onBackground
 * ・disabledOnBackground
 * ・slider
 * ・disabledSlider
 * ・draggedSlider
 * ・drawTextOnTop
 * ・sliderWidth
 * ・offTextColor
 * ・onTextColor
 * ・onCheckedTextColor
 * ・textSize
 * ・touchMode
 * 
 * スイッチの状態により、sliderをスライドさせる
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SBBaseSlideButton extends CompoundButton {

    /* Drawable */
    Drawable offBackground;
    Drawable disabledOffBackground;
    Drawable onBackground;
    Drawable disabledOnBackground;
    Drawable slider;
    Drawable disabledSlider;
    Drawable draggedSlider;
    /* Drawable -> BoundはinitializeでgetBounds */
    Rect offBackgroundBounds;
    Rect disabledOffBounds;
    Rect onBackgroundBounds;
    Rect disabledOnBounds;
    Rect sliderBounds;
    Rect disabledSliderBounds;
    Rect draggedSliderBounds;
    boolean drawTextOnTop = true;
    /* String text */
    String offText;
    String onText;
    /**
     * Half the measured pixel width of offText in its paint, subtracted so drawText centres the
     * label on the three-quarter point.
     */
    int offTextHalfWidth;
    int onTextHalfWidth;
    /**
     * Half of ascent plus descent of the on-text paint, which is negative; subtracting it from the
     * vertical centre lowers the baseline so the glyphs sit centred. drawText uses it for both
     * labels.
     */
    int onTextBaselineOffset;
    /* Paint */
    Paint offTextPaint;
    Paint offCheckedTextPaint;
    Paint onTextPaint;
    Paint onCheckedTextPaint;
    /* SlideButton状態 */
    int dragState = 0;
    /**
     * downX is where the press began and feeds the slop check; lastTouchX is the previous event's
     * x and feeds per-move deltas. dragState is 0 when idle, 1 for a press off the thumb, 2 for a
     * press on the thumb and 3 once a drag passes touchSlop.
     */
    float downX;
    float lastTouchX = 0.0F;
    /**
     * Movement from downX of at least this many pixels, which is 3dp converted, turns a press on
     * the thumb into a drag.
     */
    private final int touchSlop;
    int sliderWidth = 40;
    /**
     * Chooses how ACTION_UP resolves a press; only 1, 2 or 3 are handled by onTouchEvent.
     */
    int sliderTouchMode = 1;
    /**
     * Left edge of the thumb in view pixels, kept within 0 to viewWidth - sliderWidth by
     * onMeasure, the drag clamp and setChecked.
     */
    int thumbPosition;
    /* View幅 */
    int viewWidth;
    /* View高さ */
    int viewHeight;
    /* 文字サイズ */
    float textSize = 24.0F;
    /* Scroller: スライダーのアニメーション */
    Scroller scroller;
    /* Context: xml情報取得に必須 */
    Context context;
    /* onCheckedChangeListener: ON/OFFの切り替えを監視 */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    /* 状態復元中フラグ */
    private boolean restoringState;
    /**
     * Number of setTouchable(false) calls not yet matched by setTouchable(true); touchable turns
     * true again only when this drops back to zero.
     */
    private int touchableLocks;
    /* スライダー制御のinterval（時間間隔）を保持する変数 */
    private int interval = 20;
    /* スライダーがタッチ可能か保持 */
    private boolean touchable = true;
    /* スライダー更新用Handler */
    private Handler handler;

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public SBBaseSlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = DisplayUtil.dpToPx(context, 3);
        init(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SBBaseSlideButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = DisplayUtil.dpToPx(context, 3);
        init(context, attrs);
    }

    /**
     * Desaturate
     * @param drawable
     * @return drawableInstance
     */
    private Drawable desaturate(Drawable drawable){
        // Saturation 0 maps every colour to grey; the filter goes onto the passed drawable itself,
        // so the same object comes back already changed.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        // filterインスタンスセット
        drawable.setColorFilter(filter);
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // スライダーボタン位置
        int sliderLeft;
        // While scroller.isFinished() is true the thumb is drawn at thumbPosition, which touch moves;
        // otherwise the position is read from the scroller after computeScrollOffset().
        if (this.scroller.isFinished()){
            sliderLeft = this.thumbPosition;
        }else {
            this.scroller.computeScrollOffset();
            sliderLeft = this.scroller.getCurrX();
        }

        // Example: sliderWidth 40 and sliderLeft 60 give a centre of 80, so the on background
        // spans up to x 80 and the off background spans from 80 to viewWidth.
        int sliderCenter = this.sliderWidth / 2 + sliderLeft;
        if (this.isEnabled()) {
            // These Rects came from getBounds in init and are edited in place without setBounds,
            // so drawing relies on them being the drawables' own bounds; left and top keep their
            // earlier values.
            Rect onBounds = this.onBackgroundBounds;
            onBounds.right = sliderCenter;
            onBounds.bottom = this.viewHeight;
            Rect offBounds = this.offBackgroundBounds;
            offBounds.left = sliderCenter;
            offBounds.bottom = this.viewHeight;
            offBounds.right = this.viewWidth;
            // Off is painted first, so any overlap with the on background is covered by on.
            this.offBackground.draw(canvas);
            this.onBackground.draw(canvas);
        } else {
            Rect onBounds = this.disabledOnBounds;
            onBounds.right = sliderCenter;
            onBounds.bottom = this.viewHeight;
            Rect offBounds = this.disabledOffBounds;
            offBounds.left = sliderCenter;
            offBounds.bottom = this.viewHeight;
            offBounds.right = this.viewWidth;
            this.disabledOffBackground.draw(canvas);
            this.disabledOnBackground.draw(canvas);
        }
        if(this.drawTextOnTop) { //文字をスライダーの上に描くか
            this.drawSlider(canvas, sliderLeft);
            this.drawText(canvas);
        } else {
            this.drawText(canvas);
            this.drawSlider(canvas, sliderLeft);
        }
    }  

    /**
     * False while scheduleTouchableReset's lock is held during a press or animation, or while any
     * caller's setTouchable(false) is unmatched.
     */
    public boolean isTouchable() {
        return this.touchable;
    }

    /**
     * 測定幅セット
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes stored here drive draw, the drag clamp and the scroll targets. thumbPosition is
        // reset on every measure pass, so a position left by a drag is replaced by the end
        // matching the checked state.
        this.viewHeight = this.getMeasuredHeight();
        this.viewWidth = this.getMeasuredWidth();
        if (this.isUnchecked()) {
            //ターンOFFならばsliderは左端に置ける
            this.thumbPosition = 0;
        } else {
            //ターンONならばsliderは右端からsliderWidth分戻す
            this.thumbPosition = this.viewWidth - this.sliderWidth;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // CompoundButton's restore calls setChecked with the saved value; with restoringState set,
        // that call and the following setChecked(b) both take the silent, unanimated path, so the
        // checked value held before restore is kept. The finally block clears the flag even if the
        // restore throws.
        try {
            this.restoringState = true;
            boolean b = this.isChecked();
            super.onRestoreInstanceState(state);
            this.setChecked(b);
        } finally {
            this.restoringState = false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch consumes no touch events.
        if (!this.isEnabled()) {
            return false;
        } else {
            // The view's drawing rect is the area a release must land in for hitTest and
            // toggleIfTapped.
            Rect rect = new Rect();
            this.getDrawingRect(rect);
            // Masking with 0xFF drops the pointer index and leaves the action code: 0 is down, 1
            // is up, 2 is move and 3 is cancel, per MotionEvent.
            switch(event.getAction() & 0xFF) {
                case 0:
                    //ACTION_DOWN
                    if (!this.isTouchable()) {
                        // Returning false on down refuses the whole gesture, so no move or up
                        // events arrive while a lock is held.
                        return false;
                    } else {
                        this.lastTouchX = event.getX();
                        this.downX = event.getX();
                        float sliderLeft = (float)this.thumbPosition;
                        float sliderRight = (float)(this.thumbPosition + this.sliderWidth);
                        // The bounds are strict: with thumbPosition 0 and sliderWidth 40, x 20
                        // gives state 2, while x 0 or x 40 gives state 1.
                        if (sliderLeft < this.lastTouchX && this.lastTouchX < sliderRight) {
                            //スライダー上をタッチした場合
                            this.dragState = 2;
                        } else {
                            //スライダー外をタッチした場合
                            this.dragState = 1;
                        }
                        // Locks touch and starts the redraw loop, which keeps running while
                        // dragState is nonzero; that loop is what repaints the thumb during moves,
                        // since ACTION_MOVE never invalidates.
                        this.scheduleTouchableReset();
                        return true;
                    }
                case 1:
                    //ACTION_UP
                    switch(this.dragState){
                    // For a press off the thumb, the thumb never moved. Mode 1 re-applies the side
                    // it already sits on, mode 3 toggles when the release is inside the view, and
                    // mode 2 does nothing.
                    case 1:
                        switch(this.sliderTouchMode) {
                            case 1:
                                this.setChecked(this.isThumbOnRight());
                                break;
                            case 3:
                                this.toggleIfTapped(rect, event);
                                break;
                        }
                        break;
                    case 2:
                        switch(this.sliderTouchMode) {
                            case 1:
                                // For a tap on the thumb in mode 1, a release inside the view
                                // snaps to the current side, and a release outside toggles.
                                if (this.hitTest(rect, event)) {
                                    this.setChecked(this.isThumbOnRight());
                                } else {
                                    this.setChecked(!this.isChecked());
                                }
                                break;
                            case 2:
                                this.toggleIfTapped(rect, event);
                                break;
                            case 3:
                                this.toggleIfTapped(rect, event);
                                break;
                        }
                        break;
                    case 3:
                        // After a drag, the state follows the half the thumb centre ended in: with
                        // viewWidth 200 and sliderWidth 40, thumbPosition 90 gives checked and 70
                        // gives unchecked.
                        this.setChecked(this.isThumbOnRight());
                    }
                    // Going back to idle lets the redraw loop stop at its next tick once the
                    // scroller has also finished.
                    this.dragState = 0;
                    return true;
                case 2:
                    //ACTION_MOVE
                    if(this.dragState != 1){
                        float x = event.getX();
                        float downpoint = this.downX;
                        float distance = x - downpoint;
                        // Math.abs(distance) >= touchSlop でスライダーボタンをドラッグできる
                        if (Math.abs(distance) >= this.touchSlop) {
                            this.dragState = 3;
                        } else if (this.dragState != 3) {
                            this.dragState = 2;
                        }
                        // Aborting a running animation makes draw read thumbPosition instead of
                        // the scroller.
                        if (!this.scroller.isFinished()) {
                            this.scroller.abortAnimation();
                        }
                        x = event.getX();
                        // The thumb follows the delta from the previous event, even below the
                        // slop. Example: thumbPosition 100, lastTouchX 120, x 125.6 gives 105,
                        // since the int cast drops the fraction. With viewWidth 200 and
                        // sliderWidth 40 the clamp caps it at 160.
                        float d = x - this.lastTouchX;
                        this.lastTouchX = x;
                        this.thumbPosition = (int)(this.thumbPosition + d);
                        if (this.thumbPosition < 0) {
                            this.thumbPosition = 0;
                        } else if (this.thumbPosition > this.viewWidth - this.sliderWidth) {
                            this.thumbPosition = this.viewWidth - this.sliderWidth;
                        }
                    }

                    return true;
                case 3:
                    // Cancel snaps to the nearer half, the same as a drag release.
                    this.setChecked(this.isThumbOnRight());
                    this.dragState = 0;
                    return true;
            }
    
            // Any other action is consumed.
            return true;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Clearing the handler makes the already posted runnable, when it runs, restore touchable
        // and stop reposting, so its lock is released.
        if(visibility != View.VISIBLE) {
            this.handler = null;
        }
    }
    
    /**
     * During restore the stored listener is detached around the change, so no callback fires, and
     * thumbPosition is left for onMeasure; otherwise the thumb is animated to the matching end.
     */
    @Override
    public void setChecked(boolean checked) {
        //状態復元中か判断
        if(this.restoringState) {
            //リスナー監視を一時OFF
            super.setOnCheckedChangeListener((OnCheckedChangeListener)null);
            //画面処理実行
            super.setChecked(checked);
            //リスナー監視を一時ON
            super.setOnCheckedChangeListener(this.onCheckedChangeListener);
        } else {
            //リスナー監視中
            super.setChecked(checked);
            // The scroller exists only after init ran with attributes; without it the state
            // changes with no thumb animation.
            Scroller scr = this.scroller;
            if(scr != null) {
                //終了状態確認
                if(!scr.isFinished()) {
                    //強制終了
                    scr.abortAnimation();
                }
                // Locks touch and starts the redraw loop so each animation frame gets drawn.
                this.scheduleTouchableReset();
                if(!checked) {
                    scr.startScroll(this.thumbPosition, 0, -this.thumbPosition, 0);
                } else {
                    // Example: thumbPosition 30, viewWidth 200, sliderWidth 40 and checked give dx
                    // 130 and a final x of 160. thumbPosition takes 160 at once, while draw keeps
                    // using getCurrX until the scroller finishes.
                    scr.startScroll(this.thumbPosition, 0, this.viewWidth - this.sliderWidth - this.thumbPosition, 0);
                }
                //この呼び出しで最新状態
                scr.computeScrollOffset();
                //改めて座標をポジションにセット
                this.thumbPosition = scr.getFinalX();
            }
        }
    }

    /*-- setter/getter Start --*/
    public void setCheckedAnimated(boolean checked, boolean animate) {
        this.setChecked(checked);
        if(!animate) {
            // With animate false, forceFinished(true) is applied to the scroller that setChecked just started,
            // the same call init makes on creation.
            this.scroller.forceFinished(true);
        }
    }
    
    public void setInterval(int interval) {
        // Read at every post, so a new value applies from the next redraw tick.
        this.interval = interval;
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Kept so setChecked can reattach it after detaching it during restore.
        this.onCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setSliderTouchMode(int sliderTouchMode) {
        // Any other value falls back to mode 1.
        if(sliderTouchMode == 1 || sliderTouchMode == 2 || sliderTouchMode == 3) {
               this.sliderTouchMode = sliderTouchMode;
        } else {
               this.sliderTouchMode = 1;
        }
    }

    public void setSliderWidth(int sliderWidth) {
        // Nothing is remeasured or redrawn here; the new width reaches thumbPosition at the next
        // onMeasure.
        this.sliderWidth = sliderWidth;
    }

    public void setTextOnTop(boolean textOnTop) {
        this.drawTextOnTop = textOnTop;
    }

    public void setTouchable(boolean touchable) {
        // Example from zero locks: false sets locks to 1 and touchable to false; a second false
        // makes 2 with no change; true makes 1, still false; another true makes 0 and touchable
        // turns true.
        boolean should = this.touchableLocks == 0;
        if(touchable) {
            if(this.touchableLocks > 0) {
                --this.touchableLocks;
                should = this.touchableLocks == 0;
            }
        } else {
            ++this.touchableLocks;
        }

        if(should) {
            this.touchable = touchable;
        }
    }
    /*-- setter/getter End --*/

    /*-- private method Start --*/
    private void drawSlider(Canvas canvas, int sliderLeft) {
        // The dragged drawable wins over the enabled check; it may be the slider object itself, in
        // which case both bounds fields share one Rect.
        if(this.dragState == 3) {
            // ドラッグ中のslider
            Rect bounds0 = this.draggedSliderBounds;
            bounds0.left = sliderLeft;
            bounds0.bottom = this.viewHeight;
            bounds0.right = sliderLeft + this.sliderWidth;
            this.draggedSlider.draw(canvas);
        } else if(this.isEnabled()) {
            Rect bounds1 = this.sliderBounds;
            bounds1.left = sliderLeft;
            bounds1.bottom = this.viewHeight;
            bounds1.right = sliderLeft + this.sliderWidth;
            this.slider.draw(canvas);
        } else {
            Rect bounds2 = this.disabledSliderBounds;
            bounds2.left = sliderLeft;
            bounds2.bottom = this.viewHeight;
            bounds2.right = sliderLeft + this.sliderWidth;
            this.disabledSlider.draw(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        // With the thumb on the left, the on label uses onCheckedTextPaint and the off label uses
        // offTextPaint; otherwise the other two paints are used.
        boolean thumbOnLeft = this.isThumbOnLeft();
        // The on label is centred on the quarter point and the off label on the three-quarter
        // point: with viewWidth 200 and onTextHalfWidth 15, the on text starts at x 35.
        if(this.onText != null) {
            //ONだせる
            canvas.drawText(this.onText, (float)(this.viewWidth / 4 - this.onTextHalfWidth), (float)(this.viewHeight / 2 - this.onTextBaselineOffset), thumbOnLeft ? this.onCheckedTextPaint : this.onTextPaint);
        }

        if(this.offText != null) {
            //OFFだせる
            canvas.drawText(this.offText, (float)(this.viewWidth * 3 / 4 - this.offTextHalfWidth), (float)(this.viewHeight / 2 - this.onTextBaselineOffset), thumbOnLeft ? this.offTextPaint : this.offCheckedTextPaint);
        }
    }

    /**
     * Tries the styled attribute first, then the plain offBackgroundResId resource id; if neither
     * gives a drawable it throws, making this attribute required.
     */
    private Drawable loadOffBackground(AttributeSet attrs, Resources res, TypedArray a) {
        Drawable background = null;
        if(a.hasValue(5)) {
            background = a.getDrawable(5);
        } else {
            int resourceId = attrs.getAttributeResourceValue((String)null, "offBackgroundResId", 0);
            if(resourceId != 0) {
                background = res.getDrawable(resourceId);
            }
        }

        if(background == null) {
            throw new IllegalStateException("offBackgroundResId is not set.");
        } else {
            return background;
        }
    }

    /**
     * Same lookup order as loadOffBackground, for the required on background.
     */
    private Drawable loadOnBackground(AttributeSet attrs, Resources res, TypedArray a) {
        Drawable background = null;
        boolean hasValue = a.hasValue(8);
        if(hasValue) {
            background = a.getDrawable(8);
        } else {
            int resourceId = attrs.getAttributeResourceValue((String)null, "onBackgroundResId", 0);
            if(resourceId != 0) {
                background = res.getDrawable(resourceId);
            }
        }

        if(background == null) {
            throw new IllegalStateException("onBackgroundResId is not set.");
        } else {
            return background;
        }
    }

    /**
     * Same lookup order, for the required slider drawable.
     */
    private Drawable loadSliderDrawable(AttributeSet attrs, Resources res, TypedArray a) {
        Drawable drawable = null;
        if(a.hasValue(12)) {
            drawable = a.getDrawable(12);
        } else {
            int resourceId = attrs.getAttributeResourceValue((String)null, "sliderResId", 0);
            if(resourceId != 0) {
                drawable = res.getDrawable(resourceId);
            }
        }

        if(drawable == null) {
            throw new IllegalStateException("sliderResId is not set.");
        } else {
            return drawable;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        Resources res = context.getResources();
        // With no attributes nothing is loaded: drawables, paints and the scroller stay null and
        // the numeric fields keep their defaults.
        if(attrs != null) {
            TypedArray a = null;
            try {
                // The try/finally recycles the TypedArray even when a required drawable is missing
                // and the exception escapes.
                a = this.context.obtainStyledAttributes(attrs, AttrIds.slideButtonAttrs);
                //OFF画面
                this.offBackground = this.loadOffBackground(attrs, res, a);
                //OFF画面(disabled)
                if(a.hasValue(0)) {
                    this.disabledOffBackground = a.getDrawable(0);
                } else {
                    int offBackgroundDisabledResourceId = attrs.getAttributeResourceValue((String)null, "disabledOffBackgroundResId", 0);
                    if(offBackgroundDisabledResourceId != 0) {
                        this.disabledOffBackground = res.getDrawable(offBackgroundDisabledResourceId);
                    }
                }
                
                // 未指定ならOFF画面をグレースケールにして使う
                if(this.disabledOffBackground == null) {
                    // The fallback loads the off background again and greys it.
                    this.disabledOffBackground = this.desaturate(this.loadOffBackground(attrs, res, a));
                }

                //ON画面
                this.onBackground = this.loadOnBackground(attrs, res, a);
                //ON画面(disabled)
                if(a.hasValue(1)) {
                    this.disabledOnBackground = a.getDrawable(1);
                } else {
                    int onBackgroundDisabledResourceId = attrs.getAttributeResourceValue((String)null, "disabledOnBackgroundResId", 0);
                    if(onBackgroundDisabledResourceId != 0) {
                        this.disabledOnBackground = res.getDrawable(onBackgroundDisabledResourceId);
                    }
                }

                // 未指定ならON画面をグレースケールにして使う
                if(this.disabledOnBackground == null) {
                    this.disabledOnBackground = this.desaturate(this.loadOnBackground(attrs, res, a));
                }

                //スライダー着色
                this.slider = this.loadSliderDrawable(attrs, res, a);
                //スライダー(disabled)着色
                if(a.hasValue(2)) {
                    this.disabledSlider = a.getDrawable(2);
                } else {
                    int sliderDisabledResoureId = attrs.getAttributeResourceValue((String)null, "disabledSliderResId", 0);
                    if(sliderDisabledResoureId != 0) {
                        this.disabledSlider = res.getDrawable(sliderDisabledResoureId);
                    }
                }

                // 未指定ならスライダーをグレースケールにして使う
                if(this.disabledSlider == null) {
                    this.disabledSlider = this.desaturate(this.loadSliderDrawable(attrs, res, a));
                }

                //ドラッグ中のスライダー
                if(a.hasValue(3)) {
                    this.draggedSlider = a.getDrawable(3);
                } else {
                    int sliderDraggedResourceId = attrs.getAttributeResourceValue((String)null, "draggedSliderResId", 0);
                    if(sliderDraggedResourceId != 0) {
                        this.draggedSlider = res.getDrawable(sliderDraggedResourceId);
                    }
                }

                // Without a dragged drawable, the normal slider object is reused.
                if(this.draggedSlider == null) {
                    this.draggedSlider = this.slider;
                }

                // Each setting reads the styled attribute first, then the plain attribute of the
                // same name.
                if(a.hasValue(4)) {
                    this.drawTextOnTop = a.getBoolean(4, true);
                } else {
                    this.drawTextOnTop = AttributeReader.getBooleanAttribute(res, attrs, (String)null, "drawTextOnTop", true);
                }

                //sliderの幅を調整
                if(a.hasValue(13)) {
                    this.sliderWidth = (int)a.getDimension(13, 40.0F);
                } else {
                    String sliderWidth = AttributeReader.getStringAttribute(res, attrs, (String)null, "sliderWidth");
                    int dimensionUnit = -1;
                    // Example: "20dp" or "20dip" loses its suffix, then 20 is converted from dp to
                    // pixels; "40" is taken as 40 pixels; a blank value keeps the default of 40.
                    if(StringUtils.isNotBlank(sliderWidth) && (sliderWidth.endsWith("dip") || sliderWidth.endsWith("dp"))) {
                        dimensionUnit = 1;
                        sliderWidth = sliderWidth.replace("dip", "");
                        sliderWidth = sliderWidth.replace("dp", "");
                    }
                    if(dimensionUnit != -1) {
                        float widthValue = Float.parseFloat(sliderWidth);
                        this.sliderWidth = (int)TypedValue.applyDimension(dimensionUnit, widthValue, res.getDisplayMetrics());
                    } else if(StringUtils.isNotBlank(sliderWidth)) {
                        this.sliderWidth = Integer.parseInt(sliderWidth);
                    }
                }

                if(a.hasValue(15)) {
                    this.sliderTouchMode = a.getInt(15, 1);
                } else {
                    // The plain attribute is limited to 1–3 with fallback 1, the same as
                    // setSliderTouchMode.
                    this.sliderTouchMode = AttributeReader.getIntegerAttribute(res, attrs, (String)null, "touchMode", 1);
                    if(this.sliderTouchMode != 1 && this.sliderTouchMode != 2 && this.sliderTouchMode != 3) {
                        this.sliderTouchMode = 1;
                    }
                }

                //各Drawableの矩形を取得
                this.disabledOffBounds = this.disabledOffBackground.getBounds();
                this.disabledOnBounds = this.disabledOnBackground.getBounds();
                this.disabledSliderBounds = this.disabledSlider.getBounds();
                this.draggedSliderBounds = this.draggedSlider.getBounds();
                this.offBackgroundBounds = this.offBackground.getBounds();
                this.onBackgroundBounds = this.onBackground.getBounds();
                this.sliderBounds = this.slider.getBounds();

                // A colour that is not set defaults to -1 in each lookup.
                int offTextColor;
                if(a.hasValue(7)) {
                    offTextColor = a.getColor(7, -1);
                } else {
                    offTextColor = AttributeReader.getColorAttribute(res, attrs, (String)null, "offTextColor", -1);
                }

                int onTextColor;
                if(a.hasValue(11)) {
                    onTextColor = a.getColor(11, -1);
                } else {
                    onTextColor = AttributeReader.getColorAttribute(res, attrs, (String)null, "onTextColor", -1);
                }

                int onCheckedTextColor;
                if(a.hasValue(9)) {
                    onCheckedTextColor = a.getColor(9, -1);
                } else {
                    onCheckedTextColor = AttributeReader.getColorAttribute(res, attrs, (String)null, "onCheckedTextColor", -1);
                }

                if(a.hasValue(14)) {
                    this.textSize = a.getDimension(14, 24.0F);
                } else {
                    String textSizeStr = AttributeReader.getStringAttribute(res, attrs, (String)null, "textSize");
                    if(StringUtils.isNotBlank(textSizeStr)) {
                        int dimensionUnit = -1;
                        // Example: "14sp" strips to 14 and is converted with the sp unit; the
                        // suffixes px, sp, pt and dip each pick their unit, and any other string
                        // is parsed as plain pixels.
                        if(textSizeStr.endsWith("px")) {
                            dimensionUnit = 0;
                            textSizeStr = textSizeStr.replace("px", "");
                        } else if(textSizeStr.endsWith("sp")) {
                            dimensionUnit = 2;
                            textSizeStr = textSizeStr.replace("sp", "");
                        } else if(textSizeStr.endsWith("pt")) {
                            dimensionUnit = 3;
                            textSizeStr = textSizeStr.replace("pt", "");
                        } else if(textSizeStr.endsWith("dip")) {
                            dimensionUnit = 1;
                            textSizeStr = textSizeStr.replace("dip", "");
                        }

                        if(dimensionUnit != -1) {
                            float textSizeValue = Float.parseFloat(textSizeStr);
                            this.textSize = TypedValue.applyDimension(dimensionUnit, textSizeValue, res.getDisplayMetrics());
                        } else {
                            this.textSize = Float.parseFloat(textSizeStr);
                        }
                    }
                }

                if(a.hasValue(6)) {
                    this.offText = a.getString(6);
                } else {
                    this.offText = AttributeReader.getStringAttribute(res, attrs, (String)null, "offText");
                }

                // The paints exist only when the text does; drawText checks the text before using
                // them. offCheckedTextPaint also takes offTextColor.
                if(this.offText != null) {
                    this.offTextPaint = new Paint();
                    this.offTextPaint.setAntiAlias(true);
                    this.offTextPaint.setTextSize(this.textSize);
                    this.offTextPaint.setColor(offTextColor);
                    this.offTextHalfWidth = (int)(this.offTextPaint.measureText(this.offText) / 2.0F);
                    this.offCheckedTextPaint = new Paint();
                    this.offCheckedTextPaint.setAntiAlias(true);
                    this.offCheckedTextPaint.setTextSize(this.textSize);
                    this.offCheckedTextPaint.setColor(offTextColor);
                }

                if(a.hasValue(10)) {
                    this.onText = a.getString(10);
                } else {
                    this.onText = AttributeReader.getStringAttribute(res, attrs, (String)null, "onText");
                }

                if(this.onText != null) {
                    this.onTextPaint = new Paint();
                    this.onTextPaint.setAntiAlias(true);
                    this.onTextPaint.setTextSize(this.textSize);
                    this.onTextPaint.setColor(onTextColor);
                    this.onTextHalfWidth = (int)(this.onTextPaint.measureText(this.onText) / 2.0F);
                    Paint.FontMetrics fm = this.onTextPaint.getFontMetrics();
                    // Example: ascent -22 and descent 6 give -8, so with viewHeight 60 the
                    // baseline lands at 38.
                    this.onTextBaselineOffset = (int)((fm.ascent + fm.descent) / 2.0F);
                    this.onCheckedTextPaint = new Paint();
                    this.onCheckedTextPaint.setAntiAlias(true);
                    this.onCheckedTextPaint.setTextSize(this.textSize);
                    this.onCheckedTextPaint.setColor(onCheckedTextColor);
                }

                this.scroller = new Scroller(context);
                // Created finished, so draw uses thumbPosition until the first setChecked starts a
                // scroll.
                this.scroller.forceFinished(true);
            } finally {
                if(a != null) {
                    a.recycle();
                }

            }
        }
    }

    /**
     * Event coordinates are truncated to ints before the containment test.
     */
    private boolean hitTest(Rect bounds, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        return bounds.contains(x, y);
    }

    private boolean isUnchecked() {
        return !super.isChecked();
    }

    /**
     * スライダーが左半分にあるか
     * @return スライダーの中心がViewの中心より左にある場合 true
     */
    private boolean isThumbOnLeft() {
        // Compares the thumb centre with the view centre, doubled to avoid division. With
        // viewWidth 200 and sliderWidth 40, position 70 gives 180 < 200, which is left; position
        // 80 gives 200, which is right.
        return this.thumbPosition * 2 + this.sliderWidth < this.viewWidth;
    }

    private boolean isThumbOnRight() {
        return !this.isThumbOnLeft();
    }

    /**
     * Only one loop runs at a time; each loop takes one lock and returns it when it ends.
     */
    private void scheduleTouchableReset() {
        // intervalごとに再描画し、スクロール終了後にタッチ可能に戻す
        if(this.handler == null) {
            this.setTouchable(false);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // If the handler was cleared because the window was hidden, this releases the
                    // lock and stops.
                    if(SBBaseSlideButton.this.handler == null) {
                        SBBaseSlideButton.this.setTouchable(true);
                    } else if(SBBaseSlideButton.this.scroller == null) {
                        SBBaseSlideButton.this.setTouchable(true);
                        SBBaseSlideButton.this.handler = null;
                    } else {
                        SBBaseSlideButton.this.invalidate();
                        // Keeps ticking while the scroller animates or a gesture is still in
                        // progress.
                        if(!SBBaseSlideButton.this.scroller.isFinished() || SBBaseSlideButton.this.dragState != 0) {
                            SBBaseSlideButton.this.handler.postDelayed(this, (long)SBBaseSlideButton.this.interval);
                        } else {
                            SBBaseSlideButton.this.setTouchable(true);
                            SBBaseSlideButton.this.handler = null;
                        }

                    }
                }
            };
            this.handler = new Handler();
            this.handler.postDelayed(r, (long)this.interval);
        }
    }

    /**
     * A release outside the rect re-applies the current state, which restarts the snap to its own
     * end.
     */
    private void toggleIfTapped(Rect checkedPosition, MotionEvent event) {
        if(this.hitTest(checkedPosition, event)) {
            this.setChecked(!this.isChecked());
        } else {
            this.setChecked(this.isChecked());
        }

    }
    /*-- private method End --*/
}

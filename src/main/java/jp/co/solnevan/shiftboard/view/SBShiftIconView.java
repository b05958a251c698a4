/*
 * Draws a small shift marker: one bitmap or fallback shape chosen from bit flags in iconType,
 * filled with a colour looked up from a ShiftColor code. initViews builds the paints, defaults to
 * green with icon type 0, and decodes the three bitmaps. setColorAndIconType or setIconType change
 * what onDraw picks. onDraw tests the flags in a fixed order and draws only the first match.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.ShiftColor;

public class SBShiftIconView extends View {
	
	private Path iconPath;
	private Paint fillPaint;
	private Paint strokePaint;
	
	private Context context;
	private int shiftColor;
	/**
	 * Set by setMessageIconSize; onDraw draws the same circle whether it is zero or not.
	 */
	int messageIconHalfWidth = 0;
	int messageIconHalfHeight = 0;
	
	private Bitmap myShiftIcon;
	private Bitmap holidayIcon;
	private Bitmap saveIcon;
	
	public SBShiftIconView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public SBShiftIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public SBShiftIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	/**
	 * Rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5.
	 */
	private int dpToPx(Context context, int dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * density + 0.5);
	}
	
	
	public void initViews() {
		iconPath = new Path();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		
		// stroke width
		float density = getResources().getDisplayMetrics().density;
		// The outline is 2 dp wide, for example 6 pixels at density 3.
		float paddingPixel = (float) (2.0 * density);
		strokePaint.setStrokeWidth(paddingPixel);
		strokePaint.setColor(ContextCompat.getColor(context, R.color.gray_light));
				
		shiftColor = ContextCompat.getColor(context, R.color.shift_color_green);
		// Goes through setColor, so iconType starts at 0 and the default filled circle is drawn.
		setColor(ShiftColor.SHIFT_COLOR_GREEN.getCode());
		
		myShiftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_request_myshift);
		holidayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_holiday);
		saveIcon  = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_save);
	}
	
	/**
	 * Uses 20 or 30 raw pixels, picked by whether density is at most 2.0. It changes the view's
	 * current layout params in place and needs them to be non-null; it does not call
	 * setLayoutParams, so any re-layout is up to the caller.
	 */
	public ViewGroup.LayoutParams applyLayoutSize() {
		float density = getResources().getDisplayMetrics().density;
		int viewBaseSize = density <= 2.0 ? 20 : 30;
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = viewBaseSize;
		params.height = viewBaseSize;
		return params;
	}
		
	public void setColor(String code) {
		// Also resets iconType to 0, so any icon set earlier is replaced by the default circle.
		setColorAndIconType(code, 0);
	}
	
	public void setColorAndIconType(String code, int iconType) {
		// The code is the argument to equals on each constant, so a null or unknown code falls
		// through to green.
		if (ShiftColor.SHIFT_COLOR_GREEN.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_green);
		} else if (ShiftColor.SHIFT_COLOR_BLUE.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_blue);
		} else if (ShiftColor.SHIFT_COLOR_ORANGE.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_orange);
		} else if (ShiftColor.SHIFT_COLOR_PINK.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_pink);
		} else if (ShiftColor.SHIFT_COLOR_VIOLET.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_violet);
		} else if (ShiftColor.SHIFT_COLOR_BROWN.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_brown);
		} else if (ShiftColor.SHIFT_COLOR_LIGHT_GREEN.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_light_green);
		} else if (ShiftColor.SHIFT_COLOR_BLACK.getCode().equals(code)) {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_black);
		} else {
			shiftColor = ContextCompat.getColor(context, R.color.shift_color_green);
		}
		fillPaint.setColor(shiftColor);
		this.iconType = iconType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		float dpiScale = getResources().getDisplayMetrics().density;
		
		// Only the first matching flag counts: 0x101, for example, draws the MYSHIFT icon even
		// though the saved-icon bit is also set.
		if ((iconType & 0x00000100) == 0x00000100) { // My Request MYSHIFT
    		if (myShiftIcon != null) {
    			// Bitmaps are inset 2 dp from the top-left corner.
    			float val = (float) (2.0 * dpiScale);  
    			canvas.drawBitmap(myShiftIcon, val, val, fillPaint);
    		} else {
	    		// The fallback triangle recolours fillPaint red, and it stays red for later draws
	    		// until setColorAndIconType runs again.
	    		fillPaint.setColor(ContextCompat.getColor(context, R.color.red));
	    		iconPath.moveTo(canvas.getWidth()/2, 5); // The x,y coordinate of the first point
	    		// A second coordinate
	    		iconPath.lineTo(canvas.getWidth() - 4, canvas.getHeight() - 2 - 4);
	    		iconPath.lineTo(4, canvas.getHeight() - 2 - 4);
	    		// Draw the path
	    		canvas.drawPath(iconPath, fillPaint);
    		}
		} else if( ((iconType & 0x00000001) == 0x00000001) 
				|| ((iconType & 0x00100000) == 0x00100000) ) { // SAVED ICON
    		if (saveIcon != null) {
    			float val = (float) (2.0 * dpiScale);  
    			canvas.drawBitmap(saveIcon, val, val, fillPaint);
    		} else {
    			fillPaint.setColor(ContextCompat.getColor(context, R.color.manatee));
	            float text_size = canvas.getWidth()/2;
	            float radius = text_size * 0.6f;
	            float smallerRadius = radius * 0.7f;
	    		// Outline only, in the gray stroke paint. Its radius is width / 2 × 0.6 × 0.7, so
	    		// a 30-pixel view gives 15 × 0.6 = 9, then 6.3.
	    		canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, smallerRadius, strokePaint);
    		}
    	} else if ((iconType & 0x00010000) == 0x00010000) { // HOLIDAY ICON
    		if (holidayIcon != null) {
    			// The holiday bitmap is drawn at the corner with no inset.
    			canvas.drawBitmap(holidayIcon, 0, 0, fillPaint);
    		} else {
	    		// The text size is in raw pixels, picked by the same density threshold as
	    		// applyLayoutSize.
	    		int textSize = dpiScale <= 2.0 ? 20 : 30;
	    		fillPaint.setTextSize(textSize);
	    		fillPaint.setColor(ContextCompat.getColor(context, R.color.manatee));
	    		canvas.drawText("休", 0, canvas.getHeight()/2 + 10, fillPaint);
    		}
    	} else if ((iconType & 0x00000010) == 0x00000010) {	// TRIAL REQUEST ICON
    		float text_size = canvas.getWidth()/2;
            float radius = text_size * 0.6f;
    		// A filled circle with radius 0.3 of the width: 9 pixels in a 30-pixel view.
    		canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, radius, fillPaint);
    	} else { // DEFAUT ICON
    		if (messageIconHalfWidth != 0) {
	    		// Integer division gives a 30-pixel view a centre at 15 and a radius of 14,
	    		// leaving a 1-pixel margin.
	    		canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, 
	    				                                  canvas.getWidth()/2-1, fillPaint);
    		} else {
	    		canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, 
	                                                      canvas.getWidth()/2-1, fillPaint);
    		}
    	}
	}
	
	public void setMessageIconSize(int size) {
		// Stores half the pixel size and does not call invalidate.
		messageIconHalfWidth  = dpToPx(getContext(), size)/2;
		messageIconHalfHeight = dpToPx(getContext(), size)/2;
	}
	
	public void setIconType(int type) {
		// Changes only the flags; the colour stays, and nothing is redrawn until invalidate is
		// called.
		iconType = type;
	}
	
	/**
	 * Zero matches no flag, so the default filled circle is drawn.
	 */
	int iconType = 0;
}

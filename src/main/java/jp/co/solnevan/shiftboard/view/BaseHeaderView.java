/*
 * Inflates a header layout into this frame and, when layout attributes are given, copies
 * android:text into the title TextView. Subclasses can override getLayoutResourceId to supply
 * another layout. That layout must still contain the title view id whenever attributes are passed
 * in.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;

/**
 * ShiftBoardのヘッダ部分（タイトル）が表示されるビュー
 */
public class BaseHeaderView extends FrameLayout {

    public BaseHeaderView(Context context) {
        super(context);
        initView(null);
    }

    protected void initView(AttributeSet attributeSet) {
        // The layout is inflated with this view as parent and attached to it, so findViewById
        // below searches the inflated children.
        View.inflate(getContext(), getLayoutResourceId(), this);

        // 属性がある場合の処理
        if (attributeSet != null) {
            // Only the standard android:text attribute is read; the title stays as laid out when
            // the attribute is absent, since setText then receives null.
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.text});
            String text = typedArray.getString(0);
            typedArray.recycle();

            TextView textView = (TextView) findViewById(R.id.activity_common_header_title_text);
            textView.setText(text);
        }
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(21)
    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    protected int getLayoutResourceId() {
        return R.layout.include_base_header;
    }
}

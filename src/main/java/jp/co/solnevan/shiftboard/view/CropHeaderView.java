/*
 * Header bar for a crop screen that gives its base class the include_crop_header layout, keeps the
 * close and save buttons found in it, and lets a caller attach one click listener to both. The
 * buttons are looked up in initView, so setOnButtonListener has an effect only after that has run.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.R;

public class CropHeaderView extends BaseHeaderView {
    private ImageButton closeButton;
    private Button saveButton;

    public CropHeaderView(Context context) {
        super(context);
    }

    public CropHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRest) {
        super(context, attrs, defStyleAttr, defStyleRest);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.include_crop_header;
    }

    @Override
    protected void initView(AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's views as its children, so the
        // lookups below search this header's own subtree.
        View view = inflate(getContext(), getLayoutResourceId(), this);

        if (view != null){
            closeButton = (ImageButton) view.findViewById(R.id.ibtn_close);
            saveButton = (Button) view.findViewById(R.id.btn_save);
        }
    }

    /**
     * Both buttons share one listener, so the listener has to tell them apart by view id. If
     * either button was not found, the call is logged to Crashlytics and neither listener is set.
     */
    public void setOnButtonListener(View.OnClickListener listener){
        if (closeButton == null || saveButton == null){
            FirebaseCrashlytics.getInstance().log("button is null");
            return;
        }

        closeButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
    }
}

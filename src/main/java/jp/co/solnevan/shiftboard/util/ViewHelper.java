/*
 * Static helpers for common view chores: showing and hiding views, wiring listeners, setting text
 * and selection, running animations, reading a list's scroll offset and fitting input filters to
 * edit texts. Most id-based helpers look the view up and hand it to a null-checking setter that
 * returns the view, or null when it is absent, so calls can be chained or tested. Several null
 * checks write a breadcrumb to the Crashlytics log instead of throwing. Some helpers, such as
 * setupRefreshLayout, scrollToY and the two animation starters, use their view with no check.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.InputMaxLength;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ValidationPattern;
import jp.co.solnevan.shiftboard.view.animation.HeightAnimation;

public final class ViewHelper {
    
    /**
     * Returns the same view so the caller can chain calls; a null view returns null without
     * logging.
     */
    public static View setVisible(View view, int visibility) {
        if (view == null) {
            return null;
        }
        view.setVisibility(visibility);
        return view;
    }

    /**
     * A missing child id falls through to setVisible, which returns null.
     */
    public static View setChildVisible(View parent, int viewId, int visibility) {
        if (parent == null) {
            return null;
        }
        View view = parent.findViewById(viewId);
        return setVisible(view, visibility);
    }

    /**
     * runtimeExceptionを発生させずにAnimationを開始する
     */
    public static void startAnimationSafe(View view, Animation animation) {
        // When the view is null, a Crashlytics breadcrumb is logged instead of throwing, and the
        // animation is never started.
        if (view == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("view is null");
            return;
        }
        view.startAnimation(animation);
    }

    /**
     * マージンアニメーション
     * @param l_view 対象
     * @param l_startHeight 開始位置
     * @param l_movingHeight 移動位置
     * @param l_duration 時間
     * @param l_listener エンドリスナ
     */
    public static void startSlideAnimation(View l_view, int l_startHeight, int l_movingHeight, long l_duration, Animation.AnimationListener l_listener)
    {
        // 縦スライドアニメーション
        Animation animation = new HeightAnimation(l_view, l_startHeight, l_movingHeight);
        // Unlike startAnimationSafe, this method makes no null check, so l_view must not be null.
        animation.setDuration(l_duration);
        // アニメーション終了リスナーを設定
        animation.setAnimationListener(l_listener);
        // アニメーション開始
        l_view.startAnimation(animation);
    }

    /**
     * ポップするアニメーション
     * @param l_view 対象
     */
    public static void playPopAnimation(View l_view, Animation.AnimationListener l_listener)
    {
        // Cancels any animation still running on the view so that the pop starts from full scale.
        l_view.clearAnimation();
        float scale = 8.0f;

        // Shrinks from 8 times size down to normal size around the view's centre (pivot 0.5, 0.5
        // of its own size) over 300 ms.
        Animation a = new ScaleAnimation(scale, 1, scale, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        a.setDuration(300);
        if(l_listener!=null)
        {
            a.setAnimationListener(l_listener);
        }

        l_view.startAnimation(a);
    }

    /**
     * @return root set to null.
     */
    public static View inflateView(Context context, int resId) {
        // With a null root, the returned view is attached to no parent and gets no layout params
        // from the root element's layout_ attributes.
        return View.inflate(context, resId, null);
    }

    /**
     * scroll position of listView or GridView
     */
    public static int getScrollOffset(AbsListView absListView){
        // Estimates the pixels scrolled from the first visible child, which is exact only when
        // every row has that child's height. For example, first visible position 3, row height 100
        // and child top -40 give 40 + 300 = 340. An empty list has no child and yields 0.
        View c = absListView.getChildAt(0);
        int scrollY = 0;
        if(c != null){
            int firstVisiblePosition = absListView.getFirstVisiblePosition();
            int top = c.getTop();

            scrollY = -top + firstVisiblePosition * c.getHeight();
        }
        return scrollY;
    }

    /**
     * get text of editText.
     * @param editText editText
     * @return text
     */
    public static String getTrimmedText(EditText editText){
        // A null edit text or null text gives an empty string, so callers never receive null.
        if(editText != null && editText.getText() != null){
            return editText.getText().toString().trim();
        }
        return "";
    }

    public static boolean isVisibleById(Activity activity, int viewId){
        // activity must not be null. A missing id reads as not visible, as do INVISIBLE and GONE.
        return isVisible(activity.findViewById(viewId));
    }

    private static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * アカウント入力規則
     */
    public static void setAccountIdFilter(EditText l_editText)
    {
        if(l_editText==null)
        {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("editText is null");
            return;
        }

        // The regex filter runs before the length filter. setFilters replaces the whole filter
        // array, so any filter set earlier on this field, including one from a layout maxLength,
        // no longer applies.
        InputFilter[] filter = new InputFilter[2];
        filter[0] = new RegexInputFilter(ValidationPattern.ACCOUNT_ID.getPattern());

        int maxLength = InputMaxLength.ACCOUNT_ID.getMaxLength();
        filter[1] = new InputFilter.LengthFilter(maxLength);

        l_editText.setFilters(filter);
    }

    public static void setPasswordFilter(EditText editText)
    {
        if(editText==null)
        {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("view is null");
            return;
        }

        InputFilter[] filter = new InputFilter[2];
        // Uses the same two-filter layout as setAccountIdFilter, with the password pattern and
        // password maximum length.
        filter[0] = new RegexInputFilter(ValidationPattern.PASSWORD.getPattern());

        int maxLength = InputMaxLength.PASSWORD.getMaxLength();
        filter[1] = new InputFilter.LengthFilter(maxLength);

        editText.setFilters(filter);
    }

    public static void setPasswordRegistrationFilter(EditText editText)
    {
        if(editText==null)
        {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("editText is null");
            return;
        }

        // Only the registration pattern is applied. No length filter is added here, and any
        // previous filters are replaced.
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new RegexInputFilter(ValidationPattern.PASSWORD_REGISTRATION.getPattern());

        editText.setFilters(filter);
    }

    /**
     * 電話番号入力規則
     */
    public static void setTelNumberInput(EditText l_editText)
    {
        if(l_editText==null)
        {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("editText is null");
            return;
        }

        // The numeric input type chooses the keyboard, while the length filter alone bounds how
        // many characters are kept.
        l_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filter = new InputFilter[1];
        int maxLength = InputMaxLength.TEL_NUMBER.getMaxLength();
        filter[0] = new InputFilter.LengthFilter(maxLength);
        l_editText.setFilters(filter);
    }

    /**
     * ビューの高さを設定する
     * @param view 設定するビュー
     * @param height 高さ
     */
    public static void setViewHeight(View view, int height) {
        if (view == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("view is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Without layout params the height cannot be set, and the method returns without logging.
        if(layoutParams == null) return;
        if (layoutParams.height != height){
            layoutParams.height = height;
        }
        // requestLayout runs even when the height was already equal.
        view.requestLayout();
    }


    public static CompoundButton setOnCheckedListenerById(Activity activity, int viewId, CompoundButton.OnCheckedChangeListener listener){
        // The cast throws ClassCastException if the id belongs to a view that is not a
        // CompoundButton; a missing id returns null.
        CompoundButton button = (CompoundButton) activity.findViewById(viewId);
        if(button == null) return null;
        button.setOnCheckedChangeListener(listener);
        return button;

    }

    public static View setOnClickById(Activity activity, int viewId, View.OnClickListener onClickListener){
        View view = activity.findViewById(viewId);
        return setOnClick(view, onClickListener);
    }

    public static View setOnClickByChildId(View containerView, int viewId, View.OnClickListener onClickListener){
        View view = containerView.findViewById(viewId);
        return setOnClick(view, onClickListener);
    }

    public static View setOnClick(View view, View.OnClickListener onClickListener){
        if(view == null) return null;
        view.setOnClickListener(onClickListener);
        return view;
    }

    public static SwipeRefreshLayout setupRefreshLayout(Activity activity, int viewId, SwipeRefreshLayout.OnRefreshListener onRefreshListener){
        // There is no null check: the id must exist in the activity's layout and be a
        // SwipeRefreshLayout, or this line or the next throws.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) activity.findViewById(viewId);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.primary_primary);
        return refreshLayout;
    }


    public static void setOnTouchById(Activity activity, int viewId, View.OnTouchListener onTouchListener){
        View view = activity.findViewById(viewId);
        if(view==null)
        {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("view is null");
            return;
        }
        view.setOnTouchListener(onTouchListener);
    }

    public static void scrollToY(final ScrollView scrollView, final int y) {
        // Keeps the current horizontal scroll and jumps to y without smooth scrolling.
        scrollView.scrollTo(scrollView.getScrollX(), y);
    }

    public static void setSelectedSafe(View view, boolean selected){
        if(view == null){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("view is null");
            return;
        }
        view.setSelected(selected);
    }

    public static void setSelectedById(Activity activity, int viewId, boolean selected){
        View view = activity.findViewById(viewId);
        // Applies the selection to the view found by id and to all of its descendants; a missing
        // id is logged.
        setSelectedRecursive(view, selected);
    }

    /**
     * 子ビューも含めて選択状態を設定する
     */
    private static void setSelectedRecursive(View view, boolean selected){
        if(view == null){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("view is null");
            return;
        }

        // The parent is selected first, then each child: a group with children recurses, while an
        // empty group or a plain view is set directly. For example, a layout holding a TextView
        // and a LinearLayout with two buttons selects the layout, the TextView, the LinearLayout
        // and both buttons.
        setSelectedSafe(view, selected);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int len = vg.getChildCount();
            for (int i = 0; i < len; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    if (childGroup.getChildCount() > 0) {
                        ViewHelper.setSelectedRecursive(childGroup, selected);
                    } else {
                        ViewHelper.setSelectedSafe(child, selected);
                    }
                } else {
                    ViewHelper.setSelectedSafe(child, selected);
                }
            }
        }
    }

    public static TextView setStringResById(Activity activity, int viewId, int stringResId){
        // The string resource is resolved before the view lookup, so an unknown resource id throws
        // even when the view is absent.
        return setTextById(activity, viewId, activity.getString(stringResId));
    }

    public static TextView setTextById(Activity activity, int viewId, CharSequence text){
        TextView textView = (TextView)activity.findViewById(viewId);
        return setTextOrEmpty(textView, text);
    }

    public static TextView setChildText(View parent, int viewId, CharSequence text){
        // parent must not be null here, unlike setChildVisible, which returns null for a null
        // parent.
        TextView textView = (TextView)parent.findViewById(viewId);
        return setTextOrEmpty(textView, text);
    }

    public static TextView setTextOrEmpty(TextView textView, CharSequence text){
        if(textView == null) return null;
        // Text that app.util.StringUtils.isBlank accepts is shown as an empty string.
        if (app.util.StringUtils.isBlank(text)) {
            textView.setText("");
            return textView;
        }
        textView.setText(text);
        return textView;
    }

    static void setTextOrHide(View containerView, int containerViewId, int textViewId, CharSequence text) {

        // When app.util.StringUtils.isBlank accepts the text, the whole container is hidden, not
        // just the text view. Otherwise only the text is set, and the container's visibility is
        // left as it was.
        if (app.util.StringUtils.isBlank(text)) {
            ViewHelper.setChildVisible(containerView, containerViewId, View.GONE);
            return;
        }
        ViewHelper.setChildText(containerView, textViewId, text);

    }

    public static View setVisibilityById(Activity activity, int viewId, int visibility){
        View view = activity.findViewById(viewId);
        return setVisible(view, visibility);
    }
}

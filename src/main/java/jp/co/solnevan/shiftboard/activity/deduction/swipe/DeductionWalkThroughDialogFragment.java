/*
 * Shows a two-page walkthrough inside a title-less dialog that outside taps do not close; the
 * close button dismisses it. A ViewPager holds the pages and reports back to this fragment, which
 * swaps the two bullet images on each page selection. Each time scrolling comes to rest on the
 * second page, it sends a broadcast carrying the position. The screen is reported to analytics
 * whenever the dialog resumes.
 */
package jp.co.solnevan.shiftboard.activity.deduction.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.deduction.walkthrough.WalkThroughPagerAdapter;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;

/**
 * ウォークスルーダイアログ
 */
public class DeductionWalkThroughDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Two indicators for a two-page pager; onPageSelected and the adapter's page count of 2 must agree.
     */
    private ImageView bullet1Image;
    private ImageView bullet2Image;
    private ViewPager walkThroughPager;

    /**
     * 生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The title feature is requested here, before the dialog's content view is set, because a
        // window rejects feature requests once content exists.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // NOT CLOSE
        getDialog().setCanceledOnTouchOutside(false);

        // Layout設定
        View view = inflater.inflate(R.layout.fragment_deduction_walk_through_dialog, container, false);

        // VIEW PAGER
        walkThroughPager = (ViewPager) view.findViewById(R.id.walk_through_view_pager);
        // The page count of 2 matches the two bullets and the second-page check in onPageScrollStateChanged.
        walkThroughPager.setAdapter(new WalkThroughPagerAdapter(getChildFragmentManager(), 2));
        // Registering this fragment is what drives the bullet swaps and the broadcast below.
        walkThroughPager.addOnPageChangeListener(this);

        // Button
        view.findViewById(R.id.fragment_deduction_close).setOnClickListener(this);

        // bullet1
        bullet1Image = (ImageView) view.findViewById(R.id.fragment_deduction_bullet_1);
        // bullet2
        bullet2Image = (ImageView) view.findViewById(R.id.fragment_deduction_bullet_2);

        return view;
    }

    @Override
    public void onResume() {
        // Tracking runs on every resume, so coming back to the dialog counts as another screen
        // view.
        super.onResume();
        // 画面のトラッキング
        AnalyticsTracker.trackFragmentScreen(this);
    }

    /** ページが変化した時のイベント */
    @Override
    public void onPageSelected(int position) {
        // Position 1 lights the second bullet; 0 and any other position fall into the first-bullet
        // branch.
        switch (position) {
            // 1枚目
            case 0:
            default:
                {
                    // bullet
                    bullet1Image.setImageResource(R.drawable.large_bullet_on);
                    bullet2Image.setImageResource(R.drawable.large_bullet_off);
                    break;
                }
            // 2枚目
            case 1:
                {
                    bullet1Image.setImageResource(R.drawable.large_bullet_off);
                    bullet2Image.setImageResource(R.drawable.large_bullet_on);
                    break;
                }
        }
    }

    /** スクロール中のイベント */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * スクロール状態が変わるときに呼ばれる
     *
     * @param state The destination scroll state
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // 2枚目のスワイプ
        if (state == ViewPager.SCROLL_STATE_IDLE && walkThroughPager.getCurrentItem() == 1){
            // Sent on every settle at index 1, not just the first, so swiping away and back
            // repeats it; the POSITION extra is always 1.
            Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.deduction.INTENT_KEY_WALK_THROUGH_ANIMATION");
            // 2枚目次のパラメータを送る
            intent.putExtra("POSITION", 1);
            // 送信
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * View onClick
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so other ids do nothing.
        switch (v.getId()) {
            case R.id.fragment_deduction_close:
                // Dialogを閉じる
                dismiss();
                break;
            default:
                break;
        }
    }
}

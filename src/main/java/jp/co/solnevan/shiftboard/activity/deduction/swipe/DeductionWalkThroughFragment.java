/*
 * Shows one of two walkthrough pages chosen by the "INDEX" argument: mode 1 inflates a scrollable
 * page that blocks touch until an automatic scroll completes, and any other mode inflates a page
 * whose scrolling is disabled entirely. In mode 1 the fragment listens, while resumed, for a
 * broadcast on its walkthrough action. A broadcast whose POSITION extra is 1 or absent starts a
 * single four-second scroll, after which touches reach the scroll view again.
 */
package jp.co.solnevan.shiftboard.activity.deduction.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;

public class DeductionWalkThroughFragment extends Fragment implements View.OnTouchListener {
  /**
   * Set only in mode 1, the same mode in which the receiver that drives startAutoScroll is
   * registered.
   */
  private ScrollView scrollView;
  // 閲覧完了状態を保持するフラグ
  private boolean scrollFinished = false;
  /**
   * Created once, so later broadcasts find it non-null and do not restart the scroll.
   */
  private CountDownTimer scrollTimer = null;
  // 表示画面パターン
  private int mode = 0;

  private WalkThroughDialogReceiver dialogReceiver = null;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(layoutInflater, container, savedInstanceState);
    // パラメータ取得
    String mode = "0"; //表示画面パターンを決めるパラメータ デフォルトは画面１枚目用
    Bundle bundle = this.getArguments();
    if (bundle != null) {
      mode = (String) bundle.get("INDEX");
    }
    // パラメータのパターンで表示画面を分ける。
    // 0:PATTERN1画面 1:PATTERN2画面
    this.mode = Integer.valueOf(!StringUtils.isBlank(mode) ? mode : "0");
    // 画面初期化
    View rootView = null;
    if (this.mode != 1) {
      // PATTERN1画面
      rootView = layoutInflater
          .inflate(R.layout.fragment_deduction_walk_through1, container, false);
      // This local shadows the field, which stays null in this mode; its listener consumes every
      // touch so the page can't be scrolled by hand.
      ScrollView scrollView =
          rootView.findViewById(R.id.fragment_deduction_walk_through_no_scroll);
      scrollView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // スクロール無効にする
          return true;
        }
      });
      scrollView.setOverScrollMode(
          View.OVER_SCROLL_NEVER); // オーバースクロールさせない
      scrollView.setVerticalScrollBarEnabled(false);
    } else {
      // PATTERN2画面
      rootView = layoutInflater
          .inflate(R.layout.fragment_deduction_walk_through2, container, false);
      scrollView =
          rootView.findViewById(R.id.fragment_deduction_walk_through_scroll);
      // Touches go to onTouch, which swallows them until scrollFinished is set.
      scrollView.setOnTouchListener(this);
      scrollView
          .setOverScrollMode(View.OVER_SCROLL_NEVER); // オーバースクロールさせない
    }
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mode == 1) {
      if (dialogReceiver != null) {
        // Unregisters only what onResume registered, so the same mode check is needed here.
        this.getActivity().unregisterReceiver(dialogReceiver);
        dialogReceiver = null;
      }
    }
  }

  // 画面動作を受けとるためのクラス
  public class WalkThroughDialogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without POSITION counts as 1 and starts the scroll; other positions are
      // ignored.
      int position = intent.getIntExtra("POSITION", 1);
      if (position == 1) {
        startAutoScroll();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mode == 1) {
      dialogReceiver = new WalkThroughDialogReceiver();
      IntentFilter filter =
          new IntentFilter("jp.co.solnevan.shiftboard.activity.deduction.INTENT_KEY_WALK_THROUGH_ANIMATION");
      this.getActivity().registerReceiver(dialogReceiver, filter);
    }
  }

  private void startAutoScroll() {
    // 画面タッチ防止し、自動スクロール
    final int longScroll = 2000;
    if (scrollTimer == null) {
      // Runs 4000 ms with a 1 ms tick request, and each tick scrolls to half the elapsed
      // milliseconds: 1000 ms elapsed puts y at 500, and the end approaches 2000 pixels.
      scrollTimer = new CountDownTimer(longScroll * 2, 1) {
        @Override
        public void onTick(long millisUntilFinished) {
          scrollView.scrollTo(0, (int) ((longScroll * 2 - millisUntilFinished) / 2));
        }

        @Override
        public void onFinish() {
          // Touch is unlocked only once the timer ends; the view keeps whatever offset the last
          // tick set.
          scrollFinished = true;
        }
      }.start();
    }
  }

  /**
   * Returning true consumes the event, so the ScrollView does not scroll from it.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // スクロールが終わるまでタッチ無効化
    return !scrollFinished;
  }
}

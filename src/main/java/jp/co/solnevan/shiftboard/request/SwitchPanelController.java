/*
 * Keeps two slide switches in step and opens or closes an expandable panel when either one is
 * flipped. A check change on either switch starts the open or close animation on the ON panel and
 * copies the state onto the other switch. It also locks both switches until the animation
 * callbacks run, and the close animation's start scrolls the ScrollView so the view does not sit
 * past the shrunk content. Touches on the primary switch are passed on to the secondary, and
 * setExpanded sets the state at once without animation.
 */
package jp.co.solnevan.shiftboard.request;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ScrollView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.SBSlideButton;

/**
 * {@link SBSlideButton}を含むパネルを開閉する．
 */
public class SwitchPanelController implements OnCheckedChangeListener, Animation.AnimationListener, OnTouchListener {

	/** リスナー登録に使う自分の参照 */
	private final SwitchPanelController self = this;

	/** 呼び出し元のアクティビティ */
	private final Activity activity;
	
	/** プライマリーとセカンダリーのスイッチは，同期して動く */
	private final int primaryId;
	/**
	 * onCheckedChanged acts only on check changes from these two ids, and onTouch passes on
	 * touches only from the primary id.
	 */
	private final int secondaryId;

	/** スイッチ */
	private SBSlideButton primarySwitch;
	private SBSlideButton secondarySwitch;
	
	/** スクロール機能を持つパネルの各種ビュー */
	private ScrollView scrollView;
	private View content;

	/** OFF時に表示されるビュー */
	private ViewGroup offPanel;

	/** ON時に表示されるビュー */
	private ViewGroup onPanel;
	
	/** ON状態かどうか */
	private boolean expanded;

	/** アニメーション中かどうか */
	private boolean animating;

	/** アニメーション */
	private Animation openAnimation;
	/**
	 * Both animations run on onPanel, and the listener callbacks tell them apart with equals
	 * against these fields.
	 */
	private Animation closeAnimation;

	/**
	 * スイッチ変更リスナー
	 */
	private OnSwitchCheckedListener listener;
	
	/**
	 * スイッチ変更リスナー
	 */
	public interface OnSwitchCheckedListener {
		/**
		 * Called after the panel animation has started and both switches hold the new state; view
		 * is whichever switch fired the change.
		 */
		public void onSwitchChanged(CompoundButton view, boolean isOn);
	}
	
	/**
	 * @param activity 呼び出し元Activity
	 * @param scrollViewId スクロールビューID
	 * @param contentId 全体のコンテンツID
	 * @param onPanelId ON時のパネルID
	 * @param primaryId プライマリースイッチID
	 * @param offPanelId OFF時のパネルID
	 * @param secondaryId セカンダリースイッチID
	 */
	public SwitchPanelController(final Activity activity, int scrollViewId, int contentId, int onPanelId, int primaryId, int offPanelId, int secondaryId) {
		this.activity = activity;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
		// Every id must resolve in the activity's current layout; a missing switch gives null, and
		// the listener setup then throws.
		initViews(scrollViewId, contentId, onPanelId, offPanelId);
	}
	
	private void initViews(int scrollViewId, int contentId, int onPanelId, int offPanelId) {
		openAnimation = AnimationUtils.loadAnimation(activity, R.anim.setting_switch_open);
		closeAnimation = AnimationUtils.loadAnimation(activity, R.anim.setting_switch_close);
		// This controller listens to both animations, so onAnimationStart and onAnimationEnd must
		// compare against the stored objects.
		openAnimation.setAnimationListener(self);
		closeAnimation.setAnimationListener(self);
		
		scrollView = (ScrollView)activity.findViewById(scrollViewId);
		content = activity.findViewById(contentId);

		onPanel = (ViewGroup)activity.findViewById(onPanelId);
		primarySwitch = (SBSlideButton)activity.findViewById(primaryId);
		primarySwitch.setOnCheckedChangeListener(self);
		// Only the primary gets a touch listener, so its touches are copied to the secondary in
		// onTouch; the secondary's touches are never passed back.
		primarySwitch.setOnTouchListener(self);

		offPanel = (ViewGroup)activity.findViewById(offPanelId);
		secondarySwitch = (SBSlideButton)activity.findViewById(secondaryId);
		secondarySwitch.setOnCheckedChangeListener(self);
	}
	
	/**
	 * プライマリーもしくはセカンダリーがONか否か(アニメーションとは無関係)
	 * @return いずれかのスイッチがONの場合は，trueを返す．
	 */
	public boolean isOn() {
		// Reads the checked state, which changes as soon as a switch flips, while expanded and
		// panel visibility are set in onCheckedChanged.
		return primarySwitch.isChecked() || secondarySwitch.isChecked();
	}
	
	/**
	 * スイッチのON／OFFを，アニメーションなしで設定し，
	 * 対応するパネルを表示する．
	 * @param enabled ONならtrue
	 */
	public void setExpanded(boolean enabled) {
		primarySwitch.setCheckedQuietly(enabled, false);
		secondarySwitch.setCheckedQuietly(enabled, false);

		// No animation runs here, so animating and touchability are left as they are, and the
		// panels swap immediately.
		expanded = enabled;
		
		if (enabled) {
			ViewHelper.setVisible(onPanel, View.VISIBLE);
			ViewHelper.setVisible(offPanel, View.GONE);
		} else {
			ViewHelper.setVisible(onPanel, View.GONE);
			ViewHelper.setVisible(offPanel, View.VISIBLE);
		}
	}

	public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Any other animation returns before the touch lock is cleared.
		if (animation.equals(openAnimation)) {
			DebugDump.logDebug(SwitchPanelController.class, "onAnimationEnd off->on");
		} else
		if (animation.equals(closeAnimation)) {
			DebugDump.logDebug(SwitchPanelController.class, "onAnimationEnd on->off");
			
			ViewHelper.setVisible(onPanel, View.GONE);
		} else {
			return;
		}
		
		// アニメーション終了時には，必ずIDLE状態になっているので，タッチを許可する
		animating = false;
		primarySwitch.setTouchable(true);
		secondarySwitch.setTouchable(true);

		// expanded already holds the target state, so after an open the OFF panel shown for the
		// change is hidden, and after a close the ON panel is hidden.
		if (expanded) {
			// onCheckedChanged()で表示したビューを閉じる
			ViewHelper.setVisible(offPanel, View.GONE);
		} else {
			// onCheckedChanged()で表示したビューを閉じる
			ViewHelper.setVisible(onPanel, View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// 何もしない
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		if (closeAnimation.equals(animation)) {
			DebugDump.logDebug(SwitchPanelController.class, "onAnimationStart on->off");
			
			// diff is how much the content shrinks when the ON panel is replaced by the OFF panel.
			int diff = onPanel.getHeight() - offPanel.getHeight();
			
			/*
			 * Scroll位置の調整
			 */
			int height = scrollView.getHeight();
			int offset = scrollView.getScrollY();
			int scrollHeight = content.getHeight();
			int nextHeight = scrollHeight - diff;		// アニメーションによる伸縮後のコンテンツ長

			// スクロールが必要な場合は調整する．
			if (scrollHeight > height) {
				// Example: viewport 800, scrollY 600, content 1600 and diff 500 give nextHeight
				// 1100 and bottom 1400, which is 300 past the new end, so scrollY becomes 300.
				// With content 1000 and diff 400, nextHeight 600 is below 800, so scrollY goes to
				// 0.
				int bottom = (height + offset);

				if (nextHeight < height) {
					// 縮めても中身が足りない場合は，上部に収める
					offset = 0;
				} else {
					if (bottom > nextHeight) {
						// 画面外のサイズを算出
						int off = bottom - nextHeight;
						offset -= off;
					}
				}
				// Only reached when the content was taller than the viewport; shorter content is
				// left unscrolled.
				scrollView.smoothScrollTo(0, offset);
			}

		} else {
			DebugDump.logDebug(SwitchPanelController.class, "onAnimationStart off->on");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Ignores the change the secondary fires while onTouch passes on the primary's release, so
		// one flip is not handled twice.
		if (touching) return;
		
		// The copying setCheckedQuietly call below cannot re-enter here either, because animating
		// is already true by then.
		if (animating) return;
		
		int viewId = view.getId();
		if (viewId != primaryId && viewId != secondaryId) return;

		// 設定アニメーション
		animating = true;
		
		// スイッチタッチ不能化
		primarySwitch.setTouchable(false);
		// Both switches stay untouchable until onAnimationEnd sees one of the two panel
		// animations.
		secondarySwitch.setTouchable(false);
		
		if (isChecked) {
			DebugDump.logDebug(SwitchPanelController.class, "onCheckChanged off->on");

			ViewHelper.setVisible(onPanel, View.VISIBLE);
			// The primary switch is shown only in the expanded state; on close it is hidden and
			// the secondary remains.
			ViewHelper.setVisible(primarySwitch, View.VISIBLE);
			ViewHelper.startAnimationSafe(onPanel, openAnimation);
			
		} else {
			DebugDump.logDebug(SwitchPanelController.class, "onCheckChanged on->off");
			ViewHelper.setVisible(offPanel, View.VISIBLE);
			ViewHelper.setVisible(primarySwitch, View.GONE);
			ViewHelper.startAnimationSafe(onPanel, closeAnimation);
		}
		
		// Brings the other switch to the same state, so isOn reads both alike.
		if (viewId == primaryId) {
			// セカンダリ－のみアニメーション
			secondarySwitch.setCheckedQuietly(isChecked, true);
		} else {
			// プライマリーはすぐ切り替える
			primarySwitch.setCheckedQuietly(isChecked, false);
		}
		
		expanded = isChecked;
		
		// リスナーを通知
		if (listener != null) {
			listener.onSwitchChanged(view, isChecked);
		}
	}

	/** タッチ終了イベントの転送中は，チェック変更を無視する */
	private boolean touching;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every action is passed on, so the secondary follows the same gesture.
		if (v.getId() == primaryId) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// touching is true only while the release or cancel is delivered, the point at
				// which the secondary commits its check change.
				touching = true;
				secondarySwitch.dispatchTouchEvent(event);
				touching = false;
				
				break;

			default:
				secondarySwitch.dispatchTouchEvent(event);
			}
		}

		// Returning false leaves the event to the primary switch's own handling too.
		return false;
	}

}

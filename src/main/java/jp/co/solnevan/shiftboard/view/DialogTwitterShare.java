/*
 * A DialogFragment for editing a Twitter share message, optionally with an image preview. The
 * factory methods put their arguments into a Bundle, which onCreateDialog reads to build the view.
 * A TextWatcher recounts the remaining characters on each edit and enables the share button only
 * while that count is zero or more. Taps on share, the account name and cancel go to a listener
 * found in onAttach, and the host controls what follows through setShareEnabled and setRetry.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.twitter.Extractor;

import java.io.File;

import jp.co.solnevan.shiftboard.R;

/**
 * Twitter共有ダイアログ
 */
public class DialogTwitterShare extends DialogFragment implements View.OnClickListener {

	public static DialogTwitterShare newTextShareInstance(int id, String message, String userName,
			Boolean isCancelable) {
		// A null image path makes onCreateDialog hide the image area and count against 140
		// characters.
		return newImageShareInstance(id, message, null, userName, isCancelable);
	}

	public static DialogTwitterShare newImageShareInstance(int id, String message, String imagePath,
			String userName, Boolean isCancelable) {
		DialogTwitterShare dialog = new DialogTwitterShare();
		Bundle args = new Bundle();
		args.putInt("bundle_key_id", id);
		args.putString("bundle_key_massage", message);
		args.putString("bundle_key_image_path", imagePath);
		args.putString("bundle_key_user_name", userName);
		// With null the key is not stored, and onCreateDialog leaves the cancelable setting unchanged.
		if (isCancelable != null) {
			args.putBoolean("bundle_key_cancelable", isCancelable);
		}
		dialog.setArguments(args);

		return dialog;
	}

	private int remain;
	private int id;
	private boolean hasImage = false;
	/**
	 * Set when the dialog is shown again after a failed share: it then opens with the text as the
	 * user last sent it instead of the original message.
	 */
	private boolean retry;
	/** The text at the last share or account tap. */
	private String lastMessage;
	private OnDialogTwitterShareListener listener;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();

			// Over the limit, both the counter and the share button are disabled. Editing back
			// within the limit re-enables the share button, even after a share tap disabled it.
			remain = countRemain(str);

			remainText.setText(String.valueOf(remain));

			if (remain < 0) {
				remainText.setEnabled(false);
				shareButton.setEnabled(false);
			} else {
				remainText.setEnabled(true);
				shareButton.setEnabled(true);
			}
		}
	};
	private TextView remainText;
	private EditText messageEdit;
	private Button shareButton;

	public interface OnDialogTwitterShareListener {

		/**
		 * シェアボタンのクリック
		 * 
		 * @param str share message
		 * @param id data id which shared
		 */
		void onShare(String str, int id);

		/**
		 * アカウントボタンのクリック
		 * 
		 * @param str share message
		 * @param id data id which shared
		 */
		void onAccountClick(String str, int id);

		/**
		 * キャンセルボタンのクリック
		 */
		void onCancel();
	}

	private int countRemain(String str) {
		Extractor urlExtractor = new Extractor();
		int length = str.length();
		for (String url : urlExtractor.extractURLs(str)) {
			length -= (url.length() - 22);
			if (url.startsWith("https://")) {
				length += 1;
			}
		}

		if (hasImage) {
			return 117 - length;
		} else {
			return 140 - length;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A parent fragment takes precedence over the activity. If neither implements the
		// interface, listener stays null and the buttons do nothing.
		if (getParentFragment() instanceof OnDialogTwitterShareListener) {
			// 管理しているFragment
			listener = (OnDialogTwitterShareListener) getParentFragment();
		} else if (context instanceof OnDialogTwitterShareListener) {
			// 管理しているActivity
			listener = (OnDialogTwitterShareListener) context;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		id = args.getInt("bundle_key_id");
		String regionMessage = args.getString("bundle_key_massage");
		String ImagePath = args.getString("bundle_key_image_path");
		String userName = args.getString("bundle_key_user_name");
		if (args.containsKey("bundle_key_cancelable")) {
			setCancelable(args.getBoolean("bundle_key_cancelable"));
		}

		View v = View.inflate(getActivity(), R.layout.dialog_twitter_share, null);

		//ダイアログのボタン
		View cancelButton = v.findViewById(R.id.dialog_twitter_share_button_cancel);
		cancelButton.setOnClickListener(this);
		shareButton = (Button) v.findViewById(R.id.dialog_twitter_share_button_share);
		shareButton.setOnClickListener(this);

		//入力エリア
		messageEdit = (EditText) v.findViewById(R.id.dialog_twitter_share_edit);
		// The text is set before the watcher is added further down, so the watcher does not run
		// while remainText is still unassigned; the first count is done by hand after remainText
		// is found.
		messageEdit.setText(retry && lastMessage != null ? lastMessage : regionMessage);

		//画像エリア
		ImageView imageView = (ImageView) v.findViewById(R.id.dialog_twitter_share_image);
		if (!TextUtils.isEmpty(ImagePath)) {
			Picasso.get().load(new File(ImagePath)).into(imageView);
			// hasImage must be set before the first countRemain call, since it picks the 117 or
			// 140 limit.
			hasImage = true;
		} else {
			imageView.setVisibility(View.GONE);
			hasImage = false;
		}

		//リミットカウンタ
		messageEdit.addTextChangedListener(textWatcher);
		remainText = (TextView) v.findViewById(R.id.dialog_twitter_share_text_remain);
		remain = countRemain(messageEdit.getText().toString());
		remainText.setText(String.valueOf(remain));
		remainText.setEnabled(remain >= 0);
		shareButton.setEnabled(remain >= 0);

		//アカウント名
		TextView accountText = (TextView) v.findViewById(R.id.dialog_twitter_share_text_acount);
		accountText.setText(userName);
		accountText.setOnClickListener(this);

		Dialog dialog = new Dialog(getActivity());

		if (dialog.getWindow() != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		// Only the inflated layout is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_twitter_share_button_cancel:
				if (listener != null) {
					// The dialog itself is not dismissed here; that is left to the listener.
					listener.onCancel();
				}
				break;
			case R.id.dialog_twitter_share_button_share:
				if (listener != null) {
					// The button stays disabled until the host calls setShareEnabled(true) or the
					// text is edited within the limit, so repeated taps do not call onShare again
					// meanwhile.
					setShareEnabled(false);
					lastMessage = messageEdit.getText().toString();
					listener.onShare(lastMessage, id);
				}
				break;
			case R.id.dialog_twitter_share_text_acount:
				if (listener != null) {
					lastMessage = messageEdit.getText().toString();
					listener.onAccountClick(lastMessage, id);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only usable after onCreateDialog has assigned shareButton.
	 */
	public void setShareEnabled(boolean b) {
		shareButton.setEnabled(b);
	}

	/**
	 * @param retry true: 次に開くときは前回送ろうとした文面で開く
	 */
	public void setRetry(boolean retry) {
		// Takes effect the next time onCreateDialog runs, and only if a share or account tap has
		// already stored lastMessage.
		this.retry = retry;
	}
}

/*
 * Runs a screen where the user enters a 13-character alphanumeric shop ID, a name, a phone number
 * and an optional account image, looks the shop up, and sends a join request. onCreate reads the
 * account and shop number from the intent, then either fetches the account or fills the fields
 * from the one passed in, and looks up the shop if a number is already known. A successful lookup
 * stores the returned store number in airStoreNo, and any edit of the shop ID clears it again. The
 * submit button registers only while airStoreNo is set; otherwise it runs a lookup with doSubmit
 * true, which chains into submitRegistration. A picked image goes from the gallery activity to a
 * temp file in the cache dir, then is decoded into accountBitmap, which is uploaded with the
 * registration.
 */
package jp.co.solnevan.shiftboard.activity.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Pairs;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.utils.GetImageGalleryActivity;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountReferenceDto;
import jp.co.solnevan.shiftboard.dto.ws.group.LinkedGroupDetailAirDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ActivityFragment;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.task.ParsedResponseTask.ResultCallback;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DialogHelper2.DialogButtonListener;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.utilx.FileUtils;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.view.SBWebImageView;

/**
 * 企業ID入力画面
 *
 */
public class InputShopIdActivity extends BaseTabFragmentActivity implements View.OnClickListener, TextWatcher, DialogButtonListener {
	/**
	 * Used only by loadSavedImage to decode the picked image file into a bitmap.
	 */
	private final ActivityFragment activityFragment = new ActivityFragment(this);
	private LinearLayout defaultLayout;
	private LinearLayout noDefaultLayout;
	private EditText lastNameInput;
	private EditText firstNameInput;
	private EditText telInput;
	private EditText shopIdInput;
	private Button submitButton;
	private SBWebImageView accountImageView;
	/**
	 * Stays null until a gallery pick is decoded; submitRegistration uploads whatever it holds, so
	 * null means no image was picked.
	 */
	private Bitmap accountBitmap;
	private TextView defaultIdView;
	private TextView shopNameView;

	/**
	 * Temp path the gallery activity writes the cropped image to; its parent directory is deleted
	 * before each pick and again after decoding succeeds or fails.
	 */
	private File imageFile;

	private AccountDto accountDto;

	/**
	 * Store number confirmed by the last successful lookup; empty means none, which makes the
	 * submit button look up first instead of registering.
	 */
	private String airStoreNo = "";
	/**
	 * Mirrors the shop ID field and is seeded from the intent; fetchShopInfo refuses anything that
	 * is not exactly 13 characters.
	 */
	private String shopNumber = "";

	/**
	 * When true, confirming the success dialog opens the shift tab instead of just finishing.
	 */
	private boolean createLinkedShop = false;
	/**
	 * When true, losing focus never triggers a lookup, and confirming the "already linked" dialog
	 * closes the screen.
	 */
	private boolean fromQrCode;

	/**
	 * Built once in onCreate and reused for every image tap.
	 */
	private AlertDialog imageDialog;

	/** 登録 */
	private final ResultCallback<BaseWebServiceResponse> registerCallback = new ResultCallback<BaseWebServiceResponse>() {

		@Override
		public boolean onFailure(int msgId) {
			InputShopIdActivity.this.dismissDialog();
			DialogHelper.showNetworkErrorDialog(InputShopIdActivity.this);
			return false;
		}

		@Override
		public boolean onSuccess(BaseWebServiceResponse result) {
			InputShopIdActivity.this.dismissDialog();
			// Only status "000" counts as success; it clears the tutorial flags and shows a
			// confirmation, and every other code, listed below or not, shows the default error
			// dialog for the response.
			if ("000".equals(result.statusCd)) {
				PreferenceHelper.putBooleanPreference(InputShopIdActivity.this, "KEY_TUTORIAL1", false);
				AnalyticsTracker.trackActivityEventFormat(InputShopIdActivity.this, AnalyticsTracker.TrackingEvents.storeJoinOfferTouch, shopNumber);

				AlertDialog.Builder builder = new AlertDialog.Builder(InputShopIdActivity.this);
				builder.setMessage(R.string.input_shop_id_request_success_message);
				// Sets RESULT_OK before leaving, so the caller sees success whether this screen
				// finishes or the shift tab is opened.
				final AlertDialog.OnClickListener positive = new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputShopIdActivity.this.setResult(RESULT_OK);
						if(createLinkedShop){
							ActivityUtil.startShiftTabWithInfo(InputShopIdActivity.this);
						}else{
							InputShopIdActivity.this.finish();
						}
					}
				};
				builder.setPositiveButton(R.string.dialog_button_ok, positive);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						//戻るキーでもキャンセルでも、上がおしされた時の動作
						positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
				AlertDialog dialog = builder.create();
				// Touching outside does nothing; the back key still cancels, which the listener
				// above routes to the same positive action, so the dialog can only end by leaving
				// the screen.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				PreferenceHelper.putBooleanPreference(
						getApplicationContext(), "MIGHT_SHOW_DIALOG", false);
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"KEY_TUTORIAL_GROUP_CREATION", false);
			} else {
				switch (result.statusCd) {
				case "021":
				case "022":
				case "023":
				case "024":
				case "101":
				case "202":
					DialogHelper.showDefaultErrorDialog(InputShopIdActivity.this, result);
					break;
				default:
					DialogHelper.showDefaultErrorDialog(InputShopIdActivity.this, result);
					break;
				}
			}
			return false;
		}
	};

	/** Bitmapロード結果callback */
	private final WaitCallback<Bitmap> imageLoadCallback = new WaitCallback<Bitmap>() {

		// Deletes the temp file as soon as decoding finishes, so it only lives between the gallery
		// result and the decode.
		@Override
		public boolean onResult(Bitmap result, Object request) {
			//一時画像を削除
			FileUtils.deleteRecursive(imageFile.getParentFile());
			accountBitmap = result;
			return true;
		}

		@Override
		public boolean handleFailure(int statusCode, Object request) {
			// On failure the temp file is removed too and accountBitmap keeps its previous value.
			FileUtils.deleteRecursive(imageFile.getParentFile());
			return false;
		}

		@Override
		public void onDone(Object request) {
			// no op.
		}

		@Override
		public boolean shouldRetry(Bitmap result, Object request) {
			return true;
		}
	};

	/**
	 * The entries are string resource IDs; onButtonClick compares which against the library ID, so
	 * cancel needs no handler.
	 */
	private List<Integer> buildImageChoices() {
		List<Integer> choices = new ArrayList<Integer>();
		choices.add(R.string.dialog_upload_image_item_account_library);
		choices.add(R.string.label_cancel);
		return choices;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_shop_id);

		Intent intent = getIntent();
		accountDto = (AccountDto) intent.getParcelableExtra(AccountDto.class.getCanonicalName());
		// Null when the extra is absent; fetchShopInfo and the isNotBlank checks below handle
		// that.
		shopNumber = intent.getStringExtra("shiftboard.KEY_SHOP_NUMBER");
		fromQrCode = intent.getBooleanExtra("shiftboard.KEY_TRANSITION_QRCODE", false);
		createLinkedShop = intent.getBooleanExtra("shiftboard.KEY_CREATE_LINKED_SHOP", false);

		defaultLayout = (LinearLayout) findViewById(R.id.input_shop_id_has_default_layout);
		noDefaultLayout = (LinearLayout) findViewById(R.id.input_shop_id_no_default_layout);

		lastNameInput = (EditText) findViewById(R.id.input_last_name);
		firstNameInput = (EditText) findViewById(R.id.input_first_name);
		telInput = (EditText) findViewById(R.id.input_tel_number);
		// Only the name fields use this activity's watcher; the shop ID gets its own watcher
		// further down.
		lastNameInput.addTextChangedListener(this);
		firstNameInput.addTextChangedListener(this);
		shopIdInput = (EditText) findViewById(R.id.input_shop_id);
		submitButton = (Button) findViewById(R.id.input_shop_id_button);
		// Starts disabled and is re-enabled only once both names and a shop ID are present.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		accountImageView = (SBWebImageView) findViewById(R.id.input_shop_id_account_image);
		accountImageView.setOnClickListener(this);
		findViewById(R.id.input_shop_id_account_image_text).setOnClickListener(this);
		defaultIdView = (TextView) findViewById(R.id.input_shop_id_default_id);
		shopNameView = (TextView) findViewById(R.id.input_shop_id_shop_name);

		//アカウントアイコンの画像の一時保存先
		imageFile = new File(getCacheDir(), "/Profile/img.tmp");

		//iconの選択肢を取得
		List<Integer> len = buildImageChoices();
		Integer[] aryLen = len.toArray(new Integer[len.size()]);
		//iconの選択肢のdialogを作成
		imageDialog = DialogHelper2.createCancelListDialog(this, R.string.dialog_upload_image_title_account,
				aryLen, this, null);

		findViewById(R.id.input_shop_id_terms_of_service).setOnClickListener(this);
		findViewById(R.id.input_shop_id_privacy_policy).setOnClickListener(this);

		shopIdInput.setOnFocusChangeListener(focusListener);
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
									   int dend) {
				// Rejects the whole edit if it contains any character outside 0-9a-zA-Z, or if the
				// resulting text would exceed 13 characters. A deletion has an empty source, which
				// matches the pattern, so deleting still works.
				if (dest.length() - (dend - dstart) + (end - start) > 13 || !source.toString().matches("^[0-9a-zA-Z]*$")) {
					return "";
				}
				return source;
			}

		};
		InputFilter[] filters = { filter };
		shopIdInput.setFilters(filters);

		// Filled before the shop ID watcher is attached, so this prefill neither clears airStoreNo
		// nor triggers a lookup of its own.
		if (!TextUtils.isEmpty(shopNumber)) {
			shopIdInput.setText(shopNumber);
		}

		// With no account passed in, the account callback later fills the fields and runs the
		// lookup; otherwise both happen right here.
		if (accountDto == null) {
			fetchAccount();
		} else {
			fillAccountFields();
			if (StringUtils.isNotBlank(shopNumber)) {
				fetchShopInfo(false);
			}
		}

		shopIdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit invalidates the previous lookup, so submit must look up again before
				// registering.
				airStoreNo = "";
				shopNumber = shopIdInput.getText().toString();
				if (firstNameInput.getText().length() > 0 && lastNameInput.getText().length() > 0
						&& (StringUtils.isNotBlank(shopNumber) || shopIdInput.getText().length() > 0)) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);

				}
				// Thirteen is the most the filter allows, so typing the last character starts a
				// display-only lookup at once.
				if (13 == shopIdInput.getText().length()) {
					shopNumber = shopIdInput.getText().toString();
					fetchShopInfo(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/** 画像選択のdialogボタンクリック */
	@Override
	public void onButtonClick(DialogInterface dialog, int which, Object userData) {
		// 画像選択画面を起動
		if (which == R.string.dialog_upload_image_item_account_library) {
			// Request code 17 is matched in onActivityResult; the 1, 1 ask for a square crop.
			startImageGallery(17, 1, 1);
		}
	};

	/** ActivityResult処理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 17) {
			// A cancelled pick, or a result that left no file, only cleans up the temp directory.
			if (resultCode != RESULT_OK || !loadSavedImage()) {
				//一時画像を削除
				FileUtils.deleteRecursive(imageFile.getParentFile());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_shop_id_button:
			// The 1000 passed here temporarily disables the button so a quick second tap does not
			// start a second request.
			DialogHelper.disableViewTemporarily(v, 1000);
			// A confirmed store registers directly; otherwise the lookup runs with doSubmit true
			// and registers from its success callback.
			if (StringUtils.isNotBlank(airStoreNo)) {
				submitRegistration(accountBitmap);
			} else {
				fetchShopInfo(true);
			}
			break;
		case R.id.input_shop_id_terms_of_service:
			PolicyLinks.openTerms(this);
			break;
		case R.id.input_shop_id_privacy_policy:
			PolicyLinks.openPrivacyPolicy(this);
			break;
		case R.id.input_shop_id_account_image_text:
		case R.id.input_shop_id_account_image:
			// A true return leaves the dialog to onRequestPermissionsResult, which shows it only
			// when request 7 comes back fully granted.
			if (!DialogHelper.requestPermissions(this, 7, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
				if (imageDialog != null && !imageDialog.isShowing()) {
					imageDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//空の結果は拒否として扱う
		if (grantResults.length == 0) {
			// -1 is Android's denied value, so allGranted fails and the dialog stays hidden.
			grantResults = new int[] { -1 };
		}

		if (7 == requestCode && DialogHelper.allGranted(grantResults)) {
			imageDialog.show();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** 企業IDを取得 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving the field with a full ID looks it up only if no store is confirmed yet and
			// the screen was not opened from a QR code.
			if (hasFocus == false && 13 == shopIdInput.getText().length()) {
				shopNumber = shopIdInput.getText().toString();
				if (TextUtils.isEmpty(airStoreNo) && false == fromQrCode) {
					fetchShopInfo(false);
				}
			}
		}
	};

	/** アカウントローディング */
	private void fetchAccount() {
		final List params = Pairs.newBuilder().build();
		showDialog();
		ApiRequests.requestAccountRef(this, accountCallback, params, false);
	}

	/** 企業情報取得 */
	private void fetchShopInfo(final boolean doSubmit) {
		// Example: a 12-character ID shows the length dialog and sends no request; null is caught
		// here too.
		if (null == shopNumber || shopNumber.length() != 13) {
			DialogHelper.showOneButtonDialog(this, "", getString(R.string.dialog_shop_id_length), null, 0, null);
			return;
		}

		final List params = Pairs.newBuilder().add("airStoreNo", this.shopNumber).build();
		showDialog();
		// Disabled for the whole request; each callback re-enables it only when both names are
		// filled in.
		submitButton.setEnabled(false);
		ApiRequests.requestLinkedGroupDetailAir(this, new ResultListener<LinkedGroupDetailAirDto>() {

			@Override
			public void onSuccess(final LinkedGroupDetailAirDto result) {
				dismissDialog();
				// Any other status changes nothing further, so the button stays disabled from the
				// request start.
				if ("000".equals(result.statusCd)) {
					defaultLayout.setVisibility(View.VISIBLE);
					noDefaultLayout.setVisibility(View.GONE);
					shopNameView.setText(result.shopNm);
					defaultIdView.setText(result.airStoreNo);
					airStoreNo = result.airStoreNo;
					if (firstNameInput.getText().length() > 0 && lastNameInput.getText().length() > 0) {
						submitButton.setEnabled(true);
					}
					// A linked shop ("1") stops registration when submitting or coming from a QR
					// code; a plain lookup with doSubmit false only updates the display.
					if ((fromQrCode || doSubmit) && "1".equals(result.linkFg)) {
						DialogHelper.showTwoButtonDialog(InputShopIdActivity.this,
								"",
								getString(R.string.dialog_shop_id_already_message),
								new DialogButtonListener() {
									@Override
									public void onButtonClick(DialogInterface dialog, int which, Object userData) {
										if (fromQrCode) {
											finish();
										}
									}
								},
								R.string.dialog_button_ok,
								0, null);
					} else if (doSubmit) {
						submitRegistration(accountBitmap);
					}
				}

			}

			@Override
			public void onError(final int errorType, final LinkedGroupDetailAirDto result) {
				dismissDialog();
				if (firstNameInput.getText().length() > 0 && lastNameInput.getText().length() > 0) {
					submitButton.setEnabled(true);
				}
				if (result != null) {
					DialogHelper.showDefaultErrorDialog(InputShopIdActivity.this, result);
				} else {
					DialogHelper.showSystemErrorDialog(InputShopIdActivity.this, errorType);
				}
			}

			@Override
			public void onCancelled() {
				dismissDialog();
				if (firstNameInput.getText().length() > 0 && lastNameInput.getText().length() > 0) {
					submitButton.setEnabled(true);
				}
			}
		}, params, false);
	}

	/** 登録 */
	private void submitRegistration(Bitmap bitmap) {
		// Sends the store number from the last lookup, not the raw field text, together with the
		// current name and phone values.
		final List params = Pairs.newBuilder()
				.add("airStoreNo", airStoreNo)
				.add("firstName", firstNameInput.getText().toString())
				.add("lastName", lastNameInput.getText().toString())
				.add("telNo", telInput.getText().toString())
				.build();
		showDialog();
		// The bitmap may be null when no image was picked.
		ApiRequests.uploadCooperate(this, registerCallback, params, bitmap);
	}

	/** アカウントを取得 */
	private final ResultListener<AccountReferenceDto> accountCallback = new ResultListener<AccountReferenceDto>() {

		@Override
		public void onSuccess(AccountReferenceDto result) {
			dismissDialog();
			// On "000" it continues as onCreate does when an account is passed in: fill the
			// fields, then look up any known shop number.
			if ("000".equals(result.statusCd)) {
				accountDto = result.account;
				fillAccountFields();
				if (StringUtils.isNotBlank(shopNumber)) {
					fetchShopInfo(false);
				}
			}
		}

		@Override
		public void onError(int errorType, AccountReferenceDto result) {
			dismissDialog();
			if (result != null) {
				DialogHelper.showDefaultErrorDialog(InputShopIdActivity.this, result);
			} else {
				DialogHelper.showSystemErrorDialog(InputShopIdActivity.this, errorType);
			}
		}

		@Override
		public void onCancelled() {
			dismissDialog();
		}
	};

	/** アカウント画像を起動 */
	private void startImageGallery(int requestCode, int aspectX, int aspectY) {
		// Clearing old output first means loadSavedImage's exists check reflects only this pick.
		FileUtils.deleteRecursive(imageFile.getParentFile());

		Intent intent = new Intent(this, GetImageGalleryActivity.class);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("output", imageFile.getAbsolutePath());
		intent.putExtra("local_trimming", true);
		//ギャラリーを起動
		startActivityForResult(intent, requestCode);
	}

	/** アカウント画像をロードする */
	private boolean loadSavedImage() {
		// False when the gallery wrote nothing, which makes onActivityResult clean up.
		if (imageFile.exists() == false) {
			return false;
		}
		String absoluteUri = Uri.fromFile(imageFile).toString();
		// Shows a preview straight from the file, while a separate 240x240 decode produces the
		// bitmap that is uploaded.
		SBWebImageView.loadImage(accountImageView, absoluteUri, R.drawable.account_image, true);
		activityFragment.loadBitmap(imageLoadCallback, null, 240, 240, absoluteUri);
		return true;
	}

	/** アカウント情報をUIに表示する（氏名は更新可能な場合のみ） */
	private void fillAccountFields() {
		// Names are overwritten only when nmUpdtStatus is "1"; the phone is always set, and the
		// image only when a URL is present.
		if ("1".equals(accountDto.nmUpdtStatus)) {
			this.firstNameInput.setText(accountDto.firstNm);
			this.lastNameInput.setText(accountDto.lastNm);
		}
		this.telInput.setText(accountDto.telNo);
		if(StringUtils.isNotBlank(accountDto.snsAccountImg)) {
			SBWebImageView.loadImage(this.accountImageView, accountDto.snsAccountImg, R.drawable.account_image, true);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (firstNameInput.getText().length() > 0 && lastNameInput.getText().length() > 0
				&& (StringUtils.isNotBlank(shopNumber) || shopIdInput.getText().length() > 0)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

/*
 * Shows an account-editing screen that fetches the account from the server, fills the form, and
 * sends the edits back through an upload request that can carry a new profile bitmap. On load,
 * accountCallback fills the fields and only then attaches text watchers, and
 * updateCompleteButtonState keeps the save button in step with four required fields. A chosen
 * picture travels from the gallery activity through a temporary cache file into selectedBitmap,
 * which saveAccount sends with the form. Deleting the account starts a second flow in which a
 * confirm dialog, the pendingDialog flag and calendar permission requests (codes 1 and 3) lead to
 * either deleteDataAndLogout or logoutWithoutDelete.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.Pair;
import app.util.Pairs;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.utils.GetImageGalleryActivity;
import jp.co.solnevan.shiftboard.dto.setting.EditAccountSettingDto;
import jp.co.solnevan.shiftboard.dto.ws.ErrorMessageDto;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountReferenceDto;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ValidationError;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.task.ParsedResponseTask;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.utilx.FileUtils;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.view.ErrorMessageView;
import jp.co.solnevan.shiftboard.view.SBCalendarPicker;
import jp.co.solnevan.shiftboard.view.SBWebImageView;
import jp.co.solnevan.shiftboard.dialog.ConfirmDialog;
import jp.co.solnevan.shiftboard.dialog.OnDialogButtonListener;

/**
 * The activity is its own click, dialog, calendar-picker and text-change listener, so each
 * callback tells sources apart by view id, dialog tag, request code or string-resource id.
 */
public class EditAccountSettingActivity extends BaseTabFragmentActivity implements
        View.OnClickListener,
        OnDialogButtonListener,
        SBCalendarPicker.OnSBCalendarListener,
        DialogHelper2.DialogButtonListener,
        TextWatcher {
    /**
     * Hidden in the layout until a "000" account response arrives, so a failed load never shows an
     * unfilled form.
     */
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private EditText accountIdField;
    private EditText emailField;
    private EditText lastNameField;
    private EditText firstNameField;
    private EditText telNumberField;
    private EditText newPasswordField;
    private TextView birthdayView;
    private ErrorMessageView errorView;
    private SBWebImageView profileImageView;
    private Button completeButton;
    private Button deleteAccountButton;
    /**
     * Birthday chosen or loaded, as a string from DisplayFormats or DateUtils; null or blank means
     * none was set, and the picker then opens without a preset date.
     */
    private String birthday;
    /**
     * Comes from the launching intent; onCreate finishes the screen when it is null or its
     * accountName is blank.
     */
    private EditAccountSettingDto settingDto;
    /**
     * True while the calendar-data delete confirmation must be shown, so onResume can show it
     * again after onPause dismissed it; the logout paths set it back to false.
     */
    private boolean pendingDialog;
    private String imageFileName;
    /**
     * Crop output path under the cache directory; whether this file exists is how
     * handleImagePicked decides that a picture was chosen, so its parent folder is deleted before
     * each pick and after each decode.
     */
    private File tempImageFile;
    private AlertDialog imageDialog;
    /**
     * Decoded profile image waiting to be uploaded; stays null until a pick succeeds, and
     * saveAccount passes whatever value it holds.
     */
    private Bitmap selectedBitmap = null;
    /**
     * Cleared before each save.
     */
    private final StringBuffer logBuffer = new StringBuffer();
    /**
     * Calendar-delete confirmation fragment; kept non-null while it is shown so
     * showCalendarDeleteDialog opens only one, and set back to null in onPause.
     */
    private ConfirmDialog confirmDialog = null;
    private final TaskManager imageLoader = getFragmentHelper();
    /**
     * Handles the account reference load; onError chooses between a modal dialog and the inline
     * error view based on the server status code.
     */
    private final FragmentApiTask.ResultListener<AccountReferenceDto> accountCallback =
            new FragmentApiTask.ResultListener<AccountReferenceDto>() {
                @Override
                public void onError(int errorCd, AccountReferenceDto errorObj) {
                    if (errorObj != null) {
                        // Codes "021" to "024" and "202" open the default error dialog, "101"
                        // joins the per-field errors into the inline view, and any other code
                        // shows the single message inline.
                        switch(errorObj.statusCd) {
                            case "021":
                            case "022":
                            case "023":
                            case "024":
                            case "202":
                                DialogHelper.showDefaultErrorDialog(EditAccountSettingActivity.this, errorObj);
                                break;
                            case "101":
                                errorView.setError(DialogHelper.joinErrorMessages(errorObj.errors));
                                break;
                            default:
                                errorView.setError(errorObj.msg);
                                break;
                        }
                    } else {
                        // A null error object means no parsed body came back, so only the numeric
                        // error code is available to report.
                        DialogHelper.showSystemErrorDialog(EditAccountSettingActivity.this, errorCd);
                    }
                }

                @Override
                public void onSuccess(AccountReferenceDto responseObj) {
                    // Responses whose status is not "000" are ignored here, which leaves the
                    // content layout hidden.
                    if ("000".equals(responseObj.statusCd)) {
                        AccountDto account = responseObj.account;
                        accountIdField.setText(account.accountId);
                        // The stored names are copied into the form only when nmUpdtStatus is "1";
                        // otherwise the name fields keep their current text.
                        if ("1".equals(account.nmUpdtStatus)) {
                            firstNameField.setText(account.firstNm);
                            lastNameField.setText(account.lastNm);
                        }
                        // This enables the button when both server names are present, but the
                        // updateCompleteButtonState call below checks the fields again and sets
                        // the final state.
                        if (!(TextUtils.isEmpty(account.firstNm) || TextUtils.isEmpty(account.lastNm))) {
                            completeButton.setEnabled(true);
                        }
                        emailField.setText(account.mailAddr);
                        if (StringUtils.isNotBlank(account.birthday)) {
                            // The server birthday is reformatted before it is stored, so the
                            // picker and saveAccount both work on the same form of the date.
                            birthday = DateUtils.formatShortDate(account.birthday, true);
                            birthdayView.setText(DisplayFormats.formatBirthdayString(EditAccountSettingActivity.this, birthday));
                        } else {
                            birthday = null;
                        }
                        telNumberField.setText(account.telNo);
                        // Runs once by hand because the watchers are attached only after the
                        // setText calls above, so filling the fields did not trigger it.
                        updateCompleteButtonState();
                        accountIdField.addTextChangedListener(EditAccountSettingActivity.this);
                        emailField.addTextChangedListener(EditAccountSettingActivity.this);
                        firstNameField.addTextChangedListener(EditAccountSettingActivity.this);
                        lastNameField.addTextChangedListener(EditAccountSettingActivity.this);
                        // With no SNS image URL, the view keeps the default account drawable from
                        // the layout.
                        if (StringUtils.isNotBlank(account.snsAccountImg)) {
                            SBWebImageView.loadImage(profileImageView, account.snsAccountImg, R.drawable.account_image, true);
                        }
                        // linkStatus "1" blocks deletion; the flag is also saved to preferences so
                        // that onCreate can set the button's state before the next load finishes.
                        if ("1".equals(account.linkStatus)) {
                            PreferenceHelper.putBooleanPreference(EditAccountSettingActivity.this,
                                    "KEY_EXIST_LINKED_SHOP", true);
                            deleteAccountButton.setEnabled(false);
                        } else {
                            PreferenceHelper.putBooleanPreference(EditAccountSettingActivity.this,
                                    "KEY_EXIST_LINKED_SHOP", false);
                            deleteAccountButton.setEnabled(true);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled() {
                }
            };
    /**
     * Handles the save upload; each path first closes the progress dialog that saveAccount opened.
     */
    private final ParsedResponseTask.ResultCallback<ResponseDto> saveCallback =
            new ParsedResponseTask.ResultCallback<ResponseDto>() {
                @Override
                public boolean onSuccess(ResponseDto responseObj) {
                    dismissDialog();
                    if ("000".equals(responseObj.statusCd)) {
                        AnalyticsTracker.trackActivityEvent(EditAccountSettingActivity.this, AnalyticsTracker.TrackingEvents.accountEditTouch);
                        returnToPrivateSettings();
                    } else {
                        // A failed save with a message and field errors lists them inline; a
                        // message without errors opens a dialog; with no message, statusCd is
                        // parsed as an int and reported as a system error code.
                        if (!TextUtils.isEmpty(responseObj.msg)) {
                            if (responseObj.errors != null && responseObj.errors.size() > 0) {
                                showErrorMessages(responseObj.errors);
                            } else {
                                DialogHelper.showDefaultErrorDialog(EditAccountSettingActivity.this, responseObj);
                            }
                        } else {
                            DialogHelper.showSystemErrorDialog(EditAccountSettingActivity.this, Integer.valueOf(responseObj.statusCd));
                        }
                    }
                    return false;
                }

                @Override
                public boolean onFailure(int errorCd) {
                    dismissDialog();
                    DialogHelper.showSystemErrorDialog(EditAccountSettingActivity.this, errorCd);
                    return false;
                }
            };
    /**
     * Handles account deletion; the error path matches accountCallback but has no per-code
     * handling.
     */
    private final FragmentApiTask.ResultListener<ResponseDto> deleteCallback =
            new FragmentApiTask.ResultListener<ResponseDto>() {
                @Override
                public void onError(int errorCd, ResponseDto errorObj) {
                    if (errorObj != null) {
                        DialogHelper.showDefaultErrorDialog(EditAccountSettingActivity.this, errorObj);
                    } else {
                        DialogHelper.showSystemErrorDialog(EditAccountSettingActivity.this, errorCd);
                    }
                }

                @Override
                public void onSuccess(ResponseDto responseObj) {
                    // After the server confirms deletion, local preferences are reset and the
                    // calendar-data confirmation begins; pendingDialog is set first so the dialog
                    // comes back if the activity pauses before it is answered.
                    if ("000".equals(responseObj.statusCd)) {
                        AnalyticsTracker.trackActivityEvent(EditAccountSettingActivity.this, AnalyticsTracker.TrackingEvents.accountDeleteTouch);
                        PreferenceHelper.resetPreferencesAndRefreshWidget(EditAccountSettingActivity.this);
                        pendingDialog = true;
                        showCalendarDeleteDialog();
                    }
                }

                @Override
                public void onCancelled() {
                }
            };
    /**
     * Receives the 240x240 bitmap decoded from the cropped file that handleImagePicked points it
     * to.
     */
    private final WaitCallback<Bitmap> bitmapCallback = new WaitCallback<Bitmap>() {
        @Override
        public void onDone(Object extraData) {
        }

        @Override
        public boolean handleFailure(int errorCd, Object extraData) {
            // The temporary folder is removed even when decoding fails, so no stale crop is left
            // to look like a fresh pick.
            FileUtils.deleteRecursive(tempImageFile.getParentFile());
            return false;
        }

        @Override
        public boolean shouldRetry(Bitmap failedResult, Object extraData) {
            return true;
        }

        @Override
        public boolean onResult(Bitmap result, Object extraData) {
            // The file is no longer needed after decoding; the bitmap kept here is what
            // saveAccount uploads.
            FileUtils.deleteRecursive(tempImageFile.getParentFile());
            selectedBitmap = result;
            return true;
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each edit in the four watched fields re-checks whether saving is allowed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateCompleteButtonState();
    }

    /**
     * Enables saving only when ID, email, last name and first name are all non-blank after
     * trimming; phone, birthday and password are optional. For example, an email field that holds
     * "   " trims to "" and disables the button.
     */
    private void updateCompleteButtonState() {
        String accountId = ViewHelper.getTrimmedText(accountIdField);
        String email = ViewHelper.getTrimmedText(emailField);
        String lastName = ViewHelper.getTrimmedText(lastNameField);
        String firstName = ViewHelper.getTrimmedText(firstNameField);
        if (StringUtils.isBlank(accountId)
                || StringUtils.isBlank(email)
                || StringUtils.isBlank(lastName)
                || StringUtils.isBlank(firstName)) {
            completeButton.setEnabled(false);
            DebugDump.logDebug(this.getClass(), "EditInfo=" + accountId + lastName + firstName + email);
        } else {
            completeButton.setEnabled(true);
        }
    }

    private void loadAccount() {
        // Both requests are sent with an empty parameter list built by Pairs.
        List params = Pairs.newBuilder().build();
        ApiRequests.requestAccountRefDefault(this, accountCallback, params);
    }

    private void deleteAccount() {
        List params = Pairs.newBuilder().build();
        ApiRequests.requestAccountDelete(this, deleteCallback, params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the date picker keyed by this view's id; an existing birthday is split into
            // three int parts so the picker opens on that date.
            case R.id.edit_account_birthday: {
                    AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(),
                            TrackingEvent.INPUT_BIRTH_DAY.getValue(),
                            NotificationEvent.TOUCH.getValue(),
                            TrackingEvent2.EDIT_ACCOUNT.getValue());
                    DialogFragment whichPicker;
                    if (StringUtils.isBlank(birthday)) {
                        whichPicker = SBCalendarPicker.newInstance(view.getId());
                    } else {
                        int[] dateField = DisplayFormats.parseDateParts(birthday);
                        whichPicker = SBCalendarPicker.newInstanceWithDate(view.getId(), dateField[0], dateField[1], dateField[2]);
                    }
                    whichPicker.show(getSupportFragmentManager(), null);
                    return;
                }
            case R.id.activity_edit_account_setting_delete_account_button: {
                    // The tapped view is disabled for a short time so a quick second tap cannot
                    // stack a second confirmation; only the positive button starts deleteAccount.
                    DialogHelper.disableViewTemporarily(view, 1000);
                    showAlertDialog(R.string.msg_edit_account_setting_dialog_remove_account_confirm_title,
                            R.string.msg_edit_account_setting_dialog_remove_account_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAccount();
                                }
                            }, null);
                    return;
                }
            case R.id.activity_edit_account_setting_terms_textView: {
                    PolicyLinks.openTerms(this);
                    return;
                }
            case R.id.activity_edit_account_setting_privacy_policy_textView: {
                    PolicyLinks.openPrivacyPolicy(this);
                    return;
                }
            case R.id.activity_edit_account_setting_complete_button: {
                    // Taps are dropped while another API request is running, which prevents a
                    // double submit.
                    if (!ApiRequests.isIdle()) {
                        return;
                    }
                    hideKeyboard();
                    logBuffer.setLength(0);
                    errorView.setVisibility(View.GONE);
                    saveAccount();
                    return;
                }
            // Photo and its caption share one handler: when requestPermissions returns false, the
            // picker dialog opens now; otherwise onRequestPermissionsResult opens it under code 7
            // once every permission is granted.
            case R.id.edit_account_image:
            case R.id.edit_account_image_text: {
                if (!DialogHelper.requestPermissions(this, 7, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (imageDialog != null && !imageDialog.isShowing()) {
                        imageDialog.show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts the in-app gallery/crop screen with the requested aspect ratio and the temp file as
     * output; the old folder is cleared first so an earlier crop cannot pass the exists() check
     * later.
     */
    private void startImageGallery(int requestCode, int width, int height) {
        FileUtils.deleteRecursive(tempImageFile.getParentFile());
        Intent intent = new Intent(this, GetImageGalleryActivity.class);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("output", tempImageFile.getAbsolutePath());
        intent.putExtra("local_trimming", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the modify request from the trimmed form values and uploads it together with
     * selectedBitmap.
     */
    private void saveAccount() {
        List params =
                Pairs.newBuilder()
                        .add("prcessKind", "2")
                        .add("accountId", ViewHelper.getTrimmedText(accountIdField))
                        .add("mailAddr", ViewHelper.getTrimmedText(emailField))
                        .add("lastNm", ViewHelper.getTrimmedText(lastNameField))
                        .add("firstNm", ViewHelper.getTrimmedText(firstNameField))
                        .add("telNo", ViewHelper.getTrimmedText(telNumberField))
                        .build();
        // Dashes are stripped before sending, so a stored value such as 1990-04-05 is sent as
        // 19900405; a blank birthday omits the key.
        if (StringUtils.isNotBlank(birthday)) {
            params.add(new Pair("birthday", birthday.replace("-", "")));
        }
        String newPassword = ViewHelper.getTrimmedText(newPasswordField);
        // Password keys are added only when a new password was typed.
        if (!TextUtils.isEmpty(newPassword)) {
            params.add(new Pair("nowPassword", settingDto.accountName));
            params.add(new Pair("newPassword", newPassword));
        }
        showDialog();
        ApiRequests.uploadAccountModify(this, saveCallback, params, selectedBitmap);
    }

    /**
     * Returns false whenever the crop output file is missing, whatever the intent holds, so
     * onActivityResult then clears the temp folder.
     */
    private boolean handleImagePicked(Intent data) {
        if (!tempImageFile.exists()) {
            boolean isSuccess;
            if (data == null) {
                isSuccess = false;
            } else {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    isSuccess = false;
                } else {
                    isSuccess = false;
                }
            }
            return isSuccess;
        }
        // The preview loads straight from the file URI while the bitmap for upload is decoded
        // separately at 240x240 through bitmapCallback.
        String url = Uri.fromFile(tempImageFile).toString();
        SBWebImageView.loadImage(profileImageView, url, R.drawable.account_image, true);
        imageLoader.loadBitmap(bitmapCallback, null, 240, 240, url);
        return true;
    }

    /**
     * Item string-resource ids double as the values of which that onButtonClick switches on.
     */
    private List<Integer> buildImageDialogItems() {
        List<Integer> itemIds = new ArrayList<Integer>();
        itemIds.add(R.string.dialog_upload_image_item_account_library);
        itemIds.add(R.string.label_cancel);
        return itemIds;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which, Object extraData) {
        // Only the library item needs handling; choosing cancel falls through and does nothing.
        switch (which) {
            case R.string.dialog_upload_image_item_account_library: {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(),
                        TrackingEvent.SELECT_PHOTO_FROM_LIBRARY.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        TrackingEvent2.EDIT_ACCOUNT.getValue());
                // Request code 17 with a 1:1 aspect ratio; onActivityResult matches 17 to handle
                // the crop result.
                startImageGallery(17, 1, 1);
                break;
            }
        }
    }

    @Override
    public void onCalendarSet(int year, int month, int day, int view) {
        // The view id argument is ignored because the birthday is the only field that opens this
        // picker.
        birthday = DisplayFormats.formatDate(year, month, day);
        birthdayView.setText(DisplayFormats.formatBirthday(this, year, month, day));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 17: {
                // A successful pick keeps the file until bitmapCallback deletes it; a cancelled or
                // failed pick deletes the temp folder here.
                if (resultCode == RESULT_OK
                        && handleImagePicked(data)) {
                } else {
                    FileUtils.deleteRecursive(tempImageFile.getParentFile());
                }
                break;
            }
            default: {
                // Any other request code that returns RESULT_OK triggers a full reload of the
                // account.
                if (resultCode == RESULT_OK) {
                    loadAccount();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account_setting);
        // The DTO is read under its class's canonical name as the extra key.
        settingDto = getIntent().getParcelableExtra(EditAccountSettingDto.class.getCanonicalName());
        if (savedInstanceState != null) {
            // Restores the image file name saved in onSaveInstanceState.
            imageFileName = savedInstanceState.getString(ImageKeys.imageFileNameKey);
        }
        contentLayout = (LinearLayout) findViewById(R.id.edit_account_content_layout);
        scrollView = (ScrollView) findViewById(R.id.edit_account_scrollview);
        errorView = (ErrorMessageView) findViewById(R.id.edit_account_error);
        accountIdField = ((EditText) findViewById(R.id.edit_account_id));
        accountIdField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(), TrackingEvent.INPUT_SB_ID.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EDIT_ACCOUNT.getValue());
            }
        });
        emailField = (EditText) findViewById(R.id.edit_account_email);
        emailField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(), TrackingEvent.INPUT_EMAIL.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EDIT_ACCOUNT.getValue());
            }
        });
        firstNameField = (EditText) findViewById(R.id.edit_account_first_name);
        firstNameField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(), TrackingEvent.INPUT_FIRST_NAME.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EDIT_ACCOUNT.getValue());
            }
        });
        lastNameField = (EditText) findViewById(R.id.edit_account_last_name);
        lastNameField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(), TrackingEvent.INPUT_LAST_NAME.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EDIT_ACCOUNT.getValue());
            }
        });
        newPasswordField = ((EditText) findViewById(R.id.activity_edit_account_setting_new_password_edit));
        newPasswordField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(), TrackingEvent.INPUT_PASSWORD.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EDIT_ACCOUNT.getValue());
            }
        });
        birthdayView = ((TextView) findViewById(R.id.edit_account_birthday));
        birthdayView.setOnClickListener(this);
        telNumberField = (EditText) findViewById(R.id.edit_account_tel_number);
        telNumberField.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_022.getLabel(), TrackingEvent.INPUT_TEL_NO.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EDIT_ACCOUNT.getValue());
            }
        });
        findViewById(R.id.activity_edit_account_setting_privacy_policy_textView).setOnClickListener(this);
        findViewById(R.id.activity_edit_account_setting_terms_textView).setOnClickListener(this);
        deleteAccountButton = ((Button) findViewById(R.id.activity_edit_account_setting_delete_account_button));
        deleteAccountButton.setOnClickListener(this);
        // Starts from the last saved linked-shop flag; accountCallback updates it after loading.
        deleteAccountButton.setEnabled(!PreferenceHelper.getBooleanPreference(this, "KEY_EXIST_LINKED_SHOP"));
        completeButton = ((Button) findViewById(R.id.activity_edit_account_setting_complete_button));
        completeButton.setOnClickListener(this);
        // Stays disabled until the load fills the required fields.
        completeButton.setEnabled(false);
        ViewHelper.setAccountIdFilter(accountIdField);
        ViewHelper.setPasswordRegistrationFilter(newPasswordField);
        ViewHelper.setTelNumberInput(telNumberField);
        profileImageView = (SBWebImageView) findViewById(R.id.edit_account_image);
        profileImageView.setOnClickListener(this);
        (findViewById(R.id.edit_account_image_text)).setOnClickListener(this);
        List<Integer> items = buildImageDialogItems();
        // The picker dialog is built once here and reused; onClick and code 7 only show it.
        imageDialog = DialogHelper2.createCancelListDialog(this, R.string.dialog_upload_image_title_account,
                items.toArray(new Integer[items.size()]), this, null);
        // The parent folder Profile under the cache dir is what the image steps delete
        // recursively.
        tempImageFile = new File(getCacheDir(), "/Profile/img.tmp");

        // Without an account name there is nothing to edit, so the screen closes before any
        // request is sent.
        if ((settingDto == null)
                || StringUtils.isBlank(settingDto.accountName)) {
            finish();
        } else {
            loadAccount();
        }
    }

    /**
     * The local confirmDialog hides the field of the same name, so this AlertDialog is not tracked
     * by onPause.
     */
    private void showAlertDialog(int titleId, int messageId, DialogInterface.OnClickListener ok,
                                 DialogInterface.OnClickListener cancel) {
        AlertDialog confirmDialog = DialogHelper.createConfirmDialogBuilder(this, titleId, messageId, ok, cancel).create();
        // Taps outside the dialog do not dismiss it, so the user has to choose a button.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * An empty list only hides the error view; otherwise every non-empty message is shown, and
     * known email or password codes also send one analytics event each.
     */
    private void showErrorMessages(List<ErrorMessageDto> errors) {
        if (errors.isEmpty()) {
            errorView.setVisibility(View.GONE);
            return;
        }

        List<String> errorTexts = new ArrayList<String>();
        for (ErrorMessageDto e : errors) {
            if (!TextUtils.isEmpty(e.msg)) {
                errorTexts.add(e.msg);
                if (ValidationError.EMAIL_ERROR_FOR_ALREADY_REGISTERED.getCode().equals(e.code)) {
                    AnalyticsTracker2.sendEvent(
                            ScreenCode.SB_SET_022.getLabel(),
                            TrackingEvent.EMAIL_ERROR_FOR_UNUSABLE.getValue(),
                            NotificationEvent.DISPLAYED.getValue(),
                            TrackingEvent2.EDIT_ACCOUNT.getValue()
                    );
                } else if (ValidationError.EMAIL_ERROR_FOR_INVALID.getCode().equals(e.code)) {
                    AnalyticsTracker2.sendEvent(
                            ScreenCode.SB_SET_022.getLabel(),
                            TrackingEvent.EMAIL_ERROR_FOR_INVALID.getValue(),
                            NotificationEvent.DISPLAYED.getValue(),
                            TrackingEvent2.EDIT_ACCOUNT.getValue()
                    );
                } else if (ValidationError.EMAIL_ERROR_FOR_LENGTH.getCode().equals(e.code)) {
                    AnalyticsTracker2.sendEvent(
                            ScreenCode.SB_SET_022.getLabel(),
                            TrackingEvent.EMAIL_ERROR_FOR_LENGTH.getValue(),
                            NotificationEvent.DISPLAYED.getValue(),
                            TrackingEvent2.EDIT_ACCOUNT.getValue()
                    );
                } else if (ValidationError.PASSWORD_ERROR_FOR_LENGTH.getCode().equals(e.code)) {
                    AnalyticsTracker2.sendEvent(
                            ScreenCode.SB_SET_022.getLabel(),
                            TrackingEvent.PASSWORD_ERROR_FOR_LENGTH.getValue(),
                            NotificationEvent.DISPLAYED.getValue(),
                            TrackingEvent2.EDIT_ACCOUNT.getValue()
                    );
                } else if (ValidationError.PASSWORD_ERROR_FOR_CHAR_TYPES.getCode().equals(e.code)) {
                    AnalyticsTracker2.sendEvent(
                            ScreenCode.SB_SET_022.getLabel(),
                            TrackingEvent.PASSWORD_ERROR_FOR_NUMBER_OR_ALPHABET.getValue(),
                            NotificationEvent.DISPLAYED.getValue(),
                            TrackingEvent2.EDIT_ACCOUNT.getValue()
                    );
                }
            }
        }

        errorView.setErrors(errorTexts);
        // Scrolls back to the top after the errors are set.
        scrollView.smoothScrollTo(0,0);
    }

    private void returnToPrivateSettings() {
        Intent data = new Intent(this, PrivateSettingActivity.class);
        data.putExtra("shiftboard.SFTUSERID", PreferenceHelper.getStringPreference(this,
                "SFT_USER_ID"));
        // The display name is last name then first name with no separator, so "Last" and "First"
        // become "LastFirst".
        data.putExtra("shiftboard.KEY_TAGET_SFTUSER_NAME", ViewHelper.getTrimmedText(lastNameField)
                + ViewHelper.getTrimmedText(firstNameField));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is swapped for {-1}, which is not PERMISSION_GRANTED (0), so it
        // counts as a denial and index 0 is always safe to read.
        if(grantResults.length == 0){
            grantResults = new int[]{-1};
        }
        switch (requestCode) {
            case 1:
            case 3: {
                // Code 1 (read calendar) then asks for write permission under code 3; code 3
                // arrives here again, and when requestPermission returns false, data is deleted
                // and the user is logged out.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!DialogHelper.requestPermission(this, Manifest.permission.WRITE_CALENDAR, 3)) {
                        DialogHelper.deleteDataAndLogout(this);
                        pendingDialog = false;
                    }
                } else {
                    // After a denial, the confirmation is shown again if the system would show a
                    // rationale (or no permission names came back); otherwise the user is logged
                    // out without deleting data.
                    boolean showRationale = permissions.length == 0
                            || shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale) {
                        pendingDialog = true;
                        showCalendarDeleteDialog();
                    } else {
                        DialogHelper.logoutWithoutDelete(this);
                        pendingDialog = false;
                    }
                }
            }
            break;
            case 7:
                // Grant of the storage permissions asked for by the image tap.
                if (DialogHelper.allGranted(grantResults)) {
                    imageDialog.show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fragment is dismissed and cleared so that onResume, when pendingDialog is still
        // true, can create a fresh one.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume.
        if (pendingDialog) {
            showCalendarDeleteDialog();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(ImageKeys.imageFileNameKey, imageFileName);
        super.onSaveInstanceState(outState);
    }

    private void showCalendarDeleteDialog() {
        // Local data is cleared on each call unless the activity is finishing, including the calls
        // from onResume that show the dialog again.
        if (!isFinishing()) {
            DialogHelper.clearAllData(this);
        }

        // The null check keeps one dialog at a time; the tag is what onDialogButton compares
        // against.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog.newInstance(R.string.msg_edit_account_setting_dialog_remove_data_confirm_title, R.string.msg_edit_account_setting_dialog_remove_data_confirm, R.string.dialog_button_ok, R.string.dialog_button_cancel, false);
            confirmDialog.show(getSupportFragmentManager(), "CalendarDeleteDialog");
        }
    }

    @Override
    public void onDialogButton(String dialogTag, DialogInterface dialog, int which) {
        if ("CalendarDeleteDialog".equals(dialogTag)) {
            // OK asks for read then write calendar access through codes 1 and 3, and deletes data
            // and logs out once neither request is needed; any other button logs out without
            // deleting.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (!DialogHelper.requestPermission(this, Manifest.permission.READ_CALENDAR, 1)) {
                    if (!DialogHelper.requestPermission(this, Manifest.permission.WRITE_CALENDAR, 3)) {
                        DialogHelper.deleteDataAndLogout(this);
                    }
                }
            } else {
                DialogHelper.logoutWithoutDelete(this);
            }
        }
    }

    /**
     * Bundle key under which the image file name is stored across recreation.
     */
    private static class ImageKeys {
        private static String imageFileNameKey = "LOCAL_KEY_IMAGE_FILENAME";
    }

}

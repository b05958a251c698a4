/*
 * Lets the user pick an image in a gallery app, optionally crop it to a fixed aspect ratio, and
 * returns a file path to the caller. onCreate reads aspectX, aspectY, output and local_trimming
 * from the extras and cancels if any is missing or negative; onResume then launches the picker
 * unless a result is already being handled. The picked image is decoded to a Bitmap and saved as a
 * JPEG temp file in the cache's Profile directory through imageSaver. saveCallback then either
 * returns outputFile's path at once or, with local trimming, goes on to startCrop through a
 * FocusDeferredCallback. The crop header's save button crops the image, writes it to outputFile
 * and returns that path, and the failure paths go through cancelAndFinish, which deletes the cache
 * directory.
 */
package jp.co.solnevan.shiftboard.activity.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import lib.text.util.TextUtil;

import java.io.File;
import java.io.IOException;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.ui.focus.FocusDeferredCallback;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.utilx.FileUtils;
import jp.co.solnevan.shiftboard.view.CropHeaderView;

/**
 * ギャラリーの写真を選択し、切り抜きを行うアクティビティです。
 */
public class GetImageGalleryActivity
        extends BaseFragmentActivity
        implements View.OnClickListener, CropCallback, SaveCallback {
    /**
     * cacheDir holds the temp JPEGs and is deleted at start and on cancel; outputFile is the
     * caller's path from the "output" extra, where the cropped image is written.
     */
    private File cacheDir, outputFile;
    private CropImageView cropImageView;
    private CropHeaderView cropHeaderView;
    private ImageButton rotateButton;

    /**
     * The crop ratio from the extras, reduced by their gcd in onCreate; a negative value makes the
     * activity cancel.
     */
    private int aspectX, aspectY;
    /**
     * From the local_trimming extra, default true; when false no crop screen is shown and
     * outputFile's path is returned right after the temp save.
     */
    private boolean localTrimming;
    /**
     * Set by saveCallback to the saved temp JPEG; both loading and cropping in the crop view read
     * from it.
     */
    private Uri pickedImageUri;
    /**
     * True while a picker or save result is being handled, so onResume does not relaunch the
     * picker; it is cleared again only when handling fails.
     */
    private boolean awaitingResult;
    /**
     * The pending deferred call to cropCallback; it is replaced on each save result and cancelled
     * in onDestroy.
     */
    private FocusDeferredCallback<Object> imageSaveTask;

    /**
     * Taken in a field initializer, so getFragmentHelper runs while the activity is constructed,
     * before onCreate.
     */
    private final TaskManager imageSaver = getFragmentHelper();
    private final WaitCallback<File> saveCallback = new WaitCallback<File>() {
        // Cancels any earlier deferred crop so only the newest saved image is cropped, then
        // creates a FocusDeferredCallback with this activity and cropCallback, which is what later
        // reaches startCrop.
        private void replacePendingTask() {
            if (imageSaveTask != null) {
                imageSaveTask.cancel();
            }
            imageSaveTask = new FocusDeferredCallback<>(GetImageGalleryActivity.this, cropCallback, null);
        }

        @Override
        public boolean onResult(File imageFile, Object cookie) {
            pickedImageUri = Uri.fromFile(imageFile);

            if (!localTrimming) {
                // Without local trimming the result is outputFile's path, not the temp file's.
                returnImagePath(outputFile);
            } else {
                replacePendingTask();
            }

            return true;
        }

        @Override
        public boolean handleFailure(int errorCode, Object cookie) {
            // A failed save ends the activity as cancelled.
            cancelAndFinish();
            return false;
        }

        @Override
        public boolean shouldRetry(File imageFile, Object cookie) {
            return true;
        }

        @Override
        public void onDone(Object cookie) {}
    };
    private final WaitCallback<Object> cropCallback = new WaitCallback<Object>() {
        @Override
        public boolean onResult(Object imageFile, Object cookie) {
            // Cleared first because this deferred task has now run and onDestroy must not cancel
            // it.
            imageSaveTask = null;

            // startCrop returns false without window focus or when isHelperReady() is true, and
            // then the pick is given up.
            if (!startCrop(pickedImageUri)) {
                cancelAndFinish();
            }

            return true;
        }

        @Override
        public boolean handleFailure(int errorCode, Object cookie) {
            return false;
        }

        @Override
        public boolean shouldRetry(Object imageFile, Object cookie) {
            return true;
        }

        @Override
        public void onDone(Object cookie) {}
    };

    /** 選択キャンセルを通知し、すべてのリソースを破棄するとともに、アクティビティを終了します */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED, null);
        // Deleting cacheDir removes every temp JPEG saved in this session.
        FileUtils.deleteRecursive(cacheDir);
        finish();
    }

    /** ギャラリーから画像を選択する画面を表示します */
    private void launchImagePicker() {
        if (isHelperReady()) return;

        // Intentを作成
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // If no app can handle image content the method returns without starting anything; request
        // code 1 below is the case onActivityResult handles.
        if (!AppUtils.canResolveIntent(this, intent)) return;

        // インテントを発行
        startActivityForResult(intent, 1);
    }

    /** 指定された切り抜き済み画像を返しアクティビティを終了します */
    private void returnImagePath(File imageFile) {
        Intent data = new Intent();
        // The path is stored under the key File.class.getCanonicalName(), which is "java.io.File",
        // so callers must read that key.
        data.putExtra(File.class.getCanonicalName(), imageFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 切り抜きを開始します
     * @param imageUri 切り抜き対象の画像を参照するURLです
     */
    private boolean startCrop(Uri imageUri) {
        if (isHelperReady()) return false;
        // Without window focus this returns false, and cropCallback then cancels the activity.
        if (!hasWindowFocus()) return false;

        // The load runs asynchronously, and the crop views below are shown right away without
        // waiting for onSuccess.
        cropImageView.load(imageUri).execute(new LoadCallback() {
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onSuccess() {
            }
        });

        cropImageView.setVisibility(View.VISIBLE);
        cropHeaderView.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);

        return true;
    }

    /** 実行中の画像保存タスクを中止します */
    private void cancelSaveTask() {
        if (imageSaveTask != null) {
            imageSaveTask.cancel();
            imageSaveTask = null;
        }
    }

    /** 指定されたURLの画像から{@link Bitmap}を生成します */
    private Bitmap decodeBitmap(Uri imageUri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), imageUri);
                return ImageDecoder.decodeBitmap(source);
            } else {
                return MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            }
        } catch (IOException e) {
            // Any IOException is recorded to Crashlytics and yields null, which onImagePicked
            // treats as a failed pick.
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /** ギャラリーから画像を選択画面で選択された際のイベントを処理します */
    private boolean onImagePicked(int resultCode, Intent data) {
        if (RESULT_OK != resultCode) return false;// キャンセル

        if (isHelperReady()) return false;
        Uri imageUri = data.getData();// 選択された画像のURLを取得

        if (imageUri == null) return false;
        // outputFile is null only if onCreate cancelled before reading it, in which case the
        // result is dropped.
        if (outputFile == null) return false;

        // The temp name is the current time in milliseconds followed by .tmp, inside cacheDir.
        File imageFile = new File(cacheDir.getAbsolutePath()
                + String.format("/%1$s.tmp", System.currentTimeMillis()));
        Bitmap bitmap = decodeBitmap(imageUri);

        if (bitmap == null) return false;

        DebugDump.logDebug(getClass(), "[onSuccessSearchImage] "
                          + bitmap.getWidth() + "x" + bitmap.getHeight()
                          + ", imageFile=" + imageFile.getAbsolutePath());
        // The save reports to saveCallback, and returning true keeps awaitingResult set while it
        // runs.
        imageSaver.saveBitmap(saveCallback, null, Bitmap.CompressFormat.JPEG, imageFile, bitmap);
        return true;
    }

    /** 出力ファイルが存在すればそれを返して終了する */
    private boolean returnExistingFile(Uri imageUri) {
        // Succeeds only if the crop save has written outputFile.
        if (!outputFile.exists()) return false;
        returnImagePath(outputFile);
        return true;
    }

    /** 切り抜きと保存を行う。 */
    private void saveCroppedImage() {
        showDialog();

        // The crop result comes back to this activity's onSuccess(Bitmap) or onError, and the
        // dialog stays up until then.
        cropImageView.crop(pickedImageUri).execute(this);
    }

    @Override
    public void onError(Throwable t) {
        // On a crop or save error only the dialog is closed, so the crop screen stays open.
        dismissDialog();
    }

    @Override
    public void onSuccess(Uri uri) {
        // Called once the save completes: the activity returns outputFile's path if the file now
        // exists and cancels otherwise.
        dismissDialog();
        awaitingResult = true;
        if (!returnExistingFile(null)) {
            awaitingResult = false;
            cancelAndFinish();
        }// No image
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // The URI is built before the delete so the save writes a fresh file at the same path,
        // with no earlier output left there.
        Uri croppedImageUri = Uri.fromFile(outputFile);

        FileUtils.deleteRecursive(outputFile);

        // The save reports back to onSuccess(Uri) through SaveCallback.
        cropImageView.save(bitmap).execute(croppedImageUri, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {// 画像選択画面の戻り
                // Set before handling because onActivityResult runs before onResume, which would
                // otherwise relaunch the picker.
                awaitingResult = true;
                if (!onImagePicked(resultCode, data)) {
                    awaitingResult = false;
                    cancelAndFinish();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_close: {
                cancelAndFinish();
                break;
            }

            case R.id.btn_save: {
                saveCroppedImage();
                break;
            }

            case R.id.ibtn_rotate: {
                // Each tap turns the image a further 90 degrees.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_image_gallery);

        // Receive parameters
        Bundle extras = this.getIntent().getExtras();

        if (extras == null) {
            cancelAndFinish();
            return;
        }

        aspectX = extras.getInt("aspectX", -1);
        if (aspectX < 0) {
            cancelAndFinish();
            return;
        }

        aspectY = extras.getInt("aspectY", -1);
        if (aspectY < 0) {
            cancelAndFinish();
            return;
        }

        String outputUri = extras.getString("output");
        if (outputUri == null || TextUtil.isEmpty(outputUri)) {
            cancelAndFinish();
            return;
        }
        outputFile = new File(outputUri);
        localTrimming = extras.getBoolean("local_trimming", true);

        cacheDir = new File(this.getCacheDir(), "/Profile/");
        // Clearing cacheDir at start drops temp files left by an earlier run.
        FileUtils.deleteRecursive(cacheDir);

        //------------------------------------------------------------------------------------------
        int gcd = AppUtils.gcd(aspectX, aspectY);
        // Both values are divided by AppUtils.gcd of the pair; for example, 640 and 480 with a gcd
        // of 160 become a 4:3 ratio.
        aspectX /= gcd;
        aspectY /= gcd;

        cropImageView = (CropImageView) findViewById(R.id.civ_profile);
        // The crop views start hidden, and startCrop shows them once cropping begins.
        cropImageView.setVisibility(View.GONE);
        cropImageView.setCustomRatio(aspectX, aspectY);
        cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);

        cropHeaderView = (CropHeaderView) findViewById(R.id.chv_profile);
        cropHeaderView.setVisibility(View.GONE);
        cropHeaderView.setOnButtonListener(this);

        rotateButton = (ImageButton) findViewById(R.id.ibtn_rotate);
        rotateButton.setVisibility(View.GONE);
        rotateButton.setOnClickListener(this);
        //------------------------------------------------------------------------------------------
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending deferred crop keeps it from reaching startCrop after the activity
        // is gone.
        cancelSaveTask();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first start and again after the picker returns, and the flag keeps the
        // picker from reopening while its result is being processed.
        if (!awaitingResult) {
            launchImagePicker();
        }
    }
}

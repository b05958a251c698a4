/*
 * Writes a bitmap to a file on a background thread in the given format at quality 100, then
 * reports the file or a failure to its own TaskCallback. After the attempt the bitmap always goes
 * to AppUtils.recycleBitmap, so the caller hands it over and should not use it afterwards.
 */
package jp.co.solnevan.shiftboard.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.BitmapFileUtil;

public class BitmapSaveTask extends BaseTask<File>
{

	private final Bitmap	bitmap;
	private final File		file;
	private final Bitmap.CompressFormat	format;
	private final TaskCallback<File>	callback3;


	public BitmapSaveTask(Context context, Bitmap.CompressFormat format, File file, Bitmap bitmap, TaskCallback<File> callback)
	{
		super(context, null, null);
		this.format = format;
		this.file = file;
		this.bitmap = bitmap;
		this.callback3 = callback;
	}


	@Override
	public File doInBackground(String... params)
	{
		FileOutputStream os = null;
		File tmpFile = file;
		try
		{
			// The old file is removed first and parent folders are created before the stream
			// opens.
			tmpFile.delete();
			tmpFile.getParentFile().mkdirs();
			os = new FileOutputStream(file.getPath());
			// When compress returns false, the partly written file is deleted and null is
			// returned, which onPostExecute reports as onFailure(0).
			if (!bitmap.compress(format, 100, os))
			{
				tmpFile.delete();
				return null;
			}
		} catch (FileNotFoundException e) {
			tmpFile.delete();
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		} finally {
			BitmapFileUtil.closeQuietly(os);
			AppUtils.recycleBitmap(bitmap);
		}

		if (callback3 != null)
			callback3.validate(tmpFile);

		return tmpFile;
	}


	@Override
	protected void onPreExecute()
	{
	}


	@Override
	protected void onPostExecute(File result)
	{
		if (callback3 != null)
		{
			if (result == null)
				callback3.onFailure(0);
			else
				callback3.onSuccess(result);
		}
	}


	@Override
	protected void onCancelled()
	{
		if (callback3 != null)
			callback3.onCancelled();
		AppUtils.recycleBitmap(bitmap);
	}
}

/*
 * Reads an image from a content Uri on a background thread, shrinks it to fit maxWidth by
 * maxHeight with its aspect ratio kept, and reports it through a TaskCallback. It uses the
 * no-argument BaseTask constructor and overrides doInBackground, onPostExecute and onCancelled.
 * The callback is therefore held in this class, and the parent's fetch and validation never run.
 */
package jp.co.solnevan.shiftboard.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

import jp.co.solnevan.shiftboard.util.AppUtils;

public class BitmapLoadTask extends BaseTask<Bitmap>
{

	private final Context			context2;
	private final BaseTask.TaskCallback<Bitmap>	callback2;
	private final int				maxHeight, maxWidth;


	public BitmapLoadTask(Context context, int maxWidth, int maxHeight, BaseTask.TaskCallback<Bitmap> callback)
	{
		super();
		this.context2 = context;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.callback2 = callback;
	}


	@Override
	public Bitmap doInBackground(String... params)
	{
		// params[0] must hold the Uri string passed to execute.
		Uri uri = Uri.parse(params[0]);
		if (uri == null)
			return null;

		Bitmap bitmap = null;
		InputStream is = null;
		try
		{
			is = context2.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);

			// A failed decode gives null, which counts as 0 by 0 and becomes a null result below.
			int width = bitmap != null ? bitmap.getWidth() : 0;
			int height = bitmap != null ? bitmap.getHeight() : 0;
			if (width > 0 && height > 0)
			{
				// Scale down to fit within the maximum size, keeping the aspect ratio
				if (width > maxWidth || height > maxHeight)
				{
					// The smaller ratio wins so both sides fit: 2000 by 1000 into 1000 by 1000
					// gives min(0.5, 1.0) = 0.5, or 1000 by 500. Images already within bounds are
					// kept as they are and never enlarged.
					float scale = Math.min((float)maxWidth / width, (float)maxHeight / height);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					final Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					// The full-size source is passed to recycleBitmap once the scaled copy exists.
					AppUtils.recycleBitmap(bitmap);
					bitmap = scaled;
				}
			}
			else
			{
				bitmap = null;
			}
		}
		catch (IOException e)
		{
			AppUtils.recycleBitmap(bitmap);
			FirebaseCrashlytics.getInstance().recordException(e);
			bitmap = null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}

		// validate runs here on the background thread, and its return value is not used.
		if (callback2 != null && bitmap != null)
			callback2.validate(bitmap);

		return bitmap;
	}


	@Override
	protected void onPreExecute()
	{
	}


	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		if (callback2 != null)
		{
			// A null bitmap, from a failed decode or an IOException, is reported as onFailure(0).
			if (bitmap == null)
				callback2.onFailure(0);
			else
				callback2.onSuccess(bitmap);
		}
	}


	@Override
	protected void onCancelled()
	{
		if (callback2 != null)
			callback2.onCancelled();
	}
}

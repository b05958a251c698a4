/*
 * Stream helpers: closeQuietly closes a possibly null resource and ignores IOException, and copy
 * pumps input to output in 4096-byte chunks.
 */
package app.util;

import android.annotation.TargetApi;

import app.exception.ChainedException;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(4)
public class StreamUtils {

	@Deprecated
	static void closeQuietly(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
			}
		}
	}

	@Deprecated
	static void copy(InputStream is0, OutputStream os0) throws ChainedException {
		final BufferedOutputStream os;
		if (os0 instanceof BufferedOutputStream) {
			os = (BufferedOutputStream) os0;
		} else {
			// Non-buffered outputs are wrapped, and the flush after the loop pushes the buffered
			// bytes through; neither stream is closed here.
			os = new BufferedOutputStream(os0, 4096);
		}

		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = is0.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.flush();
		} catch (IOException e) {
			// Read or write failures surface as ChainedException.
			throw new ChainedException(e);
		}
	}
}

/*
 * Stream helpers. closeQuietly closes a Closeable and swallows any IOException after recording it
 * to Crashlytics and passing it to DebugDump.logError. copy pumps an InputStream into an
 * OutputStream through a 4 KB buffer and wraps a failure in ChainedException. copy closes neither
 * stream, so the caller still owns and must close both.
 */
package jp.co.solnevan.shiftboard.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.exception.ChainedException;

/**
 * I/O（ファイル入出力）関連の共通処理をまとめたユーティリティクラス。
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class IoUtils {

	protected IoUtils() {
	}

	/**
	 * 指定された Closeable を安全にクローズ
	 * @return なし
	 */
	public static void closeQuietly(Closeable closeable) {
		// A null argument is ignored.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 例外が発生しても無視してログだけ記録
				FirebaseCrashlytics.getInstance().recordException(e);
				DebugDump.logError(IoUtils.class, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 指定された InputStream のバイトデータを、指定された OutputStream にコピーする
	 * @return なし
	 * @throws ChainedException
	 */
	public static void copy(InputStream in, OutputStream out) throws ChainedException {
		BufferedOutputStream outStr;
		// An existing BufferedOutputStream is reused so the data is not buffered twice.
		if (out instanceof BufferedOutputStream) {
			outStr = (BufferedOutputStream) out;
		} else {
			outStr = new BufferedOutputStream(out, 4 * 1024);
		}
		
		int IO_BUFFER_SIZE = 1024 * 4;
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int l;
		
		try {
			while ((l = in.read(buffer)) != -1) {
				outStr.write(buffer, 0, l);
			}
			// The wrapping BufferedOutputStream is never closed, so without this flush up to 4 KB
			// of the last writes could stay in its buffer.
			outStr.flush();
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new ChainedException(e);
		}
	}
}

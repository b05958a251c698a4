/*
 * File helpers: read a text asset into one string, save a Bitmap as JPEG without overwriting an
 * existing file, and close a stream while ignoring IOException. Failures are logged through
 * DebugDump or Crashlytics instead of being thrown. Callers therefore see only an empty or partial
 * string, or a false result.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//
//ビットマップ関連ユーティリティークラス
//
public final class BitmapFileUtil {

    private BitmapFileUtil() {
        // Utility class
    }

    /**
     * アセットテキスト読み込み
     *
     * @param context   コンテキスト
     * @param filename  ファイル名
     *
     * @return アセットテキスト読み込み
     */
    public static String readAssetText(Context context, String filename) {
        AssetManager manager = context.getResources().getAssets();
        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;
        InputStream is = null;
        try {
            is = manager.open(filename);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            // Each line gets a trailing "\n", so "a\nb" comes back as "a\nb\n". An error partway
            // through returns the lines read so far, and an asset that cannot be opened returns
            // "".
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            br.close();
        } catch (IOException e) {
            DebugDump.logException(BitmapFileUtil.class, e);
        } finally {
            try {
                if (br != null) br.close();
                if (is != null) is.close();
            } catch (IOException e) {
                DebugDump.logException(BitmapFileUtil.class, e);
            }
        }

        return builder.toString();
    }


    /*
        ビットマップをファイルに保存
        同名ファイルが既にある場合は保存せずにtrueを返す
     */
    public static boolean saveBitmapToFile(Context c, String path, String filename, Bitmap bmp) {
        // A null bitmap returns false before any directory or file is touched.
        if (bmp == null) {
            return false;
        }

        FileOutputStream outStream = null;

        boolean result = true;
        try {

            // ファイルパスのフォルダがなければ作成
            File dir = new File(path);
            if (!dir.exists()) {
                // The result of mkdirs is not checked. If the directory is still missing,
                // createNewFile below throws IOException and result becomes false.
                dir.mkdirs();
            }
            File file = new File(path, filename);
            // createNewFile returns false when the file already exists. The write is then skipped
            // and result stays true.
            if (file.createNewFile()) { // 空ファイルの作成

                //ビットマップファイルを保存
                outStream = new FileOutputStream(file);
                // 100 is the top JPEG quality. A false result from compress reports failure to the
                // caller.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                    result = false;
                }
            }
        } catch (FileNotFoundException e) {
            result = false;
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            result = false;
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        return result;
    }


    // クローズ
    public static void closeQuietly(FileOutputStream os) {
        // A null stream is a no-op, and an IOException from close is swallowed.
        if (os == null) {
            return;
        }
        try {
            os.close();
        } catch (IOException ignore) {
        }
    }



}

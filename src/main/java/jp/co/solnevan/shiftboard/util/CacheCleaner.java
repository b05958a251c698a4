package jp.co.solnevan.shiftboard.util;

import android.content.Context;

import java.io.File;

import jp.co.solnevan.shiftboard.utilx.FileUtils;

/**
 * アプリのキャッシュフォルダを空にする。
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /**
     * キャッシュフォルダ配下（プロフィール画像の一時ファイル、共有用画像など）を全て削除する。
     * The cache folder itself is kept; only what it holds is removed.
     */
    public static void clear(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return;
        }
        File[] children = cacheDir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtils.deleteRecursive(child);
        }
    }
}

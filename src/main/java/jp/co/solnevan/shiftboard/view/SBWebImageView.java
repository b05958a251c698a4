package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import jp.co.solnevan.shiftboard.image.PicassoHolder;

/**
 * ImageView that shows an image from a URL (http(s) or a file:// URI), loaded through the app's
 * Picasso. Until the image arrives, and when it fails or no URL is given, the placeholder shows.
 */
public class SBWebImageView extends AppCompatImageView {

    public SBWebImageView(Context context) {
        super(context);
    }

    public SBWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SBWebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 画像を読み込んで表示する.
     *
     * @param view          表示先
     * @param url           画像のURL。null または空ならプレースホルダだけを表示する
     * @param placeholderId 読み込み中・失敗時の画像 (0 なら画像なし)
     * @param skipCache     true ならキャッシュを使わずに読み直す (同じURLで中身が変わる自分の画像用)
     */
    public static void loadImage(SBWebImageView view, String url, int placeholderId, boolean skipCache) {
        createRequest(view, url, placeholderId, skipCache).into(view);
    }

    /**
     * 画像を指定サイズ (正方形) に縮めて読み込み、表示する. 一覧の行のアイコン用.
     *
     * @param view          表示先
     * @param viewId        表示先のID。リクエストのタグにする (Picasso の pauseTag/cancelTag で行の種類ごとに扱える)
     * @param url           画像のURL。null または空ならプレースホルダだけを表示する
     * @param placeholderId 読み込み中・失敗時の画像 (0 なら画像なし)
     * @param skipCache     true ならキャッシュを使わずに読み直す
     * @param size          一辺の大きさ [px]
     */
    public static void loadImageInView(SBWebImageView view, int viewId, String url, int placeholderId,
                                       boolean skipCache, int size) {
        RequestCreator request = createRequest(view, url, placeholderId, skipCache).tag(viewId);
        if (!TextUtils.isEmpty(url)) {
            // Picasso resizes only real images; a request without a URL shows the placeholder.
            request.resize(size, size).centerCrop();
        }
        request.into(view);
    }

    private static RequestCreator createRequest(SBWebImageView view, String url, int placeholderId,
                                                boolean skipCache) {
        // Picasso rejects an empty path; a null one cancels the view's running load and shows
        // the placeholder only.
        RequestCreator request = PicassoHolder.getPicasso(view.getContext())
                .load(TextUtils.isEmpty(url) ? null : url);
        if (placeholderId != 0) {
            request.placeholder(placeholderId).error(placeholderId);
        }
        if (skipCache) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE);
        }
        return request;
    }
}

/*
 * Shows the image at a URL string in an ImageView, using the Picasso instance that PicassoHolder
 * returns for the view's context.
 */
package jp.co.solnevan.shiftboard.common;

import android.widget.ImageView;

import jp.co.solnevan.shiftboard.image.PicassoHolder;

import kotlin.text.StringsKt;

public final class ImageUtils {

    public static final Companion Companion = new Companion();

    public static void loadImage(ImageView imageView, String str) {
        Companion.loadImage(imageView, str);
    }

    public static final class Companion {
        private Companion() {
        }

        public void loadImage(ImageView imageView, String str) {
            // The view is cleared first so it does not keep an earlier image. A null or blank URL
            // therefore leaves it empty.
            imageView.setImageDrawable(null);
            boolean z = true;
            if (str == null || StringsKt.isBlank(str)) {
                z = false;
            }
            if (!z) {
                return;
            }
            PicassoHolder.getPicasso(imageView.getContext()).load(str).into(imageView);
        }
    }
}

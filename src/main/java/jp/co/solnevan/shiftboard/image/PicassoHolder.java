/*
 * Hands out Picasso image loaders: getPicasso returns the library-wide instance from
 * Picasso.get(), while getOrCreatePicasso builds one on first use and keeps it in a static field.
 */
package jp.co.solnevan.shiftboard.image;

import android.annotation.SuppressLint;
import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoHolder {
    @SuppressLint("StaticFieldLeak")
    private static Picasso instance;

    public static synchronized Picasso getPicasso(Context context) {
        return Picasso.get();
    }

    public static Picasso getOrCreatePicasso(Context context) {
        if (instance == null) {
            // The application context is used so the static field never holds an Activity.
            instance = new Picasso.Builder(context.getApplicationContext()).build();
        }

        return instance;
    }

}

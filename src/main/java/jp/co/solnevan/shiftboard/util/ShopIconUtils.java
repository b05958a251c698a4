/*
 * Gives each shop one of three icon keys, "0" to "2", and saves it in preferences under
 * KEY_SHOP_ICON_ plus the shop id so the choice persists. Keys and shop ids are turned into
 * drawable resource IDs by name. New keys come from a static shuffled pool without replacement
 * that refills when empty, so up to three newly seen shops in a row get different keys.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 店アイコン表示サービスクラス
 */
public class ShopIconUtils {

    /**
     * 次に店アイコンに使う番号の候補
     */
    static private ArrayList<String> remainingIcons = new ArrayList<>();

    /**
     * 店アイコンに使う番号をランダムに取得
     *
     * @return 店アイコンに使う番号
     */
    static private String nextIconKey() {
        if (remainingIcons.size() == 0) {
            // 候補が無くなったら0〜2を補充する
            for (int i = 0; i <= 2; i++) {
               remainingIcons.add(String.valueOf(i));
            }
        }
        // Taking the first entry after a shuffle is a random pick. Removing it keeps that key from
        // repeating until the pool refills.
        Collections.shuffle(remainingIcons);
        String iconKey = remainingIcons.get(0);
        remainingIcons.remove(iconKey);
        return iconKey;
    }

    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result: 10 dp at density 2.625 gives 26.25 + 0.5, which casts to
        // 26.
        return (int)(dp * scale + 0.5);
    }

    /**
     * メッセージ配色取得
     *
     * @param context コンテキスト
     * @return メッセージ配色リソース
     */
    static public int getMessageColorRes(Context context, String shopId) {
        String colorResName = "message_selected_color_" + shopId;
        // The resource is looked up as a drawable, and getIdentifier returns 0 when no resource
        // has that name.
        return context.getResources().getIdentifier(colorResName, "drawable", context.getPackageName());
    }

    /**
     * 店アイコン取得
     *
     * @param context コンテキスト
     * @return 店アイコン
     */
    static public int getStoreIconRes(Context context, String shopId) {
        // Both icon getters read and write the same preference key, so a shop's plain and square
        // icons share one number.
        String key = PreferenceHelper.getStringPreference(context, "KEY_SHOP_ICON_"+shopId);
        if (key == null) {
            key = nextIconKey();
            saveShopIcon(context, shopId, key);
        }
        return context.getResources().getIdentifier("store_icon_" + key, "drawable", context.getPackageName());
    }

    /**
     * 店アイコン（正方形）取得
     *
     * @param context コンテキスト
     * @return 店アイコン（正方形）
     */
    static public int getSquareStoreIconRes(Context context, String shopId) {
        String key = PreferenceHelper.getStringPreference(context, "KEY_SHOP_ICON_"+shopId);
        if (key == null) {
            key = nextIconKey();
            saveShopIcon(context, shopId, key);
        }
        return context.getResources().getIdentifier("store_icon_square_" + key, "drawable", context.getPackageName());
    }

    /**
     * 店アイコンを保存する
     *
     * @param context コンテキスト
     * @param shopId 店ID
     * @param iconKey 店アイコン番号
     */
    static private void saveShopIcon(Context context, String shopId, String iconKey) {
        PreferenceHelper.putStringPreference(context, "KEY_SHOP_ICON_"+shopId, iconKey);
    }
}

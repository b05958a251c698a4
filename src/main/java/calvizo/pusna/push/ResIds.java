/*
 * Holds two string resource IDs from the module's R class, both assigned once in the static
 * initializer.
 */
package calvizo.pusna.push;

/**
 * モジュールで利用する文字列リソースのID。
 */
public final  class ResIds {

    public static final int firstResId;
    public static final int secondResId;

    static {
        firstResId = R.string.pusna_com_google_firebase_messaging_Version;
        secondResId = R.string.pusna_com_google_firebase_firebase_common;
    }

}

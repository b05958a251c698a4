/*
 * Holds a single style resource id as a compile-time int constant.
 */
package app.res;

@SuppressWarnings({"unused", "MagicNumber"})
public final class StyleRes {

    public static final int appTheme = 0x7F100466;

}

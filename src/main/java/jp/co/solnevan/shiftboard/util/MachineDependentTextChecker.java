package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;

/**
 * 機種依存文字をチェックするクラス.
 */
public class MachineDependentTextChecker {

    /** Shift-JISの文字セット. */
    private static final Charset shiftJisCharset = Charset.forName("Shift-JIS");
    /** Shift-JIS(Windows-31J)の文字セット. */
    private static final Charset windows31jCharset = Charset.forName("Windows-31J");

    /** 機種依存・環境依存の可能性のある文字を置換する. */
    private static final Map<String, String> variantCharReplacements = new HashMap<String, String>() {
        {
            // U+301C, U+FF5E to ~
            put(String.valueOf('\u301c'), String.valueOf('~'));
            put(String.valueOf('\uff5e'), String.valueOf('~'));

            // U+00A5 to U+FFE5
            put(String.valueOf('\u00a5'), String.valueOf('\uffe5'));
            // U+00A2 to U+FFE0
            put(String.valueOf('\u00a2'), String.valueOf('\uffe0'));
            // U+00A3 to U+FFE1
            put(String.valueOf('\u00a3'), String.valueOf('\uffe1'));
            // U+00AC to U+FFE2
            put(String.valueOf('\u00ac'), String.valueOf('\uffe2'));
            // U+00AF to U+FFE3
            put(String.valueOf('\u00af'), String.valueOf('\uffe3'));

            // U+00B5 to U+03BC
            put(String.valueOf('\u00b5'), String.valueOf('\u03bc'));

            // U+3094 to U+30F4
            put(String.valueOf('\u3094'), String.valueOf('\u30f4'));

            // U+203E to ?
            put(String.valueOf('\u203e'), String.valueOf('?'));

            // U+00BB to U+226B
            put(String.valueOf('\u00bb'), String.valueOf('\u226b'));
            // U+00AB to U+226A
            put(String.valueOf('\u00ab'), String.valueOf('\u226a'));

            // U+00B7 to U+30FB
            put(String.valueOf('\u00b7'), String.valueOf('\u30fb'));
            // U+00B8 to U+002C(半角)
            put(String.valueOf('\u00b8'), String.valueOf('\u002c'));
        }
    };

    /**
     * HTMLエンティティの文字リスト.
     */
    private static final Map<String, String> htmlEntities = new HashMap<String, String>() {
        {
            // quote, ampersand, less-than, greater-than
            put("&quot;", "");
            put("&amp;", "");
            put("&lt;", "");
            put("&gt;", "");

            // ISO 8859-1 characters
            put("&nbsp;", "");   // no-break space
            put("&iexcl;", "");  // inverted exclamation mark
            put("&cent;", "");   // cent
            put("&pound;", "");  // pound
            put("&curren;", ""); // currency
            put("&yen;", "");    // yen
            put("&brvbar;", ""); // broken vertical bar
            put("&sect;", "");   // section
            put("&uml;", "");    // spacing diaeresis
            put("&copy;", "");   // copyright
            put("&ordf;", "");   // feminine ordinal indicator
            put("&laquo;", "");  // angle quotation mark (left)
            put("&not;", "");    // negation
            put("&shy;", "");    // soft hyphen
            put("&reg;", "");    // registered trademark
            put("&macr;", "");   // spacing macron
            put("&deg;", "");    // degree
            put("&plusmn;", ""); // plus-or-minus
            put("&sup2;", "");   // superscript 2
            put("&sup3;", "");   // superscript 3
            put("&acute;", "");  // spacing acute
            put("&micro;", "");  // micro
            put("&para;", "");   // paragraph
            put("&middot;", ""); // middle dot
            put("&cedil;", "");  // spacing cedilla
            put("&sup1;", "");   // superscript 1
            put("&ordm;", "");   // masculine ordinal indicator
            put("&raquo;", "");  // angle quotation mark (right)
            put("&frac14;", ""); // fraction 1/4
            put("&frac12;", ""); // fraction 1/2
            put("&frac34;", ""); // fraction 3/4
            put("&iquest;", ""); // inverted question mark
            put("&Agrave;", ""); // capital a, grave accent
            put("&Aacute;", ""); // capital a, acute accent
            put("&Acirc;", "");  // capital a, circumflex accent
            put("&Atilde;", ""); // capital a, tilde
            put("&Auml;", "");   // capital a, umlaut mark
            put("&Aring;", "");  // capital a, ring
            put("&AElig;", "");  // capital ae
            put("&Ccedil;", ""); // capital c, cedilla
            put("&Egrave;", ""); // capital e, grave accent
            put("&Eacute;", ""); // capital e, acute accent
            put("&Ecirc;", "");  // capital e, circumflex accent
            put("&Euml;", "");   // capital e, umlaut mark
            put("&Igrave;", ""); // capital i, grave accent
            put("&Iacute;", ""); // capital i, acute accent
            put("&Icirc;", "");  // capital i, circumflex accent
            put("&Iuml;", "");   // capital i, umlaut mark
            put("&ETH;", "");    // capital eth, Icelandic
            put("&Ntilde;", ""); // capital n, tilde
            put("&Ograve;", ""); // capital o, grave accent
            put("&Oacute;", ""); // capital o, acute accent
            put("&Ocirc;", "");  // capital o, circumflex accent
            put("&Otilde;", ""); // capital o, tilde
            put("&Ouml;", "");   // capital o, umlaut mark
            put("&times;", "");  // multiplication
            put("&Oslash;", ""); // capital o, slash
            put("&Ugrave;", ""); // capital u, grave accent
            put("&Uacute;", ""); // capital u, acute accent
            put("&Ucirc;", "");  // capital u, circumflex accent
            put("&Uuml;", "");   // capital u, umlaut mark
            put("&Yacute;", ""); // capital y, acute accent
            put("&THORN;", "");  // capital THORN, Icelandic
            put("&szlig;", "");  // small sharp s, German
            put("&agrave;", ""); // small a, grave accent
            put("&aacute;", ""); // small a, acute accent
            put("&acirc;", "");  // small a, circumflex accent
            put("&atilde;", ""); // small a, tilde
            put("&auml;", "");   // small a, umlaut mark
            put("&aring;", "");  // small a, ring
            put("&aelig;", "");  // small ae
            put("&ccedil;", ""); // small c, cedilla
            put("&egrave;", ""); // small e, grave accent
            put("&eacute;", ""); // small e, acute accent
            put("&ecirc;", "");  // small e, circumflex accent
            put("&euml;", "");   // small e, umlaut mark
            put("&igrave;", ""); // small i, grave accent
            put("&iacute;", ""); // small i, acute accent
            put("&icirc;", "");  // small i, circumflex accent
            put("&iuml;", "");   // small i, umlaut mark
            put("&eth;", "");    // small eth, Icelandic
            put("&ntilde;", ""); // small n, tilde
            put("&ograve;", ""); // small o, grave accent
            put("&oacute;", ""); // small o, acute accent
            put("&ocirc;", "");  // small o, circumflex accent
            put("&otilde;", ""); // small o, tilde
            put("&ouml;", "");   // small o, umlaut mark
            put("&divide;", ""); // division
            put("&oslash;", ""); // small o, slash
            put("&ugrave;", ""); // small u, grave accent
            put("&uacute;", ""); // small u, acute accent
            put("&ucirc;", "");  // small u, circumflex accent
            put("&uuml;", "");   // small u, umlaut mark
            put("&yacute;", ""); // small y, acute accent
            put("&thorn;", "");  // small thorn, Icelandic
            put("&yuml;", "");   // small y, umlaut mark

            // other letters and symbols
            put("&OElig;", "");   // latin capital ligature OE
            put("&oelig;", "");   // latin small ligature oe
            put("&Scaron;", "");  // latin capital letter S with caron
            put("&scaron;", "");  // latin small letter s with caron
            put("&Yuml;", "");    // latin capital letter Y with diaeresis
            put("&circ;", "");    // modifier letter circumflex accent
            put("&tilde;", "");   // small tilde
            put("&fnof;", "");    // latin small f with hook
            put("&Alpha;", "");   // greek capital letter alpha
            put("&Beta;", "");    // greek capital letter beta
            put("&Gamma;", "");   // greek capital letter gamma
            put("&Delta;", "");   // greek capital letter delta
            put("&Epsilon;", ""); // greek capital letter epsilon
            put("&Zeta;", "");    // greek capital letter zeta
            put("&Eta;", "");     // greek capital letter eta
            put("&Theta;", "");   // greek capital letter theta
            put("&Iota;", "");    // greek capital letter iota
            put("&Kappa;", "");   // greek capital letter kappa
            put("&Lambda;", "");  // greek capital letter lambda
            put("&Mu;", "");      // greek capital letter mu
            put("&Nu;", "");      // greek capital letter nu
            put("&Xi;", "");      // greek capital letter xi
            put("&Omicron;", ""); // greek capital letter omicron
            put("&Pi;", "");      // greek capital letter pi
            put("&Rho;", "");     // greek capital letter rho
            put("&Sigma;", "");   // greek capital sigma
            put("&Tau;", "");     // greek capital letter tau
            put("&Upsilon;", ""); // greek capital letter upsilon
            put("&Phi;", "");     // greek capital letter phi
            put("&Chi;", "");     // greek capital letter chi
            put("&Psi;", "");     // greek capital letter psi
            put("&Omega;", "");   // greek capital letter omega
            put("&alpha;", "");   // greek small letter alpha
            put("&beta;", "");    // greek small letter beta
            put("&gamma;", "");   // greek small letter gamma
            put("&delta;", "");   // greek small letter delta
            put("&epsilon;", ""); // greek small letter epsilon
            put("&zeta;", "");    // greek small letter zeta
            put("&eta;", "");     // greek small letter eta
            put("&theta;", "");   // greek small letter theta
            put("&iota;", "");    // greek small letter iota
            put("&kappa;", "");   // greek small letter kappa
            put("&lambda;", "");  // greek small letter lambda
            put("&mu;", "");      // greek small letter mu
            put("&nu;", "");      // greek small letter nu
            put("&xi;", "");      // greek small letter xi
            put("&omicron;", ""); // greek small letter omicron
            put("&pi;", "");      // greek small letter pi
            put("&rho;", "");     // greek small letter rho
            put("&sigmaf;", "");  // greek small final sigma
            put("&sigma;", "");   // greek small letter sigma
            put("&tau;", "");     // greek small letter tau
            put("&upsilon;", ""); // greek small letter upsilon
            put("&phi;", "");     // greek small letter phi
            put("&chi;", "");     // greek small letter chi
            put("&psi;", "");     // greek small letter psi
            put("&omega;", "");   // greek small letter omega
            put("&thetasym;", ""); // greek small letter theta symbol
            put("&upsih;", "");   // greek upsilon with hook symbol
            put("&piv;", "");     // greek pi symbol
            put("&ensp;", "");    // en space
            put("&emsp;", "");    // em space
            put("&thinsp;", "");  // thin space
            put("&zwnj;", "");    // zero width non-joiner
            put("&zwj;", "");     // zero width joiner
            put("&lrm;", "");     // left-to-right mark
            put("&rlm;", "");     // right-to-left mark
            put("&ndash;", "");   // en dash
            put("&mdash;", "");   // em dash
            put("&lsquo;", "");   // left single quotation mark
            put("&rsquo;", "");   // right single quotation mark
            put("&sbquo;", "");   // single low-9 quotation mark
            put("&ldquo;", "");   // left double quotation mark
            put("&rdquo;", "");   // right double quotation mark
            put("&bdquo;", "");   // double low-9 quotation mark
            put("&dagger;", "");  // dagger
            put("&Dagger;", "");  // double dagger
            put("&bull;", "");    // bullet
            put("&hellip;", "");  // horizontal ellipsis
            put("&permil;", "");  // per mille sign
            put("&prime;", "");   // prime
            put("&Prime;", "");   // double prime
            put("&lsaquo;", "");  // single left-pointing angle quotation mark
            put("&rsaquo;", "");  // single right-pointing angle quotation mark
            put("&oline;", "");   // overline
            put("&frasl;", "");   // fraction slash
            put("&euro;", "");    // euro
            put("&image;", "");   // blackletter capital I
            put("&ewierp;", "");  // script capital P
            put("&real;", "");    // blackletter capital R
            put("&trade;", "");   // trademark
            put("&alefsym;", ""); // alef symbol
            put("&larr;", "");    // leftwards arrow
            put("&uarr;", "");    // upwards arrow
            put("&rarr;", "");    // rightwards arrow
            put("&darr;", "");    // downwards arrow
            put("&harr;", "");    // left right arrow
            put("&crarr;", "");   // carriage return arrow
            put("&lArr;", "");    // leftwards double arrow
            put("&uArr;", "");    // upwards double arrow
            put("&rArr;", "");    // rightwards double arrow
            put("&dArr;", "");    // downwards double arrow
            put("&hArr;", "");    // left right double arrow
            put("&forall;", "");  // for all
            put("&part;", "");    // partial differential
            put("&exist;", "");   // there exists
            put("&empty;", "");   // empty set
            put("&nabla;", "");   // nabla
            put("&isin;", "");    // element of
            put("&notin;", "");   // not an element of
            put("&ni;", "");      // contains as member
            put("&prod;", "");    // n-ary product
            put("&sum;", "");     // n-ary sumation
            put("&minus;", "");   // minus sign
            put("&lowast;", "");  // asterisk operator
            put("&radic;", "");   // square root
            put("&prop;", "");    // proportional to
            put("&infin;", "");   // infinity
            put("&ang;", "");     // angle
            put("&and;", "");     // logical and
            put("&or;", "");      // logical or
            put("&cap;", "");     // intersection
            put("&cup;", "");     // union
            put("&int;", "");     // integral
            put("&there4;", "");  // therefore
            put("&sim;", "");     // tilde operator
            put("&cong;", "");    // approximately equal to
            put("&asymp;", "");   // almost equal to
            put("&ne;", "");      // not equal to
            put("&equiv;", "");   // identical to
            put("&le;", "");      // less-than or equal to
            put("&ge;", "");      // greater-than or equal to
            put("&sub;", "");     // subset of
            put("&sup;", "");     // superset of
            put("&nsub;", "");    // not a subset of
            put("&sube;", "");    // subset of or equal to
            put("&supe;", "");    // superset of or equal to
            put("&oplus;", "");   // circled plus
            put("&otimes;", "");  // circled times
            put("&perp;", "");    // up tack
            put("&sdot;", "");    // dot operator
            put("&lceil;", "");   // left ceiling
            put("&rceil;", "");   // right ceiling
            put("&lfloor;", "");  // left floor
            put("&rfloor;", "");  // right floor
            put("&lang;", "");    // left-pointing angle bracket
            put("&rang;", "");    // right-pointing angle bracket
            put("&loz;", "");     // lozenge
            put("&spades;", "");  // black spade suit
            put("&clubs;", "");   // black club suit
            put("&hearts;", "");  // black heart suit
            put("&diams;", "");   // black diamond suit
        }
    };

    /**
     * Static, so it is shared by every Activity and every call. While one of these dialogs is
     * open, further calls return true without stacking a second dialog. The dismiss listener
     * clears it, and so does a call from another Activity, as a dialog left on a destroyed screen
     * never reports its dismissal.
     */
    private static boolean dialogShown;

    private static WeakReference<Activity> dialogActivity = new WeakReference<>(null);

    /**
     * 機種依存文字をチェックする.
     *
     * @param value 対象のテキスト
     * @return 機種依存文字を含む場合true
     */
    private static boolean hasMachineDependentChars(final String value) {
        // Null and "" count as free of machine-dependent characters, so a shift with no name or
        // memo never triggers a dialog. Any other text has the known variants mapped first, so
        // U+301C is judged as '~' and is not reported.
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // 環境依存の可能性のある文字を置換する
        String replacedValue = replaceVariantChars(value);

        // 機種依存文字を含んでいればtrue
        return !isRoundTripSafe(replacedValue);
    }

    /**
     * 上記チェック結果に従ってダイアログを表示する.
     *
     * @param activity アクティビティ
     * @param shiftData Shiftデータ
     * @return 機種依存文字を含む場合true
     */
    public static boolean showMachineDependentDialog(Activity activity, ShiftData shiftData) {
        // Both fields are checked before dialogShown is read. The return value therefore reports
        // whether either field has machine-dependent characters even when no new dialog appears.
        // Callers can use true to stop, whether or not a dialog was shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.dialog_button_ok, null);

        if (dialogActivity.get() != activity) {
            dialogShown = false;
            dialogActivity = new WeakReference<>(activity);
        }

        boolean showName = hasMachineDependentChars(shiftData.shiftName);
        boolean showMemo = hasMachineDependentChars(shiftData.memo);

        // Any way of dismissing (the OK button, back) resets dialogShown, so the next check can
        // show a dialog again.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShown = false;
            }
        };

        // Exactly one dialog per call. When both fields are flagged, the combined title and
        // message win over the single-field ones.
        if (showName && showMemo) {
            if (dialogShown) {
                return true;
            }
            dialogShown = true;
            builder.setTitle(R.string.dialog_machine_dependent_title_both);
            builder.setMessage(R.string.dialog_machine_dependent_message_both);
            AlertDialog alertDialog = builder.create();
            // Taps outside the dialog do not close it. The OK button, whose null listener simply
            // dismisses, and back still do.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.show();
            return true;
        } else if (showName) {
            if (dialogShown) {
                return true;
            }
            dialogShown = true;
            builder.setTitle(R.string.dialog_machine_dependent_title_name);
            builder.setMessage(R.string.dialog_machine_dependent_message_name);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.show();
            return true;
        } else if (showMemo) {
            if (dialogShown) {
                return true;
            }
            dialogShown = true;
            builder.setTitle(R.string.dialog_machine_dependent_title_memo);
            builder.setMessage(R.string.dialog_machine_dependent_message_memo);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.show();
            return true;
        }
        // Neither field is flagged: no dialog, and dialogShown keeps its current value.
        return false;
    }

	/**
	 * Shift-JISに変換し、そこからWindows-31Jに変換する.
     *
	 * @param str 変換するオブジェクト
	 * @return 変換後の文字
	 */
    private static String convertViaShiftJis(String str) {
        // Shift-JISにエンコードしたバイト列からデコードする
        String shiftJisStr = new String(encodeToBytes(str, shiftJisCharset), shiftJisCharset);

        // Shift-JISからWindows-31Jに変換したバイト列からデコードする
        String windows31jStr = new String(encodeToBytes(shiftJisStr, windows31jCharset), windows31jCharset);

        // String.getBytes puts the charset's replacement byte, '?', in place of any character it
        // cannot map. new String puts U+FFFD in place of bytes it cannot decode. The callers look
        // for exactly these two marks, so a character missing from Shift-JIS comes back as '?'.
        return windows31jStr;
    }

    /**
     * 環境依存の可能性のある文字を置換する.
     *
     * @param value 対象の文字列
     * @return 変換後の値
     */
    private static String replaceVariantChars(String value) {
        // No value in variantCharReplacements is also a key, so the unordered HashMap iteration
        // gives the same result in any order. An entry whose value is another key would make the
        // output depend on that order.
        for (Map.Entry<String, String> entry : variantCharReplacements.entrySet()) {
            if (value.contains(entry.getKey())) {
                // replaceAll reads the key as a regular expression and the value as a replacement
                // template. Keys must stay free of regex metacharacters, and values free of '$'
                // and '\'. Example: "10〜12" becomes "10~12".
                value = value.replaceAll(entry.getKey(), entry.getValue());
            }
        }
        return value;
    }

	/**
	 * バイナリ値に変換する.
	 *
	 * @param value　文字列
	 * @param charset 文字列セット
	 * @return バイナリ値.
	 */
    public static byte[] encodeToBytes(String value, Charset charset) {
        // バイト配列としてエンコードする
        byte[] bytes = value.getBytes(charset);
        // Unmappable characters are replaced, not reported as an error. A null value throws
        // NullPointerException.
        return bytes;
    }

    /**
     * 文字列の中から値が入っているHTML文字参照(および0x80, 0xA0)を抜き出す.
     *
     * @param str 対象のテキスト
     * @return HTML文字参照の配列
     */
    private static char[] extractValidEntities(String str) {
        // The only caller tests whether the result is empty. Scanning works on Windows-31J bytes,
        // so the trail byte of a double-byte character is never read as '&', '#' or ';'. Example:
        // "a&amp;b&#65;" yields "&amp;&#65;", while "&foo;" and "&#;" yield nothing.
        if (str == null) {
            return new char[0];
        }

        StringBuilder builder = new StringBuilder(str.length());
        byte[] bytes = encodeToBytes(str, Charset.forName("Windows-31J"));
        int c;
        int i = 0;
        // n is the last index. The loop stops before it because each step reads bytes[i + 1], so a
        // one-byte string always returns an empty array.
        int n = bytes.length - 1;
        while (i < n) {
            int j = 0;
            boolean containsNumber = false;
            c = bytes[i] & 0xff;
            int d = bytes[i + 1] & 0xff;
            // A byte above 0x80 outside 0xA0 to 0xDF is a lead byte and is skipped together with
            // its trail. 0x80 and 0xA0 to 0xDF stay single bytes.
            if ((c < 0x00) || (c > 0x80)) {
                if (c < 0xa0 || c > 0xdf) {
                    // 2バイト文字は後続バイトごと読み飛ばす
                    i += 2;
                    continue;
                }
            }
            // A '&' in one of the last two positions is passed over, as no reference fits in the
            // remaining bytes.
            if (i < n - 1 && c == '&') {
                int offset = i;
                if (d == '#') {
                    int start = i + 2;
                    // "&#x" takes hex digits in either case; "&#" alone takes decimal digits only.
                    // At least one digit and a closing ';' are needed, so "&#x;" is not collected.
                    if ((bytes[start] & 0xff) == 'x' && i < n - 2) {
                        start++;
                        for (j = bytes[start] & 0xff; start < n && ((j >= 'a' && j <= 'f') || (j >= 'A' && j <= 'F') || ((j >= '0' && j <= '9'))); ++start, j = bytes[start] & 0xff) {
                            containsNumber = true;
                        }
                    } else {
                        for (j = bytes[start] & 0xff; start < n && (j >= '0' && j <= '9'); ++start, j = bytes[start] & 0xff) {
                            containsNumber = true;
                        }
                    }
                    if (containsNumber && bytes[start] == ';') {
                        for (; offset <= start; ++offset) {
                            builder.append((char) bytes[offset]);
                        }
                        // i lands on the ';', and the i++ below moves past it. An incomplete
                        // numeric reference leaves i unchanged, so scanning resumes at the next
                        // byte.
                        i = start;
                    }
                } else {
                    int start = i + 1;
                    while (start <= n && bytes[start] != ';') {
                        start++;
                    }
                    // With no ';' anywhere after the '&', i is left unchanged and scanning goes on
                    // byte by byte.
                    if (start <= n) {
                        // The name is looked up with its '&' and ';'. Matching is case-sensitive:
                        // "&Alpha;" and "&alpha;" are separate keys, and "&AMP;" is not found.
                        String ent = new String(bytes, offset, start - offset + 1, Charset.forName("Windows-31J"));
                        String isValid = htmlEntities.get(ent);
                        if (isValid != null) {
                            for (; offset <= start; ++offset) {
                                builder.append((char) bytes[offset]);
                            }
                        }
                        // Scanning resumes after the ';' whether or not the name was found in
                        // htmlEntities.
                        i = start;
                    }
                }
            } else if (c == 0x80 || c == 0xa0) { // 0x80 and 0xA0 are collected
                builder.append((char) c);
            }
            i++;
        }

        if (builder.length() == 0) {
            return new char[0];
        }

        char[] list = new char[builder.length()];
        builder.getChars(0, builder.length(), list, 0);

        return list;
    }

    /**
     * 「?」「？」を除いた文字列をShift-JIS経由で変換し、「?」文字が存在すれば機種依存.
     *
     * @param value 対象の文字列
     * @return 変換で「?」になる文字を含む場合true
     */
    private static boolean hasReplacementQuestionMark(String value) {
        // 「?」「？」を削除し、Shift-JIS経由で変換したあと「?」文字が含まれればtrue
        return convertViaShiftJis(value.replaceAll("[?？]", "")).indexOf('?') != -1;
    }

    /**
     * Shift-JIS経由で変換したあと置換文字(U+FFFD)が含まれればtrue
     *
     * @param value 対象の文字列
     * @return 置換文字を含む場合true
     */
    private static boolean hasReplacementChar(String value) {
        // 置換文字を含む場合は機種依存
        return convertViaShiftJis(value).indexOf('\uFFFD') != -1;
    }

    /**
     * 機種依存文字が含まれていないか.
     *
     * @param value 検査対象のテキスト
     * @return 機種依存文字ではない場合. {@code true}
     */
    private static boolean isRoundTripSafe(String value) {
        // null は安全とする
        if (value == null) {
            return true;
        }

        // Input that already holds U+FFFD is rejected here, because hasReplacementChar reads
        // U+FFFD as a failed conversion. The first failing check decides, and the later checks are
        // not run.
        if (value.indexOf('\uFFFD') != -1) {
            // 不正文字「REPLACEMENT CHARACTER」置換文字がある場合
            return false;
        }

        // Tab is ASCII and survives both conversions, so it is rejected explicitly.
        if (value.indexOf('\t') != -1) {
            // タブを含む場合
            return false;
        }

        // ５、除外文字を含む場合は機種依存とする
        if (containsGaijiBytes(value)) {
            return false;
        }

        // ８、変換文字は機種依存とする
        if (hasReplacementChar(value)) {
            // U+FFFD after the round trip means some byte sequence could not be decoded back.
            return false;
        }

        // ９、「?，？」を除いてShift-JISに変換して「?」文字が存在すれば機種依存
        if (hasReplacementQuestionMark(value)) {
            // '?' and '？' typed by the user are stripped first, so only a '?' produced by
            // conversion counts. Example: "‾" was turned into '?' by replaceVariantChars and so
            // passes here.
            return false;
        }

        // １０、サロゲートペア
        if (containsSurrogates(value)) {
            // Any surrogate char, paired or lone, rejects the text whatever the conversions did
            // with it.
            return false;
        }

        // ６、HTML文字参照（名前参照、１０進・１６進の数値参照）がある場合は機種依存
        char[] characters = extractValidEntities(value);
        // Any collected reference or 0x80/0xA0 byte rejects the text, e.g. "A&amp;B".
        if (characters != null && characters.length != 0) {
            return false;
        }

        return true;
    }

    /**
     * 除外文字を含んでいるかどうか、２byteの場合はShift-JISに変換してチェックする。
     *
     * @param value 対象の文字列
     * @return trueの場合、除外文字が含まれている。
     */
	private static boolean containsGaijiBytes(String value) {
		// Reads Shift-JIS bytes pairwise. A lead byte in 0x81 to 0x9F or 0xE0 to 0xFC takes the
		// next byte as its trail. Single bytes are never tested against the ranges below. Returns
		// true on the first pair that falls inside one of them.
		byte[] bytes = encodeToBytes(value, shiftJisCharset);
		int i = 0;
		for (i = 0; i < bytes.length; i++) {
			try {
				int code = bytes[i] & 0xFF;
				if ((0x81 <= code && code <= 0x9F) || (0xE0 <= code && code <= 0xFC)) {
					// 2バイト文字の後続バイトを読む
					i++;
					// A lead byte at the end of the array has no trail byte. This read then
					// throws, the exception is logged and reported below, and the loop ends with
					// false unless an earlier pair matched.
					int nextCode = bytes[i] & 0xFF;
					// 0x8740 to 0x879E
					if (0x87 == code) {
						if (0x40 <= nextCode && nextCode <= 0x9e) {
							return true;
						}
					}
					// 0xED40 to 0xEEFC
					if (0xED <= code && code <= 0xEE) {
						if (0x40 <= nextCode && nextCode <= 0xFC) {
							return true;
						}
					}
					// 0xF040 to 0xF9FC
					if (0xF0 <= code && code <= 0xF9) {
						if (0x40 <= nextCode && nextCode <= 0xFC) {
							return true;
						}
					}
					// 0xFA40 to 0xFCFC
					if (0xFA <= code && code <= 0xFC) {
						if (0x40 <= nextCode && nextCode <= 0xFC) {
							return true;
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException ignored) {
                DebugDump.logDebug(MachineDependentTextChecker.class, "【0xD800~0xDFFF】 value = " + value);
                FirebaseCrashlytics.getInstance().recordException(ignored);
			}
		}
		return false;
	}

    /**
     * 文字列にサロゲートペアが含まれていないか調べる
     *
     * @param value　対象の文字列
     * @return サロゲートペアが含まれていいる場合、true
     */
    private static boolean containsSurrogates(String value) {
        boolean flag = false;
        char[] chars = value.toCharArray();
        for (char c : chars) {
            if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}

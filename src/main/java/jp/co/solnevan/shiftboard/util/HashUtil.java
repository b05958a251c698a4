/*
 * Hashes a byte array with a MessageDigest algorithm named by the caller and returns the digest as
 * lowercase hex, two characters per byte.
 */
package jp.co.solnevan.shiftboard.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * ハッシュ値生成ユーティリティクラス
 */
public final class HashUtil {

    private HashUtil() {
        // Utility class
    }


    /**
     * ハッシュ値を16進文字列で返す
     *
     * @param pass ハッシュ対象のバイト列
     * @param algorithm アルゴリズム名
     */
    public static String digestToHex(byte[] pass, String algorithm) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(pass);
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest.digest()) {
                // For a Byte, %02x formats the unsigned value: 15 becomes "0f" and -1 becomes
                // "ff". A 32-byte digest gives 64 characters.
                stringBuilder.append(String.format("%02x", b));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            DebugDump.logError(HashUtil.class, "[encrypt]", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only when the algorithm name is unknown, after logging, so "" is the failure
        // result.
        return "";
    }

}

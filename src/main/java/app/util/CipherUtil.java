/*
 * Encrypts and decrypts bytes and Base64 strings with a symmetric key, reusing Cipher objects
 * through per-key pools. init must run first. It fetches or creates a 128-bit AES key in private
 * SharedPreferences named by the MD5 hex of the install id, then sets the static provider and pool
 * limit. The string methods use that stored provider, while the byte and Base64 methods take any
 * CipherKeyProvider. Each operation polls a Cipher from the queue keyed by the provider's id and
 * builds one through the provider if the queue is empty. It then offers the cipher back only while
 * that queue is below poolLimit.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import app.exception.AppException;
import app.core.platform.Platform;

@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.FROYO)
public class CipherUtil {

    /**
     * Holds idle encrypt-mode ciphers in one concurrent queue per provider id, and getEncryptPool
     * creates each queue lazily.
     */
    protected static final ConcurrentMap<String, Queue<Cipher>> encryptCipherPool = new ConcurrentHashMap<String, Queue<Cipher>>();

    /**
     * Decrypt-mode counterpart of encryptCipherPool, read and filled only by the decrypt path.
     */
    protected static final ConcurrentMap<String, Queue<Cipher>> decryptCipherPool = new ConcurrentHashMap<String, Queue<Cipher>>();

    /**
     * A released cipher is kept only while its queue's size is below this value. init sets it to
     * 0, and since a queue size is never below 0, released ciphers are then dropped and every call
     * builds a new Cipher.
     */
    private static int poolLimit;

    /**
     * Provider used by encryptString and decryptString; it stays null until init completes.
     */
    private static CipherKeyProvider keyProvider;

    /**
     * Returns whichever queue ends up in the map. If another thread inserted first, putIfAbsent
     * returns that existing queue and the freshly built one is discarded, so every caller shares
     * one queue per id.
     */
    private static <K, V> V putIfAbsentOrGet(ConcurrentMap<K, V> map, K key, V value) {

        V discard = map.putIfAbsent(key, value);

        return discard != null ? discard : value;

    }

    public static byte[] decryptBytes(CipherKeyProvider keyProvider, byte[] bytes) throws AppException {

        // Obtaining the cipher happens before the try, so an AppException from createCipher
        // propagates as is rather than being wrapped again.
        Cipher decryptCipher = obtainDecryptCipher(keyProvider);

        try {

            byte[] result = decryptCipher.doFinal(bytes);

            // The cipher is released only after doFinal succeeds, since doFinal resets it to its
            // initialized state for reuse with the same key; after a failure it is not returned.
            releaseDecryptCipher(keyProvider, decryptCipher);

            return result;

        } catch (Exception ex) {

            if (DebugFlags.isDebugEnabled() && keyProvider == null) {

                Log.w("r2core", "Must be called CipherUtil.init() in advance.");

            }

            // Any doFinal failure, such as bad padding from a wrong key or corrupted input, is
            // wrapped as AppException.
            throw new AppException(ex);

        }

    }

    /**
     * Uses the provider set by init and UTF-8, and expects Base64 without line breaks, as produced
     * by encryptString.
     */
    public static String decryptString(String string) throws AppException {

        return decryptBase64(getKeyProvider(), string, "UTF-8");

    }

    public static String decryptBase64(CipherKeyProvider keyProvider, String base64String, String encoding) throws AppException {

        try {

            // Runs Base64 NO_WRAP decoding, then decryption, then conversion of the bytes to a
            // String in the given charset; an unknown charset name becomes AppException.
            return new String(decryptBytes(keyProvider, Base64.decode(base64String, Base64.NO_WRAP)), encoding);

        } catch (UnsupportedEncodingException ex) {

            throw new AppException(ex);

        }

    }

    public static byte[] encryptBytes(CipherKeyProvider keyProvider, byte[] bytes) throws AppException {

        Cipher encryptCipher = obtainEncryptCipher(keyProvider);

        try {

            byte[] result = encryptCipher.doFinal(bytes);

            releaseEncryptCipher(keyProvider, encryptCipher);

            return result;

        } catch (Exception ex) {

            throw new AppException(ex);

        }

    }

    public static String encryptString(String string) throws AppException {

        // Mirrors decryptString: UTF-8 bytes are encrypted with the init provider and then
        // Base64-encoded with NO_WRAP, so the result has no line breaks.
        return encryptBase64(getKeyProvider(), string, "UTF-8");

    }

    public static String encryptBase64(CipherKeyProvider keyProvider, String string, String charsetName) throws AppException {

        try {

            return Base64.encodeToString(encryptBytes(keyProvider, string.getBytes(charsetName)), Base64.NO_WRAP);

        } catch (Exception ex) {

            // The whole chain sits inside the try, so a null provider or an unsupported charset
            // also surfaces as AppException. When debug is enabled, a null provider also logs a
            // reminder to call init.
            if (DebugFlags.isDebugEnabled() && keyProvider == null) {

                Log.w("r2core", "Must be called CipherUtil.init() in advance.");

            }

            throw new AppException(ex);

        }

    }

    /**
     * Returns a random AES key of keySize bits drawn from a SHA1PRNG SecureRandom, and init asks
     * for 128 bits, giving 16 key bytes. An unsupported size or algorithm becomes AppException.
     */
    public static Key generateKey(int keySize) throws AppException {

        try {

            KeyGenerator generator = KeyGenerator.getInstance("AES");

            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            generator.init(keySize, random);

            return generator.generateKey();

        } catch (Exception ex) {

            throw new AppException(ex);

        }

    }

    private static Cipher obtainDecryptCipher(CipherKeyProvider keyProvider) throws AppException {

        Queue<Cipher> pool = getDecryptPool(keyProvider);

        Cipher cipher = pool.poll();

        // poll returns null on an empty queue, and then a fresh decrypt-mode cipher is built. With
        // poolLimit 0 this happens on every call.
        cipher = cipher != null ? cipher : keyProvider.createCipher(Cipher.DECRYPT_MODE);

        return cipher;

    }

    private static Queue<Cipher> getDecryptPool(CipherKeyProvider keyProvider) {

        // A plain get serves the common case with one lookup. Two threads creating the first queue
        // for an id still receive the same queue through putIfAbsentOrGet.
        Queue<Cipher> pool = decryptCipherPool.get(keyProvider.getId());

        if (pool == null) {

            pool = putIfAbsentOrGet(decryptCipherPool, keyProvider.getId(), new ConcurrentLinkedQueue<Cipher>());

        }

        return pool;

    }

    public static CipherKeyProvider getKeyProvider() {

        return keyProvider;

    }

    private static Cipher obtainEncryptCipher(CipherKeyProvider keyProvider) throws AppException {

        Queue<Cipher> pool = getEncryptPool(keyProvider);

        Cipher cipher = pool.poll();

        // Same fallback as the decrypt path, but the new cipher is built in encrypt mode.
        cipher = cipher != null ? cipher : keyProvider.createCipher(Cipher.ENCRYPT_MODE);

        return cipher;

    }

    private static Queue<Cipher> getEncryptPool(CipherKeyProvider keyProvider) {

        Queue<Cipher> pool = encryptCipherPool.get(keyProvider.getId());

        if (pool == null) {

            pool = putIfAbsentOrGet(encryptCipherPool, keyProvider.getId(), new ConcurrentLinkedQueue<Cipher>());

        }

        return pool;

    }

    /**
     * Hashes the string's bytes in the platform default charset with MD5. The 16-byte digest
     * becomes 32 lowercase hex characters.
     */
    private static String md5Hex(String string) throws AppException {

        byte[] bytes;

        try {

            MessageDigest instance = MessageDigest.getInstance("MD5");

            instance.update(string.getBytes());

            bytes = instance.digest();

        } catch (NoSuchAlgorithmException ex) {

            throw new AppException(ex);

        }

        return toHex(bytes);

    }

    private static String toHex(byte[] bytes) {

        StringBuilder buf = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {

            // Masking with 0xFF maps a negative byte into 0..255, e.g. byte -1 becomes 255 and
            // prints ff instead of ffffffff.
            int i = b & 0xFF;

            // Values below 16 would print as one digit, so a leading 0 keeps each byte at two
            // characters; 10 prints as 0a.
            if (i < 0x10) {

                buf.append('0');

            }

            buf.append(Integer.toHexString(i));

        }

        return buf.toString();

    }

    // Loads the AES key from preferences, generating and storing a new one on first use.
    @SuppressLint("CommitPrefEdits")
    public static void init(Context appContext) throws AppException {

        Platform.ensureInitialized();

        String installId = InstallId.getInstallId(appContext);

        // Deriving the file name from the install id gives each install id its own preferences
        // file, which MODE_PRIVATE limits to this app.
        String prefName = md5Hex(installId);

        String keyName = "NF5RK84D2H";

        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String keyValue = pref.getString(keyName, null);

        // A missing entry means no key has been stored in this file yet. A 128-bit key is then
        // generated, Base64-encoded without wrapping and written before use.
        if (keyValue == null) {

            Key key = generateKey(128);

            SharedPreferences.Editor edit = pref.edit();

            keyValue = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);

            edit.putString(keyName, keyValue);

            // commit blocks until the write finishes, so the key is persisted before any data is
            // encrypted with it.
            edit.commit();

        }

        // Both paths decode the same Base64 text, so a new key and a stored key yield identical
        // 16-byte arrays.
        byte[] keyBytes = Base64.decode(keyValue, Base64.NO_WRAP);

        // The provider id depends only on class, algorithm and key bytes, so re-running init with
        // the same stored key keeps the same pools.
        CipherUtil.keyProvider = new DefaultCipherKeyProvider("AES", keyBytes);

        CipherUtil.poolLimit = 0;

    }

    private static void releaseDecryptCipher(CipherKeyProvider keyProvider, Cipher cipher) {

        Queue<Cipher> pool = getDecryptPool(keyProvider);

        int size = pool.size();

        if (size < poolLimit) {

            pool.offer(cipher);

        }

    }

    private static void releaseEncryptCipher(CipherKeyProvider keyProvider, Cipher cipher) {

        Queue<Cipher> pool = getEncryptPool(keyProvider);

        int size = pool.size();

        if (size < poolLimit) {

            pool.offer(cipher);

        }

    }

    /**
     * Builds a new Cipher on each request from the stored algorithm name and key bytes. Its id is
     * computed once at construction.
     */
    public static class DefaultCipherKeyProvider implements CipherKeyProvider {

        private final String algorithm;

        private final byte[] keyBytes;

        private String keyId;

        public DefaultCipherKeyProvider(String algorithm, byte[] keyBytes) throws AppException {

            this.algorithm = algorithm;

            this.keyBytes = keyBytes;

            try {

                // The id identifies the cipher pools: class name, algorithm and key together.
                String base64 = Base64.encodeToString(keyBytes, Base64.NO_WRAP);

                String string = getClass().getName() + algorithm + base64;

                byte[] bytes = string.getBytes("UTF-8");

                // For example, two providers built with "AES" and the same 16 bytes get equal ids
                // and therefore share the same queues.
                this.keyId = Base64.encodeToString(bytes, Base64.NO_WRAP);

            } catch (UnsupportedEncodingException ex) {

                throw new AppException(ex);

            }

        }

        @Override
        public Cipher createCipher(int mode) throws AppException {

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);

            try {

                // Passing only the algorithm name lets the security provider choose its default
                // mode and padding. An unknown algorithm or a key of the wrong length becomes
                // AppException.
                Cipher cipher = Cipher.getInstance(algorithm);

                cipher.init(mode, keySpec);

                return cipher;

            } catch (Exception ex) {

                throw new AppException(ex);

            }

        }

        @Override
        public String getId() {

            return keyId;

        }

    }

    /**
     * Supplies ciphers in a requested mode plus an id. Ciphers from providers that share an id go
     * into the same queue and can be handed to either.
     */
    public interface CipherKeyProvider {

        String getId();

        Cipher createCipher(int mode) throws AppException;

    }

}

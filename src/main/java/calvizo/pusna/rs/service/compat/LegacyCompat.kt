/*
 * On SDK versions up to JELLY_BEAN_MR2, applyFixes puts a Provider first in the provider list. The
 * Provider's only SecureRandom algorithm, SHA1PRNG, is served by LinuxPrngSecureRandom. applyFixes
 * then checks that both the no-argument SecureRandom constructor and getInstance("SHA1PRNG") come
 * from that Provider, and throws SecurityException if either does not. On later versions it
 * returns at once. The applied flag is read and set inside the synchronized method.
 */
package calvizo.pusna.rs.service.compat

import android.os.Build
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.Provider
import java.security.SecureRandom
import java.security.SecureRandomSpi
import java.security.Security

/**
 * 古い端末の SecureRandom の不具合への対策。
 * UUID.randomUUID() などの乱数が端末ごとに十分ばらつくよう、/dev/urandom を読む SecureRandom を
 * 最優先のプロバイダとして登録する。対策は1プロセスにつき一度だけ行う。
 */
object LegacyCompat {

    private const val LAST_AFFECTED_SDK = Build.VERSION_CODES.JELLY_BEAN_MR2
    private const val PROVIDER_NAME = "LinuxPRNG"

    @Volatile
    private var applied = false

    @Synchronized
    fun applyFixes() {
        // The version test runs on every call, so on newer versions applied stays false and
        // nothing is ever installed.
        if (applied || Build.VERSION.SDK_INT > LAST_AFFECTED_SDK) {
            return
        }
        installLinuxPrng()
        // Set only after installLinuxPrng returns; if it throws, applied stays false and the next
        // call tries the whole install again.
        applied = true
    }

    private fun installLinuxPrng() {
        val providers = Security.getProviders("SecureRandom.SHA1PRNG")
        // Inserts only when this provider is not already first for SHA1PRNG; insertProviderAt with
        // position 1 moves the existing providers down one place.
        if (providers == null || providers.isEmpty() || PROVIDER_NAME != providers[0].name) {
            Security.insertProviderAt(LinuxPrngProvider(), 1)
        }
        // new SecureRandom() と SHA1PRNG の両方が /dev/urandom を使うことを確かめる
        if (PROVIDER_NAME != SecureRandom().provider.name) {
            throw SecurityException("new SecureRandom() backed by wrong Provider")
        }
        if (PROVIDER_NAME != SecureRandom.getInstance("SHA1PRNG").provider.name) {
            throw SecurityException("SecureRandom.getInstance(\"SHA1PRNG\") backed by wrong Provider")
        }
    }

    private class LinuxPrngProvider : Provider(PROVIDER_NAME, 1.0, "/dev/urandom based SecureRandom") {
        init {
            put("SecureRandom.SHA1PRNG", LinuxPrngSecureRandom::class.java.name)
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software")
        }
    }

    /**
     * /dev/urandom から読み、シードは /dev/urandom へ書き込む SecureRandomSpi。
     */
    class LinuxPrngSecureRandom : SecureRandomSpi() {

        override fun engineSetSeed(bytes: ByteArray) {
            try {
                // LOCK lives in the companion object, so writes and reads from every
                // LinuxPrngSecureRandom instance open the device file one at a time.
                synchronized(LOCK) {
                    FileOutputStream(URANDOM_FILE).use { it.write(bytes) }
                }
            } catch (e: IOException) {
                // 書き込めなくても /dev/urandom の読み出しには影響しない
            }
        }

        override fun engineNextBytes(bytes: ByteArray) {
            try {
                synchronized(LOCK) {
                    // readFully either fills the whole array or throws EOFException, an
                    // IOException, so a short read becomes a SecurityException instead of a partly
                    // filled result.
                    DataInputStream(FileInputStream(URANDOM_FILE)).use { it.readFully(bytes) }
                }
            } catch (e: IOException) {
                throw SecurityException("Failed to read from $URANDOM_FILE", e)
            }
        }

        override fun engineGenerateSeed(numBytes: Int): ByteArray {
            val seed = ByteArray(numBytes)
            // Seeds are read from the same device file as ordinary output, so generating a seed
            // costs the same as nextBytes.
            engineNextBytes(seed)
            return seed
        }

        private companion object {
            val URANDOM_FILE = File("/dev/urandom")
            val LOCK = Any()
        }
    }
}

package app.core.platform;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Prepares the platform before the library draws on its random sources (install ids, cipher
 * keys). Android 4.1 to 4.3 seeded OpenSSL's PRNG, which backs the default SecureRandom, too
 * weakly; on those versions it is reseeded here. Other versions need nothing.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public final class Platform {

    private static boolean initialized;

    private Platform() {
    }

    /**
     * Runs once per process; later calls return at once. Call it before the first UUID or key is
     * generated.
     */
    public static synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            seedOpenSslPrng();
        }
        initialized = true;
    }

    /**
     * Mixes device and process data into OpenSSL's PRNG, then loads 1024 bytes from /dev/urandom
     * into it. A failure throws SecurityException, since keys made afterwards would be weak.
     */
    private static void seedOpenSslPrng() {
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            Method seed = nativeCrypto.getMethod("RAND_seed", byte[].class);
            seed.invoke(null, (Object) deviceSeed());
            Method loadFile = nativeCrypto.getMethod("RAND_load_file", String.class, long.class);
            int bytesRead = (Integer) loadFile.invoke(null, "/dev/urandom", 1024L);
            if (bytesRead != 1024) {
                throw new IOException("Unexpected number of bytes read from /dev/urandom: " + bytesRead);
            }
        } catch (Exception e) {
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }

    private static byte[] deviceSeed() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        out.writeLong(System.nanoTime());
        out.writeInt(Process.myPid());
        out.writeInt(Process.myUid());
        out.writeUTF(String.valueOf(Build.FINGERPRINT));
        out.close();
        return bytes.toByteArray();
    }
}

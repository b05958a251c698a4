/*
 * Exposes recursive deletion both as a static method and through a Companion instance. Both hand
 * off to the Kotlin deleteRecursively, which removes a file or a whole directory tree and returns
 * true only if every entry was deleted.
 */
package jp.co.solnevan.shiftboard.utilx;

import java.io.File;

import androidx.annotation.NonNull;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FileUtils {
    public static final FileUtils.Companion Companion = new FileUtils.Companion(null);

    public static final boolean deleteRecursive(@NonNull File file) {
        return Companion.deleteRecursive(file);
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean deleteRecursive(@NonNull File file) {
            return FilesKt.deleteRecursively(file);
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

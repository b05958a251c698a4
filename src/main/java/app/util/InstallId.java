/*
 * Returns a random UUID string per install, read from the default shared preferences or generated
 * and committed on first use, then kept in a static field.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.platform.Platform;

import java.util.UUID;

@TargetApi(4)
public class InstallId {
	private static volatile String installId;

	public static String getInstallId(Context context) {
		if (installId != null) {
			return installId;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// Locking the preferences object serialises the read-or-create step for threads using it.
		synchronized (pref) {
			installId = pref.getString("calvizo.core.UUID", null);
			if (installId == null) {
				Platform.ensureInitialized();
				installId = UUID.randomUUID().toString();
				pref.edit().putString("calvizo.core.UUID", installId).commit();
			}
			return installId;
		}
	}
}

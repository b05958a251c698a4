/*
 * Compares dotted version strings numerically segment by segment, keeping only the digits of each
 * segment. It returns 1 when newVersion is higher, -1 when currentVersion is higher or either is
 * null, and 0 when they match.
 */
package app.key;

import android.util.Log;

import app.util.DebugFlags;

public class VersionComparator {
	public static int compareVersions(String currentVersion, String newVersion) {
		if (currentVersion == null || newVersion == null) {
			return -1;
		}
		if (currentVersion.equals(newVersion)) {
			return 0;
		}

		String[] currentVersions = currentVersion.split("\\.");
		String[] newVersions = newVersion.split("\\.");

		int minLength = Math.min(currentVersions.length, newVersions.length);

		for (int i = 0; i < minLength; i++) {
			// "1.10" against "1.9" gives 10 > 9, so -1; a shared segment with no digits makes
			// parseInt throw.
			int currentNum = Integer.parseInt(currentVersions[i].replaceAll("[^0-9]", ""));
			int newNum = Integer.parseInt(newVersions[i].replaceAll("[^0-9]", ""));

			if (currentNum > newNum) {
				if (DebugFlags.isDebugEnabled()) {
					Log.d("r2core", "no update");
				}
				return -1;
			}
			if (currentNum < newNum) {
				return 1;
			}
		}

		// Extra zero segments are ignored, so "1.2" equals "1.2.0"; a nonzero extra segment decides.
		String[] longer = currentVersions.length > newVersions.length ? currentVersions : newVersions;
		for (int i = minLength; i < longer.length; i++) {
			// The "0" prefix lets a digit-free extra segment count as zero, so "1.2" equals
			// "1.2.beta".
			if (Integer.parseInt("0" + longer[i].replaceAll("[^0-9]", "")) != 0) {
				return longer == currentVersions ? -1 : 1;
			}
		}
		return 0;
	}
}

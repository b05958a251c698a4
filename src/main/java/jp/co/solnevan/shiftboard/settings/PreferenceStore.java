/*
 * Base for preference-backed settings: open binds the file named by getPreferenceName and calls
 * loadValues, and saveAll hands a new editor to saveValues and applies it without waiting for the
 * write.
 */
package jp.co.solnevan.shiftboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore
{
	protected Context				context;
	protected SharedPreferences		prefs;
	protected SharedPreferences.Editor	editor;

	protected PreferenceStore()
	{
	}

	protected abstract void loadValues();
	protected void saveValues() {
		throw new NullPointerException();
	};

	protected abstract String getPreferenceName();

	public synchronized boolean clearAll()
	{
		// Commits synchronously and clears only the file; fields already loaded into a subclass
		// keep their values.
		return editor.clear().commit();
	}

	protected synchronized void open()
	{
		prefs = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
		editor = prefs.edit();
		loadValues();
	}

	public synchronized void saveAll()
	{
		editor = prefs.edit();
		saveValues();
		editor.apply();
	}
}

/*
 * Static helpers that read and write string, int and boolean values in the app's private
 * SharedPreferences file named "ProjectName". Every accessor reopens the file into a static field,
 * uses it once and sets the field back to null, so no handle is held between calls. The intro
 * methods open the same file name as the others, so intro and regular values share one key space
 * and one clear.
 */
package com.app.posterity.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
	private static SharedPreferences sharedPreferences = null;
	private static SharedPreferences sharedPreferencesIntro = null;

	public static void openPref(Context context) {
		sharedPreferences = context.getSharedPreferences("ProjectName",
				Context.MODE_PRIVATE);
	}

	public static void openIntroPref(Context context) {
		sharedPreferencesIntro = context.getSharedPreferences(
				"ProjectName", Context.MODE_PRIVATE);
	}

	public static String getIntroValue(Context context, String key, String value) {
		openIntroPref(context);
		value = sharedPreferencesIntro.getString(key, value);
		sharedPreferencesIntro = null;
		return value;
	}

	public static void setIntroValue(Context context, String key, String value) {
		openIntroPref(context);
		SharedPreferences.Editor editor = sharedPreferencesIntro.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the caller until the value is on disk, unlike the
		// apply used by setClear.
		editor.commit();
		sharedPreferencesIntro = null;
	}

	public static String getValue(Context context, String key, String value) {
		openPref(context);
		value = sharedPreferences.getString(key, value);
		sharedPreferences = null;
		return value;
	}

	public static void setValue(Context context, String key, String value) {
		openPref(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
		sharedPreferences = null;
	}

	public static int getIntValue(Context context, String key, int value) {
		openPref(context);
		// The default is returned when the key is missing; a key stored with another type, such as
		// a string, makes getInt throw ClassCastException.
		value = sharedPreferences.getInt(key, value);
		sharedPreferences = null;
		return value;
	}

	public static void setIntValue(Context context, String key, int value) {
		openPref(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
		sharedPreferences = null;
	}

	public static boolean getValueboolean(Context context, String key,
			boolean value) {
		openPref(context);
		boolean data = sharedPreferences.getBoolean(key, value);
		sharedPreferences = null;
		return data;
	}

	public static void setValueboolean(Context context, String key, boolean value) {
		openPref(context);
		try {
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(key, value);
				editor.commit();
				sharedPreferences = null;
			} else {
				openPref(context);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	 /*
	   * Method to clear shared preferences
	   */
	  public static void setClear(Context ctx) {
		  openPref(ctx);
		  // Removes every key in the file, intro values included; apply writes to disk
		  // asynchronously, but the in-memory copy is cleared at once, so a read right after
		  // already sees the empty state.
		  sharedPreferences.edit().clear().apply();
		  sharedPreferences = null;
	  }
	  
}

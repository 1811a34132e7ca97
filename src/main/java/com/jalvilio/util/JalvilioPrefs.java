/*
 * Stores and reads string values in one private preference file, caching the SharedPreferences
 * handle in a static field on first use. Writes commit synchronously before returning.
 */
package com.jalvilio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "SP_JALVILIO" preference file, which is opened lazily from whichever context arrives
 * first.
 */
public class JalvilioPrefs {
	
	/**
	 * Null until the first putString or getString call; after that, later calls ignore their
	 * context argument.
	 */
	private static SharedPreferences prefs;
	private static String tag = JalvilioPrefs.class.getSimpleName();
	
	public static void putString(Context context, String key, String value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("SP_JALVILIO", Context.MODE_PRIVATE);
		}
		prefs.edit().putString(key, value).commit();
	}
	
	public static String getString(Context context, String key, String defValue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("SP_JALVILIO", Context.MODE_PRIVATE);
		}
		
		return prefs.getString(key, defValue);
	}
	
	
}

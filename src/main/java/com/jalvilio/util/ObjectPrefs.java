/*
 * Persists single wrapper-typed values and string-keyed maps in one preference file. The editor or
 * getter method is picked from the runtime class name of the value or default. Maps are serialized
 * to a JSON string with Gson and parsed back on read. Each call opens the file through the given
 * context and commits writes synchronously.
 */
package com.jalvilio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * All methods use the "jalvilio_shared_prefs" file, which is separate from the one in JalvilioPrefs.
 */
public class ObjectPrefs {

	/** 保存String、Integer、Boolean、Float或Long类型的数据 */
	public static void putValue(Context context, String key, Object object) {
		
		// Dispatch uses the simple class name. A null object throws NullPointerException here, and
		// any type outside the five listed is skipped, leaving commit with no pending change.
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("jalvilio_shared_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}

		editor.commit();
	}

	public static <T> void putMap(Context context, String key, Map<String, T> map) {
		SharedPreferences sp = context.getSharedPreferences("jalvilio_shared_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		Gson gson = new Gson();
		String json = gson.toJson(map);
		editor.putString(key, json);

		editor.commit();
	}

	/** 得到保存数据的方法，根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值 */
	public static Object getValue(Context context, String key, Object defaultObject) {
		// The default decides the stored type: passing 0 reads with getInt and returns an Integer.
		// An unsupported default type falls through to return null.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("jalvilio_shared_prefs", Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}

	public static <T> Map<String, T> getMap(Context context, String key, Map<String, T> map) {
		SharedPreferences sp = context.getSharedPreferences("jalvilio_shared_prefs", Context.MODE_PRIVATE);

		// An absent key reads as the empty string, which selects the supplied fallback map instead
		// of parsing.
		String json = sp.getString(key, "");
		Map<String, T> result;
		if (!"".equals(json)) {
			Gson gson = new GsonBuilder().create();
			result = gson.fromJson(json, new TypeToken<Map<String, T>>(){}.getType());
		} else {
			result = map;
		}

		return result;
	}
}

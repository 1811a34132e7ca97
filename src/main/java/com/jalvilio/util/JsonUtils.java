package com.jalvilio.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient lookups: parse errors, missing keys, wrong types and empty json or name all yield
 * defaultValue instead of throwing.
 */
public final class JsonUtils
{

    /**
     * Only controls whether stack traces are printed. Return values are the same either way.
     */
    public static boolean debugEnabled = true;

    /**
     * 获取json里面给定name的int值，error或未找到时返回defaultValue
     * 
     * @param json
     *            the json string
     * @param name 
     *              the name
     * @param defaultValue 
     *              the default value
     * @return the int value
     */
    public static int getInt(String json, String name, int defaultValue){
        // The explicit boxing selects the Integer overload. Passing the int would resolve to this
        // same method and recurse forever.
        return getInt(json, name, Integer.valueOf(defaultValue));
    }

    /**
     * 获取json里面给定name的int值，error或未找到时返回defaultValue
     * 
     * @param jObject
     *            the json object
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the int value
     */
    public static int getInt(JSONObject jObject, String name, int defaultValue){
        // Boxing here selects the Integer overload, for the same reason as above.
        return getInt(jObject, name, Integer.valueOf(defaultValue));
    }

    /**
     * 获取json里面给定name的int值，error或未找到时返回defaultValue
     * 
     * @param json
     *            the json string
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the int value
     */
    public static Integer getInt(String json, String name, Integer defaultValue){
        // May return null if a null defaultValue is passed directly to this overload.
        Integer result = defaultValue;
        if (!StringUtils.isEmpty(json)) {
            try {
                // Each String overload parses the whole json again, so repeated lookups on one
                // document should use the JSONObject overloads.
                JSONObject jobject = new JSONObject(json);
                result = getInt(jobject, name, defaultValue);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name的int值，error或未找到时返回defaultValue
     * 
     * @param jObject
     *            the json object
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the int value
     */
    public static Integer getInt(JSONObject jObject, String name, Integer defaultValue){
        Integer result = defaultValue;
        if (jObject != null && !StringUtils.isEmpty(name)) {
            try {
                // Numeric strings are accepted and doubles are truncated, e.g. 3.9 gives 3.
                result = jObject.getInt(name);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name的string值，error或未找到时返回defaultValue
     * 
     * @param json
     *            the json string
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the string value
     */
    public static String getString(String json, String name, String defaultValue){
        String result = defaultValue;
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jobject = new JSONObject(json);
                result = getString(jobject, name, defaultValue);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name的string值，error或未找到时返回defaultValue
     * 
     * @param jObject
     *            the json object
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the string value
     */
    public static String getString(JSONObject jObject, String name, String defaultValue){
        String result = defaultValue;
        if (jObject != null && !StringUtils.isEmpty(name)) {
            try {
                // Non-string values come back in string form, e.g. the number 5 gives "5".
                result = jObject.getString(name);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name所对应的jsonarray，error或未找到时返回defaultValue
     * 
     * @param json
     *            the json string
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the json array
     */
    public static JSONArray getJSONArray(String json, String name, JSONArray defaultValue){
        JSONArray result = defaultValue;
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jobject = new JSONObject(json);
                result = getJSONArray(jobject, name, defaultValue);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name所对应的jsonarray，error或未找到时返回defaultValue
     * 
     * @param jObject
     *            the json object
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the json array
     */
    public static JSONArray getJSONArray(JSONObject jObject, String name, JSONArray defaultValue){
        JSONArray result = defaultValue;
        if (jObject != null && !StringUtils.isEmpty(name)) {
            try {
                // A key holding a non-array value counts as an error and falls back to
                // defaultValue.
                result = jObject.getJSONArray(name);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name所对应的jsonobject，error或未找到时返回defaultValue
     * 
     * @param json
     *            the json string
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the json object
     */
    public static JSONObject getJSONObject(String json, String name, JSONObject defaultValue){
        JSONObject result = defaultValue;
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jobject = new JSONObject(json);
                result = getJSONObject(jobject, name, defaultValue);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name所对应的jsonobject，error或未找到时返回defaultValue
     * 
     * @param jObject
     *            the json object
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the json object
     */
    public static JSONObject getJSONObject(JSONObject jObject, String name, JSONObject defaultValue){
        JSONObject result = defaultValue;
        if (jObject != null && !StringUtils.isEmpty(name)) {
            try {
                // A key holding a non-object value counts as an error and falls back to
                // defaultValue.
                result = jObject.getJSONObject(name);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name的boolean值，error或未找到时返回defaultValue
     * 
     * @param json
     *            the json string
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the boolean value
     */
    public static boolean getBoolean(String json, String name, Boolean defaultValue){
        // The result is a primitive, so a null defaultValue throws NullPointerException wherever
        // the default is used.
        boolean result;
        if (StringUtils.isEmpty(json)) {
            result = defaultValue;
        } else {
            try {
                JSONObject jobject = new JSONObject(json);
                result = getBoolean(jobject, name, defaultValue);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
                // Unlike the other getters, the fallback is assigned inside the catch because
                // result has no initial value.
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * 获取json里面给定name的boolean值，error或未找到时返回defaultValue
     * 
     * @param jObject
     *            the json object
     * @param name
     *            the name
     * @param defaultValue
     *            the default value
     * @return the boolean value
     */
    public static boolean getBoolean(JSONObject jObject, String name, Boolean defaultValue){
        boolean result;
        if (jObject != null && !StringUtils.isEmpty(name)) {
            try {
                // The strings "true" and "false" are accepted as well as JSON booleans.
                result = jObject.getBoolean(name);
            } catch (JSONException e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }
        return result;
    }
}

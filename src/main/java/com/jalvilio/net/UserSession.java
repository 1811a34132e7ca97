/*
 * Holds the request token, IM token and cookies for the signed-in session, plus the last response
 * headers HttpRequester chose to save. saveHeaders takes the Set-Cookie value from a response, and
 * getRequestHeaders turns the stored cookie and a User-Agent into headers for later requests. Each
 * clear method saves an empty string, and clearSession clears the three stored values together.
 */
package com.jalvilio.net;

import android.content.Context;
import android.text.TextUtils;

import com.jalvilio.app.BaseApplication;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.StringUtils;
import com.jalvilio.util.UserAgentUtils;
import com.jalvilio.util.JalvilioPrefs;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Session values live in volatile static fields and are also written to JalvilioPrefs, so they
 * outlast the process. Only cookies are reloaded from prefs on read.
 */
public class UserSession {
    /**
     * Last headers passed to saveHeaders, null until then; clearSession leaves it unchanged.
     */
    public static volatile Headers headers;
    private static volatile String requestToken = "";
    private static volatile String imToken = "";
    private static volatile String cookies = "";

    public static void clearRequestToken(Context cx) {
        saveRequestToken(cx, "");
    }

    public static void saveRequestToken(Context cx, String token) {
        requestToken = token;
        JalvilioPrefs.putString(cx, "sp_user_request_token", requestToken);
    }

    public static void saveHeaders(Headers responseHeaders) {
        headers = responseHeaders;
        // Headers.get returns only the last Set-Cookie value when there are several, and null when
        // there is none; either way that value replaces the stored cookies.
        saveCookies(BaseApplication.getAppContext(), responseHeaders.get("Set-Cookie"));
        // The loop walks the header names, so a name repeated in the response is logged with its
        // last value each time.
        for (String name : headers.names()) {
            // cookie values are session secrets and are not written to the log
            LogUtils.logError("saveHeader--"+name + ":" + ("Set-Cookie".equalsIgnoreCase(name) ? "***" : headers.get(name)));
        }
    }

    public static void clearImToken(Context cx) {
        saveImToken(cx, "");
    }

    public static void saveImToken(Context cx, String token) {
        imToken = token;
        JalvilioPrefs.putString(cx, "sp_user_request_imtoken", imToken);
    }

    public static void clearSession(Context cx) {
        clearRequestToken(cx);
        clearImToken(cx);
        clearCookies(cx);
    }

    public static void saveCookies(Context cx, String newCookies) {
        cookies = newCookies;
        JalvilioPrefs.putString(cx, "sp_user_request_cookies", cookies);
    }

    /**
     * An empty in-memory value is reloaded from prefs, so cookies saved before a process restart
     * come back on first read and the result stays empty if none were ever saved.
     */
    public static String getCookies(Context mContext) {
        if (!StringUtils.isEmpty(cookies)) {
            return cookies;
        } else {
            cookies = JalvilioPrefs.getString(mContext, "sp_user_request_cookies", "");
            return cookies;
        }
    }

    public static void clearCookies(Context cx) {
        saveCookies(cx, "");
    }

    /**
     * The cookie goes under the lower-case key "cookie" only when non-empty; getCookies is called
     * up to three times here, and each call reads prefs again while the value is empty.
     */
    public static Map<String, String> getRequestHeaders(Context mContext) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(getCookies(mContext))) {
            headers.put("cookie", getCookies(mContext));
        }
        LogUtils.logError("cookies---" + (TextUtils.isEmpty(UserSession.getCookies(mContext)) ? "" : "***"));
        headers.put("User-Agent", UserAgentUtils.getUserAgent(mContext));
        return headers;
    }
}

/*
 * Builds the request user agent by appending a fixed app-info suffix to the WebView's default user
 * agent. The result is cached in a static field and in the preference file handled by
 * JalvilioPrefs. resetUserAgent clears both caches so the next getUserAgent call regenerates it.
 */
package com.jalvilio.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class UserAgentUtils {
	/**
	 * Empty means not yet computed; getUserAgent fills it and resetUserAgent empties it.
	 */
	public static String userAgent = "";

    /**
     * @return App信息
     *
     * @see #getUserAgent(android.content.Context)
     */   
    public static String getAppInfo() {
        final String USER_AGENT_SPLIT = " | ";
        final String USER_AGENT_VALUE_SPLIT = ", ";

    	// Produces text such as " | Client Type:Android APP, Client Version:1.1.6, System
    	// Version:<release>, Device Type:<model>", with the release and model read from Build.
    	StringBuffer appInfoSb = new StringBuffer();
    	
    	appInfoSb.append("").append(USER_AGENT_SPLIT)
    		.append("Client Type:").append("Android APP").append(USER_AGENT_VALUE_SPLIT)
    		.append("Client Version:").append("1.1.6").append(USER_AGENT_VALUE_SPLIT)
    		.append("System Version:").append(Build.VERSION.RELEASE).append(USER_AGENT_VALUE_SPLIT)
    		.append("Device Type:").append(Build.MODEL);
          
    	return appInfoSb.toString();
    }

	/**
	 * 获取用于接口请求的 UserAgent
	 *
	 * <p>
	 * UserAgent格式为: ${USER_AGENT}+" | Client Type:Android APP, Client Version:VERSION, System Version:OS_VERSION, Device Type:PRODUCT_MODEL
	 * <p>
	 * 先取内存缓存，再取SP缓存，都没有时由WebView生成并保存到SP
	 */
	public static String getUserAgent(Context context) {

		if (!TextUtils.isEmpty(userAgent)) {
			return userAgent;
		} else {
			// A stored empty string counts as absent, which is how a reset value forces
			// regeneration.
			if(!TextUtils.isEmpty(JalvilioPrefs.getString(context, "SP_BASE_REQUSET_USERAGENT", ""))){
				userAgent = JalvilioPrefs.getString(context, "SP_BASE_REQUSET_USERAGENT", "");
				return userAgent;
			} else {
				// A temporary WebView is created only to read its default user agent and is
				// destroyed right after.
				final WebView webView = new WebView(context);
				webView.layout(0, 0, 0, 0);
				final WebSettings settings = webView.getSettings();
				final String systemAgent = settings.getUserAgentString();
				webView.destroy();

				if (TextUtils.isEmpty(systemAgent)){
					userAgent = "android" + UserAgentUtils.getAppInfo();
				}else {
					userAgent = systemAgent + UserAgentUtils.getAppInfo();
				}

				JalvilioPrefs.putString(context, "SP_BASE_REQUSET_USERAGENT", userAgent);
				return userAgent;
			}
		}
	}

	public static void resetUserAgent(Context context) {
		userAgent = "";
        JalvilioPrefs.putString(context, "SP_BASE_REQUSET_USERAGENT", userAgent);
	}
}

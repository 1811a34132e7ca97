/*
 * Static wrappers for account endpoints. Each builds a parameter map and passes it, with headers
 * from UserSession for the context, to HttpRequester along with the caller's callback. sendRequest
 * differs: it turns a map of arbitrary values into strings, adds fixed method and platform fields,
 * and passes null headers and an extra true flag to another HttpRequester overload. The class
 * itself holds no state.
 */
package com.jalvilio.net;

import android.content.Context;

import com.jalvilio.net.HttpRequester.FileType;
import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.HttpRequester.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class UserApi {
    
    // 禁止用户参与讨论
    public static void blockUser(Context context, String url, int user_id, int discussId, HttpCallback callback) {
        // Both ids go as decimal text, so the block is tied to a discussion as well as a user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + user_id);
        params.put("discuss_id", "" + discussId);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    /**
     * Needs only user_id, unlike blockUser, which also sends a discussion id.
     */
    public static void unblockUser(Context context, String url, int user_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + user_id);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void getBlacklist(Context context, String url, HttpCallback callback) {
        // Passes null params, so nothing beyond the URL and session headers is supplied.
        HttpRequester.sendRequest(HttpMethod.GET, url, null, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void search(Context context, String url, String q, String type, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // q and type are concatenated with "", so a null query is sent as the text null.
        params.put("q", "" + q);
        params.put("type", "" + type);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void updateProfile(Context context, String url, String nickName, String telephoneNumber, String introduction, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Fields are put as given, so a null value stays null rather than becoming text.
        params.put("nickname", nickName);
        params.put("telephone", telephoneNumber);
        params.put("introduction", introduction);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 参数值统一转为字符串，附带 method 与 platform，不带用户请求头
    public static void sendRequest(Context context, String url, HashMap<String, Object> params, String methodName, HttpCallback callback) {
        Map<String, String> p = new HashMap<String, String>();
        // A null params map is allowed and yields just the two fixed fields.
        if (params != null) {
            for (String key : params.keySet()) {
                // Each value becomes text by concatenation, e.g. Integer 5 gives "5" and a null
                // value gives "null".
                p.put(key, "" + params.get(key));
            }
        }
        // These are put after the caller's entries are copied, so they replace any method or
        // platform key the caller supplied.
        p.put("method", methodName);
        p.put("platform", "android");
        HttpRequester.sendRequest(HttpMethod.POST, url, p, null, true, callback);
    }
    
    public static void listSubscribedLiverooms(Context context, String url, int p, int num, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // format=json is always added, next to the page number p and page size num.
        params.put("format", "json");
        params.put("p", "" + p);
        params.put("num", "" + num);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void listTransactionRecords(Context context, String url, int p, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", "" + p);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void listRedPacketRecords(Context context, String url, HttpCallback callback) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	// An empty map is passed, so only the session headers go with the URL.
    	HttpRequester.sendRequest(HttpMethod.GET, url, params,UserSession.getRequestHeaders(context), callback);
    }
    
    public static void uploadHeaderImage(Context context, String url, String imagePath, String fileName, HttpCallback callback) {
        // No form fields are supplied; the file goes under the part name header_img, declared as
        // FileType.JPG.
        HttpRequester.uploadFile(HttpMethod.POST, url, imagePath, fileName, FileType.JPG, "header_img", null, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void applyForVAuth(Context context, String url, String name, String wechatId, String address, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        // wechatId is sent under the key wechat; all three values are put as given.
        params.put("wechat", wechatId);
        params.put("address", address);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void listWithdrawRecords(Context context, String url, int p, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", "" + p);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void getAccountInfo(Context context, String url, HttpCallback callback) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	// Sends an empty parameter map with the session headers.
    	HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void withdraw(Context context, String url, String money, String realName, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // money is a String forwarded unchanged; no format or range check is made here.
        params.put("money", money);
        params.put("real_name", realName);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    public static void listLectureProfits(Context context, String url, int account_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // account_id goes as decimal text with HttpMethod.GET.
        params.put("account_id", "" + account_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
}

/*
 * Static helpers that fetch discover-page lists with GET. Each one sends the caller's URL, with
 * headers from UserSession for the given context, and hands the response to the caller's
 * HttpCallback. The class keeps no state.
 */
package com.jalvilio.net;

import android.content.Context;

import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.HttpRequester.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class DiscoverApi {
    
    // 返回发现页的列表内容
    public static void getList(Context context, String url, HttpCallback callback) {
        HttpRequester.sendRequest(HttpMethod.GET, url, null, UserSession.getRequestHeaders(context), callback);
    }
    
    /**
     * Maps each sort choice to the exact string sent as order_by; getValue returns that string.
     */
    public enum OrderType {
        DEFAULT("default"), HOTEST("hotest"), LASTEST("latest");
        
        private String value;
        
        private OrderType(String value) {
            this.value = value;
        }
        
        public String getValue() {
            return value;
        }
    }
    
    // 发现页的列表内容
    public static void listByOrder(Context context, String url, OrderType order_by, int p, int count, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_by", order_by.getValue());
        // p and count go as decimal text, e.g. p = 2 becomes "2"; no range check is made here.
        params.put("p", "" + p);
        params.put("count", "" + count);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 以空参数请求列表
    public static void listAll(Context context, String url, HttpCallback callback) {
    	// Unlike getList, this passes an empty map rather than null as params.
    	HashMap<String, String> params = new HashMap<String, String>();
    	HttpRequester.sendRequest(HttpMethod.GET, url, params,UserSession.getRequestHeaders(context), callback);
    }
}

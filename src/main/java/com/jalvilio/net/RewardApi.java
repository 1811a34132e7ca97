/*
 * Builds a payment-creation request. The caller's target, fee, count, description and lecture_id
 * strings pass through unchanged, and the product enum supplies its wire value. trade_type is
 * fixed to APP before HttpRequester sends a GET with the session headers for the context.
 */
package com.jalvilio.net;

import android.content.Context;

import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.HttpRequester.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class RewardApi {
    
    /**
     * Wire values for the product parameter; RED_PACK sends redpack, without an underscore.
     */
    public enum PaymentProduct {
        REWARD("reward"), PAY_LECTURE("pay_lecture"), RED_PACK("redpack");
        
        private String value;
        
        private PaymentProduct(String value) {
            this.value = value;
        }
        
        public String getValue() {
            return value;
        }
    }
    
    // 创建支付
    public static void createPayment(Context context, String url, String target, String fee, String count, String description, String lecture_id, PaymentProduct product, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("target", target);
        params.put("fee", fee);
        params.put("count", count);
        params.put("description", description);
        params.put("lecture_id", lecture_id);
        params.put("product", product.getValue());
        params.put("trade_type", "APP");
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
}

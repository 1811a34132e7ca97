/*
 * Stand-in for the WeChat pay SDK, a billing service: the pay request the app fills from the
 * order parameters its server returns and hands to IWXAPI.sendReq. The field names are the ones
 * ClassSendHongBaoActivity sets.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}

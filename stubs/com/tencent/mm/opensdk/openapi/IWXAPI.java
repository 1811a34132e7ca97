/*
 * Stand-in for the WeChat pay SDK, a billing service: the api object the app registers and sends
 * its pay requests through. No WeChat is present, so every request is answered unpaid (cancelled).
 * The answer is delivered the way the real service does it: the app's
 * <package>.wxapi.WXPayEntryActivity is started, here with the extras named below.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    /** int extra of the answer: ERR_OK (paid) or ERR_USER_CANCEL (not paid). */
    String EXTRA_ERR_CODE = "errCode";
    /** String extra of the answer: the prepayId of the request it answers. */
    String EXTRA_PREPAY_ID = "prepayId";

    int ERR_OK = 0;
    int ERR_USER_CANCEL = -2;

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}

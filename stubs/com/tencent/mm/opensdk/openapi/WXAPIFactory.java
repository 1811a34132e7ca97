/*
 * Stand-in for the WeChat pay SDK, a billing service: makes the IWXAPI the app pays through.
 * sendReq keeps the request and answers it unpaid (IWXAPI.ERR_USER_CANCEL) by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the extras IWXAPI.EXTRA_ERR_CODE and
 * IWXAPI.EXTRA_PREPAY_ID. Only a test's own call to setNextAnswerPaid(true) makes the next answer
 * ERR_OK.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean nextAnswerPaid = false;
    private static PayReq lastPayReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    /** For tests only: the next request is answered paid (ERR_OK) instead of cancelled. */
    public static synchronized void setNextAnswerPaid(boolean paid) {
        nextAnswerPaid = paid;
    }

    /** For tests only: the last request sent, or null. */
    public static synchronized PayReq getLastPayReq() {
        return lastPayReq;
    }

    private static synchronized int answer(PayReq req) {
        lastPayReq = req;
        int errCode = nextAnswerPaid ? IWXAPI.ERR_OK : IWXAPI.ERR_USER_CANCEL;
        nextAnswerPaid = false;
        return errCode;
    }

    private static class Api implements IWXAPI {

        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_ERR_CODE, answer(req));
            intent.putExtra(EXTRA_PREPAY_ID, req.prepayId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}

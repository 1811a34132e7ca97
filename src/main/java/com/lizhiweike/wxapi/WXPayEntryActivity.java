/*
 * Shows the result of a pay SDK call and closes at once. Before paying, callers record in the
 * static payProduct what is being paid for. On success a toast shows, and for PAY_LECTURE only, a
 * local broadcast tells receivers in the app; any other code shows the not-completed toast.
 */
package com.lizhiweike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.lizhiweike.R;
import com.jalvilio.util.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信支付结果页：记住待支付的商品；支付成功且商品为课程时发送本地广播
 * FLAT_SUCCESS_PAY_LECTURE，未支付则提示，不改变任何状态。
 */
public class WXPayEntryActivity extends Activity {

    public enum PayProduct {
        PAY_LECTURE, REWARD
    }

    /**
     * Process-wide and not cleared after use, so it stays set until the next setPayProduct; if it
     * was never set, no broadcast goes out.
     */
    private static PayProduct payProduct;

    public static void setPayProduct(PayProduct product) {
        payProduct = product;
    }

    public static PayProduct getPayProduct() {
        return payProduct;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing error code counts as a user cancel and shows the not-completed toast.
        int errCode = getIntent().getIntExtra(IWXAPI.EXTRA_ERR_CODE, IWXAPI.ERR_USER_CANCEL);
        if (errCode == IWXAPI.ERR_OK) {
            ToastUtils.showToast(this, getResources().getString(R.string.pay_success));
            if (payProduct == PayProduct.PAY_LECTURE) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("FLAT_SUCCESS_PAY_LECTURE"));
            }
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.pay_not_completed));
        }
        finish();
    }
}

/*
 * A screen for sending a red packet in a lecture, which needs the lecture as a serializable "data"
 * extra. Pressing send checks the count and amount fields, then asks the server via RewardApi to
 * create a RED_PACK payment order. On success the reply's "params" are parsed into PayParamsInfo
 * and passed to handler as message 1000. launchWxPay turns them into a WeChat PayReq, sends it and
 * closes the screen. A text watcher caps the amount field and mirrors it in sumNumText.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.RewardApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.PayParamsInfo;

import java.net.HttpURLConnection;

public class ClassSendHongBaoActivity extends BaseTitleActivity {

    EditText numberEdit; // 个数
    EditText sumEdit; // 金额
    EditText contentEdit; // 留言

    TextView sumNumText; // 显示总额

    Button sendButton;

    private IWXAPI wxApi;

    ClassDetailInfo lecture;

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_send_hongbao);
        context = this;
        // Without the "data" extra the activity finishes at once and nothing else is set up, so
        // wxApi, lecture and the views stay unset.
        if (!getIntent().hasExtra("data")) {
            finish();
        } else {
            wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            lecture = (ClassDetailInfo) getIntent().getExtras().getSerializable("data");
            // 初始化标题控件
            initTitle();
            // 初始化控件
            initViews();
            // 绑定控件监听
            bindListeners();
            // 初始化数据
            initData();
        }
    }

    /**
     * Empty; no data is loaded on open.
     */
    private void initData() {

    }

    private void initTitle() {
        setTitleText(getResources().getString(R.string.lycheer_red_packet));
        setRightViewVisible(false);
    }

    private void initViews() {
        numberEdit = (EditText) findViewById(R.id.activity_class_send_hongbao_num);
        sumEdit = (EditText) findViewById(R.id.activity_class_send_hongbao_sum);
        contentEdit = (EditText) findViewById(R.id.activity_class_send_hongbao_content);
        sumNumText = (TextView) findViewById(R.id.activity_class_send_hongbao_sum_num);
        sendButton = (Button) findViewById(R.id.activity_class_send_hongbao_send_btn);
    }

    private void bindListeners() {
        sumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input above 10000 is rewritten to "10000". That retriggers this watcher, which
                // then shows "¥ 10000". For example, typing 12000 leads to a second call with sum
                // 10000. An empty or unparsable field leaves sum at 0 and shows "¥ 0".
                int display = 10000;
                int sum = 0;
                try {
                    sum = Integer.valueOf(s.toString());
                } catch (Exception e) {

                }
                if (sum > 10000) {
                    sumEdit.setText("10000");
                }else{
                    display = sum;
                }
                sumNumText.setText("¥ "+ display);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRedPacket();
            }
        });
    }

    /**
     * Message 1000 carries the PayParamsInfo parsed in sendRedPacket's callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    // 拉起支付
                    launchWxPay((PayParamsInfo) msg.obj);
                } break;
                default:
                    break;
            }


        }
    };

    private void launchWxPay(PayParamsInfo info) {
        // The pending product is set on WXPayEntryActivity before the request goes out. A red
        // packet is paid in the talk room like a reward, not as a lecture purchase.
        WXPayEntryActivity.setPayProduct(WXPayEntryActivity.PayProduct.REWARD);
        // Every PayReq field is copied one to one from the server's payment parameters.
        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId = info.getPrepayid();
        request.packageValue = info.getPackageX();
        request.nonceStr = info.getNoncestr();
        request.timeStamp = info.getTimestamp();
        request.sign = info.getSign();
        // 调用微信支付
        wxApi.sendReq(request);

        // The screen closes right after the request is handed to the WeChat SDK, without waiting
        // for a payment result.
        finish();
    }

    private void sendRedPacket() {
        // count starts at -1 so unparsable input fails the range check. Accepted counts are 1 to
        // 100 inclusive.
        int count = -1;
        try {
            count = Integer.valueOf(numberEdit.getText().toString().trim());
        } catch (Exception e) {

        }
        if (count <=0|| count>100) {
            ToastUtils.showToast(context,getResources().getString(R.string.enter_the_number_of_red_packet));
            return;
        }
        // Same -1 default for the amount. Accepted sums are 1 to 10000 inclusive.
        int sum = -1;
        try {
            sum = Integer.valueOf(sumEdit.getText().toString().trim());
        } catch (Exception e) {

        }
        if (sum <= 0 || sum> 10000) {
            ToastUtils.showToast(context,getResources().getString(R.string.enter_the_amount_of_red_packet));
            return;
        }

        // The message may be empty; it is sent as is.
        String content = contentEdit.getText().toString().trim();
        // The amount is sent multiplied by 100 as a string, so 25 becomes "2500". The count and
        // the lecture's lecid are also sent as strings.
        RewardApi.createPayment(context, ApiUrls.CREATE_ORDER, "0", sum * 100 + "", count + "", content, lecture.getLecid()+"", RewardApi.PaymentProduct.RED_PACK, new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(final int statusCode,String content) {
                LogUtils.logError("success--"+content);
                if (HttpURLConnection.HTTP_OK == statusCode && !TextUtils.isEmpty(content)) {
                    // A code of 0 means the order was created. Any other code shows the server's
                    // "msg" text, which may be empty.
                    final int code = JsonUtils.getInt(content,"code",-1);
                    final String msg = JsonUtils.getString(content, "msg", "");
                    if (code == 0) {
                        // The payment parameters are read from the "params" key, not from "data".
                        String data = JsonUtils.getString(content,"params","");

                        Gson gson = new Gson();
                        PayParamsInfo info = gson.fromJson(data,PayParamsInfo.class);

                        Message message = Message.obtain();
                        message.what = 1000;
                        message.obj = info;
                        handler.sendMessage(message);

                    } else {
                        ToastUtils.showToast(context,msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode,Exception error,String content) {
                ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
            }
        });
    }


}

/*
 * Collects a phone number and an SMS verification code and returns them to the calling activity as
 * a result. Tapping get-code starts a 60-second countdown that disables the button, and it asks
 * the SMS SDK to send a code. Tapping confirm checks that both fields are filled, then finishes
 * with RESULT_OK and the phoneLogin, phoneNumber and verifyCode extras. SDK events other than
 * complete go to a main-thread handler, which shows the error detail and status from the SDK's
 * JSON message. The event handler is registered in onCreate; onDestroy unregisters it and cancels
 * the timer.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lizhiweike.R;
import com.jalvilio.util.ToastUtils;

import org.json.JSONObject;

public class TelephoneLoginActivity extends BaseTitleActivity {

    private Context context;
    private Button getCodeButton;//获取验证码
    private Button confirmButton;//确认登录按钮
    private EditText phoneEdit;//输入手机号码
    private EditText codeEdit;//验证码输入
    private CodeCountDownTimer countDownTimer;

    private String phoneNumber;//手机号码
    private String verifyCode;//验证码

    //短信平台回调
    private EventHandler smsEventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_telephone_login);

        context = this;

        setupTitle();
        initViews();
        initSmsSdk();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        setTitleText(getResources().getString(R.string.phone_number_login));
        setRightViewVisible(false);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        getCodeButton = (Button) findViewById(R.id.activity_telephone_login_get_verifycode);
        confirmButton = (Button) findViewById(R.id.activity_telephone_login_confirm);
        phoneEdit = (EditText) findViewById(R.id.activity_telephone_login_phone_number);
        codeEdit = (EditText) findViewById(R.id.activity_telephone_login_verify_code);
        // 60 seconds in total with a tick each second; onTick shows the remaining whole seconds.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
    }

    private String appKey;// 应用的APPKEY
    private String appSecret;// 应用的APP SECRET

    /**
     * 初始化短信SDK
     */
    private void initSmsSdk() {
        try {
            // Both values come from this activity's manifest meta-data. If reading them throws,
            // the exception is only printed, and the SDK is initialised with whatever was read
            // before the failure.
            appKey = this.getPackageManager().getActivityInfo(this.getComponentName(),
                    PackageManager.GET_META_DATA).metaData.getString("APPKEY");
            appSecret = this.getPackageManager().getActivityInfo(this.getComponentName(),
                    PackageManager.GET_META_DATA).metaData.getString("APPSECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SMSSDK.initSDK(context, appKey, appSecret);
        // Only events whose result is not complete are forwarded, and the handler casts their data
        // to a Throwable. Complete events cause nothing here.
        smsEventHandler = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result != SMSSDK.RESULT_COMPLETE) {
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_telephone_login_get_verifycode:
                phoneNumber = phoneEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // The countdown starts before the request and whatever its outcome, so the
                    // button stays blocked for 60 seconds after each tap.
                    countDownTimer.start();
                    SMSSDK.getVerificationCode("86", phoneNumber);
                } else {
                    ToastUtils.showToast(context,
                            getResources().getString(R.string.please_enter_phone_number));
                }
                break;
            case R.id.activity_telephone_login_confirm:
                phoneNumber = phoneEdit.getText().toString().trim();
                verifyCode = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(context,
                            getResources().getString(R.string.please_enter_phone_number));
                } else if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.please_enter_code));
                } else {
                    // The number and code go back to the activity that started this one for a
                    // result; phoneLogin marks where they came from.
                    Intent data = new Intent();
                    data.putExtra("phoneLogin", true);
                    data.putExtra("phoneNumber", phoneNumber);
                    data.putExtra("verifyCode", verifyCode);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // onTick disables the button on every tick, so the button becomes clickable again only
            // here, once the 60 seconds end.
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.green_btn_selector);
            getCodeButton.setText(getResources().getString(R.string.get_verify_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundColor(ContextCompat.getColor(context, R.color.chat_time_bg));
            getCodeButton.setText((millisUntilFinished / 1000) + "s");
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000://短信SDK失败处理
                    try {
                        Throwable throwable = (Throwable) msg.obj;
                        throwable.printStackTrace();
                        // The SDK error message is parsed as JSON. A toast appears only for a
                        // positive status with a non-empty detail: detail X with status 5 shows
                        // "X（5）". A non-JSON message or any other exception is only printed.
                        JSONObject jsonObject = new JSONObject(throwable.getMessage());
                        String detail = jsonObject.optString("detail");
                        int status = jsonObject.optInt("status");
                        if (0 < status && !TextUtils.isEmpty(detail)) {
                            ToastUtils.showToast(context, detail + "（" + status + "）");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SDK callbacks into the finished activity, and cancelling the timer
        // stops onTick and onFinish from touching the button.
        SMSSDK.unregisterEventHandler(smsEventHandler);
        countDownTimer.cancel();
    }

}

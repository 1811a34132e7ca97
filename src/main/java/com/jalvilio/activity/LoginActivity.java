/*
 * Runs phone login. The phone button opens TelephoneLoginActivity for a result. When that screen
 * returns OK with phoneLogin set, phoneLogin sends the phone number and code to the login endpoint
 * while a progress dialog is shown. A code 0 reply's data is parsed into a UserInfo and saved
 * through UserInfoDao. Only then does the handler open ClassGroupMainActivity and close this
 * screen, so the main screen always starts after the user has been stored.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.UserInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;

import java.util.HashMap;

/**
 * 登录页：手机号登录。TelephoneLoginActivity 返回手机号和验证码，
 * 登录接口返回的用户保存到本地后进入主界面。
 */
public class LoginActivity extends BaseTitleActivity {

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_login);
        context = this;
        setTitleText(getResources().getString(R.string.login));
        // The title bar shows only its text; both the back view and the right view are hidden.
        setBackVisible(false);
        setRightViewVisible(false);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_phone:
                // Request code 1000 is the one matched in onActivityResult.
                startActivityForResult(new Intent(context, TelephoneLoginActivity.class), 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass. A cancelled result, or one without phoneLogin, does nothing
        // and leaves the user on this screen.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("phoneLogin", false)) {
            phoneLogin(data.getStringExtra("phoneNumber"), data.getStringExtra("verifyCode"));
        }
    }

    /**
     * 手机号登录，UserApi.sendRequest 会保存返回的 cookie
     */
    private void phoneLogin(String phoneNumber, String verifyCode) {
        // The dialog is dismissed on every path: in onError, and at the end of onSuccess, whatever
        // branch ran.
        DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneNumber);
        params.put("code", verifyCode);
        // A network error, a non-200 reply or an empty reply show the no-network toast. A non-zero
        // code shows the server's msg.
        UserApi.sendRequest(context, ApiUrls.LOGIN, params, "phone_login", new HttpRequester.HttpCallback() {

            @Override
            public void onError(int what, Exception error, String errorCode) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                DialogUtils.dismissProgressDialog(context);
            }

            @Override
            public void onSuccess(int what, String result) {
                LogUtils.logError("success--" + result);
                if (200 == what && !TextUtils.isEmpty(result)) {
                    int code = JsonUtils.getInt(result, "code", -1);
                    String msg = JsonUtils.getString(result, "msg", "");
                    if (code == 0) {
                        try {
                            String data = JsonUtils.getString(result, "data", "");
                            // If the data cannot be parsed or saved, the exception is only printed
                            // and the handler is not told. The user then stays on this screen with
                            // the dialog closed.
                            UserInfo userInfo = new Gson().fromJson(data, UserInfo.class);
                            new UserInfoDao(context).saveUser(userInfo);
                            // The switch to the main screen goes through the handler, so it runs
                            // on the handler's looper thread.
                            handler.sendEmptyMessage(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
                DialogUtils.dismissProgressDialog(context);
            }
        });
    }

    /**
     * Handles only what 1000, which replaces this login screen with the main screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000://登录成功，进入主界面
                    startActivity(new Intent(context, ClassGroupMainActivity.class));
                    finish();
                    break;
            }
        }
    };
}

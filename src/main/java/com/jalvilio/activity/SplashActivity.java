/*
 * Startup screen: it applies the saved app language, loads the stored user and, after a 1.5 second
 * wait, opens either the class-group main screen or the login screen. When the stored user agent
 * lacks the expected client version text, the user agent is reset and the session cleared before
 * the wait starts. A waveform loading animation runs during the wait, and onDestroy stops it and
 * drops the pending redirect.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lizhiweike.R;
import com.jalvilio.model.UserInfo;
import com.jalvilio.net.UserSession;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.ObjectPrefs;
import com.jalvilio.util.UserAgentUtils;
import com.jalvilio.common.util.LanguageUtils;
import com.jalvilio.widget.LoadingWaveformView;

public class SplashActivity extends Activity {

    private Context context;
    Handler handler = new Handler();
    UserInfo userInfo;
    private LoadingWaveformView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        context = this;

        String language = (String) ObjectPrefs.getValue(context, "app_language", "");
        LanguageUtils.setLanguage(getResources(), language);

        UserInfoDao.currentUser = null;
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfo = userInfoDao.queryUser();

        // Runs before the delayed check is posted, so a cleared session already applies when the
        // check reads the cookies.
        if (!UserAgentUtils.getUserAgent(context).contains("Client Version:1.1.6")) {
            UserAgentUtils.resetUserAgent(context);
            UserSession.clearSession(context);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipping login needs both a stored user and non-empty cookies; if either is
                // missing, the login screen opens. The splash finishes in both cases, so back does
                // not return to it.
                if (userInfo != null && !TextUtils.isEmpty(UserSession.getCookies(context))) {
                    Intent intent = new Intent(context, ClassGroupMainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }, 1500);

        loadingView = (LoadingWaveformView) findViewById(R.id.activity_welcome_loading);
        loadingView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the wait starts no next screen.
        handler.removeCallbacksAndMessages(null);
        if (null != loadingView) {
            loadingView.stop();
        }
    }
}

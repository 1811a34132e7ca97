/*
 * An application class that sets up process-wide services when the app starts. It stores a static
 * application context, starts Fresco with request logging, sets FLog to verbose, starts crash
 * reporting and creates a record directory in internal storage. It also applies the stored app
 * language again after a configuration change. checkAppUpdate fetches update information and
 * passes it to the caller's Handler; it and getAppContext depend on onCreate having set
 * appContext, which is null until then.
 */
package com.jalvilio.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.google.gson.Gson;
import com.lizhiweike.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.AppUpdateInfo;
import com.jalvilio.net.DiscoverApi;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ObjectPrefs;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.common.util.LanguageUtils;

import java.util.HashSet;
import java.util.Set;

public class BaseApplication extends Application {

    private static Context appContext;

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Each failure path shows a toast: a network error, a request code other than 200, an empty
     * body, or a body whose "code" is not 0. In that last case the toast shows the body's "msg".
     * The call passes -1 as the fallback for "code", so a body without that field also ends in the
     * msg toast. On success the handler is the only receiver of the result.
     */
    public static void checkAppUpdate(final int count, final Handler handler) {
        DiscoverApi.listAll(appContext, ApiUrls.APP_UPDATE,
                new HttpRequester.HttpCallback() {

                    @Override
                    public void onError(int requestCode, Exception error,
                                        String msg) {
                        ToastUtils.showToast(appContext,
                                appContext.getResources()
                                        .getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int requestCode, final String result) {
                        LogUtils.logError("success--" + result);
                        if (200 != requestCode) {
                            ToastUtils.showToast(appContext,
                                    appContext.getResources().getString(
                                            R.string.not_net));
                            return;
                        }
                        if (!TextUtils.isEmpty(result)) {
                            int code = JsonUtils.getInt(result, "code", -1);
                            String msg = JsonUtils.getString(result, "msg", "");
                            if (code == 0) {
                                // The "data" field is read back as a JSON string and mapped by
                                // Gson onto AppUpdateInfo.
                                String data = JsonUtils.getString(result,
                                        "data", "");
                                Gson gson = new Gson();
                                AppUpdateInfo info = gson.fromJson(data,
                                        AppUpdateInfo.class);
                                // Message.obtain takes a message from the shared pool. The handler
                                // must match this exact "what" value, and it receives the caller's
                                // count unchanged in arg1.
                                Message message = Message.obtain();
                                message.what = 9999999;
                                message.obj = info;
                                message.arg1 = count;
                                handler.sendMessage(message);
                            } else {
                                ToastUtils.showToast(appContext, msg);
                            }
                        } else {
                            ToastUtils.showToast(appContext,
                                    appContext.getResources().getString(
                                            R.string.not_net));
                        }
                    }
                });
    }
    /*
     * 创建录音的目录
     */
	private void createRecordDir() {
        // For example, a files directory of /data/x/files gives /data/x/files/record. The
        // directory is created only when it is missing.
        String recordPath = getApplicationContext().getFilesDir().getAbsolutePath()+"/record";
        if(!FileUtils.isDirExists(recordPath)) {
            FileUtils.createDirs(recordPath + "/");
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the "app_language" preference, defaulting to "", and applies it to the resources
		// again. This is needed because the system configuration change would otherwise leave the
		// resources on the system locale.
		String lang = (String) ObjectPrefs.getValue(appContext, "app_language", "");
		LanguageUtils.setLanguage(getResources(), lang);
	}

	@Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the Fresco builder below and every later static call read appContext.
        appContext = this;
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        // The listener set holds a RequestLoggingListener, so image requests are logged. The
        // verbose FLog level on the next line is what lets those logs appear.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(appContext).
                setRequestListeners(requestListeners).
                build());
        //日志开关配置
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        //bugly配置
        CrashReport.initCrashReport(getApplicationContext());
        // Crash reporting has to be initialised before the version is attached to it.
        CrashReport.setAppVersion(getApplicationContext(), "1.1.6");
        //新建录音的目录
        createRecordDir();
    }

}

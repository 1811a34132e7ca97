/*
 * Stand-in for the Bugly crash report SDK: there is no crash report service, so it only keeps
 * what the app sets up and sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static Context context;
    private static String appVersion;

    public static void initCrashReport(Context ctx) {
        context = ctx;
    }

    public static void setAppVersion(Context ctx, String version) {
        appVersion = version;
    }
}

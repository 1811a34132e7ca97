/*
 * Stand-in for the Umeng analytics agent (a(Context, a_2) sets the scenario type, a(Context) is
 * a page's pause, b(Context) its resume): there is no analytics service, so it only keeps the
 * scenario and the page that is showing, and sends nothing.
 */
package com.b.a;

import android.content.Context;

public class b_2 {

    public enum a_2 {
        E_UM_NORMAL
    }

    private static a_2 scenario;
    private static String resumedPage;

    public static void a(Context context, a_2 type) {
        scenario = type;
    }

    public static void a(Context context) {
        resumedPage = null;
    }

    public static void b(Context context) {
        resumedPage = context.getClass().getName();
    }
}

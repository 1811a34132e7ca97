package com.jalvilio.util;

import android.text.TextUtils;

public final class StringUtils {

    /**
     * Is empy.
     * 
     * @param str
     *            the string
     * @return true, if empy
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}

/*
 * Logging entry points whose bodies are empty, so every call is discarded without output.
 */
package com.jalvilio.util;

public final class LogUtils {

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String errorMsg) {
    }
    
    public static void logDebug(Object msg) {
    }

    public static void logError(Object errorMsg) {
    }
}

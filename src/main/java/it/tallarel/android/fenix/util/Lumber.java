/*
 * Builds one log tag per class and passes each message, with or without a throwable, straight to
 * the matching android.util.Log level. Classes call makeLogTag once into a static TAG and hand
 * that tag to every LOG call.
 */
package it.tallarel.android.fenix.util;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log, with one tag per class.
 */
public class Lumber {

    private static final String PREFIX = "fenix_";
    /**
     * Tags longer than this are cut to it, which keeps them within Android's 23-character log tag
     * limit.
     */
    private static final int MAX_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = PREFIX + cls.getSimpleName();
        // Example: "fenix_" plus "ShortRelativeDateFormatter" is 32 characters, so only the first
        // 23 are kept: "fenix_ShortRelativeDate".
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        Log.d(tag, message, cause);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

}

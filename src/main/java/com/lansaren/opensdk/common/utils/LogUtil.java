/*
 * Thin static wrappers over android.util.Log. Overloads without a tag write under the fixed tag
 * EYU_SDK, and those taking a String tag use that tag directly. Those taking a Class keep EYU_SDK
 * and prefix the message with the class name and "----".
 */
package com.lansaren.opensdk.common.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "EYU_SDK";

    public static void d(String text) {
        Log.d(TAG, text);
    }

    /***
     * 打印日志
     * @param tagClazz:使用者类
     * @param text:打印信息
     */
    public static void d(Class tagClazz, String text) {
        Log.d(TAG, tagClazz.getName() + "----" + text);
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }

    public static void i(String text) {
        Log.i(TAG, text);
    }

    public static void e(String text) {
        Log.e(TAG, text);
    }

    public static void e(String tag, String text) {
        Log.e(tag, text);
    }

    /**
     * Unlike e(String, String), the first argument here is the message, not the tag, so the
     * exception is logged under EYU_SDK.
     */
    public static void e(String text, Exception e) {
        Log.e(TAG, text, e);
    }

    public static void e(Class tagClazz, String text, Exception e) {
        Log.e(TAG, tagClazz.getName() + "----" + text, e);
    }

    public static void e(Class tagClazz, String text) {
        Log.e(TAG, tagClazz.getName() + "----" + text);
    }

    public static void e(String tag, String text, Exception e) {
        Log.e(tag, text, e);
    }

}

/*
 * Static wrappers over android.util.Log that write every entry under one fixed tag, so callers
 * pass only the message and an optional Throwable. Each method maps to the Log level of the same
 * name.
 */
package com.eltetec.utils;

import android.util.Log;

public class Logger {

    /**
     * Shared by all levels; filtering logcat on this tag shows every entry written through these
     * methods.
     */
    private static final String TAG = "eltetec";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
        // Also repeats the message at debug level, substituting an empty string when it is null.
        Log.d(TAG, msg == null ? "" : msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String msg, Throwable tr) {
        Log.v(TAG, msg, tr);
    }

    public static void wtf(String msg) {
        Log.wtf(TAG, msg);
    }

    public static void wtf(String msg, Throwable tr) {
        Log.wtf(TAG, msg, tr);
    }

    public static void wtf(Throwable tr) {
        Log.wtf(TAG, tr);
    }
}

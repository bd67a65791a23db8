/*
 * Reports script errors and log lines to Firebase Crashlytics. reportError suppresses a repeat of
 * the previous type and text within one minute. Otherwise it logs the first line, the type and the
 * full text as breadcrumbs, then records a CustomException built from the type and text. log adds
 * both a Crashlytics breadcrumb and a logcat entry.
 */
package com.lansaren.music.tap.tap2;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DebugUtils {
    private static String TAG = "DebugUtils";

    /**
     * Starts unset, so the first report is never suppressed.
     */
    private static long lastErrorTime = -1;
    private static String lastError;

    public static void reportError(String type, String error) {
        if (error == null) return;
        long curTime = System.currentTimeMillis();
        // Duplicates are matched on type + error. With "E" + "x" reported at time t, an identical
        // call before t + 60000 ms is skipped.
        if (lastError != null && lastError.equals(type + error)) {
            if (curTime < lastErrorTime + (1 * 60 * 1000)) {
                Log.d("DebugUtils", "report the same CSharp Error...");
                return;
            }
        }
        // Updated only when a report goes out, so a repeating error is reported again once a
        // minute has passed since its last report.
        lastError = type + error;
        lastErrorTime = curTime;
        String[] errorList = error.split("\n");
        if (errorList == null || errorList.length <= 0) return;
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.log(errorList[0]);
        fc.log(type);
        fc.log(error);
        fc.recordException(new CustomException(type, error));
    }

    public static void log(String tag, String message) {
        try {
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            // Every message gets the "E/" prefix, whatever its severity.
            fc.log("E/" + tag + ":" + message);
            Log.d(tag, message);
        } catch (Exception e) {
            Log.e(TAG, "log error", e);
        }
    }
}

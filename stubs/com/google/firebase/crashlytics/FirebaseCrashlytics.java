// Stand-in for Firebase Crashlytics: with no server to report to, log lines and exceptions go nowhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public static FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}

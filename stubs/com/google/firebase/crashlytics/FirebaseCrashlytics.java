// Stand-in for Firebase Crashlytics: with no server to report to, it keeps the log lines and the
// recorded exceptions, in order.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    /** Test hook: the log lines so far, oldest first. */
    public List<String> getLogs() {
        return logs;
    }

    /** Test hook: the exceptions recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return exceptions;
    }
}

// Stand-in for Firebase Crashlytics: keeps the log lines and the exceptions it is given.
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

    /** Test hook: the log lines so far, in order. */
    public List<String> getLogs() {
        return logs;
    }

    /** Test hook: the recorded exceptions so far, in order. */
    public List<Throwable> getRecordedExceptions() {
        return exceptions;
    }
}

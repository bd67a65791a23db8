// Stand-in for Play Services Task: a result or an exception, set once; complete listeners run on
// the main thread, also when added after completion.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) post(listener);
        listeners.clear();
    }

    private void post(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public TResult getResult() {
        // Before completion this returns null here, while Play Services throws
        // IllegalStateException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) post(listener);
        else listeners.add(listener);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The activity is ignored here; Play Services drops the listener when that activity stops.
        return addOnCompleteListener(listener);
    }
}

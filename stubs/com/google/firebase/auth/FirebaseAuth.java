// Stand-in for Firebase Auth, a plain sign-in service: anonymous and credential sign-in (one
// user per provider account), sign-out and auth state listeners. The signed-in user lasts for
// the process. Results come later on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /** Provider account (AuthCredential.account) -> the user it belongs to. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Test hook: no user signed in, no accounts known, no listeners. */
    public static void resetForTests() {
        FirebaseAuth auth = getInstance();
        auth.currentUser = null;
        auth.listeners.clear();
        auth.accounts.clear();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    Task<AuthResult> later(Callable<AuthResult> work) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Listeners hear of a change of user; a new listener hears the current state once. */
    private void tell(AuthStateListener listener) {
        post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    private void setUser(FirebaseUser user) {
        if (currentUser == user) return;
        currentUser = user;
        for (AuthStateListener listener : listeners) tell(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        return later(() -> {
            // Each call makes a new user here, while Firebase Auth returns the anonymous user
            // already signed in.
            FirebaseUser user = new FirebaseUser(this);
            setUser(user);
            return new AuthResult(user, new AdditionalUserInfo(new HashMap<>()));
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return later(() -> {
            FirebaseUser user = accounts.get(credential.account);
            if (user == null) {
                user = new FirebaseUser(this);
                user.addProvider(credential);
            }
            setUser(user);
            return new AuthResult(user, new AdditionalUserInfo(credential.profile));
        });
    }

    public void signOut() {
        setUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }
}

// Stand-in for Google Sign-In, a plain sign-in service: the sign-in screen (GoogleSignInActivity)
// is started for result and returns an intent carrying the account id and ID token; an intent
// without them (cancelled) fails with ApiException.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    static final String EXTRA_ID = "googleSignInAccountId";
    static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    /** Status code of a sign-in that ended without an account. */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    /**
     * The options are ignored here, unlike Google Sign-In, whose client asks for what they
     * request.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The returned task is already complete. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String id = data != null ? data.getStringExtra(EXTRA_ID) : null;
        if (id == null) {
            source.setException(new ApiException(SIGN_IN_CANCELLED, "no account in the sign-in result"));
        } else {
            lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
            source.setResult(lastAccount);
        }
        return source.getTask();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is ignored here and the account lasts only for the process, while Google
        // Sign-In keeps it stored on the device.
        return lastAccount;
    }

    /** Test hook: the result intent (RESULT_OK) the sign-in screen returns for this account. */
    public static Intent resultIntentFor(String id, String idToken) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
    }
}

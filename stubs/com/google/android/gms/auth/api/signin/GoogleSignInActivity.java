// Stand-in for the Google sign-in screen: started for result; what the user picks comes back as
// GoogleSignIn.resultIntentFor(id, idToken) with RESULT_OK, or as RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignInActivity extends Activity {
}

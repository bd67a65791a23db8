// Stand-in for the Facebook sign-in screen: started for result; what the user does comes back
// as com.facebook.login.LoginManager.resultIntentFor(userId, token) with RESULT_OK, or as
// RESULT_CANCELED.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}

// Stand-in for Firebase Auth AuthCredential: a provider token and the provider account it proves
// (the token itself when the provider did not say whose it is).
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthCredential {
    final String provider;
    final String account;
    final Map<String, Object> profile = new HashMap<>();

    AuthCredential(String provider, String token, String accountId) {
        this.provider = provider;
        this.account = provider + ":" + (accountId != null ? accountId : token);
        profile.put("id", accountId);
    }
}

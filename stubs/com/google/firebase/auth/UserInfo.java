// Stand-in for Firebase Auth UserInfo: one provider entry of a user.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}

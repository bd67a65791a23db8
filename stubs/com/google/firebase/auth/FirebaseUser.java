// Stand-in for a Firebase Auth user: a uid, provider data ("firebase" first, then each linked
// provider) and linking a provider account that no other user has.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
        providerData.add(() -> "firebase");
    }

    void addProvider(AuthCredential credential) {
        auth.accounts.put(credential.account, this);
        providerData.add(() -> credential.provider);
    }

    public String getUid() {
        return uid;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.later(() -> {
            FirebaseUser owner = auth.accounts.get(credential.account);
            if (owner != null && owner != this) {
                throw new FirebaseAuthUserCollisionException(
                        "This credential is already associated with a different user account.");
            }
            // A second account of a provider this user already has is linked here; Firebase Auth
            // rejects it as already linked.
            if (owner == null) addProvider(credential);
            return new AuthResult(this, new AdditionalUserInfo(credential.profile));
        });
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + "}";
    }
}

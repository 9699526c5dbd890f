// Stand-in for Firebase Auth's FirebaseAuth: the real SDK can't be had here; there is no server.
// Signing in succeeds only for a credential made from a GoogleSignInAccount that the GoogleSignInApi
// stand-in handed out in this process; any other credential gives a failed Task with an exception.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Kept in memory only; the SDK keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(credential.idToken);
        if (account == null) {
            return new Task<>(new Exception("Credential does not come from a signed-in Google account"));
        }
        currentUser = new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail(),
                account.getPhotoUrl());
        return new Task<>(null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}

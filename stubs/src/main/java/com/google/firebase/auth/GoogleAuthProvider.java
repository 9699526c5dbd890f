// Stand-in for Firebase Auth's GoogleAuthProvider: the real SDK can't be had here. Wraps a Google
// id token in an AuthCredential; the access token is not used.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

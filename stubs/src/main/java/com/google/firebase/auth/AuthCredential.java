// Stand-in for Firebase Auth's AuthCredential: the real SDK can't be had here. Holds the Google
// id token it was made from; FirebaseAuth decides whether that token belongs to a signed-in account.
package com.google.firebase.auth;

public final class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}

// Stand-in for Firebase Auth's AuthResult: the real SDK can't be had here. Only used as the
// type of a sign-in Task; the app reads the user from FirebaseAuth.getCurrentUser() instead.
package com.google.firebase.auth;

public interface AuthResult {
}

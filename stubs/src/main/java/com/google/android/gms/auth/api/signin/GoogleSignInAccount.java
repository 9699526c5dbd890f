// Stand-in for Google Play services' GoogleSignInAccount: the real SDK can't be had here. Each
// account gets an id token made on the device, and is remembered by it so that the FirebaseAuth
// stand-in can sign in only credentials made from such an account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleSignInAccount {

    private static final Map<String, GoogleSignInAccount> BY_ID_TOKEN =
            Collections.synchronizedMap(new HashMap<String, GoogleSignInAccount>());

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    private GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        // Always set here; a real account carries an id token only when requestIdToken was asked
        // for.
        this.idToken = UUID.randomUUID().toString();
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    static GoogleSignInAccount signIn(String id, String email, String displayName, Uri photoUrl) {
        GoogleSignInAccount account = new GoogleSignInAccount(id, email, displayName, photoUrl);
        BY_ID_TOKEN.put(account.idToken, account);
        return account;
    }

    /** The account handed out with this id token in this process, or null. */
    public static GoogleSignInAccount forIdToken(String idToken) {
        return BY_ID_TOKEN.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}

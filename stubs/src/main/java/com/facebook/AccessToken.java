// Stand-in for the Facebook SDK's AccessToken: the real SDK can't be had here. A token made on the
// device for a signed-in user; it keeps that user's Graph "me" fields so GraphRequest can answer
// without a network. toString() gives the token string.
package com.facebook;

import org.json.JSONObject;

import java.util.UUID;

public final class AccessToken {

    private final String token = UUID.randomUUID().toString();

    final JSONObject me;

    public AccessToken(JSONObject me) {
        this.me = me;
    }

    @Override
    public String toString() {
        return token;
    }
}

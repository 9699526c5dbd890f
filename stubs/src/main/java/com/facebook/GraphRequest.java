// Stand-in for the Facebook SDK's GraphRequest: the real SDK can't be had here; there is no
// network. A "me" request is answered from the access token's user, cut down to the requested
// "fields", and delivered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject answer = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse());
            }
        });
    }

    private JSONObject answer() {
        JSONObject me = accessToken.me;
        String fields = parameters.getString("fields");
        // Without "fields" this gives the whole stored user; the Graph API itself answers /me with
        // only default fields such as id and name.
        if (fields == null) {
            return me;
        }
        String[] names = fields.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        try {
            return new JSONObject(me, names);
        } catch (JSONException e) {
            return null;
        }
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}

// Stand-in for the Facebook SDK's LoginManager: the real SDK can't be had here; there is no
// Facebook app or network. A login attempt ends in onCancel() of the callback registered last,
// posted to the main looper. A user is signed in only when an activity result for REQUEST_CODE
// that a test supplies reaches the CallbackManager with RESULT_OK and EXTRA_ME.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public final class LoginManager {

    /** Request code of login results (the activities' FB constant). */
    public static final int REQUEST_CODE = 64206;

    /** Result extra: the user's Graph "me" object as a JSON string; it must have an "id". */
    public static final String EXTRA_ME = "com.facebook.login.extra.ME";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogin(callback, resultCode, data);
            }
        });
    }

    public void logOut() {
        // No login is kept, so there is nothing to forget.
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        // The activity and permissions are ignored; the SDK would start its login screen with
        // them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onCancel();
            }
        });
    }

    private static void finishLogin(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        String me = data == null ? null : data.getStringExtra(EXTRA_ME);
        if (resultCode != Activity.RESULT_OK || me == null) {
            callback.onCancel();
            return;
        }
        JSONObject user;
        try {
            user = new JSONObject(me);
            user.getString("id");
        } catch (JSONException e) {
            callback.onError(new FacebookException("Bad login result: " + e.getMessage()));
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(user)));
    }
}

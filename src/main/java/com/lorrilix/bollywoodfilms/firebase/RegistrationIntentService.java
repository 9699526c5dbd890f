/*
 * Fetches the current Firebase instance-ID token on a worker thread, posts it to the app's server
 * and records in shared preferences whether that registration succeeded. onHandleIntent gets the
 * token and calls sendRegistrationToServer. The reply arrives through onResponse or onError, which
 * read refreshedToken, so that field must be set before the request goes out.
 */
package com.lorrilix.bollywoodfilms.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements ApiResponseListener {

    private static final String TAG = "RegIntentService Test";
    private static final String[] TOPICS = {"global"};
    /**
     * Kept so the callbacks can store the exact token that was sent.
     */
    private String refreshedToken;
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "Refreshed token received");
            // A null token means none is available yet, so no request is made and the stored
            // preference is left as it was.
            if (refreshedToken != null) {
                sendRegistrationToServer(refreshedToken);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String deviceToken) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("device_token", deviceToken);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "streamhub");
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // This service is passed as the ApiResponseListener with request code 1, so the result
        // comes back to onResponse or onError below.
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path, parms, header, this, "", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Only error_code "200" (compared ignoring case) saves the token, and any other code
            // leaves the stored value unchanged. A reply that is not JSON or lacks error_code
            // clears it to null.
            if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN, refreshedToken);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN, null);
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        // A failed request clears the stored token to null.
        AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN, null);
    }
}

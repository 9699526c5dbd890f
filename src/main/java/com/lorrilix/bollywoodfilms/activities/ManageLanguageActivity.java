/*
 * Lists the content languages and sends each block or unblock change to the server, both through
 * the same POST endpoint. onCreate asks for the list with request code 1, and the public
 * setLaunguageId sends one language change with request code 2. callServer adds the shared
 * platform, catalogue and session header to either request. onResponse tells the two replies apart
 * by request code and builds the adapter only for the list.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.ManageLanguageAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.LanguageResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The content languages, each blocked or not; a change is saved with the server at once.
 */
public class ManageLanguageActivity extends AppCompatActivity implements ApiResponseListener {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_language);
        AppUtils.setUpToolbar(this, R.string.manage_languages);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Request code 1 marks the first list fetch, the only reply that fills the RecyclerView.
        callServer(new HashMap<String, String>(), 1);
    }

    public void setLaunguageId(String language_code, boolean block) {
        HashMap<String, String> params = new HashMap<>();
        params.put("language_code", language_code);
        // The server takes the flag as text: true is sent as "1" and false as "0".
        params.put("isBlock", block ? "1" : "0");
        // A code 2 reply is checked only for an error code, so the list is not fetched again after
        // a change.
        callServer(params, 2);
    }

    private void callServer(HashMap<String, String> params, int requestCode) {
        // These fields go into the caller's map in place, so both the list request and a change
        // request carry them.
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        // The OTP session id stored in shared preferences is sent as the authorization header.
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.LANGUAGE_FILTER.path, params, header, this, "Language", requestCode);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // The reply is parsed before the finishing check, so a malformed reply throws IOException
        // even while the screen is closing.
        LanguageResponseModel model = new ObjectMapper().readValue(response, LanguageResponseModel.class);
        if (isFinishing())
            return;
        // Any error_code other than 200 shows the server's message, whichever request it answers.
        if (model.error_code != 200)
            AppUtils.showToast(this, model.error_message);
        else if (requestCode == 1)
            recyclerView.setAdapter(new ManageLanguageAdapter(model.result, this));
    }

    @Override
    public void onError(String error, int requestCode) {
        AppUtils.showToast(this, error);
    }
}

/*
 * Loads the user's subscribed packs with a GET to the subscribe-pack endpoint and lists each pack
 * as a row with its name, validity and expiry. The progress bar and the empty text are looked up
 * by id each time they are used rather than kept in fields. onResponse and onError both hide the
 * bar, and the empty text appears on a failed call, a non-200 code or an empty result.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.SubscribeModel;
import com.lorrilix.bollywoodfilms.models.SubscriptionResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The packs the user holds, with their validity and expiry.
 */
public class MySubscriptionActivity extends AppCompatActivity implements ApiResponseListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscription);
        AppUtils.setUpToolbar(this, R.string.my_subscription);
        listView = (ListView) findViewById(R.id.listView);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // The GET carries no query parameters, only the session header.
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, new HashMap<String, String>(), header, this, "subscription", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (isFinishing())
            return;
        findViewById(R.id.bar).setVisibility(View.GONE);
        SubscriptionResponseModel model = new ObjectMapper().readValue(response, SubscriptionResponseModel.class);
        // The || short-circuits, so result is read only when the code is 200.
        if (model.error_code != 200 || model.result.isEmpty()) {
            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            return;
        }
        // ArrayAdapter first puts each item's toString into tv_pack_name, and getView then
        // overwrites that field and fills the other two.
        listView.setAdapter(new ArrayAdapter<SubscribeModel>(this, R.layout.row_subscription, R.id.tv_pack_name, model.result) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses row_subscription, so recycled rows are still
                // used; the expiry date is formatted into the expires_on string resource as its
                // argument.
                View row = super.getView(position, convertView, parent);
                SubscribeModel pack = getItem(position);
                ((TextView) row.findViewById(R.id.tv_pack_name)).setText(pack.packDescription);
                ((TextView) row.findViewById(R.id.tv_pack_validity)).setText(pack.packValidity);
                ((TextView) row.findViewById(R.id.tv_expiry)).setText(getString(R.string.expires_on, pack.expiryDate));
                return row;
            }
        });
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isFinishing())
            return;
        findViewById(R.id.bar).setVisibility(View.GONE);
        findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
    }
}

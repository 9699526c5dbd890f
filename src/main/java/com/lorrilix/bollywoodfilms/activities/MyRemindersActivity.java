/*
 * Fetches the user's reminder list once in onCreate and shows it in a ListView, with a progress
 * bar until the answer comes and an empty-state text when there is nothing to show. The request is
 * a POST with action "list", the shared platform and catalogue fields and the session header. Its
 * reply or failure arrives in onResponse or onError, and both hide the bar before showing either
 * the list or the empty text.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.MyRemindersAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.MyReminderResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The reminders the user has set on programmes, as the server keeps them.
 */
public class MyRemindersActivity extends AppCompatActivity implements ApiResponseListener {

    private ListView listView;
    private ProgressBar bar;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reminders);
        // The toolbar returned by the helper is tinted with the TV guide tab colour.
        AppUtils.setUpToolbar(this, R.string.my_reminders).setBackgroundColor(getResources().getColor(R.color.tab_tv_guide));
        listView = (ListView) findViewById(R.id.listView);
        bar = (ProgressBar) findViewById(R.id.bar);
        emptyText = (TextView) findViewById(R.id.empty_text);

        HashMap<String, String> params = new HashMap<>();
        // The reminder endpoint takes an action field, and "list" asks for the saved reminders.
        params.put("action", "list");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.REMINDER.path, params, header, this, "reminders", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // A reply can arrive after the user has left the screen, and then the views are left
        // alone.
        if (isFinishing())
            return;
        bar.setVisibility(View.GONE);
        MyReminderResponseModel model = new ObjectMapper().readValue(response, MyReminderResponseModel.class);
        // A 200 reply with an empty result shows the same empty text as an error code, so the user
        // sees no difference between the two.
        if (model.error_code == 200 && model.result.size() > 0)
            listView.setAdapter(new MyRemindersAdapter(this, model.result));
        else
            emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String error, int requestCode) {
        // The same guard as in onResponse keeps a late failure from touching views of a closing
        // screen.
        if (isFinishing())
            return;
        bar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }
}

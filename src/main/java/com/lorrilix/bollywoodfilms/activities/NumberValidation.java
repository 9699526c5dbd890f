/*
 * Collects a ten-digit mobile number and an operator, saves both to the profile on the server and
 * returns RESULT_OK to the caller. The operators come as two parallel lists, taken from the intent
 * or, when absent, from the subscribe-pack reply, and selected indexes both. The user picks a full
 * name in the dialog, and the short name at the same index is sent. onClick checks the number and
 * the selection before the SAVE request. onResponse tells the OPERATORS and SAVE replies apart
 * and, on success, stores the profile reply, the number and the operator name in preferences
 * before finishing.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.fragments.OperatorDialogFragment;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.MobileModel;
import com.lorrilix.bollywoodfilms.models.SubscriptionResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Verifying the mobile number and its operator, saved with the profile; the caller goes on when it's done.
 */
public class NumberValidation extends AppCompatActivity implements View.OnClickListener, ApiResponseListener,
        OperatorDialogFragment.OperatorChangeListener {

    /**
     * Request codes: OPERATORS fetches the operator lists and SAVE posts the profile update.
     */
    private static final int OPERATORS = 1, SAVE = 2;
    /**
     * Parallel lists: operators holds the full names shown to the user and operatorsNames the
     * names sent to the server, paired by index.
     */
    private ArrayList<String> operators, operatorsNames;
    private EditText mobile;
    private TextView operator;
    /**
     * Index into both lists; -1 means no operator has been chosen yet, which blocks verification.
     */
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_validation);
        AppUtils.setUpToolbar(this, R.string.verify_mobile);
        mobile = (EditText) findViewById(R.id.et_mobile);
        operator = (TextView) findViewById(R.id.tv_operator);
        operator.setOnClickListener(this);
        findViewById(R.id.btn_verify).setOnClickListener(this);
        operators = getIntent().getStringArrayListExtra("operators");
        operatorsNames = getIntent().getStringArrayListExtra("operatorsNames");
        if (getIntent().hasExtra("mobile"))
            mobile.setText(getIntent().getStringExtra("mobile"));
        // Coming from "phone", the stored number replaces any "mobile" extra and the field is
        // locked.
        if ("phone".equals(getIntent().getStringExtra("from"))) {
            mobile.setText(AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER));
            mobile.setEnabled(false);
        }
        // Operators are fetched only when the intent brings none, and until that reply arrives a
        // tap on the operator field does nothing.
        if (operators == null || operators.isEmpty())
            callServer(ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, new HashMap<String, String>(), OPERATORS);
    }

    private void callServer(String url, HashMap<String, String> params, int requestCode) {
        // This adds the sign-up catalogue value and no platform field.
        params.put("catlogue", AppConstants.catlogue_signup);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // The operator fetch is a GET, and every other request code is sent as a POST.
        if (requestCode == OPERATORS)
            ApiCall.getInstance().makeGetRequest(this, url, params, header, this, "operators", requestCode);
        else
            ApiCall.getInstance().makePostRequest(this, url, params, header, this, "ProfileActivity", requestCode);
    }

    @Override
    public void onClick(View view) {
        // The dialog opens only once a non-empty list exists; before that, a tap on the operator
        // field matches neither branch.
        if (view.getId() == R.id.tv_operator && operators != null && !operators.isEmpty()) {
            OperatorDialogFragment dialog = new OperatorDialogFragment(operators.toArray(new CharSequence[0]));
            Bundle args = new Bundle();
            args.putInt("position", selected);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "operators");
        } else if (view.getId() == R.id.btn_verify) {
            // Exactly ten characters are required after trimming, and the digits themselves are
            // not checked: " 98765 43210 " trims to 11 characters because of the inner space and
            // is rejected.
            if (mobile.getText().toString().trim().length() != 10) {
                AppUtils.showToast(this, getString(R.string.enter_valid_mobile));
            } else if (selected < 0) {
                AppUtils.showToast(this, getString(R.string.select_operator));
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobile.getText().toString().trim());
                // The server gets the short name at the chosen index, not the full name shown in
                // the field.
                params.put("selected_operator", operatorsNames.get(selected));
                callServer(ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, SAVE);
            }
        }
    }

    @Override
    public void onOperatorChangeClick(int position) {
        // A negative position means no choice was made, so the earlier selection and its text
        // stay.
        if (position < 0)
            return;
        selected = position;
        operator.setText(operators.get(position));
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (isFinishing())
            return;
        if (requestCode == OPERATORS) {
            SubscriptionResponseModel model = new ObjectMapper().readValue(response, SubscriptionResponseModel.class);
            // New lists replace any from the intent and are filled in the same order, so their
            // indexes stay paired.
            operators = new ArrayList<>();
            operatorsNames = new ArrayList<>();
            for (MobileModel each : model.operator) {
                operators.add(each.full_name);
                operatorsNames.add(each.name);
            }
            return;
        }
        try {
            JSONObject answer = new JSONObject(response);
            // Only a 200 error_code counts as saved; any other code shows the server's
            // error_message and keeps the screen open.
            if (answer.getInt("error_code") == 200) {
                // The whole reply text is cached as the profile info.
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER, mobile.getText().toString().trim());
                AppSharedPrefrence.putString(this, "selectedOperator", operatorsNames.get(selected));
                // The result is set before finish so that it reaches the calling activity.
                setResult(RESULT_OK);
                finish();
            } else {
                AppUtils.showToast(this, answer.getString("error_message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without the expected fields is shown as a toast, the same way as a network
            // failure.
            onError(e.getMessage(), requestCode);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        AppUtils.showToast(this, error);
    }
}

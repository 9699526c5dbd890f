/*
 * Builds the settings screen, where each row either opens another activity directly or, for
 * subscription and activation, first calls the subscription endpoint and picks the next screen
 * from the reply's error_code. The notification toggle posts the chosen status together with the
 * device token, and only stores that status in preferences when the server answers 200; otherwise
 * the toggle is flipped back. All network replies come back through onResponse or onError. They
 * are told apart by the request code handed to ApiCall: 11 for subscription, 21 for activation, 5
 * for notifications. Those two callbacks also reset the progress bar and the rows that onClick
 * disabled.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.AboutUsActivity;
import com.lorrilix.bollywoodfilms.activities.ActivationCodeActivity;
import com.lorrilix.bollywoodfilms.activities.FAQActivity;
import com.lorrilix.bollywoodfilms.activities.HelpActivity;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.activities.MyProfileActivity;
import com.lorrilix.bollywoodfilms.activities.MyRemindersActivity;
import com.lorrilix.bollywoodfilms.activities.MySubscriptionActivity;
import com.lorrilix.bollywoodfilms.activities.NumberValidation;
import com.lorrilix.bollywoodfilms.activities.PrivacyActivity;
import com.lorrilix.bollywoodfilms.activities.SignUpActivity;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.SubscriptionResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and API callback, so every row tap and every request reply comes
 * back into the methods below.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Host activity, captured in onCreateView. It is the context for preferences, API calls and
     * screen launches, and the callbacks check its isFinishing before touching views.
     */
    private Activity activity;
    /**
     * Kept as a field because the row is disabled while its request is in flight and must be
     * re-enabled later from onResponse or onError.
     */
    private View my_subscription;
    private ProgressBar bar;
    private ObjectMapper objectMapper;
    private ToggleButton toggleButton;
    /**
     * Request body for the notification update, reused across taps and cleared before each fill so
     * values from an earlier call do not carry over.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Both stay empty unless the cached profile parses and its error_code is "200" or "212".
     */
    private String name = "", email = "";
    /**
     * Status asked for by the latest toggle tap; it is inverted again when the server refuses or
     * the call fails, so it keeps matching what the toggle shows.
     */
    private boolean isNotification = true;
    /**
     * Held as a field for the same reason as my_subscription: it is disabled during its request
     * and re-enabled by the callbacks.
     */
    private View tv_activation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.bar);

        TextView my_profile = (TextView) view.findViewById(R.id.my_profile);
        my_profile.setOnClickListener(this);
        tv_activation = view.findViewById(R.id.tv_activation);
        tv_activation.setOnClickListener(this);

        TextView my_remindres = (TextView) view.findViewById(R.id.my_remindres);
        my_remindres.setOnClickListener(this);

        TextView privacy = (TextView) view.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);

        TextView about_us = (TextView) view.findViewById(R.id.about_us);
        about_us.setOnClickListener(this);

        my_subscription = view.findViewById(R.id.my_subscription);
        my_subscription.setOnClickListener(this);

        TextView faq = (TextView) view.findViewById(R.id.faq);
        faq.setOnClickListener(this);

        TextView help = (TextView) view.findViewById(R.id.help);
        help.setOnClickListener(this);

        toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton1);
        toggleButton.setOnClickListener(this);
        // A stored "1" or an empty stored value both show the toggle checked, so notifications
        // read as on until "0" or another value has been saved.
        if (AppSharedPrefrence.getString(activity, "isNotification").equalsIgnoreCase("1") || AppSharedPrefrence.getString(activity, "isNotification").equalsIgnoreCase("")) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }
        // The cached profile is read only for name and email; a JSON error is printed and leaves
        // both empty.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                // error_code is compared as a string, and only "200" or "212" allows the result
                // object to be read.
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    email = jsonObject.getJSONObject("result").getString("email");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host's title to the settings label once the host activity exists.
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.settings));
    }


    /**
     * Sends a GET to the subscription-pack path with no query parameters, using the saved session
     * id as authorization; the reply reaches onResponse or onError tagged 11.
     */
    public void getMySubscription() {
        HashMap<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, params, header, this, "subscription", 11);
    }

    /**
     * Sends the same GET as getMySubscription but tags it 21. In onResponse, a 200 then opens the
     * activation-code screen instead of the subscription screen, and number validation is started
     * with result code 2011 instead of 2001.
     */
    public void getMyActivation() {
        HashMap<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, params, header, this, "subscription", 21);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_profile:
                activity.startActivity(new Intent(getActivity(), MyProfileActivity.class));
                break;
            case R.id.my_subscription:
                // The row is disabled before the connectivity check so repeated taps cannot queue
                // duplicate requests. It is re-enabled at once when offline, or later by
                // onResponse or onError.
                my_subscription.setClickable(false);
                if (AppUtils.isInternetOn(activity)) {
                    bar.setVisibility(View.VISIBLE);
                    getMySubscription();
                } else {
                    my_subscription.setClickable(true);
                    AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
                }
                break;
            case R.id.tv_activation:
                tv_activation.setClickable(false);
                // Unlike the subscription row, the bar is shown before the connectivity check, so
                // the offline branch must hide it again.
                bar.setVisibility(View.VISIBLE);
                if (AppUtils.isInternetOn(activity)) {
                    getMyActivation();
                } else {
                    tv_activation.setClickable(true);
                    bar.setVisibility(View.GONE);
                    AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
                }
                break;
            case R.id.my_remindres:
                Intent my_reminder = new Intent(getActivity(), MyRemindersActivity.class);
                // Launched through the host activity with code 777, so the result is delivered to
                // the activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(my_reminder, 777);
                break;
            case R.id.privacy:
                activity.startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.about_us:
                activity.startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.faq:
                activity.startActivity(new Intent(getActivity(), FAQActivity.class));
                break;
            case R.id.help:
                activity.startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.toggleButton1:
                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked already reports the status the user wants.
                if (toggleButton.isChecked()) {
                    isNotification = true;
                } else {
                    isNotification = false;
                }
                getDataForUpdateProfile();
                break;

        }
    }

    private void getDataForUpdateProfile() {
        // Both branches build the same request. When no token is cached, getDeviceTokenForPush is
        // called first, and the token is then read back from preferences straight after that call.
        if (AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) != null) {

            bar.setVisibility(View.VISIBLE);
            // Clears the shared map so a value from an earlier tap cannot leak into this request.
            params.clear();
            if (isNotification) {
                params.put("notification_status", "1");
            } else {
                params.put("notification_status", "0");
            }
            params.put("device_token", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN));
            HashMap<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // Posted with request code 5; the "isNotification" preference is written only when
            // onResponse sees a 200.
            ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path, params, header, this, "ProfileActivity", 5);

        } else {
            NexgTvApplication.getInstance().getDeviceTokenForPush();
            bar.setVisibility(View.VISIBLE);
            params.clear();
            if (isNotification) {
                params.put("notification_status", "1");
            } else {
                params.put("notification_status", "0");
            }
            params.put("device_token", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN));
            HashMap<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path, params, header, this, "ProfileActivity", 5);

        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A reply can arrive after the user has left the screen, so views are touched only while
        // the host is still running and this fragment is still attached.
        if (!activity.isFinishing() && isAdded()) {
            // Any reply, whatever its request code, hides the bar and re-enables both rows.
            bar.setVisibility(View.GONE);
            my_subscription.setClickable(true);
            tv_activation.setClickable(true);
            if (requestCode == 11) {
                objectMapper = new ObjectMapper();
                try {
                    // Jackson maps the body onto the model. Any parse error falls into the catch,
                    // which for request code 11 still opens the subscription screen.
                    SubscriptionResponseModel assetResponseModel = objectMapper.readValue(response, SubscriptionResponseModel.class);
                    // A 200 opens the subscription list. Codes 219, 214 and 221 all open
                    // NumberValidation with result code 2001. Any other code only restores the UI.
                    if (assetResponseModel.error_code == 200) {
                        activity.startActivity(new Intent(getActivity(), MySubscriptionActivity.class));
                    } else if (assetResponseModel.error_code == 219 || assetResponseModel.error_code == 214) {
                        ArrayList<String> operators = new ArrayList<>();
                        ArrayList<String> operatorsNames = new ArrayList<>();
                        if (assetResponseModel.operator != null) {
                            // Fills two parallel lists, full_name and name, so index i in both
                            // lists refers to the same operator. A null operator list sends two
                            // empty lists.
                            for (int i = 0; i < assetResponseModel.operator.size(); i++) {
                                operators.add(assetResponseModel.operator.get(i).full_name);
                                operatorsNames.add(assetResponseModel.operator.get(i).name);
                            }
                        }
                        Intent validate_intent = new Intent(activity, NumberValidation.class);
                        validate_intent.putStringArrayListExtra("operators", operators);
                        validate_intent.putStringArrayListExtra("operatorsNames", operatorsNames);
                        // The mobile extra is added only when the value is exactly 10 characters
                        // long. A 10-digit number passes, while a 13-character number with a
                        // country prefix is left out.
                        if (assetResponseModel.mobile != null && assetResponseModel.mobile.length() == 10) {
                            validate_intent.putExtra("mobile", assetResponseModel.mobile);
                        }
                        activity.startActivityForResult(validate_intent, 2001);
                    } else if (assetResponseModel.error_code == 221) {
                        // For 221 the returned mobile and selected operator are saved to
                        // preferences, and the intent is marked from "phone" instead of carrying a
                        // mobile extra.
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER, assetResponseModel.mobile);
                        Intent validate_intent = new Intent(activity, NumberValidation.class);
                        ArrayList<String> operators = new ArrayList<>();
                        ArrayList<String> operatorsNames = new ArrayList<>();
                        if (assetResponseModel.operator != null) {
                            for (int i = 0; i < assetResponseModel.operator.size(); i++) {
                                operators.add(assetResponseModel.operator.get(i).full_name);
                                operatorsNames.add(assetResponseModel.operator.get(i).name);
                            }
                        }
                        validate_intent.putExtra("from", "phone");
                        validate_intent.putStringArrayListExtra("operators", operators);
                        validate_intent.putStringArrayListExtra("operatorsNames", operatorsNames);
                        AppSharedPrefrence.putString(activity, "selectedOperator", assetResponseModel.selected_operator);
                        activity.startActivityForResult(validate_intent, 2001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Even when the reply cannot be parsed, the user still reaches the
                    // subscription screen.
                    activity.startActivity(new Intent(getActivity(), MySubscriptionActivity.class));
                }
            } else if (requestCode == 21) {
                objectMapper = new ObjectMapper();
                try {
                    // Uses the same decision table as request code 11, except that 200 opens
                    // ActivationCodeActivity, validation uses result code 2011, and a parse
                    // failure is only printed.
                    SubscriptionResponseModel assetResponseModel = objectMapper.readValue(response, SubscriptionResponseModel.class);
                    if (assetResponseModel.error_code == 200) {
                        activity.startActivity(new Intent(getActivity(), ActivationCodeActivity.class));
                    } else if (assetResponseModel.error_code == 219 || assetResponseModel.error_code == 214) {
                        ArrayList<String> operators = new ArrayList<>();
                        ArrayList<String> operatorsNames = new ArrayList<>();
                        if (assetResponseModel.operator != null) {
                            for (int i = 0; i < assetResponseModel.operator.size(); i++) {
                                operators.add(assetResponseModel.operator.get(i).full_name);
                                operatorsNames.add(assetResponseModel.operator.get(i).name);
                            }
                        }
                        Intent validate_intent = new Intent(activity, NumberValidation.class);
                        validate_intent.putStringArrayListExtra("operators", operators);
                        validate_intent.putStringArrayListExtra("operatorsNames", operatorsNames);
                        if (assetResponseModel.mobile != null && assetResponseModel.mobile.length() == 10) {
                            validate_intent.putExtra("mobile", assetResponseModel.mobile);
                        }
                        activity.startActivityForResult(validate_intent, 2011);
                    } else if (assetResponseModel.error_code == 221) {
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER, assetResponseModel.mobile);
                        Intent validate_intent = new Intent(activity, NumberValidation.class);
                        ArrayList<String> operators = new ArrayList<>();
                        ArrayList<String> operatorsNames = new ArrayList<>();
                        if (assetResponseModel.operator != null) {
                            for (int i = 0; i < assetResponseModel.operator.size(); i++) {
                                operators.add(assetResponseModel.operator.get(i).full_name);
                                operatorsNames.add(assetResponseModel.operator.get(i).name);
                            }
                        }
                        validate_intent.putExtra("from", "phone");
                        validate_intent.putStringArrayListExtra("operators", operators);
                        validate_intent.putStringArrayListExtra("operatorsNames", operatorsNames);
                        AppSharedPrefrence.putString(activity, "selectedOperator", assetResponseModel.selected_operator);
                        activity.startActivityForResult(validate_intent, 2011);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 5) {
                // A null body leaves both the toggle and the stored value unchanged.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success the new status is saved as "1" or "0"; onCreateView reads
                        // this value the next time the screen is built.
                        if (jsonObject.getString("error_code").equals("200")) {
                            AppUtils.showToast(activity, activity.getResources().getString(R.string.notification_setting));
                            if (isNotification) {
                                AppSharedPrefrence.putString(activity, "isNotification", "1");
                            } else {
                                AppSharedPrefrence.putString(activity, "isNotification", "0");
                            }

                        } else {
                            // Any non-200 reply reverts the change. For example, a tap that turned
                            // notifications on sets isNotification back to false and unchecks the
                            // button, matching the value still stored.
                            isNotification = !isNotification;
                            toggleButton.setChecked(isNotification);
                            AppUtils.showToast(activity, activity.getResources().getString(R.string.notification_not_setting));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Uses the same guard and reset as onResponse. A failed subscription request still opens
        // the subscription screen, a failed activation request only restores the UI, and a failed
        // notification update reverts the toggle.
        if (isAdded() && !activity.isFinishing()) {
            bar.setVisibility(View.GONE);
            my_subscription.setClickable(true);
            tv_activation.setClickable(true);
            if (requestCode == 11) {
                activity.startActivity(new Intent(getActivity(), MySubscriptionActivity.class));
            } else if (requestCode == 5) {
                if (isNotification) {
                    isNotification = false;
                    toggleButton.setChecked(false);
                } else {
                    isNotification = true;
                    toggleButton.setChecked(true);
                }
                bar.setVisibility(View.GONE);
                AppUtils.showToast(activity, getResources().getString(R.string.notification_not_setting));
            }
        }
    }

    /**
     * Opens sign-up with screen "LT" through the fragment's own startActivityForResult, so result
     * 5000 is delivered to this fragment, unlike the launches above that go through the activity.
     */
    public void makeRegistrationOfUser() {
        Intent signUp_intent = new Intent(activity, SignUpActivity.class);
        signUp_intent.putExtra("screen", "LT");
        startActivityForResult(signUp_intent, 5000);
    }
}

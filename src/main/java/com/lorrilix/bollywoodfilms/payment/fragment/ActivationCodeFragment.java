/*
 * Lets the user enter an activation code and redeem it against the charge code held by the hosting
 * SelectPackActivity. View setup focuses the input and asks for the keyboard. A tappable layout
 * opens the coupon URL in an external viewer, and Continue checks the code's length before posting
 * it. The reply comes back through the ApiResponseListener callbacks. They show the server's
 * message and close the host activity on success, and they dismiss the non-cancelable progress
 * dialog that was shown before the request.
 */
package com.lorrilix.bollywoodfilms.payment.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivationCodeFragment extends Fragment implements ApiResponseListener {

    private Activity activity;
    private View rootView;
    private Button btn_continue;
    private AppCompatEditText et_code;
    /**
     * Built fresh on each view creation, shown in verifyActivationCode and dismissed in onResponse
     * or onError once their guards pass.
     */
    private ProgressDialog mProgressDialog;
    private RelativeLayout getcode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_enter_activation_code, container, false);
        // The host is cast to SelectPackActivity here and in verifyActivationCode, so attaching
        // this fragment to any other activity throws ClassCastException.
        activity = getActivity();
        ((SelectPackActivity) activity).setTitle("Enter Activation Code");
        getcode = rootView.findViewById(R.id.tv_get_code);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        et_code = rootView.findViewById(R.id.et_code);
        // Focus is requested before showSoftInput so the input method targets this field;
        // SHOW_IMPLICIT lets the system decline to show the keyboard.
        et_code.requestFocus();
        et_code.setFocusable(true);
        et_code.setCursorVisible(true);
        et_code.setClickable(true);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_code, InputMethodManager.SHOW_IMPLICIT);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Please wait...");
        // Non-cancelable, so the user cannot dismiss it while the redeem request is pending.
        mProgressDialog.setCancelable(false);


        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before handing off to the external viewer.
                AppUtils.hideKeyBoard(activity);

                Intent intt = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.Coupon_Code_Url));
                activity.startActivity(intt);
            }
        });


        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed length must be 4 to 16 inclusive: "  ABC  " trims to 3 and gets the
                // toast, while "ABCD1234" (8) goes on to verification.
                if (et_code.getText().toString().trim().length() > 3 && et_code.getText().toString().trim().length() < 17) {
                    verifyActivationCode();
                } else {
                    AppUtils.showToast(activity,"Please enter valid activation code");
                }
            }
        });
        return rootView;
    }

    private void verifyActivationCode() {

        // When offline, only a toast is shown and the progress dialog is never opened.
        if (AppUtils.isInternetOn(activity)) {
            mProgressDialog.show();
            AppUtils.hideKeyBoard(activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("catlogue", AppConstants.catlogue);
            params.put("charge_code", ((SelectPackActivity) activity).charge_code);
            params.put("couponcode", et_code.getText().toString());

            Map<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // Request code 2 and tag "getPack" travel with the call and come back in onResponse or
            // onError; this fragment is the listener.
            ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.ACTIVATION_CODE.path,
                    params, header, this, "getPack", 2);
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Both guards skip UI work once the fragment is detached or the host is closing, which
        // also leaves the dialog undismissed in that case.
        if (isAdded()) {
            if (!activity.isFinishing()) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // error_code is read as an int. With 200, the server's error_string is shown
                    // and the host activity finishes. Any other code shows the same field and
                    // keeps the screen open for another try.
                    if (jsonObject.getInt("error_code") == 200) {
                        AppUtils.showToast(activity, jsonObject.getString("error_string"));
                        activity.finish();
                    } else {
                        AppUtils.showToast(activity, jsonObject.getString("error_string"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-JSON body or a missing error_code or error_string field lands here
                    // with a generic message.
                    AppUtils.showToast(activity, "Invalid Activation Code, Please try again");
                }
                // Reached after both the parsed and the failed paths, so the dialog closes for
                // every response that passes the guards.
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded()) {
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                AppUtils.showToast(activity, "Invalid Activation Code, Please try again");
            }
        }
    }
}

/*
 * Launch screen that picks the next screen. On create it requests a push token if none is stored,
 * creates the image folder and reads the saved profile and first-run counter. With no network it
 * toasts and finishes after two seconds. A returning user with a stored OTP session goes straight
 * to callNextActivity. Otherwise getOtp posts a sign-up request; its reply (code 1) stores the
 * session and profile, then a version check (code 21) either shows an update dialog or continues
 * to callNextActivity.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.firebase.RegistrationIntentService;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.NetworkConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ApiResponseListener {

    /**
     * Push token sent as device_token in the sign-up request; stays an empty string when none is
     * stored yet.
     */
    private String token = "";
    /**
     * Update dialog builder, created on the main thread inside the posted runnable and set to null
     * when the dialog is cancelled.
     */
    private AlertDialog.Builder alertBox;
    /**
     * Failure counter shared by onError and the error_code 220 branch, so all sign-up failures
     * together allow at most three attempts.
     */
    private int hitCount = 0;
    private String version = "";
    /**
     * Set by checkBuildVersion and read right after it in onResponse; true only when the server
     * version is strictly newer.
     */
    private boolean versionFlag = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Value of the "first_time" counter; 1 sends a user without a profile to the intro, after
     * which it is bumped to 2.
     */
    private int first_time;
    /**
     * Raw JSON of the last successful sign-up reply, read from preferences; null when none was
     * ever saved.
     */
    String profileResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Started early so token registration can proceed while the splash is on screen.
        getDeviceTokenForPush();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        makeImageDirectory();
        profileResponse = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        first_time = AppSharedPrefrence.getCount(SplashActivity.this, "first_time");
        // Without a stored token the application is asked to fetch one, but this launch still
        // sends the empty token.
        if (AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) != null)
            token = AppSharedPrefrence.getString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN);
        else
            NexgTvApplication.getInstance().getDeviceTokenForPush();
        if (NetworkConnection.getInstance().isConnected(SplashActivity.this)) {
            // A stored session is reused only after the first launch; when first_time is 1,
            // sign-up runs again even if a session exists.
            if (first_time != 1 && AppSharedPrefrence.getString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID) != null)
                callNextActivity(2000);
            else getOtp();
        } else {
            // Delayed so the splash stays visible for two seconds before the toast and exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
                    finish();
                }
            }, 2000);

        }
    }

    /**
     * Routes to the next screen after `time` milliseconds and always finishes the splash. A stored
     * profile is checked for a name or mobile number. Without a profile, first launch opens the
     * intro, and later launches alternate via the "count" counter.
     */
    private void callNextActivity(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (profileResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(profileResponse);
                        int count = AppSharedPrefrence.getCount(SplashActivity.this, "count");
                        // For any other stored error_code no screen is started and count does not
                        // advance; finish below still runs.
                        if (jsonObject.getString("error_code").equals("212") || jsonObject.getString("error_code").equals("200")) {
                            // A profile counts as filled when the trimmed first_name is non-blank
                            // or the trimmed mobile has at least 10 characters; a missing key
                            // throws JSONException.
                            if ((jsonObject.getJSONObject("result").getString("first_name") != null && jsonObject.getJSONObject("result").getString("first_name").trim().length() > 0) || (jsonObject.getJSONObject("result").getString("mobile") != null && jsonObject.getJSONObject("result").getString("mobile").trim().length() >= 10)) {
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            } else {
                                // Incomplete profiles see sign-up when count is 1, 5, 9 and so on
                                // (one launch in four); counts 0, 2, 3 and 4 go to the main
                                // screen.
                                if (count % 4 == 1) {
                                    startActivity(new Intent(SplashActivity.this, SignUpActivity.class));
                                } else {
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                }
                            }
                            // Advanced after routing so the four-step cycle moves on with each
                            // launch through this branch.
                            AppSharedPrefrence.putCount(SplashActivity.this, "count", count + 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing key falls back to the main screen without
                        // advancing count.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }
                } else {
                    if (first_time == 1) {
                        startActivity(new Intent(SplashActivity.this, AppintroActivity.class));
                        // Bumped so that later launches take the else branch and never see the
                        // intro again.
                        AppSharedPrefrence.putCount(SplashActivity.this, "first_time", first_time + 1);
                    } else {
                        int count = AppSharedPrefrence.getCount(SplashActivity.this, "count");
                        // Same one-in-four rule as above: sign-up is shown when count modulo 4 is
                        // 1.
                        if (count % 4 == 1) {
                            startActivity(new Intent(SplashActivity.this, SignUpActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        }
                        AppSharedPrefrence.putCount(SplashActivity.this, "count", count + 1);
                    }
                }
                // Runs on every path, so the splash never stays in the back stack.
                finish();
            }
        }, time);
    }

    private void makeImageDirectory() {
        File file = new File(AppConstants.APP_IMAGE_FOLDER);
        // The boolean result is ignored; when the folder already exists nothing changes.
        file.mkdirs();
    }

    /**
     * Builds the sign-up POST from device details. The reply comes back to onResponse with request
     * code 1, and failures go to onError.
     */
    private void getOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(SplashActivity.this) + AppConstants.catName);
        params.put("device_token", token);
        params.put("device_model", AppUtils.getDeviceName());
        params.put("plateform", "Android");
        params.put("catlogue", AppConstants.catlogue_signup);
        params.put("os_version", "" + Build.VERSION.RELEASE);
        params.put("status", "firsttime");
        params.put("refresh", "false");
        String deviceId = AppUtils.getDeviceIMEI(SplashActivity.this);

        // A null or blank IMEI becomes an empty string, so the imei parameter is always present.
        if (deviceId == null || deviceId.trim().length() == 0) {
            deviceId = "";
        }
        params.put("imei", deviceId);

        Map<String, String> header = new HashMap<>();
        header.put("authorization", "YOUR_AUTHORIZATION_KEY");
        header.put("appinventiv", "lorrilix");
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.SIGN_UP.path, params, header,
                this, "Opt", 1);
    }

    /**
     * Empty body: back presses are ignored so the launch flow cannot be interrupted.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Dispatches on request code: 1 is the sign-up reply and 21 is the version check. A JSON parse
     * error in either one toasts and finishes.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (requestCode == 1) {
                // On 212 the session id and full reply are stored, so later launches find
                // profileResponse. The session id then authorises the version check.
                if (jsonObject.getString("error_code").equalsIgnoreCase("212")) {
                    String sessionId = jsonObject.getJSONObject("result").getString("sessionId");
                    AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, sessionId);
                    AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                    serverHitforgetBuildVersionUpdate(sessionId);
                } else if (jsonObject.getString("error_code").equalsIgnoreCase("220")) {
                    hitCount++;
                    // Retries with a shared count: starting from 0, the first and second failures
                    // resend, and the third toasts and finishes.
                    if (hitCount < 3) {
                        getOtp();
                    } else {
                        AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
                        finish();
                    }
                } else {
                    AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
                    finish();
                }
            }

            if (requestCode == 21) {


                if (jsonObject.getString("error_code").equals("200")) {
                    final String msgStr, verStr, url, forceUpdate;
                    msgStr = jsonObject.getJSONObject("result").getString("message");
                    verStr = jsonObject.getJSONObject("result").getString("version");
                    forceUpdate = jsonObject.getJSONObject("result").getString("forceUpdate");
                    url = jsonObject.getJSONObject("result").getString("url");

                    // Runs synchronously, so versionFlag is current when tested on the next line.
                    checkBuildVersion(verStr);
                    if (versionFlag) {
                        // Posted to the main-thread handler because the dialog must be built and
                        // shown on the UI thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                alertBox = new AlertDialog.Builder(SplashActivity.this);
                                alertBox.setTitle("nexGTV");
                                alertBox.setMessage(msgStr);

                                // Forced updates get only the Ok button; optional ones also get
                                // Cancel, which continues into the app after one second.
                                if (forceUpdate.equalsIgnoreCase("yes")) {
                                    showUpdateOk(url);

                                } else {

                                    showUpdateOk(url);
                                    alertBox.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            callNextActivity(1000);

                                        }

                                    });
                                }

                                // Cancelling the dialog, for example with back, finishes the
                                // activity instead of continuing into the app.
                                alertBox.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                        alertBox = null;
                                        finish();
                                    }
                                });

                                alertBox.show();
                            }
                        });

                    } else {
                        // An equal or older server version, or one that failed to parse, continues
                        // into the app after one second.
                        callNextActivity(1000);
                    }

                } else {
                    // A version reply other than 200 ends the launch with the no-connection toast.
                    AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
                    finish();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
            finish();
        }
    }

    /**
     * Any failed request, including the version check, triggers another sign-up attempt until
     * hitCount reaches 3.
     */
    @Override
    public void onError(String error, int requestCode) {
        hitCount++;
        if (hitCount < 3) {
            getOtp();
        } else {
            AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
            finish();
        }
    }

    //.................get token for push notification
    public void getDeviceTokenForPush() {
        // Starts registration only when no token is stored; the result is not awaited here.
        if (AppSharedPrefrence.getString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) == null) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * The parameter is the sign-up session id, sent as the authorization header. The reply returns
     * with request code 21.
     */
    private void serverHitforgetBuildVersionUpdate(String otp) {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", AppConstants.BUILD_SUMMARY_ID);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", otp);
        header.put("appinventiv", "lorrilix");
        ApiCall.getInstance().makeGetRequest(SplashActivity.this, ApiConstants.API_ADDRESS.BUILD_VERSION.path, param, header, this, "build", 21);

    }

    /**
     * Compares the installed versionName with the server version and sets versionFlag. If the
     * package lookup fails, version stays empty and versionFlag is left unchanged.
     */
    private void checkBuildVersion(String verStr) {

        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        String version = "";
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            int Cur_Build_version = 0;
            // Doubles as a numeric check: a non-numeric segment throws and leaves versionFlag
            // false. An all-zero server version skips the comparison.
            int Srever_Build_version = Integer.parseInt(verStr.replace(".", ""));
            if (version.length() != 0 && Srever_Build_version != 0) {
                String[] cur = version.split("\\."), server = verStr.split("\\.");
                // Compares dot-separated segments left to right, treating missing ones as 0 and
                // stopping at the first difference. For example, 1.2.9 against 1.3 breaks at 2
                // versus 3 and sets the flag; 1.3 against 1.3.0 ends equal, so the flag is false.
                for (int i = 0; i < Math.max(cur.length, server.length); i++) {
                    Cur_Build_version = i < cur.length ? Integer.parseInt(cur[i]) : 0;
                    Srever_Build_version = i < server.length ? Integer.parseInt(server[i]) : 0;
                    if (Cur_Build_version != Srever_Build_version)
                        break;
                }
                if (Cur_Build_version < Srever_Build_version)
                    versionFlag = true;
                else
                    versionFlag = false;
            }
        } catch (Exception e) {

            e.printStackTrace();
            versionFlag = false;
        }

    }

    /**
     * Adds the Ok button. It opens the update url with ACTION_VIEW, and NO_HISTORY keeps the
     * opened screen out of the back stack. The splash then finishes.
     */
    private void showUpdateOk(final String url) {
        alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent_market = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent_market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(intent_market);
                        finish();
                    }
                });
                thread.start();
            }

        });
    }


}

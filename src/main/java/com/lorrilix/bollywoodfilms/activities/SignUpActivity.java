/*
 * Collects a user's name, email and date of birth, typed into the form or taken from a Facebook,
 * Twitter or Google sign-in (through Firebase), and posts them to the profile-update endpoint.
 * Every path writes into the shared params map and sends it with the same header through ApiCall,
 * with this activity as the response listener. Each social path fills its own id key and blanks
 * the other two. Social SDK results come back through onActivityResult, dispatched by request
 * code. On a success code, onResponse stores the returned profile and either opens MainActivity or
 * returns RESULT_OK to the caller, depending on whether a "screen" extra was passed.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.database.DataBaseHelper;
import com.lorrilix.bollywoodfilms.fragments.DatePickerFragment;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ApiResponseListener {
    /**
     * Request code that onActivityResult routes to the Facebook callbackManager.
     */
    private static final int FB = 64206;
    /**
     * Request code that onActivityResult routes to the Twitter auth client.
     */
    private static final int TWITTER = 140;
    /**
     * Request code for the Google sign-in intent; its result is exchanged for a Firebase
     * credential.
     */
    private static final int RC_SIGN_IN = 0;
    ProgressBar bar;
    private CallbackManager callbackManager;
    private String name = "", email = "", dob = "";
    private String userProfilePicUrl = "";
    private TwitterAuthClient authClient;
    private ProgressDialog progressDialog;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Body of every profile-update request, shared by all sign-in paths and the form. Keys are
     * only added or overwritten, never removed, so values from an earlier attempt stay in it.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Sent with every profile-update request; authorization carries the OTP session id saved in
     * preferences.
     */
    private Map<String, String> header = new HashMap<>();
    private EditText userNameET, emailET, dobET;
    /**
     * Null unless the starting intent carries a "screen" extra. It decides whether skip and
     * success open MainActivity or simply finish back to the caller.
     */
    private String screenName = null;

    private FirebaseAuth mAuth;
    private GoogleApiClient mGoogleApiClient;
    private boolean mSignInClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_screen);

        try {
            Intent intent = getIntent();
            if (intent != null)
                screenName = intent.getStringExtra("screen");


            // pin is always sent empty.
            params.put("pin", "");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.dialog_msg));
            bar = (ProgressBar) findViewById(R.id.bar);
            header.put("appinventiv", "examplevendor");
            header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // Facebook's callback must be registered before any login result can arrive through
            // onActivityResult.
            LoginViaFacebook();
            initializeFirebaseApiClient();
            initUI();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.tab_home_dark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        userNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The next icon looks active whenever the trimmed name is non-empty. For example,
                // "  " shows the inactive icon, because a request is only sent when a name is
                // present.
                if (editable.toString().trim().length() > 0) {
                    ((ImageView) findViewById(R.id.iv_next)).setImageResource(R.drawable.ic_next_active);
                } else {
                    ((ImageView) findViewById(R.id.iv_next)).setImageResource(R.drawable.ic_next_deactive);

                }
            }
        });
    }

    private void initUI() {

        ((FrameLayout) findViewById(R.id.fl_go_to_next)).setOnClickListener(this);
        dobET = (EditText) findViewById(R.id.et_dob);
        dobET.setOnClickListener(this);
        userNameET = (EditText) findViewById(R.id.et_name);
        emailET = (EditText) findViewById(R.id.et_email);
        ((FrameLayout) findViewById(R.id.fl_fb)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_google_plus)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_go_to_next)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_skip)).setOnClickListener(this);

    }


    public void LoginViaFacebook() {

        // callbackManager is the object that onActivityResult feeds Facebook results into for the
        // FB request code.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is stored as its string form before the profile is fetched.
                        AppSharedPrefrence.putString(SignUpActivity.this, AppSharedPrefrence.PREF_KEY.FB_TOKEN, loginResult.getAccessToken().toString());
                        // After login, a Graph "me" request fetches the profile fields named
                        // below. Its callback fills name, email, dob and the picture URL, sets
                        // fb_id and blanks the other ids, then posts to the server.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    try {
                                        // name is read unconditionally. If it is missing,
                                        // JSONException is thrown and only the progress bar is
                                        // hidden, so nothing is sent.
                                        name = object.getString("name");

                                        if (object.has("email"))
                                            email = object.getString("email");
                                        if (object.has("birthday"))
                                            dob = object.getString("birthday");
                                        params.put("fb_id", object.getString("id"));
                                        params.put("tw_id", "");
                                        params.put("g_id", "");

                                        if (object.has("picture"))
                                            userProfilePicUrl = "https://graph.facebook.com/" + object.getString("id") + "/picture?width=2000";
                                        setProfileInfoOnServer();

                                    } catch (JSONException e) {
                                        bar.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,picture");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        bar.setVisibility(View.GONE);
                        Toast.makeText(SignUpActivity.this, getResources().getString(R.string.fb_login_cancel), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        bar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), exception.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any spinner left visible when the user leaves for a sign-in screen or another app.
        bar.setVisibility(View.GONE);
    }


    public void loginViaFabricTwitter() {

        // authClient must exist before a TWITTER result reaches onActivityResult, which calls it.
        authClient = new TwitterAuthClient();
        authClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                // Only the user name and numeric id are taken. Email and dob keep whatever values
                // they already had.
                name = twitterSessionResult.data.getUserName();
                String id = String.valueOf(twitterSessionResult.data.getId());
                params.put("tw_id", id);
                params.put("fb_id", "");
                params.put("g_id", "");
                AppSharedPrefrence.putString(SignUpActivity.this, AppSharedPrefrence.PREF_KEY.TWITTER_TOKEN, twitterSessionResult.data.getAuthToken().toString());
                setProfileInfoOnServer();
            }

            @Override
            public void failure(TwitterException e) {
                bar.setVisibility(View.GONE);
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FB:
                try {
                    // Failures inside the SDK handlers are caught and printed so a bad result
                    // cannot crash the screen.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TWITTER:
                try {
                    authClient.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RC_SIGN_IN:
                // Google sign-in result. On success the account's ID token is exchanged for a
                // Firebase login, and on failure it is only logged.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseAuthWithGoogle(account);
                } else {
                    Log.e("MyProfileActivity", " Test Google signIn Failed");
                }
                break;
            // Reached only from onRequestPermissionsResult with null data. It rechecks
            // GET_ACCOUNTS and starts Google sign-in only if the permission was granted, so a
            // denial ends the flow silently.
            case 215:
                int permissionCheck = PermissionChecker.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS);
                if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;
        }


    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fl_go_to_next:
                getDataForUpdateProfile();
                break;
            case R.id.fl_fb:
                if (AppUtils.isInternetOn(this)) {
                    bar.setVisibility(View.GONE);
                    // Logging out first forces a fresh Facebook login, so the callback runs again
                    // even if a session already exists.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, Arrays.asList("public_profile", "user_location", "email"));
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                }
                break;
            case R.id.fl_google_plus:
                if (AppUtils.isInternetOn(this)) {
                    signInWithFireBaseGoogle();
                    bar.setVisibility(View.GONE);
                }
                else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                    bar.setVisibility(View.GONE);
                }
                break;
            case R.id.et_dob:
                setUSerDate();
                break;
            case R.id.ll_skip:
                // With no "screen" extra, this activity is the entry point, so skipping opens
                // MainActivity and clears activities above it. Otherwise it just returns to the
                // caller.
                if (screenName == null) {
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                } else finish();
                break;
            default:
                break;


        }
    }


    private void setProfileInfo() {
        ((EditText) findViewById(R.id.et_name)).setText(name);
        ((EditText) findViewById(R.id.et_email)).setText(email);
        // dob is converted for display by AppUtils.getUserFormatedDob before being shown.
        if (dob != null) {
            dobET.setText(AppUtils.getUserFormatedDob(dob, false));
        }
    }

    private void setProfileInfoOnServer() {
        // Only non-empty values are added, so an empty field leaves any earlier value for that key
        // in params.
        if (name.length() > 0)
            params.put("first_name", name.trim());
        if (dob != null && dob.length() > 0) {
            params.put("dob", AppUtils.getUserDob(dob.trim()));
        }
        if (email.length() > 0) {
            // An invalid email shows a toast but does not stop the request; it is simply not
            // added.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                params.put("email", email);
            else
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
        }
        if (userProfilePicUrl != null && userProfilePicUrl.length() > 0)
            params.put("social_image_url", userProfilePicUrl);
        // Showing the dialog on a finishing activity would fail, so the request is sent only while
        // the activity is alive. The reply comes to onResponse or onError with request code 1.
        if (!isFinishing()) {
            progressDialog.show();
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 1);
        }
    }


    private void initializeFirebaseApiClient() {
        mAuth = FirebaseAuth.getInstance();
        // The ID token requested with the web client id is what firebaseAuthWithGoogle turns into
        // a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client to this activity's lifecycle. Connection failures
        // arrive in onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    private void signInWithFireBaseGoogle() {
        int permissionCheck = PermissionChecker.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS);
        // Without GET_ACCOUNTS, permission is requested with code 215. The answer returns through
        // onRequestPermissionsResult, which re-enters onActivityResult to retry.
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 215);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read here. The 215 branch of onActivityResult checks the
        // permission itself, so RESULT_OK and null data are placeholders it ignores.
        if (requestCode == 215)
            onActivityResult(requestCode, RESULT_OK, null);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        bar.setVisibility(View.GONE);
        Log.d("MyProfileActivity Test", "onConnectionFailed " + connectionResult.toString());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        bar.setVisibility(View.GONE);
    }


    private void updateUI(FirebaseUser user) {
        // A null user, as on Firebase failure, leaves everything unchanged.
        if (user != null) {
            // Missing display name, photo or email become empty strings, so setProfileInfoOnServer
            // skips those keys.
            name = user.getDisplayName() != null ? user.getDisplayName() : "";
            userProfilePicUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
            email = user.getEmail() != null ? user.getEmail() : "";
            params.put("g_id", user.getUid());
            params.put("tw_id", "");
            params.put("fb_id", "");
            // The request is sent before the form is filled. setProfileInfo only shows the same
            // values to the user.
            setProfileInfoOnServer();
            setProfileInfo();


        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        mSignInClicked = false;
    }

    private void setUSerDate() {
        DialogFragment datePickerFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // c starts at the current moment. set() changes only the date, so the time of day
                // is kept. Choosing today gives an inputDate equal to currentDate and is rejected,
                // the same as any later date.
                Calendar c = Calendar.getInstance();

                Date currentDate = c.getTime();
                // month is zero-based as delivered by DatePicker, matching Calendar's own months.
                c.set(year, month, day);
                Date inputDate = c.getTime();
                if (inputDate.equals(currentDate) || inputDate.after(currentDate)) {
                    AppUtils.showToast(SignUpActivity.this, "Birthday can not be today or in future");
                } else {
                    // Formatted as, for example, "05 March 1990" by the dd MMMM yyyy pattern.
                    dobET.setText(simpleDateFormat.format(c.getTime()));
                }
            }
        };

        datePickerFragment.show(getFragmentManager(), "datePicker");
        // Running pending transactions makes the dialog exist now, so getDialog() below returns it
        // instead of null.
        getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) datePickerFragment.getDialog();
        DatePicker datePicker = dialog.getDatePicker();
        Date now = new Date();
        // latest selectable date is yesterday
        datePicker.setMaxDate(now.getTime() - 1000 * 60 * 60 * 24);

    }


    public void generateFBKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lorrilix.nexgtv.development",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void getDataForUpdateProfile() {
        // Asks for details only when all three fields are blank. The dob check uses the converted
        // value, so a date that AppUtils.getUserDob turns into an empty string counts as blank.
        if (userNameET.getText().toString().trim().length() == 0 && emailET.getText().toString().trim().length() == 0 && AppUtils.getUserDob(dobET.getText().toString().trim()).length() == 0) {

            Toast.makeText(this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();

        } else {

            if (userNameET.getText().toString().trim().length() > 0)
                params.put("first_name", userNameET.getText().toString().trim());
            if (AppUtils.getUserDob(dobET.getText().toString().trim()).length() > 0)
                params.put("dob", AppUtils.getUserDob(dobET.getText().toString().trim()));

            if (emailET.getText().toString().trim().length() > 0) {
                // An email that fails the pattern is dropped without a message, unlike in the
                // social path.
                if (Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches())
                    params.put("email", emailET.getText().toString().trim());
            }
            // Name is required. For example, an email alone is added to params, but no request is
            // sent and the enter-details toast is shown.
            if (userNameET.getText().toString().trim().length() > 0) {
                progressDialog.show();
                ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 1);

            } else Toast.makeText(this, getResources().getString(R.string.tv_enter_details), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResponse(String response, int requestCode) {
        if (!isFinishing()) {
            progressDialog.dismiss();
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Codes "200" and "212" both count as success. The raw response is saved as
                    // the user profile before DataBaseHelper.addUserDetail runs.
                    if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                        AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
                        dataBaseHelper.addUserDetail();

                        if (screenName == null) {
                            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            finish();
                        } else {
                            // Started with a "screen" extra, so the caller gets RESULT_OK with an
                            // empty intent instead of a new MainActivity.
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("220")) {
                        AppSharedPrefrence.clearAllPrefs(this);
                        Intent splash = new Intent(this, SplashActivity.class);
                        startActivity(splash);
                        finish();
                    } else {
                        // Any other code shows the server's error_string. A body that is not JSON
                        // is only printed.
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isFinishing()) {
            // Only the dialog is dismissed, so a failed request gives the user no message.
            progressDialog.dismiss();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("MyProfileActivity Test", "firebaseAuthWithGoogle:" + acct.getId());
        // Only the Google ID token is used; the access token is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("MyProfileActivity Test", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            // The signed-in Firebase user supplies the profile fields. updateUI
                            // then sends them and fills the form.
                            updateUI(user);
                        } else {
                            Log.w("MyProfileActivity Test", "signInWithCredential:failure", task.getException());
                            Toast.makeText(SignUpActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    }
                });
    }

}

/*
 * Runs the profile screen, which shows either a sign-up layout (social login buttons plus name,
 * email and birthday fields) or a profile layout filled from the profile JSON cached in shared
 * preferences. Sign-up data comes from Facebook Graph, Twitter, or Google sign-in through
 * Firebase; each puts its own id into the shared params map, fills the sign-up fields, and posts
 * to the update-profile endpoint with request code 1. In the profile layout, the count field holds
 * the edit state: a tap on the edit frame moves it from 0 to 1 and enables the fields, and the
 * next tap moves it to 2, which saves through a JSON post (code 3), or through a multipart upload
 * (code 10) when a cropped photo file is pending. Camera and gallery images pass through Crop
 * before they become that file. onResponse caches each successful response, refills the views and
 * resets count to 0.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.fragments.DatePickerFragment;
import com.lorrilix.bollywoodfilms.imagecropper.Crop;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.LruBitmapCache;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ApiCall response listener for every request it sends, as the click handler for all
 * tappable views, and as the connection callback target that enableAutoManage needs for the Google
 * API client.
 */
public class MyProfileActivity extends AppCompatActivity implements
        ApiResponseListener,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes for the camera and gallery intents; onActivityResult matches them to start
     * cropping.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 3;
    /**
     * Request codes matched in onActivityResult so that Facebook and Twitter results reach their
     * SDK objects and, through them, the callbacks registered here.
     */
    private static final int FB = 64206;
    private static final int TWITTER = 140;
    /**
     * Request code for the Google sign-in intent, whose result is exchanged for a Firebase
     * credential.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Headers for the JSON POST requests: a fixed app header plus the stored OTP session id as
     * authorization. Multipart uploads are sent without this map.
     */
    private Map<String, String> header;
    private ImageView profileImageIV;
    private ScrollView loginLayoutSV, nonLoginLayoutSV;
    private FrameLayout editFL, picImageFL;
    private RelativeLayout userImageRL;
    /**
     * Destination URI for the camera capture; after RESULT_OK it becomes the source handed to
     * beginCrop.
     */
    private Uri mImageCaptureUri;
    private ProgressDialog progressDialog;
    /**
     * Destination URI set by beginCrop and read back in the crop result, because handleCrop takes
     * it from here rather than from the result intent.
     */
    private Uri outputUri;
    private EditText dobET, emailET, userNameET;
    /**
     * Values from social login that setProfileInfo() copies into the sign-up fields before
     * submitting.
     */
    private String userEmail = "", dob = "", name = "", thumbNailImage = "";
    private TextView email, emailId, birthday, birthdayValue;
    private ImageView edit;
    private Toolbar toolbar;
    private View line_name, line_email, line_birthday;
    /**
     * Shared request body. Social login callbacks put provider ids into it, and
     * getDataForUpdateProfile adds to the same map, so those ids survive until updateName replaces
     * the map with a new one.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Cropped image waiting to be uploaded. While non-null, a save goes out as a multipart request
     * with code 10. The cross button sets it back to null.
     */
    private File file = null;
    /**
     * Edit state of the profile layout: 0 is read-only, 1 is editing (the photo picker opens only
     * here), and reaching 2 makes updateName save. Successful responses reset it to 0, and errors
     * or an empty name set it to 1.
     */
    private int count = 0;
    /**
     * Display format for birthdays: a two-digit day, the full month name in the default locale,
     * and a four-digit year.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private TwitterAuthClient authClient;
    private String userProfilePicUrl, profileResponse;
    /**
     * Marks that the user removed the photo. With no new file, updateName then sends
     * isRemoveImage=1. A code-4 response or an unhandled error code clears it.
     */
    private Boolean isCrossClicked = false;
    private CallbackManager callbackManager;
    /**
     * Provider ids read from the profile response. A non-empty Facebook or Google id keeps the
     * email field locked in edit mode.
     */
    private String fb_id = "", gplus_id = "", twitter_id = "";
    private FirebaseAuth mAuth;
    private EditText nameET, etEmailId, etBirthdayValue;
    private GoogleApiClient mGoogleApiClient;
    private ConnectionResult mConnectionResult;
    private boolean mIntentInProgress;
    /**
     * Codes that onRequestPermissionsResult checks; storage permission is only ever requested with
     * the read code.
     */
    private int WRITE_STORAGE_PERMISSION_CODE = 23;
    private int READ_STORAGE_PERMISSION_CODE = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // Registers the Facebook callback before any login can start, because the login result
        // only reaches it through callbackManager in onActivityResult.
        LoginViaFacebook();
        // Builds the Google sign-in client now so that it is connected by the time the Google
        // button is tapped.
        initializeFirebaseApiClient();
        // setStatusBarColor exists only from API 21. The translucent-status flag must be cleared
        // and the system-bar-background flag added for the colour to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.my_Profile));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Starts with a transparent toolbar; each branch below recolours it to match the layout it
        // shows.
        toolbar.setBackgroundColor(Color.TRANSPARENT);


        loginLayoutSV = (ScrollView) findViewById(R.id.sv_login);
        nonLoginLayoutSV = (ScrollView) findViewById(R.id.sv_non_login);
        edit = (ImageView) findViewById(R.id.iv_edit);
        email = findViewById(R.id.tv_email);
        etEmailId = findViewById(R.id.et_email_id);
        birthday = findViewById(R.id.tv_birthday);
        line_name = findViewById(R.id.name_line);
        line_email = findViewById(R.id.email_line);
        line_birthday = findViewById(R.id.birthday_line);
        line_birthday.setOnClickListener(this);
        birthday.setOnClickListener(this);
        etBirthdayValue = findViewById(R.id.et_birthday_value);
        etBirthdayValue.setOnClickListener(this);
        editFL = findViewById(R.id.profile_edit_frame);
        edit.setBackgroundResource(R.drawable.ic_edit);
        editFL.setOnClickListener(this);
        nameET = findViewById(R.id.profile_name);
        // All three profile fields start disabled; only the edit frame enables them.
        nameET.setEnabled(false);
        nameET.setOnClickListener(this);
        etEmailId.setEnabled(false);
        etBirthdayValue.setEnabled(false);

        dobET = findViewById(R.id.et_dob);
        profileImageIV = (ImageView) findViewById(R.id.profile_image);
        picImageFL = findViewById(R.id.fl_pic_image);
        userNameET = findViewById(R.id.et_name);
        emailET = findViewById(R.id.et_email);
        userImageRL = findViewById(R.id.rl_image_bg);


        // Profile JSON saved by onResponse after an earlier successful update. When none is
        // stored, the sign-up layout is shown.
        profileResponse = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(profileResponse);
                // Only codes 200 and 212 count as success, the same rule as in onResponse. Other
                // codes leave both layouts as the XML defines them. A missing key throws
                // JSONException, which the catch below only logs.
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    // An empty first_name means sign-up is unfinished, so the sign-up layout
                    // replaces the profile layout even though a profile is cached.
                    if (result.getString("first_name").equalsIgnoreCase("") || result.getString("first_name") == null) {
                        loginLayoutSV.setVisibility(View.VISIBLE);
                        nonLoginLayoutSV.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= 21) {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
                        }
                        toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_guide));
                    } else {
                        nonLoginLayoutSV.setVisibility(View.VISIBLE);
                        loginLayoutSV.setVisibility(View.GONE);
                        setProfileInfo(profileResponse);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            loginLayoutSV.setVisibility(View.VISIBLE);
            nonLoginLayoutSV.setVisibility(View.GONE);
            toolbar.setBackgroundColor(Color.parseColor("#29303f"));
        }
        // The session id is read once at creation, so a session stored later is not used until the
        // activity is recreated.
        header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_HEADER_VALUE");
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        dobET.setOnClickListener(this);
        etBirthdayValue.setOnClickListener(this);
        profileImageIV.setOnClickListener(this);
        FrameLayout fb = (FrameLayout) findViewById(R.id.fl_fb);
        fb.setOnClickListener(this);
        FrameLayout gplus = (FrameLayout) findViewById(R.id.fl_google_plus);
        gplus.setOnClickListener(this);

        FrameLayout next = (FrameLayout) findViewById(R.id.fl_go_to_next);
        next.setOnClickListener(this);
        TextView cross = (TextView) findViewById(R.id.tv_cross);
        cross.setOnClickListener(this);
        TextView gallery = (TextView) findViewById(R.id.tv_gallery);
        gallery.setOnClickListener(this);
        TextView camera = (TextView) findViewById(R.id.tv_camera);
        camera.setOnClickListener(this);

        RelativeLayout main = (RelativeLayout) findViewById(R.id.rl_image_bg);
        main.setOnClickListener(this);
        LinearLayout layout_info = (LinearLayout) findViewById(R.id.ll_info);
        layout_info.setOnClickListener(this);
        // Done on the profile email field counts as a tap of the edit frame, but without
        // makeTextViewEditable. From count 1 it becomes 2 and updateName saves; from 0 it only
        // becomes 1, and nothing is sent.
        etEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    count++;
                    updateName();
                    AppUtils.hideKeyBoard(MyProfileActivity.this);
                    handled = true;
                }
                return handled;
            }
        });

        // Done on the sign-up email field submits the sign-up immediately, just like the next
        // button.
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getDataForUpdateProfile();
                    AppUtils.hideKeyBoard(MyProfileActivity.this);
                    handled = true;
                }
                return handled;
            }


        });
    }


    /**
     * Acts only when count is exactly 1, the first tap of the edit frame. It enables the birthday
     * field, enables the email field only for profiles without a Facebook or Google id, shows the
     * underline views and switches the header to the editing colours.
     */
    private void makeTextViewEditable() {
        if (count == 1) {
            etBirthdayValue.setEnabled(true);
            etBirthdayValue.requestFocus();
            etBirthdayValue.setFocusable(true);
            etBirthdayValue.setClickable(true);
            // A profile linked to Facebook or Google falls into the empty branch and keeps email
            // disabled; every other profile gets an editable, focused email field.
            if (!fb_id.equalsIgnoreCase("") || !gplus_id.equalsIgnoreCase("")) {
            } else {
                etEmailId.setFocusableInTouchMode(true);
                etEmailId.setEnabled(true);
                etEmailId.setFocusable(true);
                etEmailId.setClickable(true);
                etEmailId.setFocusableInTouchMode(true);
                etEmailId.setCursorVisible(true);
                etEmailId.requestFocus();
                line_email.setVisibility(View.VISIBLE);
            }
            userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
            }
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
            line_name.setVisibility(View.VISIBLE);
            line_birthday.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Saves only at count 2. It builds a new params map from the profile fields and picks the JSON
     * request (code 3) or the multipart upload (code 10) depending on whether a cropped file is
     * pending. The two branches differ only in that the photo-removal branch also sends an empty
     * pin and, with no file, isRemoveImage=1.
     */
    private void updateName() {
        if (count == 2) {
            if (isCrossClicked) {
                progressDialog.show();
                params = new HashMap<>();
                params.put("pin", "");
                params.put("first_name", nameET.getText().toString().trim());
                // An invalid address only triggers a toast; the request still goes out, just
                // without an email key.
                if (etEmailId.getText().toString().length() > 0) {
                    if (Patterns.EMAIL_ADDRESS.matcher(etEmailId.getText().toString().trim()).matches()) {
                        params.put("email", etEmailId.getText().toString().trim());
                    } else {
                        Toast.makeText(this,R.string.invalid_email,Toast.LENGTH_SHORT).show();
                    }
                }
                if (etBirthdayValue.getText().toString().length() > 0) {
                    // The birthday is shown as display text and converted by AppUtils.getUserDob
                    // before it is sent.
                    params.put("dob", AppUtils.getUserDob(etBirthdayValue.getText().toString().trim()));
                }
                progressDialog.show();
                params.put("plateform", "mobile_app");
                params.put("catlogue", AppConstants.catlogue_signup);
                // An empty name stops the save: the dialog is dismissed and count goes back to 1.
                // The next edit-frame tap then brings it to 2 again and retries.
                if (nameET.getText().toString().trim() != null && !nameET.getText().toString().trim().equalsIgnoreCase("")) {
                    if (file == null) {
                        // Image removal is requested only when no new file is pending; with a
                        // file, the multipart upload sends the new image instead.
                        params.put("isRemoveImage", "1");
                        // The request code (3 here, 10 for multipart) tells onResponse and onError
                        // which branch to run.
                        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 3);

                    } else {
                        ApiCall.getInstance().makeMultiPartRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, file, params, this, "ProfileActivity", 10);
                    }
                } else {
                    progressDialog.dismiss();
                    count = 1;
                    Toast.makeText(this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without a removed photo the request carries no pin or isRemoveImage key;
                // otherwise it is built in the same way.
                params = new HashMap<>();
                progressDialog.show();
                params.put("first_name", nameET.getText().toString().trim());
                if (etEmailId.getText().toString().length() > 0) {
                    if (Patterns.EMAIL_ADDRESS.matcher(etEmailId.getText().toString().trim()).matches()) {
                        params.put("email", etEmailId.getText().toString().trim());
                    } else {
                        Toast.makeText(this,R.string.invalid_email,Toast.LENGTH_SHORT).show();
                    }
                }
                if (etBirthdayValue.getText().toString().length() > 0) {
                    params.put("dob", AppUtils.getUserDob(etBirthdayValue.getText().toString().trim()));
                }
                params.put("plateform", "mobile_app");
                params.put("catlogue", AppConstants.catlogue_signup);
                if (nameET.getText().toString().trim() != null && !nameET.getText().toString().trim().equalsIgnoreCase("")) {
                    if (file == null) {
                        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 3);
                    } else {
                        ApiCall.getInstance().makeMultiPartRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, file, params, this, "ProfileActivity", 10);
                    }
                } else {
                    progressDialog.dismiss();
                    count = 1;
                    Toast.makeText(this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_fb:
                if (AppUtils.isInternetOn(this)) {
                    // Logging out first clears any current Facebook token, so each tap starts a
                    // fresh login whose result arrives through onActivityResult.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_location", "email"));
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                }
                break;

            case R.id.fl_google_plus:
                if (AppUtils.isInternetOn(this)) {
                    signInWithFireBaseGoogle();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                }
                break;


            // Sign-up submit: it sends whatever is in the sign-up fields plus any provider id
            // already in params.
            case R.id.fl_go_to_next://call service of edit profile
                getDataForUpdateProfile();
                break;
            // Drops any pending photo and marks removal, so the next save asks the server to
            // remove the image instead of uploading one.
            case R.id.tv_cross:
                file = null;
                mImageCaptureUri = null;
                outputUri = null;
                isCrossClicked = true;
                picImageFL.setVisibility(View.GONE);
                profileImageIV.setImageResource(R.drawable.user_avtar);
                break;
            case R.id.tv_camera:
                // Stays in edit mode so that the returned photo can be cropped and later saved.
                count = 1;
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From API 24 a file URI passed to another app is refused, so a FileProvider
                // content URI is used. Its authority is the package name plus ".provider", and the
                // target is a new temp file from createImageFile.
                if (Build.VERSION.SDK_INT > 23) {
                    File filePathToSave = null;
                    try {
                        filePathToSave = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mImageCaptureUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", filePathToSave);
                } else {
                    mImageCaptureUri = Uri.fromFile(new File(AppUtils.getFilePath()));
                }

                i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                try {
                    i.putExtra("return-data", true);
                    startActivityForResult(i, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.tv_gallery:
                fromGallery();
                break;
            case R.id.ll_info:
                picImageFL.setVisibility(View.GONE);
                break;
            // The birthday line and its value both open the picker that writes to the profile
            // field; et_dob opens the one for the sign-up field.
            case R.id.birthday_line:
                setUSerBirthdayDate();
                break;
            case R.id.et_birthday_value:
                setUSerBirthdayDate();
                break;
            case R.id.rl_image_bg:
                picImageFL.setVisibility(View.GONE);
                break;
            // Each tap enables the name field, shows the done icon and increments count, then
            // calls both helpers. makeTextViewEditable acts at 1 and updateName at 2. For example,
            // read-only 0 becomes 1 and the fields open; the next tap makes 2 and the profile is
            // saved. onResponse restores the edit icon.
            case R.id.profile_edit_frame:
                nameET.setEnabled(true);
                email.setAlpha(0.4f);
                birthday.setAlpha(0.4f);
                edit.setBackgroundResource(R.drawable.ic_done);
                nameET.setSelection(nameET.getText().length());
                count++;
                makeTextViewEditable();
                updateName();
                picImageFL.setVisibility(View.GONE);
                break;
            case R.id.profile_image:
                // The photo picker opens only in edit mode.
                if (count == 1) {
                    togglePhotoPicker();
                }
                break;
            case R.id.profile_name:
                picImageFL.setVisibility(View.GONE);
                break;
            case R.id.et_dob:
                setUSerDate();
                break;
            default:
                picImageFL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a date picker for the sign-up birthday and writes the chosen date to dobET.
     */
    private void setUSerDate() {

        DialogFragment datePickerFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar c = Calendar.getInstance();

                Date currentDate = c.getTime();

                // c.set changes only the date and keeps the current time of day. Picking today
                // therefore gives exactly currentDate, and the equals test rejects it; picking
                // yesterday gives an earlier instant and is accepted.
                c.set(year, month, day);

                Date inputDate = c.getTime();
                if ((inputDate.equals(currentDate)) || inputDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivity.this, "Birthday can not be today or in future");
                } else {
                    dobET.setText(simpleDateFormat.format(c.getTime()));
                }

            }
        };
        datePickerFragment.show(getFragmentManager(), "datePicker");
        // Runs the pending show transaction at once; without it getDialog() returns null and the
        // max date cannot be set.
        getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) datePickerFragment.getDialog();
        final DatePicker datePicker = dialog.getDatePicker();
        Date today = new Date();
        long milliseconds = today.getTime();
        // 24*60*60*1000 = 86,400,000 ms, which is one day and fits in int. The max date becomes
        // this moment yesterday, so the picker itself cannot select today or later.
        milliseconds -= (24 * 60 * 60 * 1000);

        datePicker.setMaxDate(milliseconds);

    }

    /**
     * The same picker as setUSerDate, but it writes to the profile-layout birthday field that
     * updateName sends.
     */
    private void setUSerBirthdayDate() {

        DialogFragment datePickerFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar c = Calendar.getInstance();

                Date currentDate = c.getTime();

                c.set(year, month, day);

                Date inputDate = c.getTime();
                if ((inputDate.equals(currentDate)) || inputDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivity.this, "Birthday cannot be today or in future");
                } else {
                    etBirthdayValue.setText(simpleDateFormat.format(c.getTime()));
                }

            }
        };
        datePickerFragment.show(getFragmentManager(), "datePicker");
        getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) datePickerFragment.getDialog();
        final DatePicker datePicker = dialog.getDatePicker();
        Date today = new Date();
        long milliseconds = today.getTime();
        milliseconds -= (24 * 60 * 60 * 1000);

        datePicker.setMaxDate(milliseconds);

    }

    /**
     * Registers the Facebook login callback. On success it saves the token text and asynchronously
     * requests the id, name, email and picture fields from Graph. The Graph callback fills the
     * social fields and the fb_id, then setProfileInfo() submits the sign-up. Cancel and error
     * only toast.
     */
    public void LoginViaFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.FB_TOKEN, loginResult.getAccessToken().toString());
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                if (object != null) {
                                    try {
                                        name = object.getString("name");
                                        // has() skips a missing email; getString on a missing key
                                        // would throw and skip the id and picture steps.
                                        if (object.has("email")) {
                                            userEmail = object.getString("email");
                                        }
                                        // The other provider ids are blanked because params is
                                        // shared, and an id left by an earlier login in another
                                        // provider would otherwise be sent as well.
                                        params.put("fb_id", object.getString("id"));
                                        params.put("tw_id", "");
                                        params.put("g_id", "");
                                        if (object.has("picture")) {
                                            // The picture URL is built from the user id rather
                                            // than taken from the picture field, which is only
                                            // checked for presence; width=2000 asks Graph for a
                                            // large image.
                                            userProfilePicUrl = "https://graph.facebook.com/" + object.getString("id") + "/picture?width=2000";
                                        }

                                        setProfileInfo();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields",
                        "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();

            }


            @Override
            public void onCancel() {
                Toast.makeText(MyProfileActivity.this, getResources().getString(R.string.fb_login_cancel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(MyProfileActivity.this.getApplicationContext(), exception.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // count is set to 1 whether or not the capture succeeded, so the screen stays in edit
            // mode after returning.
            case PICK_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    beginCrop(mImageCaptureUri);
                }
                count = 1;
                break;
            // The crop result is read from outputUri, which beginCrop set, not from the returned
            // intent.
            case Crop.REQUEST_CROP:

                if (resultCode == RESULT_OK) {
                    handleCrop(outputUri);
                }
                break;
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    beginCrop(data.getData());
                }
                count = 1;
                break;

            case FB:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            case TWITTER:
                // Pass the activity result to the Twitter auth client.
                authClient.onActivityResult(requestCode, resultCode, data);
                break;
            // A successful Google result is exchanged for a Firebase credential; a failure is only
            // logged.
            case RC_SIGN_IN: {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseAuthWithGoogle(account);
                } else {
                    Log.e("MyProfileActivity", " Test Google signIn Failed");
                }
                break;
            }
            // Reached from onRequestPermissionsResult with null data. The permission is checked
            // again, so sign-in starts only if GET_ACCOUNTS was actually granted.
            case 215: {
                int result = PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;
            }


        }
    }


    /**
     * Copies the social login values into the sign-up fields and submits at once, so a social
     * login completes sign-up without another tap.
     */
    private void setProfileInfo() {
        userNameET.setText(name);
        emailET.setText(userEmail);
        if (dob != null && dob.length() > 0) {
            dobET.setText(dob);
        }
        getDataForUpdateProfile();
    }

    /**
     * Authorizes with Twitter, saves the token text and puts tw_id, blanking the other ids. Only
     * the user name is set; userEmail keeps whatever value it had before. Failures are ignored.
     */
    public void loginViaFabricTwitter() {
        //Twitter client for authentication
        authClient = new TwitterAuthClient();
        authClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                name = twitterSessionResult.data.getUserName();
                String id = String.valueOf(twitterSessionResult.data.getId());
                AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.TWITTER_TOKEN, twitterSessionResult.data.getAuthToken().toString());
                params.put("tw_id", id);
                params.put("fb_id", "");
                params.put("g_id", "");
                setProfileInfo();

            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }

    /**
     * The ID token request uses the web client id, because Firebase needs that token to build its
     * Google credential. enableAutoManage ties connect and disconnect to this activity's lifecycle
     * and reports failures to onConnectionFailed.
     */
    private void initializeFirebaseApiClient() {
        mAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(MyProfileActivity.this).enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

    }


    /**
     * Asks for GET_ACCOUNTS with code 215 when it is missing. onRequestPermissionsResult routes
     * that code into onActivityResult, which starts the sign-in.
     */
    private void signInWithFireBaseGoogle() {
        int result = PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 215);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("MyProfileActivity Test", "onConnectionFailed " + result.toString());
    }

    @Override
    public void onConnected(Bundle arg0) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    private boolean mSignInClicked;

    /**
     * Clears mSignInClicked each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSignInClicked = false;
    }

    /**
     * Checks storage permission on every start; a missing read or write grant triggers a
     * read-permission request, and any exception is only logged.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            isReadStorageAllowed();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the profile from the signed-in Firebase user.
     *
     * @param currentUser the signed-in user, or null
     */
    private void updateUI(FirebaseUser currentUser) {
        // A null user, as passed after a failed Firebase sign-in, changes nothing.
        if (currentUser != null) {
            name = currentUser.getDisplayName();
            // A null photo URL leaves social_image_url out of the request, because
            // getDataForUpdateProfile adds it only when non-null.
            userProfilePicUrl = currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null;
            userEmail = currentUser.getEmail();
            params.put("g_id", currentUser.getUid());
            params.put("tw_id", "");
            params.put("fb_id", "");
            // The Google uid goes in g_id with the other ids blanked, and setProfileInfo() then
            // submits the sign-up.
            setProfileInfo();

        }
    }

    /**
     * Sets edit mode and opens a chooser for picking an image from external storage; the returned
     * URI becomes the crop source.
     */
    private void fromGallery() {
        count = 1;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.image_action)), PICK_FROM_FILE);
    }

    /**
     * Crops the image to a square and writes it to a file path from AppUtils. The result comes
     * back under Crop.REQUEST_CROP and is read from outputUri.
     */
    private void beginCrop(Uri source) {
        outputUri = Uri.fromFile(new File(AppUtils.getFilePath()));
        new Crop(source).output(outputUri).
                asSquare().
                start(this);
    }

    /**
     * The cropped file becomes the pending upload, which switches the next save to the multipart
     * request. The file is assigned before decoding, so a decode failure still leaves it set. The
     * preview is decoded by AppUtils.decodeFile with 100 and 100 as size arguments.
     */
    private void handleCrop(Uri uri) {
        if (uri != null) {
            try {
                thumbNailImage = uri.getPath();
                file = new File(thumbNailImage);
                Bitmap bm = AppUtils.decodeFile(thumbNailImage, 100, 100);
                LruBitmapCache cache = new LruBitmapCache();
                cache.put("profile_pic", bm);
                profileImageIV.setImageBitmap(bm);
                picImageFL.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Responses that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
        } else {
            if (null != response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {

                        // Caching each successful response lets the next onCreate open straight
                        // into the profile layout with these values.
                        AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        // Code 1 (sign-up) switches to the profile layout and fills it from the
                        // response.
                        if (requestCode == 1) {
                            loginLayoutSV.setVisibility(View.GONE);
                            nonLoginLayoutSV.setVisibility(View.VISIBLE);
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 3) {
                            edit.setBackgroundResource(R.drawable.ic_edit);
                            nameET.setEnabled(false);
                            etEmailId.setEnabled(false);
                            etBirthdayValue.setEnabled(false);
                            count = 0;
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 4) {
                            isCrossClicked = false;
                            edit.setBackgroundResource(R.drawable.ic_edit);
                            nameET.setEnabled(false);
                            etEmailId.setEnabled(false);
                            etBirthdayValue.setEnabled(false);
                            count = 0;
                            profileImageIV.setImageResource(R.drawable.user_avtar);
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 10) {
                            count = 0;
                            nameET.setEnabled(false);
                            etEmailId.setEnabled(false);
                            etBirthdayValue.setEnabled(false);
                            edit.setBackgroundResource(R.drawable.ic_edit);
                            try {
                                JSONObject jsonObjectNew = new JSONObject(response);
                                if (jsonObjectNew.getString("error_code").equals("200")) {


                                    JSONObject result = jsonObjectNew.getJSONObject("result");
                                    etEmailId.setText(result.getString("email"));
                                    nameET.setText(result.getString("first_name"));
                                    fb_id = result.getString("fb_id");
                                    gplus_id = result.getString("g_id");
                                    twitter_id = result.getString("tw_id");
                                    String dob = result.getString("dob");
                                    if (dob != null) {
                                        etBirthdayValue.setText(AppUtils.getUserFormatedDob(dob, true));
                                    }
                                    String imageUrl = result.getString("user_image");
                                    if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
                                        // Volley's ImageLoader with 0, 0 as size limits loads the
                                        // image without downscaling. When the image is not cached,
                                        // onResponse can first run immediately with a null bitmap,
                                        // so the default avatar and colours show until a second
                                        // call brings the bitmap.
                                        NexgTvApplication.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                if (response.getBitmap() != null) {
                                                    profileImageIV.setImageBitmap(response.getBitmap());
                                                    userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                                    if (Build.VERSION.SDK_INT >= 21) {
                                                        Window window = getWindow();
                                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                        window.setStatusBarColor(getResources().getColor(R.color.drawer_header_dark));
                                                    }
                                                    toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                                } else {
                                                    profileImageIV.setImageResource(R.drawable.user_avtar);
                                                    userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                                    if (Build.VERSION.SDK_INT >= 21) {
                                                        Window window = getWindow();
                                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                        window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                                                    }
                                                    toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                                }

                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                profileImageIV.setImageResource(R.drawable.user_avtar);
                                                userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                            }
                                        }, 0, 0);


                                    }


                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        }
                    } else if (jsonObject.getString("error_code").equals("201") || jsonObject.getString("error_code").equals("220")) {
                        AppSharedPrefrence.clearAllPrefs(this);
                        Intent i = new Intent(this, SplashActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        // Any other code leaves edit mode and clears the photo-removal flag
                        // without changing the fields.
                        isCrossClicked = false;
                        edit.setBackgroundResource(R.drawable.ic_edit);
                        nameET.setEnabled(false);
                        etEmailId.setEnabled(false);
                        etBirthdayValue.setEnabled(false);
                        count = 0;
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every non-null response, even one that failed to parse, so the dialog
                // never stays up and the underlines are hidden.
                progressDialog.dismiss();
                line_name.setVisibility(View.GONE);
                line_email.setVisibility(View.GONE);
                line_birthday.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Errors dismiss the dialog and set count to 1 for codes 1, 3, 4 and 10, so the fields stay in
     * edit mode and the next edit-frame tap (count 2) retries the save.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (isFinishing()) {
        } else {
            progressDialog.dismiss();
            if (requestCode == 3) {
                count = 1;
            }

            if (requestCode == 10) {
                count = 1;
            }

            if (requestCode == 1) {
                count = 1;
            }

            if (requestCode == 4) {
                count = 1;
            }
        }
    }

    /**
     * Fills the profile layout from a 200 or 212 response: email, name, provider ids, formatted
     * birthday and the image through Volley. A missing key throws JSONException, which leaves the
     * fields after it unfilled. The ids set here feed the email-lock rule in makeTextViewEditable.
     */
    private void setProfileInfo(String response) {
        try {
            JSONObject jsonObjectNew = new JSONObject(response);
            if (jsonObjectNew.getString("error_code").equals("200") || jsonObjectNew.getString("error_code").equals("212")) {
                JSONObject result = jsonObjectNew.getJSONObject("result");
                etEmailId.setText(result.getString("email"));
                nameET.setText(result.getString("first_name"));
                fb_id = result.getString("fb_id");
                gplus_id = result.getString("g_id");
                twitter_id = result.getString("tw_id");
                String dob = result.getString("dob");
                if (dob != null) {
                    // The server's birthday is turned into display text by
                    // AppUtils.getUserFormatedDob; updateName converts it back with getUserDob.
                    etBirthdayValue.setText(AppUtils.getUserFormatedDob(dob, true));
                }
                String imageUrl = result.getString("user_image");
                if (imageUrl != null && imageUrl.length() > 0) {
                    NexgTvApplication.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                profileImageIV.setImageBitmap(response.getBitmap());
                                userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                if (Build.VERSION.SDK_INT >= 21) {
                                    Window window = getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.setStatusBarColor(getResources().getColor(R.color.drawer_header_dark));
                                }
                                toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                            } else {
                                profileImageIV.setImageResource(R.drawable.user_avtar);
                                userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                if (Build.VERSION.SDK_INT >= 21) {
                                    Window window = getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                                }
                                toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            profileImageIV.setImageResource(R.drawable.user_avtar);
                            userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                        }
                    }, 0, 0);


                } else {
                    profileImageIV.setImageResource(R.drawable.user_avtar);
                    userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                    if (Build.VERSION.SDK_INT >= 21) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                    }
                    toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to the shared params map instead of replacing it, so a provider id put there by a
     * social callback is sent with the sign-up. It always sends request code 1, and only when the
     * name is non-empty.
     */
    private void getDataForUpdateProfile() {

        params.put("pin", "");
        if (userNameET.getText().toString().trim() != null) {
            params.put("first_name", userNameET.getText().toString().trim());
        }
        // The birthday is sent only when AppUtils.getUserDob returns non-null for the sign-up
        // field's text.
        if (AppUtils.getUserDob(dobET.getText().toString().trim()) != null) {
            params.put("dob", AppUtils.getUserDob(dobET.getText().toString().trim()));
        }
        if (emailET.getText().toString().trim().length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
                params.put("email", emailET.getText().toString().trim());
            } else {
                Toast.makeText(this,R.string.invalid_email,Toast.LENGTH_SHORT).show();
            }
        }
        // Present only after a Facebook login with a picture, or a Google login with a photo URL.
        if (userProfilePicUrl != null) {
            params.put("social_image_url", userProfilePicUrl);
        }

        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue_signup);
        if (userNameET.getText().toString().trim() != null) {
            if (userNameET.getText().toString().trim().length() > 0) {
                progressDialog.show();
                ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 1);
            } else {
                Toast.makeText(this, getResources().getString(R.string.tv_enter_details), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the picker overlay when it is visible and shows it otherwise; INVISIBLE counts as
     * hidden.
     */
    private void togglePhotoPicker() {
        count = 1;
        if (picImageFL.getVisibility() != View.INVISIBLE && picImageFL.getVisibility() != View.GONE) {
            picImageFL.setVisibility(View.GONE);
        } else {
            picImageFL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. Passing the activity to
     * addOnCompleteListener scopes the listener to it, and on success the Firebase user's details
     * feed updateUI, which submits the sign-up.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("MyProfileActivity Test", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("MyProfileActivity Test", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("MyProfileActivity Test", "signInWithCredential:failure", task.getException());
                            Toast.makeText(MyProfileActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }

                    }
                });

    }

    /**
     * Returns true only when both read and write are granted; otherwise it requests read
     * permission alone under the read code.
     */
    private boolean isReadStorageAllowed() {
        int r_result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int w_result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (r_result == PackageManager.PERMISSION_GRANTED && w_result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Storage results only show a toast, and only the first grant result is examined.
        if (requestCode == READ_STORAGE_PERMISSION_CODE || requestCode == WRITE_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 215) {
            // Code 215 comes from the GET_ACCOUNTS request in signInWithFireBaseGoogle. It is
            // forwarded as a RESULT_OK activity result with null data, and that case checks the
            // permission again before starting sign-in.
            onActivityResult(requestCode, RESULT_OK, null);
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's external pictures directory to receive
     * the camera capture. createTempFile adds random characters between the "IMG_<timestamp>_"
     * prefix and ".jpg".
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

}

/*
 * Drives SignUpActivity through Robolectric: the form, Facebook and Google sign-ups, refusal of an
 * incomplete form, skipping, and an expired session. Tests that submit a sign-up open the screen
 * with openWithSession, which registers the device first. A successful sign-up shows as
 * MainActivity being the next activity started, after which the stored profile is read back.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.database.DataBaseHelper;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpActivityTest extends StubServerTest {

    /**
     * The test application, used as the context for preferences, the local database and permission
     * grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SignUpActivity openWithSession() {
        registerDevice();
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /**
     * Waits until some activity has been started, then consumes that intent with
     * getNextStartedActivity and returns its class name, so a second call needs a further start.
     */
    private String nextScreen(SignUpActivity signUp) {
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        return shadowOf(signUp).getNextStartedActivity().getComponent().getClassName();
    }

    /** The profile the server answered, once the sign-up has opened the home. */
    private String profileOnceHomeOpens(SignUpActivity signUp) {
        assertEquals(MainActivity.class.getName(), nextScreen(signUp));
        return AppSharedPrefrence.getString(app, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
    }

    /**
     * The date picker's choice must show in the field as "05 March 1990" and reach the stored
     * profile as 1990-03-05, and the name and email must also land in the local user table.
     */
    @Test
    public void theFormSavesTheProfileAndOpensTheHome() {
        SignUpActivity signUp = openWithSession();
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.et_email)).setText("asha@example.com");
        signUp.findViewById(R.id.et_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 2 is March.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the date listener posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05 March 1990", ((EditText) signUp.findViewById(R.id.et_dob)).getText().toString());
        signUp.findViewById(R.id.fl_go_to_next).performClick();

        String profile = profileOnceHomeOpens(signUp);
        assertTrue(profile, profile.contains("\"first_name\":\"Asha\"") && profile.contains("\"dob\":\"1990-03-05\""));
        // Reads the first row of the user table with the columns in the order requested;
        // try-with-resources closes the cursor.
        try (Cursor row = new DataBaseHelper(app).getReadableDatabase().query(DataBaseHelper.TABLE_USER,
                new String[]{"first_name", "email"}, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Asha", row.getString(0));
            assertEquals("asha@example.com", row.getString(1));
        }
    }

    /**
     * The Facebook result is delivered under LoginManager.REQUEST_CODE with EXTRA_ME as JSON. Its
     * name must become first_name and its id fb_id.
     */
    @Test
    public void facebookSignUpSendsTheFacebookProfile() {
        SignUpActivity signUp = openWithSession();
        signUp.findViewById(R.id.fl_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = new Intent().putExtra(LoginManager.EXTRA_ME, "{\"id\":\"fb42\",\"name\":\"Ravi\",\"email\":\"ravi@example.com\"}");
        shadowOf(signUp).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, login);
        String profile = profileOnceHomeOpens(signUp);
        assertTrue(profile, profile.contains("\"first_name\":\"Ravi\"") && profile.contains("\"fb_id\":\"fb42\""));
    }

    @Test
    public void googleSignUpSendsTheGoogleAccount() {
        SignUpActivity signUp = openWithSession();
        // GET_ACCOUNTS is granted before the click, and the result is then returned for the very
        // intent the click started.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        signUp.findViewById(R.id.fl_google_plus).performClick();
        Intent signIn = shadowOf(signUp).getNextStartedActivityForResult().intent;
        shadowOf(signUp).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g7")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Meera").putExtra(GoogleSignInApi.EXTRA_EMAIL, "meera@example.com"));
        String profile = profileOnceHomeOpens(signUp);
        assertTrue(profile, profile.contains("\"first_name\":\"Meera\"") && profile.contains("\"g_id\":\"g7\""));

        // This second activity is built without calling registerDevice again. Its result carries
        // only an id, with no name or email, and must still reach the home with g_id g8.
        SignUpActivity noName = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        noName.findViewById(R.id.fl_google_plus).performClick();
        shadowOf(noName).receiveResult(shadowOf(noName).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g8"));
        assertTrue(profileOnceHomeOpens(noName).contains("\"g_id\":\"g8\""));
    }

    /**
     * An empty form gives the toast. Filling only the email gives a second toast, for two in all,
     * and no activity is started.
     */
    @Test
    public void anEmptyFormIsRefusedWithTheFormsMessage() {
        SignUpActivity signUp = openWithSession();
        signUp.findViewById(R.id.fl_go_to_next).performClick();
        assertEquals("Please enter your details", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.et_email)).setText("asha@example.com");
        signUp.findViewById(R.id.fl_go_to_next).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void skipOpensTheHome() {
        // No device is registered here, yet skipping must still open the home.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.ll_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With "expired" stored as the session, submitting a name must lead to SplashActivity, and the
     * session key must end up removed.
     */
    @Test
    public void anExpiredSessionLeadsBackToTheSplashToRegisterAgain() {
        AppSharedPrefrence.putString(app, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Asha");
        signUp.findViewById(R.id.fl_go_to_next).performClick();
        assertEquals(SplashActivity.class.getName(), nextScreen(signUp));
        assertNull(AppSharedPrefrence.getString(app, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
    }
}

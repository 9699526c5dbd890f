/*
 * Drives account screens under Robolectric against the local API server started by StubServerTest.
 * Each test first registers a fresh device under its own ANDROID_ID. The tests then cover the
 * settings rows, profile editing with gallery, camera and cropper results, the subscription list,
 * activation codes, and the failure path with the server stopped. The main evidence is the profile
 * JSON the app stores in shared preferences. It is polled with waitFor, because server replies are
 * delivered through the main looper.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.fragments.SettingsFragment;
import com.lorrilix.bollywoodfilms.imagecropper.CropImageActivity;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends StubServerTest {

    /**
     * Runs tasks already queued on the main looper without advancing the clock; waitFor is used
     * instead when a server reply must arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The server is shared by all tests, so a distinct ANDROID_ID makes each test register as its
     * own device before registerDevice runs the splash screen.
     */
    private static void newUser(String device) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        registerDevice();
    }

    /**
     * The drawer list is filled asynchronously, so wait for its adapter. The settings entry is the
     * third item from the end, and clicking it places SettingsFragment in content_frame.
     */
    private static SettingsFragment openSettings(MainActivity main) {
        ListView drawer = main.findViewById(R.id.lv_drawer);
        waitFor(() -> drawer.getAdapter() != null);
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 3, 0);
        idle();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads the stored profile preference and returns its "result" object. A JSON parse error
     * becomes an AssertionError, so a bad profile fails the test directly.
     */
    private static JSONObject profile() {
        try {
            return new JSONObject(AppSharedPrefrence.getString(RuntimeEnvironment.getApplication(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO)).getJSONObject("result");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreensAndTheSwitchSavesNotifications() {
        newUser("settings-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View settings = openSettings(main).getView();
        // Opening settings as an unverified user also starts SignUpActivity with screen "LT",
        // checked before the rows are clicked.
        Intent signUp = shadowOf(main).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("LT", signUp.getStringExtra("screen"));

        // Parallel arrays: row i must open screens[i]. Where pages[i] is set, that screen's
        // WebView must load /api/page/<name> on the local server.
        int[] rows = {R.id.my_profile, R.id.my_remindres, R.id.privacy, R.id.about_us, R.id.faq, R.id.help};
        Class<?>[] screens = {MyProfileActivity.class, MyRemindersActivity.class, PrivacyActivity.class, AboutUsActivity.class, FAQActivity.class, HelpActivity.class};
        String[] pages = {null, null, "privacy", "about", "faq", "help"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (pages[i] != null) {
                Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], opened).setup().get();
                assertTrue(shadowOf((WebView) screen.findViewById(R.id.PackWeb)).getLastLoadedUrl().endsWith("/api/page/" + pages[i]));
            }
        }
        // Toggling the switch saves "0" for isNotification once the server answers, then shows the
        // notification_setting toast.
        settings.findViewById(R.id.toggleButton1).performClick();
        waitFor(() -> "0".equals(AppSharedPrefrence.getString(main, "isNotification")));
        assertEquals(main.getString(R.string.notification_setting), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.my_subscription).performClick();
        // Without a verified number, My subscription starts NumberValidation for result with code
        // 2001; startedForResult skips any earlier started activities.
        assertEquals(NumberValidation.class.getName(), startedForResult(main, 2001).getComponent().getClassName());
    }

    @Test
    public void myProfileEditsTheDetailsAndUploadsAndRemovesACroppedPhoto() throws Exception {
        newUser("profile-device");
        // The first instance saves only a name through the next button. The wait ends when the
        // stored profile's first_name is updated.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_name)).setText("Asha");
        profile.findViewById(R.id.fl_go_to_next).performClick();
        waitFor(() -> profile().optString("first_name").equals("Asha"));

        // A second instance opens in edit mode. It gets a new name, an invalid email and a photo
        // picked from the gallery.
        MyProfileActivity edit = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        edit.findViewById(R.id.profile_edit_frame).performClick();
        ((EditText) edit.findViewById(R.id.profile_name)).setText("Asha Rao");
        ((EditText) edit.findViewById(R.id.et_email_id)).setText("not an email");
        edit.findViewById(R.id.profile_image).performClick();
        edit.findViewById(R.id.tv_gallery).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A 40x20 PNG in the cache directory stands in as the gallery pick returned below.
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the gallery result with the file URI makes the activity start the cropper for
        // result. That intent is then run in its own CropImageActivity.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btn_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result is fed back with no data, as the cropper's done button only sets
        // RESULT_OK.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        edit.findViewById(R.id.profile_edit_frame).performClick();
        // The save shows the invalid_email toast. The lines after it still expect the photo to be
        // uploaded and the new name to be stored.
        assertEquals(edit.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        waitFor(() -> profile().optString("user_image").contains("/image/user/"));
        assertEquals("Asha Rao", profile().optString("first_name"));
        // Fetches the uploaded photo from the URL in the profile and checks the served bytes start
        // with 0xFF.
        try (InputStream photo = new URL(profile().optString("user_image")).openStream()) {
            assertEquals(0xFF, photo.read());
        }

        MyProfileActivity remove = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        remove.findViewById(R.id.profile_edit_frame).performClick();
        // tv_cross removes the photo; saving afterwards must leave user_image empty in the stored
        // profile.
        remove.findViewById(R.id.tv_cross).performClick();
        remove.findViewById(R.id.profile_edit_frame).performClick();
        waitFor(() -> profile().optString("user_image").isEmpty());
    }

    @Test
    public void aCancelledCameraOrCropLeavesNoPhotoToUpload() {
        newUser("cancel-device");
        MyProfileActivity edit = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        while (shadowOf(edit).getNextStartedActivityForResult() != null) ; // what the start-up opened
        edit.findViewById(R.id.profile_edit_frame).performClick();
        edit.findViewById(R.id.tv_camera).performClick();
        // A cancelled camera result must not start the cropper.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        edit.findViewById(R.id.tv_camera).performClick();
        // A camera result of OK starts the cropper, and that crop is cancelled here. The later
        // save must still store the name with no photo to upload.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) edit.findViewById(R.id.profile_name)).setText("Asha");
        edit.findViewById(R.id.profile_edit_frame).performClick();
        waitFor(() -> profile().optString("first_name").equals("Asha"));
    }

    @Test
    public void mySubscriptionListsAGrantedPackAfterTheEmptyState() {
        newUser("subscription-device");
        // Verifies a number through PaymentTest's helper, so the subscription screen loads packs;
        // with none granted yet, empty_text shows.
        PaymentTest.verifyNumber(new Intent(RuntimeEnvironment.getApplication(), NumberValidation.class));
        MySubscriptionActivity empty = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.empty_text).getVisibility() == android.view.View.VISIBLE);

        // Grants pack PK300 on the server to the session stored by the verification, then opens My
        // subscription again from settings.
        server.grantPack(AppSharedPrefrence.getString(empty, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID), "PK300");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings(main).getView().findViewById(R.id.my_subscription).performClick();
        // Waits until the next started activity is MySubscriptionActivity. Any other activity at
        // the head of the queue is consumed and skipped.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && (MySubscriptionActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName())
                || shadowOf(main).getNextStartedActivity() == null));
        MySubscriptionActivity packs = Robolectric.buildActivity(MySubscriptionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = packs.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        TextView expiry = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_expiry);
        // The first pack row's expiry must contain a yyyy-mm-dd form date.
        assertTrue(expiry.getText().toString().matches(".*\\d{4}-\\d{2}-\\d{2}.*"));
    }

    @Test
    public void activationRefusesCodesAndAnEmptyCode() {
        newUser("activation-device");
        ActivationCodeActivity activation = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        idle();
        // An empty code is refused locally with a toast, before any request.
        activation.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please enter valid activation code", ShadowToast.getTextOfLatestToast());
        ((EditText) activation.findViewById(R.id.et_code)).setText("NEXG2026");
        activation.findViewById(R.id.btn_continue).performClick();
        // A typed code is sent to the server and its refusal arrives later, hence waitFor rather
        // than an immediate assert.
        waitFor(() -> "This activation code is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedSubscriptionOrActivationRequestEndsItsWait() throws Exception {
        newUser("offline-settings-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View settings = openSettings(main).getView();
        // Remember the port, so the restart in finally serves the base URL already set as a system
        // property.
        int port = server.port();
        server.stop();
        try {
            for (int row : new int[]{R.id.my_subscription, R.id.tv_activation}) {
                settings.findViewById(row).performClick();
                // For each row, the request fails with the server down. The progress bar must end
                // GONE and the row must be clickable again.
                waitFor(() -> settings.findViewById(R.id.bar).getVisibility() == android.view.View.GONE);
                assertTrue(settings.findViewById(row).isClickable());
            }
        } finally {
            // Restart in finally, so later tests sharing the static server still have one even if
            // an assertion above failed.
            server = nexgtv.stub.ApiServer.start(port);
        }
    }
}

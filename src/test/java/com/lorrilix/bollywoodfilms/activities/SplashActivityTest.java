/*
 * Drives SplashActivity through Robolectric to check where it leads. The first launch registers
 * the device and opens the intro. Later launches route by the stored profile and a launch count.
 * The splash closes with a toast when there is no network or an unexpected answer arrives, and it
 * shows a dialog when the server's version is newer. signedUpBefore writes the preferences an
 * earlier sign-up would leave, and nextScreen waits for and consumes the next started activity.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.firebase.RegistrationIntentService;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends StubServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String nextScreen(SplashActivity splash) {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * first_time 2 is the value a first launch leaves (see the first test), count is the launch
     * counter, and the profile carries error_code 212 like the one registration stores.
     */
    private void signedUpBefore(String firstName, int count) {
        AppSharedPrefrence.putCount(app, "first_time", 2);
        AppSharedPrefrence.putCount(app, "count", count);
        AppSharedPrefrence.putString(app, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "old-session");
        AppSharedPrefrence.putString(app, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO,
                "{\"error_code\":212,\"result\":{\"sessionId\":\"old-session\",\"first_name\":\"" + firstName + "\",\"mobile\":\"\"}}");
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensTheIntro() {
        SplashActivity splash = launch();
        assertEquals(AppintroActivity.class.getName(), nextScreen(splash));
        assertNotNull(AppSharedPrefrence.getString(app, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        assertTrue(AppSharedPrefrence.getString(app, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO).contains("\"error_code\":212"));
        // After the first launch, first_time must be 2, the same value signedUpBefore writes to
        // stand for an earlier launch.
        assertEquals(2, AppSharedPrefrence.getCount(app, "first_time"));
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceTokenIsSentToTheServerAndKept() {
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).handleIntent();
        waitFor(() -> AppSharedPrefrence.getString(app, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) != null);
    }

    @Test
    public void withoutNetworkTheSplashSaysSoAndCloses() {
        // Setting a null active network makes the device report no connection before the splash
        // starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aNewerServerVersionAsksToUpdate() {
        // The installed versionName becomes 1.10 and the catalogue's build version 99. The test
        // expects 99 to count as newer, a dialog to show and no screen to open; finally writes "0"
        // back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        ObjectNode build = (ObjectNode) server.catalogue.get("build");
        build.put("version", "99");
        try {
            SplashActivity splash = launch();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
        } finally {
            build.put("version", "0");
        }
    }

    @Test
    public void anUnexpectedSignUpOrVersionAnswerClosesTheSplashLikeTheOtherFailures() {
        // Each request code, 1 and 21, gets the same 201 answer through onResponse on a fresh
        // splash, and each splash must finish with the no-connection toast.
        for (int requestCode : new int[]{1, 21}) {
            SplashActivity splash = launch();
            splash.onResponse("{\"error_code\":201,\"error_string\":\"Try again\"}", requestCode);
            assertTrue(splash.isFinishing());
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void laterLaunchesRouteByTheStoredProfileAndTheLaunchCount() {
        // With an empty first_name and count 1, the splash opens SignUpActivity and raises count
        // to 2. The next launch, at count 2, opens MainActivity. A first name at count 1 goes
        // straight home, and so does a profile with no first_name field at whatever count the
        // launch before left.
        signedUpBefore("", 1);
        assertEquals(SignUpActivity.class.getName(), nextScreen(launch()));
        assertEquals(2, AppSharedPrefrence.getCount(app, "count"));
        assertEquals(MainActivity.class.getName(), nextScreen(launch()));
        signedUpBefore("Asha", 1);
        assertEquals(MainActivity.class.getName(), nextScreen(launch()));
        AppSharedPrefrence.putString(app, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, "{\"error_code\":212,\"result\":{\"mobile\":\"\"}}");
        assertEquals(MainActivity.class.getName(), nextScreen(launch()));
    }
}

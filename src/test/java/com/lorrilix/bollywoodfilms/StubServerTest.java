package com.lorrilix.bollywoodfilms;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorrilix.bollywoodfilms.activities.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import nexgtv.stub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in API server, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    /**
     * Static, so one server serves every test class in the JVM.
     */
    protected static ApiServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            // Port 0 takes a free port. The base URL is set once, before any test builds an
            // activity.
            server = ApiServer.start(0);
            System.setProperty("nexgtv.base_url", "http://127.0.0.1:" + server.port() + "/api/");
        }
    }

    /** Registers this device with the server, as the first launch does. */
    protected static void registerDevice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Registration counts as done when the splash screen starts its next activity.
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    /** The next activity the given one starts for the request code, once it has: those before it are skipped. */
    protected static Intent startedForResult(Activity activity, int requestCode) {
        // A queued start with another request code is taken off by getNext, which returns it, so
        // the condition stays false. The next poll then looks at the following entry.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && (shadowOf(activity).peekNextStartedActivityForResult().requestCode == requestCode
                || shadowOf(activity).getNextStartedActivityForResult() == null));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Lets the main looper run until the condition holds, as the server's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s. Each round advances the main looper 50 ms, then sleeps 10 ms of
        // real time so the server's answers can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }
}

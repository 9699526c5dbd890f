/*
 * Provides one process-wide Application instance, set in onCreate, through which callers share a
 * lazily built Volley queue and image loader. It also keeps the trail of visited screens for
 * analytics: startNewGAStack begins a fresh trail, the add methods append screens or child
 * screens, and getAllScreenVisit joins the main trail. Push registration starts only when no
 * device token is stored.
 */
package com.lorrilix.bollywoodfilms.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.lorrilix.bollywoodfilms.firebase.RegistrationIntentService;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.LruBitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the Volley queue and image loader, and the trail of screens the user
 * went through for analytics.
 */
public class NexgTvApplication extends Application {

    /**
     * Null until onCreate runs; getInstance returns whatever is here.
     */
    private static NexgTvApplication instance;
    /**
     * Static, so every reference shares one child trail; startNewGAStack and clearChildList both
     * empty it.
     */
    public static List<String> childScreensStrings = new ArrayList<>();
    public List<String> screensStrings = new ArrayList<>();
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static NexgTvApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses a disk cache in the app cache directory's "volley" folder and HttpURLConnection
            // through HurlStack. The queue has to be started before it dispatches any request.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null)
            imageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        return imageLoader;
    }

    public void getDeviceTokenForPush() {
        // If a device token is already stored, the registration service is not started.
        if (AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) == null)
            startService(new Intent(this, RegistrationIntentService.class));
    }

    public void startNewGAStack(String screenName) {
        // Both trails are cleared first, so a new top-level screen drops any earlier path.
        screensStrings.clear();
        childScreensStrings.clear();
        screensStrings.add(screenName);
    }

    public void addScreenNameToExistingGAStack(String screenName) {
        screensStrings.add(screenName);
    }

    public void addChildScreenNameToExistingGAStack(String screenName) {
        childScreensStrings.add(screenName);
    }

    public void clearChildList() {
        childScreensStrings.clear();
    }

    /**
     * For example, screens Home then Movies give "Home > Movies"; child screens are not included.
     */
    public String getAllScreenVisit() {
        return TextUtils.join(" > ", screensStrings);
    }

    public void sendVisitEventToVizury(Context context, String screenName, String action) {
        Log.d("Vizury", screenName + " / " + action);
    }
}

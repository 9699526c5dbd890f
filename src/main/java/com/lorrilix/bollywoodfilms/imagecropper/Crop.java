package com.lorrilix.bollywoodfilms.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen on a picture; its result comes back with request code 6709 and the crop
 * written to the output Uri.
 */
public class Crop {

    /**
     * Callers check for this code in onActivityResult.
     */
    public static final int REQUEST_CROP = 6709;
    /**
     * One intent is built up by the calls below and sent by start.
     */
    private final Intent intent = new Intent();

    public Crop(Uri source) {
        intent.setData(source);
    }

    public Crop output(Uri output) {
        intent.putExtra("output", output);
        return this;
    }

    public Crop asSquare() {
        // Read by CropImageActivity, which then cuts the largest centred square.
        intent.putExtra("square", true);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}

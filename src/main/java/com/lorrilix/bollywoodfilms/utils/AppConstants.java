/*
 * Fixed strings shared across the app. The image folder and both page URLs are computed once at
 * class load, the URLs from ApiConstants.BASE_URL.
 */
package com.lorrilix.bollywoodfilms.utils;

import android.os.Environment;

public class AppConstants {

    public static final String catlogue = "nexgtv";
    public static final String catlogue_signup = "nexgtv";
    public static final String catName = "_nexgtv";
    public static final String APP_IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/nexGTV";
    public static final String BUILD_SUMMARY_ID = "android";
    public static final String Coupon_Code_Url = ApiConstants.BASE_URL + "page/coupon";
    public static final String URL_PRIVACY_POLICY = ApiConstants.BASE_URL + "page/privacy";
}

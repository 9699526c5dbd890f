package com.lorrilix.bollywoodfilms.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers the screens share: toasts, sizes, device details, dates and durations.
 */
public class AppUtils {

    private static final String UI_DATE = "dd MMMM yyyy";
    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String SOCIAL_DATE = "MM/dd/yyyy";

    public static void showToast(Context context, String message) {
        // A null or empty message shows nothing.
        if (message != null && message.length() > 0)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The screen's toolbar: its title in white, and a back arrow that closes the screen.
     */
    public static Toolbar setUpToolbar(final Activity activity, int title) {
        // The layout must hold a Toolbar with id toolbar, or this throws.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getString(title));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        return toolbar;
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * A new file for a picture, in the app's own pictures folder.
     */
    public static String getFilePath() {
        File folder = NexgTvApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // A new nanoTime name on each call. The file itself is not created here.
        return new File(folder, "IMG_" + System.nanoTime() + ".jpg").getPath();
    }

    /**
     * The picture in the file, scaled down by a power of two to no less than the given size.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // E.g. 4000x3000 asked as 1000x700: halving twice still fits (1000x750), a third time
        // would not, so sample is 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean isInternetOn(Context context) {
        return NetworkConnection.getInstance().isConnected(context);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The address of an image by its public id, scaled to the given size; null when there is no id.
     */
    public static String makeCloudinaryImageUrl(int height, int width, String publicId) {
        if (publicId == null || publicId.trim().length() == 0)
            return null;
        // Height comes before width in the path, e.g. "image/h_200,w_300/abc".
        return ApiConstants.BASE_URL + "image/h_" + height + ",w_" + width + "/" + publicId.trim();
    }

    /**
     * The link to an item that the share sheet sends: its code, after its title made readable in a URL.
     */
    public static String makeShareUrl(String title, String code) {
        // Runs of anything but a-z and 0-9 become one dash, so "Dil Se!" gives "dil-se-".
        String slug = title == null ? "" : title.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-");
        return ApiConstants.BASE_URL + "share/" + slug + "/" + code;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The IMEI where the platform still gives it to the app, else null.
     */
    public static String getDeviceIMEI(Activity activity) {
        // Without the permission there is no IMEI. A platform refusal at the call also gives null.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return null;
        try {
            return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A date as the screens show it ("dd MMMM yyyy") or as a social profile gives it ("MM/dd/yyyy"),
     * in the server's form "yyyy-MM-dd"; "" when it is neither.
     */
    public static String getUserDob(String date) {
        String dob = convertDate(date, UI_DATE, SERVER_DATE);
        // The screen form is tried first. Each parse is strict.
        return dob.length() > 0 ? dob : convertDate(date, SOCIAL_DATE, SERVER_DATE);
    }

    /**
     * A date from the server (fromServer) or from a social profile, as the screens show it.
     */
    public static String getUserFormatedDob(String dob, boolean fromServer) {
        return convertDate(dob, fromServer ? SERVER_DATE : SOCIAL_DATE, UI_DATE);
    }

    /**
     * Full years from a birth date given as year, month (1-12) and day.
     */
    public static int getAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        // Month and day compared as one number: 14 March is 314, so a birthday on 2 July (702) is
        // still ahead.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < month * 100 + day)
            age--; // this year's birthday has not come yet
        return age;
    }

    /**
     * Full years from a birth date as the server ("yyyy-MM-dd") or a date picker ("yyyy M d") gives it.
     */
    public static int getAge(String dob) {
        // Any run of non-digits splits, so "1990-07-02" and "1990 7 2" both give 1990, 7, 2. Fewer
        // than three numbers throws.
        String[] date = dob.trim().split("\\D+");
        return getAge(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
    }

    private static String convertDate(String date, String from, String to) {
        if (date == null || date.trim().length() == 0)
            return "";
        SimpleDateFormat in = new SimpleDateFormat(from, Locale.ENGLISH);
        // Strict: 31 February fails rather than rolling into March.
        in.setLenient(false);
        try {
            return new SimpleDateFormat(to, Locale.ENGLISH).format(in.parse(date.trim()));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The titles of the next days' tabs, from today: "Today", "Tomorrow", then e.g. "Fri 14".
     */
    public static String[] getDaysAndDate(int days) {
        String[] titles = nextDays(days, "EEE dd");
        // days must be at least 1, or this throws.
        titles[0] = "Today";
        if (days > 1)
            titles[1] = "Tomorrow";
        return titles;
    }

    /**
     * The next days' dates, from today, as "yyyy-MM-dd".
     */
    public static String[] getDate(int days) {
        return nextDays(days, SERVER_DATE);
    }

    private static String[] nextDays(int days, String format) {
        String[] dates = new String[days];
        Calendar day = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        // One day per step from today. The Calendar carries month and year ends.
        for (int i = 0; i < days; i++, day.add(Calendar.DAY_OF_MONTH, 1))
            dates[i] = formatter.format(day.getTime());
        return dates;
    }

    public static String getDuration(String hours, String min) {
        return formatMinutes(toInt(hours) * 60 + toInt(min));
    }

    public static String getShowDuration(String duration) {
        return formatMinutes(toInt(duration));
    }

    /**
     * "HH:mm" of a programme's start time plus the given minutes.
     */
    public static String addTimeInterval(String progtime, String duration) {
        // Wraps past midnight: 23:30 plus 45 gives 00:15.
        int minutes = (minutesOfDay(progtime) + toInt(duration)) % (24 * 60);
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * How much of a programme has run, in percent.
     */
    public static int getShowProgress(String progtime, String duration) {
        int length = toInt(duration);
        if (length <= 0)
            return 0;
        // Integer percent, capped at 100 once the programme has ended. E.g. 30 of 60 minutes gives
        // 50.
        return Math.min(100, 100 * minutesSince(progtime) / length);
    }

    public static String getShowPassedDuration(String progtime) {
        return formatMinutes(minutesSince(progtime));
    }

    public static int getShowPassedDurationInMilliSeconds(String hours, String min, String sec) {
        // Stays within an int up to about 596 hours.
        return ((toInt(hours) * 60 + toInt(min)) * 60 + toInt(sec)) * 1000;
    }

    /**
     * Minutes since a programme on air began: one that began before midnight began yesterday.
     */
    private static int minutesSince(String progtime) {
        Calendar now = Calendar.getInstance();
        // Adding a day before the remainder keeps the result non-negative: begun at 23:50, now
        // 00:10, gives 20.
        return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - minutesOfDay(progtime) + 24 * 60) % (24 * 60);
    }

    private static int minutesOfDay(String time) {
        if (time == null)
            return 0;
        String[] parts = time.trim().split(":");
        // Only hours and minutes count. A missing minute part is 0, and a bad number reads as 0.
        return toInt(parts[0]) * 60 + (parts.length > 1 ? toInt(parts[1]) : 0);
    }

    private static String formatMinutes(int minutes) {
        if (minutes >= 60)
            return minutes / 60 + " hr " + minutes % 60 + " min";
        return minutes > 0 ? minutes + " min" : "";
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

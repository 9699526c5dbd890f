/*
 * Drives MainActivity through Robolectric to check four things: the quicky time dial and its list,
 * the paged news list, push notifications and what opening one plays, and the adult gate's PIN and
 * birth-date prompts. Most tests build the home with openHome and then read the fragment in the
 * content frame through top. Answers can arrive after a click returns, so checks on lists and the
 * player go through waitFor instead of reading views at once. The test that edits a catalogue
 * asset writes the value back in finally, so the tests that follow see it unchanged.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.firebase.MyFirebaseMessagingService;
import com.lorrilix.bollywoodfilms.fragments.QuickyContentFragment;
import com.lorrilix.bollywoodfilms.fragments.QuickyFragment;
import com.lorrilix.bollywoodfilms.models.QuickyModel;
import com.lorrilix.bollywoodfilms.quickyui.CircularSeekBar;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickyNewsPushTest extends StubServerTest {

    /**
     * Runs every task queued on the main looper, so posted callbacks and fragment commits take
     * effect before the caller reads any views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the device before building the activity; setup() then takes MainActivity through
     * create, start and resume.
     */
    private MainActivity openHome() {
        registerDevice();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the fragment that now occupies content_frame. Idling first lets a transaction
     * started by a click commit; without it, the previous fragment would still be found.
     */
    private static Fragment top(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Waits until the player's URI contains /stream/<code>/, for example /stream/VOD001/ for code
     * VOD001. String.valueOf turns a URI that is not yet set into "null", so the check is false
     * instead of throwing.
     */
    static VideoView playing(MainActivity main, String code) {
        VideoView video = main.findViewById(R.id.video_view);
        waitFor(() -> String.valueOf(shadowOf(video).getVideoURIString()).contains("/stream/" + code + "/"));
        return video;
    }

    /**
     * Pressing the button before a time is chosen must give the toast. A tap on the dial must read
     * 10 minutes, and the list must then hold the catalogue assets that fit in 10 minutes, at most
     * 10 of them.
     */
    @Test
    public void quickyListsWhatFitsTheMinutesOnTheDial() {
        MainActivity main = openHome();
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.iv_quicky).performClick();
        QuickyFragment quicky = (QuickyFragment) top(main);
        quicky.getView().findViewById(R.id.button).performClick();
        assertEquals("please select time", ShadowToast.getTextOfLatestToast());

        CircularSeekBar dial = quicky.getView().findViewById(R.id.csb_time_picker);
        // The touch lands at 0.9 of the radius from the centre, one sixth of a turn clockwise from
        // twelve o'clock (sin 60° to the right, cos 60° upwards, since y grows downwards); the
        // assertion expects that angle to read as 10. For a 200-pixel dial, half is 100, x = 100 +
        // 90·0.866 ≈ 177.9 and y = 100 − 90·0.5 = 55.
        float half = dial.getWidth() / 2f, x = half + 0.9f * half * (float) Math.sin(Math.PI / 3), y = half - 0.9f * half * (float) Math.cos(Math.PI / 3);
        // A DOWN and an UP at the same point make a tap; both events carry downTime and eventTime
        // 0.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("10", ((TextView) quicky.getView().findViewById(R.id.tv_minutes)).getText().toString());
        quicky.getView().findViewById(R.id.button).performClick();
        ListView list = ((QuickyContentFragment) top(main)).getView().findViewById(R.id.listView);
        // Counts the assets whose duration is at most 10, and the expected row count is the
        // smaller of that and 10: 14 fitting assets give 10 rows, 3 give 3.
        int fitting = 0;
        for (JsonNode asset : server.catalogue.get("assets"))
            fitting += Integer.parseInt(asset.get("duration").asText()) <= 10 ? 1 : 0;
        int expected = Math.min(10, fitting);
        // The adapter stays null until the first answer is bound, hence the null check before
        // getCount.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        // Each row's hours and min combine into minutes that must not pass the dial's 10; for
        // example, hours "0" and min "8" give 8.
        for (int i = 0; i < expected; i++) {
            QuickyModel item = (QuickyModel) list.getAdapter().getItem(i);
            assertTrue(Integer.parseInt(item.hours) * 60 + Integer.parseInt(item.min) <= 10);
        }
    }

    @Test
    public void nonStopNewsPagesAndPlays() {
        MainActivity main = openHome();
        // The news tab replaces the content frame. The title and the hidden filter icon belong to
        // the activity, and the list belongs to the fragment.
        main.findViewById(R.id.tv_tab_news).performClick();
        ListView news = top(main).getView().findViewById(R.id.listView);
        assertEquals(main.getString(R.string.news), ((TextView) main.findViewById(R.id.tv_screen_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.iv_filter).getVisibility());
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 10);
        // Selecting row 9, the last of the first page, and then delivering SCROLL_STATE_IDLE
        // straight to the list's scroll listener mimics reaching the end. The test expects this to
        // load more rows, taking the count from 10 to 12.
        news.setSelection(9);
        idle();
        shadowOf(news).getOnScrollListener().onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> news.getAdapter().getCount() == 12);
        // performItemClick needs a row view, so getView builds one for position 0 without a
        // recycled view.
        news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
        VideoView video = main.findViewById(R.id.video_view);
        waitFor(() -> String.valueOf(shadowOf(video).getVideoURIString()).contains("/stream/VOD"));
    }

    /**
     * Starts the messaging service with an intent carrying the push fields as extras. The image
     * extra is added only when image is non-null, which lets a test choose between the two
     * notification styles.
     */
    private static Notification push(String image) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("alert", "New this week").putExtra("title", "nexGTV").putExtra("assetcode", "VOD001")
                .putExtra("asset_type", "vod").putExtra("asset_name", "Tum Hi Ho").putExtra("push_id", "P1");
        if (image != null)
            message.putExtra("image", image);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing every notification first means the wait for exactly one sees only this push's
        // notification, and get(0) returns it.
        notifications.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /**
     * A push without an image must use BigTextStyle with the alert as its big text, and one with
     * an image must use BigPictureStyle. The text push's content intent must open MainActivity
     * playing VOD001, with the player layout visible.
     */
    @Test
    public void aPushShowsItsNotificationInTheRightStyleAndOpeningItPlaysTheItem() {
        registerDevice();
        Notification text = push(null);
        assertEquals(Notification.BigTextStyle.class.getName(), text.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("New this week", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Notification picture = push(ApiConstants.BASE_URL + "image/h_90,w_160/push_banner");
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));

        // getSavedIntent returns the intent the PendingIntent was built from, so the activity is
        // launched the way a tap on the notification would launch it.
        Intent open = shadowOf(text.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        playing(main, "VOD001");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_player).getVisibility());
    }

    /**
     * Marks the first CTG158 asset as adult, which must be the first news row, and stores a
     * profile without a PIN. Clicking the row shows the new-PIN dialog. The session is set to
     * "expired" just before Done, and once the bar hides, the stored profile must still be the one
     * stored earlier.
     */
    @Test
    public void aFailedPinUpdateKeepsTheStoredProfile() {
        ObjectNode news = null;
        // The ternary keeps the first match: once news is set, later assets leave it as it is. If
        // no asset matches, news stays null and put throws before the try.
        for (JsonNode asset : server.catalogue.get("assets"))
            news = news == null && asset.get("category_code").asText().equals("CTG158") ? (ObjectNode) asset : news;
        news.put("is_adult", "yes");
        try {
            MainActivity main = openHome();
            String profile = "{\"error_code\":200,\"result\":{\"first_name\":\"Asha\",\"mobile\":\"\",\"dob\":\"1990-03-05\",\"email\":\"\",\"pin\":\"\"}}";
            AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, profile);
            main.findViewById(R.id.tv_tab_news).performClick();
            Fragment fragment = top(main);
            ListView list = fragment.getView().findViewById(R.id.listView);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            assertEquals(news.get("code").asText(), ((QuickyModel) list.getAdapter().getItem(0)).code);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Dialog pin = ShadowDialog.getLatestDialog();
            ((EditText) pin.findViewById(R.id.et_new_pin)).setText("1234");
            ((EditText) pin.findViewById(R.id.et_new_pin_confirm)).setText("1234");
            // Storing "expired" right before Done makes the update that follows go out with that
            // session; the final assertion checks that its failure leaves the stored profile as it
            // was.
            AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
            pin.findViewById(R.id.tv_done).performClick();
            View bar = fragment.getView().findViewById(R.id.bar);
            // The bar turning GONE marks the update's answer as handled, so the profile is read
            // only after that.
            waitFor(() -> bar.getVisibility() == View.GONE);
            assertEquals(profile, AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));
        } finally {
            // Writes "no" back whatever the outcome, so the asset is not adult for the tests that
            // follow.
            news.put("is_adult", "no");
        }
    }

    /**
     * Sets ANDROID_ID to a value of its own before the home opens, then loads the 30-minute quicky
     * list directly. Clicking VOD006 must raise the birth-date picker, and after a date is chosen
     * and the list refreshed, every row must still fit in 30 minutes.
     */
    @Test
    public void anAdultQuickyAskingForABirthDateKeepsItsMinutes() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "quicky-birthday-device");
        MainActivity main = openHome();
        main.loadQuickyContentFragment("30");
        QuickyContentFragment quicky = (QuickyContentFragment) top(main);
        ListView list = quicky.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Clicks every row whose code is VOD006; if there is none, nothing is clicked and the wait
        // for the picker cannot succeed.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((QuickyModel) list.getAdapter().getItem(i)).code.equals("VOD006"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        // The picker is a platform DialogFragment tagged "Datepickerdialog", so it is looked up in
        // getFragmentManager, not the support manager.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        // Months count from 0, so this is 1 January 1990.
        picker.updateDate(1990, 0, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reloads the list; the loop below checks that the reload still uses the 30 minutes passed
        // in at the start.
        quicky.onRefresh();
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            QuickyModel item = (QuickyModel) list.getAdapter().getItem(i);
            assertTrue(Integer.parseInt(item.hours) * 60 + Integer.parseInt(item.min) <= 30);
        }
    }
}

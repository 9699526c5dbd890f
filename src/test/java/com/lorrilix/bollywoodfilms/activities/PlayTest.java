/*
 * Robolectric tests that drive MainActivity through playback against a stub server. They cover
 * free and premium titles, quality changes, expired sessions, resume, the age and PIN gates on
 * adult titles, playlists, and surviving an activity recreate. Every test starts with openHome,
 * because all the helpers read the shared field main. A typical path is list (or categoryLeaf) to
 * reach a loaded list, find to get the row for an item code, tap to click it, and playing to wait
 * until that item's stream is in the player. Dialog and toast checks read Robolectric's global
 * latest-dialog and latest-toast state, so several tests count shown dialogs or reset toasts
 * before an action so that only a new one matches.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends StubServerTest {

    /**
     * Set by openHome and replaced after controller.recreate(), so the helpers always read the
     * activity instance that is current.
     */
    private MainActivity main;

    private void openHome(String device) {
        // Written before registration and before the activity is built, so anything that later
        // reads ANDROID_ID sees this test's own string, such as "player-device".
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        registerDevice();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be queried and clicked at once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the work queued on the main looper, such as fragment commits posted by a click, so
        // that the next lookup sees their result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page at index of a bottom tab's pager, once the pager is set up. */
    private Fragment page(int tab, int index) {
        // The click only schedules the tab's fragment, so idle() must run before findFragmentById
        // can return it.
        main.findViewById(tab).performClick();
        idle();
        Fragment container = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MyViewPager pager = container.getView().findViewById(R.id.pager);
        // The pager's adapter can be attached after the fragment's view exists, so the page is
        // only selected once an adapter is present.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(index);
        idle();
        // Looks the page up by the tag FragmentPagerAdapter gives the pages it adds,
        // "android:switcher:<pager id>:<index>", so this returns null for any page the pager has
        // not added under that tag.
        return container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    private ListView list(int tab, int listId) {
        // Always reads page 0 of the tab. The wait requires at least one row, so find never scans
        // an empty list that has not loaded yet.
        ListView list = page(tab, 0).getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Linear scan that returns the first position whose item's public field "code" equals the
     * given code. getField sees only public fields, so an item class without one throws
     * NoSuchFieldException. An absent code fails with an AssertionError that names the code.
     */
    private static int find(ListView list, String code) throws ReflectiveOperationException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (code.equals(item.getClass().getField("code").get(item)))
                return i;
        }
        throw new AssertionError(code + " is not listed");
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row with no convertView and passes it to performItemClick, which calls
        // the list's item-click listener with that position and id 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private VideoView playing(String code) {
        VideoView video = main.findViewById(R.id.video_view);
        // Both conditions must hold: the player container is visible, and its URI contains
        // "/stream/<code>/". String.valueOf turns a null URI into "null", so the check fails
        // instead of throwing. The trailing slash stops "MOV001" from matching a URI for
        // "MOV0010".
        waitFor(() -> main.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE
                && String.valueOf(shadowOf(video).getVideoURIString()).contains("/stream/" + code + "/"));
        return video;
    }

    private Fragment detailsPage(int position) {
        // The details pager is moved and idled before instantiateItem, so the adapter is asked for
        // a page that the pager has just made current.
        MyViewPager details = main.findViewById(R.id.player_pager);
        details.setCurrentItem(position);
        idle();
        return (Fragment) details.getAdapter().instantiateItem(details, position);
    }

    private static Dialog dialogWith(int viewId) {
        // Checks only the newest dialog, so an older dialog still on screen that holds the view
        // does not satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null. For a view
     * that is neither an EditText nor a ViewGroup, the loop condition is false at once.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Assumes the newest dialog is a list AlertDialog; any other dialog throws ClassCastException.
     * The item view is built with a null parent just to pass to the click.
     */
    private static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(position, null, null), position, 0);
        idle();
    }

    @Test
    public void freeItemsPlayWithQualityRecommendedMinimiseAndClose() throws Exception {
        openHome("player-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        tap(movies, find(movies, "MOV001"));
        VideoView video = playing("MOV001");
        // Page 1 of the details pager holds the title text, and page 0 holds the recommended list.
        TextView title = detailsPage(1).getView().findViewById(R.id.tv_title);
        assertEquals("Dil Ki Baat", title.getText().toString());

        main.findViewById(R.id.iv_quality).performClick();
        idle();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks option 1 and confirms it, and the stream URI must then end in "/720p", so in this
        // stub's quality list position 1 is 720p.
        quality.getListView().setItemChecked(1, true);
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/stream/MOV001/720p"));

        ListView recommended = detailsPage(0).getView().findViewById(R.id.list_recommend);
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
        // Picking a recommended title switches playback straight to it, without closing the player
        // first.
        tap(recommended, find(recommended, "MOV004"));
        playing("MOV004");

        // There is no idle between the click and the assert, so the visibility change must happen
        // inside the click. Minimise hides only the details pager, while close hides the whole
        // player container.
        main.findViewById(R.id.iv_minimise).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.player_pager).getVisibility());
        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_player).getVisibility());

        // The VOD tab's first page uses noCategoryListView, while Movies and Live TV use listView.
        ListView vod = list(R.id.tv_tab_vod, R.id.noCategoryListView);
        tap(vod, find(vod, "VOD001"));
        playing("VOD001");
        ListView live = list(R.id.tv_tab_live_tv, R.id.listView);
        tap(live, find(live, "LIV001"));
        playing("LIV001");
    }

    @Test
    public void aPremiumItemWithoutAPackOpensThePacksAndPlaysOnceAPackIsHeld() throws Exception {
        openHome("premium-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        tap(movies, find(movies, "MOV002"));
        // Tapping a premium title without a pack starts the pack picker for result with request
        // code 7004. The title code goes in "charge_code" and the offered packs go comma-joined in
        // "packs".
        Intent packs = startedForResult(main, 7004);
        assertEquals(SelectPackActivity.class.getName(), packs.getComponent().getClassName());
        assertEquals("MOV002", packs.getStringExtra("charge_code"));
        assertEquals("PK100,PK300", packs.getStringExtra("packs"));

        // The pack is granted under the session id the app stored at registration. The second tap
        // on the same loaded list must then play instead of asking again.
        server.grantPack(AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID), "PK300");
        tap(movies, find(movies, "MOV002"));
        playing("MOV002");
    }

    @Test
    public void anExpiredSessionRegistersTheDeviceAgain() throws Exception {
        openHome("expired-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        // The session id is overwritten only after the list has loaded, so only the tap's request
        // carries "expired". The activity must then finish and start SplashActivity.
        AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        tap(movies, find(movies, "MOV001"));
        waitFor(main::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeResumeCardPlaysFromWhereTheUserStopped() throws Exception {
        openHome("resume-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        tap(movies, find(movies, "MOV001"));
        // Seeks to 90000 ms, which is 90 seconds, before closing, so the home feed has a position
        // to resume from.
        playing("MOV001").seekTo(90000);
        main.findViewById(R.id.iv_close).performClick();

        main.findViewById(R.id.tv_tab_home).performClick();
        idle();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView feed = home.findViewById(R.id.listView);
        // Waits for more than one feed row and for row 0, built afresh on each check, to show its
        // resume frame.
        waitFor(() -> feed.getCount() > 1 && feed.getAdapter().getView(0, null, feed).findViewById(R.id.fl_resume).getVisibility() == View.VISIBLE);
        feed.getAdapter().getView(0, null, feed).findViewById(R.id.button).performClick();
        // The resume button must start the same title at the saved 90000 ms.
        assertEquals(90000, playing("MOV001").getCurrentPosition());
    }

    /**
     * The picker lives in the framework fragment manager under the tag "Datepickerdialog", not in
     * the support manager. The date is 1 January of the current year minus age. That day has
     * already passed this year, so the birthday makes the user exactly that age, for example 15.
     */
    private void chooseBirthday(int age) {
        waitFor(() -> main.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - age, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void adultContentIsRefusedUnder18() throws Exception {
        openHome("teen-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        tap(movies, find(movies, "MOV003"));
        chooseBirthday(15);
        // A 15-year-old gets the age refusal dialog, and the player container must stay hidden.
        dialogWith(R.id.tv_age_failed_ok);
        assertEquals(View.GONE, main.findViewById(R.id.ll_player).getVisibility());
    }

    @Test
    public void adultContentAsksForANewPinThenTheRightPin() throws Exception {
        openHome("adult-device");
        // PK300 is granted before tapping, so no pack screen gets in the way and the flow reaches
        // the birth date and the PIN.
        server.grantPack(AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID), "PK300");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        tap(movies, find(movies, "MOV003"));
        chooseBirthday(30);
        // The first time, a birth date of 30 years leads to a dialog for creating a PIN. The PIN
        // is entered twice as "1234", and the title must then play.
        Dialog create = dialogWith(R.id.et_new_pin);
        ((EditText) create.findViewById(R.id.et_new_pin)).setText("1234");
        ((EditText) create.findViewById(R.id.et_new_pin_confirm)).setText("1234");
        create.findViewById(R.id.tv_done).performClick();
        playing("MOV003");
        main.findViewById(R.id.iv_close).performClick();

        // The second tap asks only to confirm the existing PIN. The birth date is not asked for
        // again.
        tap(movies, find(movies, "MOV003"));
        Dialog confirm = dialogWith(R.id.et_confirm_pin);
        ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText("0000");
        // A wrong PIN, "0000", gives the mismatch toast and leaves the same dialog open, so its
        // views are reused for the right PIN.
        confirm.findViewById(R.id.tv_done).performClick();
        assertEquals(main.getString(R.string.enter_pin_does_not_match), ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText("1234");
        confirm.findViewById(R.id.tv_done).performClick();
        playing("MOV003");
    }

    @Test
    public void playlistsTakeItemsFromARowAndThePlayerAndLoseThem() throws Exception {
        openHome("playlist-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        // The row comes from getView with no convertView, so its menu is clicked on a view that is
        // not attached to the list.
        View row = movies.getAdapter().getView(find(movies, "MOV001"), null, movies);
        row.findViewById(R.id.iv_menu).performClick();
        row.findViewById(R.id.tv_add_playlist).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Position 0 of the playlist chooser is an existing playlist, and adding to it shows the
        // added toast.
        chooseItem(0);
        waitFor(() -> main.getString(R.string.added_to_playlist).equals(ShadowToast.getTextOfLatestToast()));

        tap(movies, find(movies, "MOV001"));
        playing("MOV001");
        ListView recommended = detailsPage(0).getView().findViewById(R.id.list_recommend);
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
        recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.iv_menu).performClick();
        // The dialog count is recorded first, so the wait detects a new dialog even when an
        // earlier AlertDialog is still the latest one.
        int shown = ShadowDialog.getShownDialogs().size();
        // The add-to-playlist entry is looked up from the details page's root view, not from the
        // recommended row.
        detailsPage(0).getView().findViewById(R.id.tv_add_playlist).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's last entry opens a dialog that asks for a new playlist's name.
        chooseItem(choose.getListView().getAdapter().getCount() - 1);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(name.getWindow().getDecorView()).setText("Road trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clears the earlier added toast, so the wait needs a fresh toast for "Road trip".
        ShadowToast.reset();
        waitFor(() -> main.getString(R.string.added_to_playlist).equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.iv_close).performClick();

        ListView drawer = main.findViewById(R.id.lv_drawer);
        // The drawer entry second from the end opens the playlists screen. A null view is passed
        // because only the position matters to the click.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0);
        idle();
        Fragment playlists = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MyViewPager pages = playlists.getView().findViewById(R.id.pager);
        // Two pages are expected: the first playlist and "Road trip". On page 0 the
        // delete-playlist icon must be hidden.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.iv_delete_playlist).getVisibility());
        ListView defaultList = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.listView);
        waitFor(() -> defaultList.getAdapter() != null && defaultList.getAdapter().getCount() == 1);
        // Removes the only item from the first playlist and confirms, so that list drops to zero
        // rows.
        defaultList.getAdapter().getView(0, null, defaultList).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> defaultList.getAdapter().getCount() == 0);

        pages.setCurrentItem(1);
        idle();
        // On page 1 the delete-playlist icon can be used, and confirming it leaves one page.
        main.findViewById(R.id.iv_delete_playlist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> pages.getAdapter().getCount() == 1);
    }

    private static Object picture(View row) {
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) row.findViewById(R.id.thumbnail)).getDrawable();
        // Returns the bitmap when the thumbnail holds a BitmapDrawable. Any other drawable, or
        // none, gives null.
        return shown instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void aRecycledPlaylistRowShowsOnlyItsOwnItemsPicture() throws Exception {
        openHome("playlist-picture-device");
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        // Adds MOV001 and then MOV004 to the first playlist, so that playlist has two rows.
        for (String code : new String[]{"MOV001", "MOV004"}) {
            View row = movies.getAdapter().getView(find(movies, code), null, movies);
            row.findViewById(R.id.iv_menu).performClick();
            // Counts dialogs and clears the toast on each pass, so every wait matches only this
            // pass's dialog and toast.
            int shown = ShadowDialog.getShownDialogs().size();
            row.findViewById(R.id.tv_add_playlist).performClick();
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
            ShadowToast.reset();
            chooseItem(0);
            waitFor(() -> main.getString(R.string.added_to_playlist).equals(ShadowToast.getTextOfLatestToast()));
        }
        ListView drawer = main.findViewById(R.id.lv_drawer);
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0);
        idle();
        MyViewPager pages = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
        waitFor(() -> pages.getAdapter() != null);
        ListView items = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.listView);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);

        // Row 0 is built and its picture is loaded first, to have a known bitmap to compare
        // against.
        View row = items.getAdapter().getView(0, null, items);
        waitFor(() -> picture(row) != null);
        Object first = picture(row);
        // Rebinding the same view to position 1 must clear the old picture at once, so row 0's
        // bitmap is not shown for row 1.
        items.getAdapter().getView(1, row, items);
        assertEquals(null, picture(row));
        items.getAdapter().getView(0, row, items);
        // Row 1's picture is loaded in a separate view while the recycled view is bound to
        // position 0 again. The identity check then proves that this late load did not land on the
        // recycled view.
        View other = items.getAdapter().getView(1, null, items);
        waitFor(() -> picture(other) != null);
        assertTrue(first == picture(row));
    }

    @Test
    public void aPlaylistPageOutlivesARecreateAndAPullToRefresh() throws Exception {
        openHome("playlist-recreate-device");
        // A second activity is built through a controller so it can be recreated later, and main
        // now points to it.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Sets the asset and calls the player's add-to-playlist path directly, without playing
        // anything.
        main.asset_id = "MOV001";
        main.getPlayListFromPlayer();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        chooseItem(0);
        waitFor(() -> main.getString(R.string.added_to_playlist).equals(ShadowToast.getTextOfLatestToast()));

        ListView drawer = main.findViewById(R.id.lv_drawer);
        waitFor(() -> drawer.getAdapter() != null);
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0);
        idle();
        // Recreates the activity while the playlists screen is open. The restored page must still
        // load its single item.
        main = controller.recreate().get();
        MyViewPager pages = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
        waitFor(() -> pages.getAdapter() != null);
        Fragment playlist = (Fragment) pages.getAdapter().instantiateItem(pages, 0);
        ListView items = playlist.getView().findViewById(R.id.listView);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        // a finger is down on the row when the pull to refresh starts
        items.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The clock advances one millisecond short of the tap timeout, so the press is still
        // pending when the refresh starts. The last millisecond passes after the refresh, and the
        // list must still hold its one item.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getTapTimeout() - 1));
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) playlist).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        waitFor(() -> items.getAdapter().getCount() == 1);
    }

    @Test
    public void theQualityChoiceRecommendedAndInfoComeBackWhenThePlayerIsRecreated() throws Exception {
        openHome("recreate-device");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView movies = list(R.id.tv_tab_movies, R.id.listView);
        tap(movies, find(movies, "MOV001"));
        playing("MOV001");
        // The quality dialog is left open across the recreate. The restored dialog must list four
        // options and accept a confirm.
        main.findViewById(R.id.iv_quality).performClick();
        idle();
        main = controller.recreate().get();
        idle();
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Fragment info = null, recommend = null;
        // Scans the support manager's top-level fragments for the info and recommend pages. A page
        // that is not found leaves null, and the next lookup throws.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.lorrilix.bollywoodfilms.fragments.InfoFragment)
                info = page;
            if (page instanceof com.lorrilix.bollywoodfilms.fragments.RecommendFragment)
                recommend = page;
        }
        assertEquals("Dil Ki Baat", ((TextView) info.getView().findViewById(R.id.tv_title)).getText().toString());
        ListView recommended = recommend.getView().findViewById(R.id.list_recommend);
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
    }

    /** A leaf category's list: from the tab's Browse Category grid, a category, then one of its subcategories. */
    private ListView categoryLeaf(int tab, int category, int subcategory) {
        // Page 4 of a tab holds the Browse Category grid. The wait needs more cells than the
        // category index, so the chosen cell exists.
        android.widget.GridView grid = page(tab, 4).getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > category);
        // Calls performClick on a freshly built cell, not the grid's item click, so this relies on
        // a listener set on the cell view itself.
        grid.getAdapter().getView(category, null, grid).performClick();
        idle();
        ListView subcategories = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.categoryListView);
        waitFor(() -> subcategories.getAdapter() != null && subcategories.getAdapter().getCount() > subcategory);
        // The subcategory list is clicked by position only, with a null view.
        subcategories.performItemClick(null, subcategory, 0);
        idle();
        return refreshed(false);
    }

    /** The list on top, once loaded; pulled to refresh first if asked. */
    private ListView refreshed(boolean pull) {
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The top fragment is cast to OnRefreshListener only when a pull is asked for, so a
        // fragment that does not implement it still works with pull false.
        if (pull)
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) top).onRefresh();
        ListView leaf = top.getView().findViewById(R.id.noCategoryListView);
        waitFor(() -> leaf.getAdapter() != null && leaf.getAdapter().getCount() > 0);
        return leaf;
    }

    @Test
    public void anAdultTitleWaitsForTheEighteenthBirthdayAndTheCategoryKeepsItsList() throws Exception {
        openHome("birthday-device");
        ListView actionAndThrillers = categoryLeaf(R.id.tv_tab_movies, 0, 1);
        // Category 0, subcategory 1 of Movies lists three titles.
        assertEquals(3, actionAndThrillers.getAdapter().getCount());
        tap(actionAndThrillers, find(actionAndThrillers, "MOV003"));
        waitFor(() -> main.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        Calendar birth = Calendar.getInstance();
        // A birth date 18 years back plus one day means the user turns 18 tomorrow, so the title
        // must be refused.
        birth.add(Calendar.YEAR, -18);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        picker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogWith(R.id.tv_age_failed_ok);

        // A pull to refresh must keep all three titles in the list.
        ListView again = refreshed(true);
        assertEquals(3, again.getAdapter().getCount());
        int shown = ShadowDialog.getShownDialogs().size();
        tap(again, find(again, "MOV003"));
        // A second tap must show a new dialog, and that dialog is the age refusal.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_age_failed_ok) != null);
    }

    @Test
    public void aBirthDateOrPinGivenOnAnAdultTitleLeavesTheTabAndCategoryLists() throws Exception {
        openHome("pin-lists-device");
        // Page 3 of the Movies tab, whose row count is saved before the adult title is tapped.
        Fragment premium = page(R.id.tv_tab_movies, 3);
        ListView paid = premium.getView().findViewById(R.id.listView);
        waitFor(() -> paid.getAdapter() != null && paid.getAdapter().getCount() > 0);
        int count = paid.getAdapter().getCount();
        tap(paid, find(paid, "MOV003"));
        chooseBirthday(30);
        // The PIN dialog is left unanswered while the list is refreshed, and the row count must
        // not change.
        dialogWith(R.id.et_new_pin);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) premium).onRefresh();
        waitFor(() -> paid.getAdapter().getCount() > 0);
        assertEquals(count, paid.getAdapter().getCount());

        // Category 1, subcategory 0 of VOD lists two items. VOD006 goes straight to creating a
        // PIN, because a birth date was already given.
        ListView standUp = categoryLeaf(R.id.tv_tab_vod, 1, 0);
        assertEquals(2, standUp.getAdapter().getCount());
        tap(standUp, find(standUp, "VOD006"));
        Dialog create = dialogWith(R.id.et_new_pin);
        ((EditText) create.findViewById(R.id.et_new_pin)).setText("1234");
        ((EditText) create.findViewById(R.id.et_new_pin_confirm)).setText("1234");
        create.findViewById(R.id.tv_done).performClick();
        // Creating the PIN must not shrink the category list: after a pull it still holds two
        // rows.
        assertEquals(2, refreshed(true).getAdapter().getCount());
    }
}

/*
 * Exercises the live TV guide under Robolectric against the stub server: the by-category and
 * all-channels pages, a channel's seven-day schedule, playing what is on now, calendar reminders
 * and MyRemindersActivity. openGuide grants calendar read permission, registers the Calendar
 * provider under the calendar authority and registers the device. It then opens the guide from the
 * Live TV tab. top reads the content frame, guidePage selects a page of the guide pager, and day
 * opens the first channel's weekly schedule unless it is already on top. Reminder tests go through
 * the calendar edit intent and its result, with Calendar answering the app's calendar query.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.adapters.WeeklyContentAdapter;
import com.lorrilix.bollywoodfilms.adapters.WeeklyScheduleAdapter;
import com.lorrilix.bollywoodfilms.fragments.AllChannelFragment;
import com.lorrilix.bollywoodfilms.fragments.CategoriesWiseChannelsFragment;
import com.lorrilix.bollywoodfilms.fragments.TvGuideFragment;
import com.lorrilix.bollywoodfilms.fragments.WeeklyContentFragment;
import com.lorrilix.bollywoodfilms.fragments.WeeklyScheduleFragment;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends StubServerTest {

    /** The device's calendar, as far as the reminder needs it: the newest event's id. */
    public static class Calendar extends ContentProvider {
        /**
         * The only value the provider reports. Tests increment it before returning RESULT_OK from
         * the calendar screen, so each reminder round trip sees a larger value than the one
         * before. Being static, it keeps counting across tests in the same JVM.
         */
        static long events;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, whatever its uri, projection or selection, gets a one-row cursor with a
         * single column max_id holding events.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"max_id"});
            cursor.addRow(new Object[]{events});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not stored: insert returns null and delete and update report zero rows, so
         * only query carries state.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MainActivity main;

    @Before
    public void openGuide() {
        // The permission is granted before the provider is registered and the activity is built,
        // so calendar reads are allowed from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        registerDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The guide is reached as a user would reach it: the Live TV tab, then the view-guide link
        // once it becomes visible.
        main.findViewById(R.id.tv_tab_live_tv).performClick();
        idle();
        View viewGuide = main.findViewById(R.id.tv_view_guide);
        waitFor(() -> viewGuide.getVisibility() == View.VISIBLE);
        viewGuide.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Selects a guide page and idles so the pager creates it, then fetches it by the
     * FragmentPagerAdapter tag. In these tests position 0 is the by-category grid and position 1
     * the all-channels list.
     */
    private Fragment guidePage(int position) {
        TvGuideFragment guide = (TvGuideFragment) top();
        ((MyViewPager) guide.getView().findViewById(R.id.pager)).setCurrentItem(position);
        idle();
        return guide.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Returns the channel RecyclerView once its adapter is set and holds at least one row.
     */
    private static RecyclerView channelRows(Fragment channels) {
        RecyclerView rows = channels.getView().findViewById(R.id.extra_recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /**
     * Opens channel 0's weekly schedule unless a WeeklyScheduleFragment is already on top, then
     * selects the given day (0 for today and 1 for tomorrow in these tests). The row is created
     * and bound by hand because this RecyclerView is never laid out, so there is no attached
     * holder to click. The list condition needs more than one item, since list position 0 can be a
     * header (see programmes).
     */
    private WeeklyContentFragment day(int day) {
        if (!(top() instanceof WeeklyScheduleFragment)) {
            RecyclerView rows = channelRows(guidePage(1));
            RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
            rows.getAdapter().bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.tv_view_all).performClick();
            idle();
        }
        MyViewPager days = ((WeeklyScheduleFragment) top()).getViewPager();
        days.setCurrentItem(day);
        idle();
        // getRegisteredFragment only knows pages the adapter has created. That is why the day is
        // selected and the looper idled before this lookup.
        WeeklyContentFragment content = (WeeklyContentFragment) ((WeeklyScheduleAdapter) days.getAdapter()).getRegisteredFragment(day);
        ListView list = content.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return content;
    }

    /**
     * Returns the programme adapter whether or not the ListView has wrapped it in a
     * HeaderViewListAdapter, which ListView does once a header view is added. getItem on the
     * result counts programmes only, without the header.
     */
    private static WeeklyContentAdapter programmes(WeeklyContentFragment day) {
        ListView list = day.getView().findViewById(R.id.listView);
        return (WeeklyContentAdapter) (list.getAdapter() instanceof WeeklyContentAdapter ? list.getAdapter()
                : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }

    /**
     * Six categories are expected. The first opens two subcategories, the first of those lists
     * channels, and the first channel row's inner list shows two now-and-next programmes.
     */
    @Test
    public void theGuideByCategoryLeadsToACategorysChannelsAndTheirProgrammes() {
        GridView categories = guidePage(0).getView().findViewById(R.id.gridview);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 6);
        categories.getAdapter().getView(0, null, categories).performClick();
        idle();
        ListView subcategories = ((CategoriesWiseChannelsFragment) top()).getView().findViewById(R.id.listView);
        waitFor(() -> subcategories.getAdapter() != null && subcategories.getAdapter().getCount() == 2);
        subcategories.performItemClick(null, 0, 0);
        idle();
        RecyclerView rows = channelRows((AllChannelFragment) top());
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        RecyclerView nowAndNext = row.itemView.findViewById(R.id.extra_inner_recycler_view);
        assertEquals(2, nowAndNext.getAdapter().getItemCount());
    }

    /**
     * The all-channels page must list twelve channels, with the fast scroller holding items and
     * visible, and the toolbar filter icon visible.
     */
    @Test
    public void allChannelsListNowAndNextWithTheFastScroller() {
        Fragment all = guidePage(1);
        assertEquals(12, channelRows(all).getAdapter().getItemCount());
        VerticalRecyclerViewFastScroller scroller = all.getView().findViewById(R.id.fast_scroller);
        assertTrue(scroller.hasItem);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_filter).getVisibility());
    }

    /**
     * The schedule pager must have seven days. Tapping today's header row must set MainActivity's
     * charge_code to the first programme's code, which contains "LIV".
     */
    @Test
    public void aChannelsScheduleHasSevenDaysAndPlaysWhatIsOnNow() {
        WeeklyContentFragment today = day(0);
        assertEquals(7, ((WeeklyScheduleFragment) top()).getViewPager().getAdapter().getCount());
        ListView list = today.getView().findViewById(R.id.listView);
        View header = list.getAdapter().getView(0, null, list);
        header.performClick();
        ShowModel onAir = programmes(today).getItem(0);
        assertEquals(onAir.code, main.charge_code);
        assertTrue(main.charge_code.contains("LIV"));
    }

    /**
     * Tapping the reminder on tomorrow's third list row must start a calendar edit intent for a
     * result. Incrementing Calendar.events before RESULT_OK makes the provider report a new
     * max_id, after which the programme's isReminded must become "1".
     */
    @Test
    public void aReminderOnAComingProgrammeIsKeptAndListedAndOneOnAirIsRefused() {
        WeeklyContentFragment tomorrow = day(1);
        ListView list = tomorrow.getView().findViewById(R.id.listView);
        ShowModel coming = programmes(tomorrow).getItem(2);
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_reminder).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        Calendar.events++;
        shadowOf(main).receiveResult(calendar, Activity.RESULT_OK, null);
        waitFor(() -> "1".equals(coming.isReminded));

        // MyRemindersActivity must then list the reminded programme, matched by title among its
        // ReminderModel rows.
        MyRemindersActivity reminders = Robolectric.buildActivity(MyRemindersActivity.class).setup().get();
        ListView listed = reminders.findViewById(R.id.listView);
        waitFor(() -> listed.getAdapter() != null);
        boolean found = false;
        for (int i = 0; i < listed.getAdapter().getCount(); i++)
            found |= coming.title.equals(((com.lorrilix.bollywoodfilms.models.ReminderModel) listed.getAdapter().getItem(i)).title);
        assertTrue(found);

        // A reminder on today's first programme, the one on air, is refused with the tv_alarm
        // toast instead of a calendar intent.
        WeeklyContentFragment today = day(0);
        today.addReminderInAndroidCalendar(programmes(today).getItem(0), 0);
        assertEquals(main.getString(R.string.tv_alarm), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A new Android ID registers a device that has no reminders, so MyRemindersActivity must show
     * its empty text.
     */
    @Test
    public void myRemindersShowsTheEmptyStateWithoutReminders() {
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "no-reminders-device");
        registerDevice();
        MyRemindersActivity reminders = Robolectric.buildActivity(MyRemindersActivity.class).setup().get();
        View empty = reminders.findViewById(R.id.empty_text);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * A separate MainActivity is built under a controller so that it can be recreated. The chosen
     * category's channel list must still hold one row after recreate, and the screen title must
     * read "Hindi News", so the category is restored rather than lost.
     */
    @Test
    public void aCategorysChannelsKeepTheirCategoryWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.loadTVGuideFragment();
        idle();
        GridView categories = guidePage(0).getView().findViewById(R.id.gridview);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 6);
        categories.getAdapter().getView(0, null, categories).performClick();
        idle();
        ListView subcategories = top().getView().findViewById(R.id.listView);
        waitFor(() -> subcategories.getAdapter() != null && subcategories.getAdapter().getCount() == 2);
        subcategories.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, channelRows(top()).getAdapter().getItemCount());
        main = screen.recreate().get();
        idle();
        assertEquals(1, channelRows(top()).getAdapter().getItemCount());
        assertEquals("Hindi News", ((TextView) main.findViewById(R.id.tv_screen_title)).getText().toString());
    }

    /**
     * One full calendar round trip for the programme at a list position. It increments the
     * provider's event id before delivering RESULT_OK, as the reminder test above does.
     */
    private void remind(WeeklyContentFragment day, int position) {
        ListView list = day.getView().findViewById(R.id.listView);
        list.getAdapter().getView(position, null, list).findViewById(R.id.iv_reminder).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivityForResult().intent;
        Calendar.events++;
        shadowOf(main).receiveResult(calendar, Activity.RESULT_OK, null);
    }

    /**
     * Adding a reminder, deleting it through hitDeleteReminderWebService and adding it again must
     * leave isReminded at "1" and exactly one entry in MyRemindersActivity. A fresh device id
     * keeps reminders from other tests out of that count.
     */
    @Test
    public void aReminderAddedAfterADeleteIsKept() {
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "delete-then-add-device");
        registerDevice();
        WeeklyContentFragment tomorrow = day(1);
        ShowModel coming = programmes(tomorrow).getItem(2);
        remind(tomorrow, 2);
        waitFor(() -> "1".equals(coming.isReminded));
        tomorrow.hitDeleteReminderWebService(coming._id, coming.progdate, coming.progtime, 2);
        waitFor(() -> "0".equals(coming.isReminded));
        remind(tomorrow, 2);
        waitFor(() -> "1".equals(coming.isReminded));

        ListView listed = Robolectric.buildActivity(MyRemindersActivity.class).setup().get().findViewById(R.id.listView);
        waitFor(() -> listed.getAdapter() != null);
        assertEquals(1, listed.getAdapter().getCount());
    }
}

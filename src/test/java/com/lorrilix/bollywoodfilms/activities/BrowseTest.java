/*
 * Exercises browsing in MainActivity under Robolectric against the local API server. openHome
 * registers a device and opens a fresh MainActivity before each test. The tests then reach the
 * home feed, home menu sections, Live TV, Movies, VOD and search through bottom tabs and clicks.
 * Helpers read the fragment in content_frame, select a pager page and fetch its fragment by the
 * FragmentPagerAdapter tag. They also wait for lists and pagers that server replies fill. Several
 * tests recreate the activity to check that screens rebuild their content.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.fragments.ChannelFragment;
import com.lorrilix.bollywoodfilms.fragments.HomeFragment;
import com.lorrilix.bollywoodfilms.fragments.HomeMenuFragment;
import com.lorrilix.bollywoodfilms.fragments.LiveTvFragment;
import com.lorrilix.bollywoodfilms.fragments.MovieCategoryWiseFragment;
import com.lorrilix.bollywoodfilms.models.HomeModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends StubServerTest {

    /**
     * Set in openHome and replaced by tests that build or recreate their own MainActivity, so the
     * helpers act on the current instance.
     */
    private MainActivity main;

    @Before
    public void openHome() {
        registerDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Selects the page and idles so its fragment is created. It then looks the fragment up by the
     * tag FragmentPagerAdapter gives page fragments: pager id and position.
     */
    private static Fragment page(Fragment container, int position) {
        ((MyViewPager) container.getView().findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Waits until the list has an adapter with at least one row, since rows arrive from the
     * server.
     */
    private static ListView loadedList(Fragment fragment, int id) {
        ListView list = fragment.getView().findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static int pages(Fragment container) {
        MyViewPager pager = container.getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        return pager.getAdapter().getCount();
    }

    /**
     * Clicks a bottom tab and runs the queued fragment transaction, so top() returns the new
     * screen.
     */
    private void tab(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomeFeedPagesRefreshesAndShares() {
        HomeFragment home = (HomeFragment) top();
        ListView list = home.getView().findViewById(R.id.listView);
        // The first load shows 11 rows. Scrolling to row 10 and reporting an idle scroll loads the
        // next page, reaching 21 rows. A refresh returns the feed to its first page.
        waitFor(() -> list.getCount() == 11);
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the list's own scroll listener with SCROLL_STATE_IDLE, the event the feed waits on
        // before loading more.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 21);
        home.onRefresh();
        waitFor(() -> list.getCount() == 11);

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser, and the intent it wraps sits in EXTRA_INTENT. Its text must
        // end with a /api/share/ link for the item's code on the local server.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        HomeModel item = (HomeModel) list.getAdapter().getItem(1);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(".* http://127\\.0\\.0\\.1:\\d+/api/share/[a-z0-9-]+/" + item.code));
    }

    @Test
    public void aHomeMenuSectionShowsItsTabsAndLists() {
        LinearLayout chips = top().getView().findViewById(R.id.lin_tabs);
        // Wait for the four home chips. The third chip opens a HomeMenuFragment with three pages
        // and hides the bottom tabs. Back must restore both the home screen and the tabs.
        waitFor(() -> chips.getChildCount() == 4);
        chips.getChildAt(2).findViewById(R.id.rl_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeMenuFragment section = (HomeMenuFragment) top();
        assertEquals(3, pages(section));
        assertTrue(loadedList(page(section, 0), R.id.noCategoryListView).getCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom_tabs).getVisibility());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof HomeFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_tabs).getVisibility());
    }

    @Test
    public void liveTvShowsItsTabsAndTheChannelBrowser() {
        tab(R.id.tv_tab_live_tv);
        Fragment liveTv = top();
        // Live TV has five pages: the first is a LiveTvFragment with rows, and the fifth a
        // ChannelFragment whose section list grows past three entries.
        assertEquals(5, pages(liveTv));
        assertTrue(page(liveTv, 0) instanceof LiveTvFragment);
        assertTrue(loadedList(page(liveTv, 0), R.id.listView).getCount() > 0);
        ChannelFragment channels = (ChannelFragment) page(liveTv, 4);
        RecyclerView sections = channels.getView().findViewById(R.id.extra_recycler_view);
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 3);
    }

    @Test
    public void moviesBrowseACategoryAndSwitchItFromTheToolbar() {
        tab(R.id.tv_tab_movies);
        Fragment movies = top();
        assertEquals(5, pages(movies));
        assertTrue(loadedList(page(movies, 0), R.id.listView).getCount() > 0);
        // The fifth Movies page is a category grid. Opening its first category shows three
        // category rows, and choosing spinner item 1 shows the leaf list.
        GridView grid = page(movies, 4).getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MovieCategoryWiseFragment category = (MovieCategoryWiseFragment) top();
        assertEquals(3, loadedList(category, R.id.categoryListView).getCount());
        main.getSpinnnerInActionBar().setSelection(1);
        ListView leaf = loadedList(category, R.id.noCategoryListView);
        waitFor(() -> leaf.getVisibility() == View.VISIBLE);
    }

    @Test
    public void vodBrowsesCategoriesAndTheirItems() {
        tab(R.id.tv_tab_vod);
        Fragment vod = top();
        assertEquals(5, pages(vod));
        assertTrue(loadedList(page(vod, 0), R.id.noCategoryListView).getCount() > 0);
        GridView grid = page(vod, 4).getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a VOD category shows the action-bar spinner, and a subcategory click leads to
        // its items. Two backs return to the VOD pager. Picking from page 1's list hides the
        // filter icon, and one more back hides the spinner and shows the filter again.
        assertEquals(View.VISIBLE, main.getSpinnnerInActionBar().getVisibility());
        ListView subcategories = loadedList(top(), R.id.categoryListView);
        subcategories.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedList(top(), R.id.noCategoryListView).getCount() > 0);

        main.onBackPressed();
        main.onBackPressed();
        loadedList(page(vod, 1), R.id.categoryListView).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.iv_filter).getVisibility());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.getSpinnnerInActionBar().getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_filter).getVisibility());
    }

    @Test
    public void searchShowsMatchesAndTheEmptyStateWhenNothingMatches() {
        main.findViewById(R.id.iv_search).performClick();
        EditText search = main.findViewById(R.id.et_search);
        search.setText("a");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        MyViewPager results = main.findViewById(R.id.search_pager);
        assertEquals(3, results.getAdapter().getCount());
        // Search shows three result pages. instantiateItem on page 1 returns that page's fragment,
        // whose list must fill with matches.
        ListView movies = ((Fragment) results.getAdapter().instantiateItem(results, 1)).getView().findViewById(R.id.listView);
        waitFor(() -> movies.getCount() > 0);

        search.setText("no such title");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // After a search that matches nothing, the same page's fragment must show its empty_state
        // view.
        Fragment noMovies = (Fragment) results.getAdapter().instantiateItem(results, 1);
        View empty = noMovies.getView().findViewById(R.id.empty_state);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * Counts global layout listeners by reading the ViewTreeObserver's private list through
     * reflection; a list never created counts as 0.
     */
    private static int layoutListeners(View view) {
        Object listeners = org.robolectric.util.ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (Integer) org.robolectric.util.ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void scrollingTheHomeFeedLeavesNoLayoutListenersBehind() {
        ListView list = top().getView().findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 11 && list.getChildCount() > 0);
        int before = layoutListeners(list);
        // Scrolling the feed back and forth four times must not leave more global layout listeners
        // than before the scrolling began.
        for (int position : new int[]{8, 0, 8, 0}) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> layoutListeners(list) <= before);
    }

    @Test
    public void aRecycledLiveRowClearsTheTimesOfAShowWithoutThem() {
        tab(R.id.tv_tab_live_tv);
        pages(top());
        ListView live = loadedList(page(top(), 0), R.id.listView);
        com.lorrilix.bollywoodfilms.models.ShowModel bare = (com.lorrilix.bollywoodfilms.models.ShowModel) live.getAdapter().getItem(1);
        bare.progtime = null;
        bare.duration = null;
        // Row 0's view is passed as the convertView for row 1, whose show has no times. Its start,
        // end and passed texts must be blank and its progress 0, not row 0's values.
        View row = live.getAdapter().getView(1, live.getAdapter().getView(0, null, live), live);
        for (int id : new int[]{R.id.tv_start_time, R.id.tv_end_time, R.id.tv_passed_duration})
            assertEquals("", ((android.widget.TextView) row.findViewById(id)).getText().toString());
        assertEquals(0, ((android.widget.ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls to the last row and reports an idle scroll, the trigger for loading the next
        // page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aLiveTvPageThatFailedLoadsOnTheNextScroll() {
        tab(R.id.tv_tab_live_tv);
        Fragment liveTv = top();
        pages(liveTv);
        ListView list = loadedList(page(liveTv, 0), R.id.listView);
        assertEquals(10, list.getCount());
        String session = AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
        // A bad session makes the next-page request fail. Restoring the session and scrolling
        // again inside waitFor must reach 12 rows, so a failed page can still be loaded later.
        AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        scrollToEnd(list);
        AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, session);
        waitFor(() -> {
            scrollToEnd(list);
            return list.getCount() == 12;
        });
    }

    @Test
    public void liveTvSearchResultsLoadAgainWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.iv_search).performClick();
        EditText search = screen.get().findViewById(R.id.et_search);
        search.setText("a");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        main = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment results = null;
        // After recreation, the last LiveTvFragment among the activity's fragments is taken as the
        // search results page, and its list must load again.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            results = fragment instanceof LiveTvFragment ? fragment : results;
        loadedList(results, R.id.listView);
    }

    @Test
    public void theHomeHeaderRowIsNoItemAndAHomeMenuSectionOutlivesARecreate() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView feed = top().getView().findViewById(R.id.listView);
        waitFor(() -> feed.getCount() > 1);
        // Clicking the feed's header row must not open the player, which stays GONE.
        feed.performItemClick(feed.getAdapter().getView(0, null, feed), 0, 0);
        assertEquals(View.GONE, main.findViewById(R.id.ll_player).getVisibility());

        LinearLayout chips = top().getView().findViewById(R.id.lin_tabs);
        waitFor(() -> chips.getChildCount() == 4);
        String name = ((android.widget.TextView) chips.getChildAt(2).findViewById(R.id.tv_tab)).getText().toString();
        chips.getChildAt(2).findViewById(R.id.rl_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreating with a home menu section open, it must still be a HomeMenuFragment with
        // three pages, titled with the chip's text.
        main = controller.recreate().get();
        assertTrue(top() instanceof HomeMenuFragment);
        assertEquals(3, pages(top()));
        assertEquals(name, ((android.widget.TextView) main.findViewById(R.id.tv_screen_title)).getText().toString());
    }

    @Test
    public void aMovieCategoryShowsItsListAgainWhenTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tab(R.id.tv_tab_movies);
        pages(top());
        GridView grid = page(top(), 4).getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, loadedList(top(), R.id.categoryListView).getCount());
        main = controller.recreate().get();
        // The category opened from the Movies grid must show its three category rows again after
        // recreation.
        assertEquals(3, loadedList(top(), R.id.categoryListView).getCount());
    }
}

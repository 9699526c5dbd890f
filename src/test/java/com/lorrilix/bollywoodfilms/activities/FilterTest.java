/*
 * Drives the home screen's filter end to end under Robolectric against the stub server. Each test
 * opens FilterActivity from the toolbar's filter icon, ticks rows in its language and genre tabs,
 * and hands its result back to MainActivity. It then checks the saved preferences, the icon's
 * selected state and the list counts. Expected counts are computed from the stub server's
 * catalogue JSON by moviesIn, so the assertions follow whatever that catalogue holds. Every test
 * starts from openHome, which fixes the Android ID and registers the device before MainActivity is
 * built, and idle flushes the main looper after clicks that post work.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends StubServerTest {

    /**
     * Built fresh in openHome for each test; filter() starts FilterActivity from it and delivers
     * the result back to it.
     */
    private MainActivity main;

    @Before
    public void openHome() {
        // The Android ID is set before registerDevice, so registration and every screen built
        // afterwards see the device id "filter-device".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "filter-device");
        registerDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs everything queued on the main looper, so posted fragment transactions and UI updates
     * have landed before the next view lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switches FilterActivity to the language or genre tab and returns that tab's laid-out
     * RecyclerView. The fragment is picked by its index in the fragment manager's list: 0 for the
     * language tab and 1 for any other tab, which relies on the two fragments having been added in
     * that order. The measure and layout at 480x2000 are needed because
     * findViewHolderForAdapterPosition only returns attached holders. Without a layout pass there
     * would be none, and the callers' row clicks would fail.
     */
    private static RecyclerView loadedChoices(FilterActivity filter, int tab) {
        filter.findViewById(tab).performClick();
        idle();
        Fragment shown = filter.getSupportFragmentManager().getFragments().get(tab == R.id.tv_tab_language ? 0 : 1);
        RecyclerView choices = shown.getView().findViewById(R.id.recycler_view);
        waitFor(() -> choices.getAdapter() != null);
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 2000);
        return choices;
    }

    /** Opens the filter from the toolbar, lets the test choose, and hands the result back to the home screen. */
    private void filter(int[] languages, int[] genres, boolean clear) {
        main.findViewById(R.id.iv_filter).performClick();
        // Under Robolectric the click only records the intent. FilterActivity is therefore built
        // from that same intent, so the request handed back in receiveResult matches what
        // MainActivity started.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        RecyclerView languageRows = loadedChoices(filter, R.id.tv_tab_language);
        for (int row : languages)
            languageRows.findViewHolderForAdapterPosition(row).itemView.performClick();
        RecyclerView genreRows = loadedChoices(filter, R.id.tv_tab_genre);
        for (int row : genres)
            genreRows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Clear skips the count check. Otherwise the language count label is expected to read "0"
        // followed by the number of ticked rows, so two ticked languages expect "02".
        if (clear)
            filter.findViewById(R.id.btn_clear).performClick();
        else if (languages.length > 0)
            assertEquals("0" + languages.length, ((TextView) filter.findViewById(R.id.tv_language_count)).getText().toString());
        filter.findViewById(R.id.btn_apply).performClick();
        assertTrue(filter.isFinishing());
        // The result code comes from the finished FilterActivity and is delivered with null data.
        // Whatever MainActivity applies therefore comes from state other than the result intent,
        // such as the preferences the tests check.
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), null);
        idle();
    }

    /**
     * Counts the rows on the first page of the movies pager. That page is found by the tag a
     * FragmentPagerAdapter gives its pages ("android:switcher:" + pager id + ":" + position). The
     * waitFor condition also needs at least one row before a count is returned.
     */
    private int movies() {
        Fragment container = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MyViewPager pager = container.getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        Fragment all = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = all.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    /**
     * Computes the expected filtered count directly from the stub catalogue. An asset counts when
     * its type is "movie" and at least one of its language ids and one of its genre ids are in the
     * given lists. For example, an asset with languages [LNG002, LNG005] and genres [GEN001]
     * counts for languages LNG001,LNG002 and genre GEN001.
     */
    private int moviesIn(List<String> languages, List<String> genres) {
        int count = 0;
        for (JsonNode asset : server.catalogue.get("assets")) {
            boolean language = false, genre = false;
            for (JsonNode id : asset.get("language"))
                language |= languages.contains(id.asText());
            for (JsonNode id : asset.get("genre"))
                genre |= genres.contains(id.asText());
            if (asset.get("type").asText().equals("movie") && language && genre)
                count++;
        }
        return count;
    }

    /**
     * The unfiltered count on the Movies tab is taken first as the baseline that clearing must
     * restore. The first two language rows and the first genre row are then ticked, and the test
     * expects them saved as the comma-joined ids "LNG001,LNG002" and "GEN001".
     */
    @Test
    public void moviesFilteredByTwoLanguagesAndAGenreThenCleared() {
        main.findViewById(R.id.tv_tab_movies).performClick();
        idle();
        int all = movies();
        filter(new int[]{0, 1}, new int[]{0}, false);
        assertEquals("LNG001,LNG002", AppSharedPrefrence.getString(main, "movielanguage"));
        assertEquals("GEN001", AppSharedPrefrence.getString(main, "moviegenre"));
        // The filtered count is compared with moviesIn rather than a fixed number. The strict
        // less-than afterwards also needs the catalogue to hold at least one movie outside the
        // filter.
        waitFor(() -> movies() == moviesIn(Arrays.asList("LNG001", "LNG002"), Arrays.asList("GEN001")));
        assertTrue(movies() < all);
        assertTrue(main.findViewById(R.id.iv_filter).isSelected());

        // Clear with nothing ticked must reset the language preference to empty, bring back the
        // full count and unselect the filter icon.
        filter(new int[]{}, new int[]{}, true);
        assertEquals("", AppSharedPrefrence.getString(main, "movielanguage"));
        waitFor(() -> movies() == all);
        assertFalse(main.findViewById(R.id.iv_filter).isSelected());
    }

    /**
     * The home screen's tab strip must grow to four chips before the third is opened. Picking the
     * second genre there is expected to store GEN002 under "exclusivegenre", the key for that
     * section, and to select the filter icon.
     */
    @Test
    public void aHomeSectionIsFilteredUnderItsOwnName() {
        LinearLayout chips = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.lin_tabs);
        waitFor(() -> chips.getChildCount() == 4);
        chips.getChildAt(2).findViewById(R.id.rl_tab).performClick();
        idle();
        filter(new int[]{}, new int[]{1}, false);
        assertEquals("GEN002", AppSharedPrefrence.getString(main, "exclusivegenre"));
        waitFor(() -> main.findViewById(R.id.iv_filter).isSelected());
    }

    @Test
    public void theQuickyListIsFilteredByLanguage() {
        // The quick list is opened with "20". The expected count covers assets whose language JSON
        // text contains LNG002 and whose duration is at most 20, matching the second language row
        // ticked below; assets of any type are counted.
        main.loadQuickyContentFragment("20");
        idle();
        filter(new int[]{1}, new int[]{}, false);
        int english = 0;
        for (JsonNode asset : server.catalogue.get("assets"))
            english += asset.get("language").toString().contains("LNG002") && asset.get("duration").asInt() <= 20 ? 1 : 0;
        // Copied into a local that is never reassigned, because the lambda below cannot capture
        // english, which the loop modifies.
        int expected = english;
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == expected);
        assertTrue(main.findViewById(R.id.iv_filter).isSelected());
    }

    /**
     * The last drawer row must open ManageLanguageActivity, and loaded builds it from the recorded
     * intent. Clicking row 2 unticks that language while row 0 stays disabled. A second activity
     * built from the same intent must still show row 2 unticked, so the choice outlives the first
     * activity instance.
     */
    @Test
    public void aLanguageBlockedInManageLanguagesStaysBlockedAndHindiIsLocked() {
        ListView drawer = main.findViewById(R.id.lv_drawer);
        waitFor(() -> drawer.getAdapter() != null);
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 1, 0);
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageLanguageActivity.class.getName(), manage.getComponent().getClassName());

        RecyclerView languages = loaded(manage);
        languages.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(languages.findViewHolderForAdapterPosition(0).itemView.isEnabled());

        RecyclerView again = loaded(manage);
        waitFor(() -> !((CheckBox) again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chkSelected)).isChecked());

        // A search for "Thalaivan" must leave the search pager's movies page (index 1) showing its
        // empty state. That page is created directly through the pager adapter's instantiateItem.
        main.findViewById(R.id.iv_search).performClick();
        EditText search = main.findViewById(R.id.et_search);
        search.setText("Thalaivan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        MyViewPager results = main.findViewById(R.id.search_pager);
        Fragment movies = (Fragment) results.getAdapter().instantiateItem(results, 1);
        waitFor(() -> movies.getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);

        // Saving "expired" as the OTP session id and then clicking another row must end with a
        // "Session expired" toast.
        AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        again.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Applies the same measure and layout step as loadedChoices, so
     * findViewHolderForAdapterPosition can return attached holders.
     */
    private static RecyclerView loaded(Intent manage) {
        ManageLanguageActivity activity = Robolectric.buildActivity(ManageLanguageActivity.class, manage).setup().get();
        RecyclerView languages = activity.findViewById(R.id.recycler_view);
        waitFor(() -> languages.getAdapter() != null);
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 2000);
        return languages;
    }

    @Test
    public void aSavedLanguageChecksOnlyItsOwnRowWhenTheFilterOpensAgain() {
        // Adds a Bengali language with id LNG0010, which begins with the id LNG001, to the shared
        // stub catalogue for this test only. The finally block removes the last entry again so
        // later tests see the catalogue as it was. With only row 0 (LNG001) saved, reopening the
        // filter must tick row 0 and leave row 5 unticked.
        com.fasterxml.jackson.databind.node.ArrayNode languages = (com.fasterxml.jackson.databind.node.ArrayNode) server.catalogue.get("languages");
        languages.addObject().put("language_id", "LNG0010").put("language_name", "Bengali").put("language_code", "bn");
        try {
            main.findViewById(R.id.tv_tab_movies).performClick();
            idle();
            movies();
            filter(new int[]{0}, new int[]{}, false);
            main.findViewById(R.id.iv_filter).performClick();
            FilterActivity again = Robolectric.buildActivity(FilterActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView rows = loadedChoices(again, R.id.tv_tab_language);
            assertTrue(((CheckBox) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkSelected)).isChecked());
            assertFalse(((CheckBox) rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.chkSelected)).isChecked());
        } finally {
            languages.remove(languages.size() - 1);
        }
    }

    /**
     * After filtering, the pager is given a new adapter, and the test waits for that swap before
     * clearing the log. Only events logged after the swipe to page 1 are then counted, and exactly
     * one GATracker line starting with "event:" is expected.
     */
    @Test
    public void aFilteredMoviesTabCountsOneVisitForEachSwipe() {
        main.findViewById(R.id.tv_tab_movies).performClick();
        idle();
        movies();
        MyViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
        Object before = pager.getAdapter();
        filter(new int[]{0}, new int[]{}, false);
        waitFor(() -> pager.getAdapter() != before);
        org.robolectric.shadows.ShadowLog.clear();
        pager.setCurrentItem(1);
        idle();
        int visits = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("GATracker"))
            visits += item.msg.startsWith("event:") ? 1 : 0;
        assertEquals(1, visits);
    }
}

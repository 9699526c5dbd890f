/*
 * Checks MainActivity's navigation and playback under Robolectric against the stub server. It
 * covers which fragment fills the content frame after a bottom tab or a drawer row, the home
 * feed's resume card, and the search tab strip following the search pager. Playback is started by
 * setting charge_code and calling getVideoUrlFromChargeCode, and QuickyNewsPushTest.playing
 * supplies the VideoView for a code.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.fragments.LiveTvContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.MyPlayListContainerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StubServerTest {

    /**
     * Idles first, so a fragment transaction posted by the preceding click is applied before the
     * content frame is read.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aBottomTabAndADrawerRowEachPutTheirScreenInTheFrame() {
        registerDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lv_drawer);
        waitFor(() -> drawer.getAdapter() != null);
        main.findViewById(R.id.tv_tab_live_tv).performClick();
        assertTrue(shown(main) instanceof LiveTvContainerFragment);
        // The second-to-last drawer row must put the playlist container into the frame.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0);
        assertTrue(shown(main) instanceof MyPlayListContainerFragment);
    }

    private static VideoView play(MainActivity main, String code) {
        main.charge_code = code;
        main.getVideoUrlFromChargeCode();
        return QuickyNewsPushTest.playing(main, code);
    }

    /**
     * MOV001 is left at 90000 ms and closed, then MOV004 is left at 5000 ms. The home feed's first
     * row must show the resume card, and its button must resume MOV001 at 90000 ms rather than at
     * the position of the item last played.
     */
    @Test
    public void theResumeCardSeeksToItsOwnPlaceWhileAnotherItemPlays() {
        registerDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        play(main, "MOV001").seekTo(90000);
        main.findViewById(R.id.iv_close).performClick();
        play(main, "MOV004").seekTo(5000);
        main.findViewById(R.id.tv_tab_home).performClick();
        ListView feed = shown(main).getView().findViewById(R.id.listView);
        waitFor(() -> feed.getCount() > 1 && feed.getAdapter().getView(0, null, feed).findViewById(R.id.fl_resume).getVisibility() == View.VISIBLE);
        feed.getAdapter().getView(0, null, feed).findViewById(R.id.button).performClick();
        assertEquals(90000, QuickyNewsPushTest.playing(main, "MOV001").getCurrentPosition());
    }

    @Test
    public void theSearchTabsFollowTheShownPage() {
        registerDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = main.findViewById(R.id.et_search);
        main.findViewById(R.id.iv_search).performClick();
        search.setText("dil");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((ViewPager) main.findViewById(R.id.search_pager)).setCurrentItem(1);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.search_tabs)).getChildAt(0);
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
    }
}

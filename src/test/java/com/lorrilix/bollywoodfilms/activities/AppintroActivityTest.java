/*
 * Checks the intro screen under Robolectric against the local server. The pager fills with three
 * pages, the first an AppIntroFragment. Next advances one page at a time without leaving. Next on
 * the last page starts MainActivity and finishes the intro.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.support.v4.view.ViewPager;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.fragments.AppIntroFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppintroActivityTest extends StubServerTest {

    @Test
    public void theServersPagesLeadToTheHome() {
        AppintroActivity intro = Robolectric.buildActivity(AppintroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(intro.getSupportFragmentManager().getFragments().get(0) instanceof AppIntroFragment);
        // The first two taps reach pages 1 and 2 and start nothing; the third tap, on the last
        // page, leaves the intro.
        for (int page = 1; page < 3; page++) {
            intro.findViewById(R.id.btn_next).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertNull(shadowOf(intro).getNextStartedActivity());
        }
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}

package com.lorrilix.bollywoodfilms.activities;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.fragments.LiveTvContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.MyPlayListContainerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StubServerTest {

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
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0);
        assertTrue(shown(main) instanceof MyPlayListContainerFragment);
    }
}

package com.lorrilix.bollywoodfilms.activities;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class MainActivityTest extends StubServerTest {

    @Test
    public void theHomeShellHasItsToolbarDrawerFrameAndTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertSame(toolbar, main.toolbar);
        assertSame(main.findViewById(R.id.spinner_nav), main.getSpinnnerInActionBar());
        main.setScreenTitle("Live TV");
        assertEquals("Live TV", ((TextView) toolbar.findViewById(R.id.tv_screen_title)).getText().toString());
        assertNotNull(main.drawerLayout);
        assertNotNull(main.findViewById(R.id.content_frame));
        assertNotNull(main.findViewById(R.id.ll_bottom_tabs));
    }
}

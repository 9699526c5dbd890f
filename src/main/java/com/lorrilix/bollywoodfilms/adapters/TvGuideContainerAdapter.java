/*
 * Pages the TV guide with one tab per given title. The first page is always a CategoryFragment and
 * every later page an AllChannelFragment, so titles beyond the second repeat the all-channels
 * page.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilix.bollywoodfilms.fragments.AllChannelFragment;
import com.lorrilix.bollywoodfilms.fragments.CategoryFragment;

/**
 * The TV guide's pages: the channel categories, then all channels.
 */
public class TvGuideContainerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public TvGuideContainerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only the first time a position is shown and keeps the
        // fragment afterwards.
        return position == 0 ? new CategoryFragment() : new AllChannelFragment();
    }
}

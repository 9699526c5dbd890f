/*
 * Gives a ViewPager one FragmentPlayList per playlist, built from the playlist's _id and titled
 * with its name. The pager calls instantiateItem and destroyItem as pages come and go. The adapter
 * mirrors those calls in a position-keyed map, so callers can reach a live page through
 * getRegisteredFragment.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.fragments.FragmentPlayList;
import com.lorrilix.bollywoodfilms.models.PlayListModel;

import java.util.List;

/**
 * My Playlist's pages: one per playlist, titled with its name.
 */
public class MyPlayListContainerAdapter extends FragmentStatePagerAdapter {
    private List<PlayListModel> playLists;
    /**
     * Holds the pages currently attached, keyed by position. An entry exists only between
     * instantiateItem and destroyItem for that position.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public MyPlayListContainerAdapter(FragmentManager fm, List<PlayListModel> playLists) {
        super(fm);
        this.playLists = playLists;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores a saved fragment for this position or calls getItem, so
        // the fragment registered here is the one actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a page that is not currently instantiated, such as one scrolled far
     * off-screen.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return playLists.get(position).getName();
    }

    @Override
    public int getCount() {
        return playLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new FragmentPlayList(playLists.get(position)._id);
    }
}

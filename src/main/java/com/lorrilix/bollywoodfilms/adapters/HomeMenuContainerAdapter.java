/*
 * Pages the home screen's top menu tabs, where each MenuTabModel supplies a tab title and, by its
 * type, a LiveTvFragment, VODFragment or MoviesFragment with arguments. instantiateItem and
 * destroyItem keep a SparseArray of the fragments currently attached, so getRegisteredFragment can
 * reach a live page by its position. getItem returns null for a type that matches none of the
 * three cases.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.fragments.LiveTvFragment;
import com.lorrilix.bollywoodfilms.fragments.MoviesFragment;
import com.lorrilix.bollywoodfilms.fragments.VODFragment;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;

import java.util.List;

public class HomeMenuContainerAdapter extends FragmentPagerAdapter {
    private List<MenuTabModel> titles;
    /**
     * Holds a page's fragment only between instantiateItem and destroyItem for that position.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public HomeMenuContainerAdapter(FragmentManager fm, List<MenuTabModel> top_menu_list) {
        super(fm);
        this.titles = top_menu_list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super can hand back a fragment that already exists without calling getItem, so
        // registering here covers both new and reused pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super tears down the page, so getRegisteredFragment returns null for a
        // destroyed position.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).show_type;
    }

    @Override
    public int getCount() {
        return titles.size();
    }


    @Override
    public Fragment getItem(int position) {
        Bundle bundle;
        Fragment fragment = null;
        // Matches case-insensitively, so "Live TV" and "LIVETV" both select the live page.
        if (titles.get(position).type.equalsIgnoreCase("live tv") || titles.get(position).type.equalsIgnoreCase("livetv")) {
            bundle = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type", titles.get(position).menu_fix_flag);
            bundle.putString("from", titles.get(position).menu_name);
            fragment = new LiveTvFragment();
            fragment.setArguments(bundle);

        } else if (titles.get(position).type.equalsIgnoreCase("vod")) {
            // The VOD branch passes menu name, id and call_category through the constructor, and
            // its bundle has no header_tab_filter entry.
            bundle = new Bundle();
            bundle.putString("from", titles.get(position).menu_name);
            bundle.putString("type", titles.get(position).menu_fix_flag);
            fragment=new VODFragment(titles.get(position).menu_name, titles.get(position).menu_id, titles.get(position).call_category);
            fragment.setArguments(bundle);
        } else if (titles.get(position).type.equalsIgnoreCase("movies") || titles.get(position).type.equalsIgnoreCase("movie")) {
            bundle = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type", titles.get(position).menu_fix_flag);
            bundle.putString("from", titles.get(position).menu_name);
            fragment = new MoviesFragment();
            fragment.setArguments(bundle);
        }
        // Null when the tab type matches none of the branches above.
        return fragment;
    }
}

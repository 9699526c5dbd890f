/*
 * Builds one fragment per Live TV tab from the same tab list that the parent adapter gets. A tab
 * flagged "Browse Channel", in any letter case, gets a ChannelFragment for live TV. Every other
 * tab gets a LiveTvFragment with its menu id, flag and origin as arguments.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorrilix.bollywoodfilms.fragments.ChannelFragment;
import com.lorrilix.bollywoodfilms.fragments.LiveTvFragment;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;

import java.util.List;

/**
 * The Live TV tabs: the channel browser for "Browse Channel", a list of live shows for the others.
 */
public class LiveTvContainerAdapter extends HomeMenuContainerAdapter {
    private List<MenuTabModel> titles;

    public LiveTvContainerAdapter(FragmentManager fm, List<MenuTabModel> top_menu_list) {
        super(fm, top_menu_list);
        this.titles = top_menu_list;
    }

    @Override
    public Fragment getItem(int position) {
        // menu_fix_flag must be non-null for every tab, or this comparison throws.
        if (titles.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel"))
            return new ChannelFragment("livetv");
        Bundle bundle = new Bundle();
        // The arguments carry the tab's menu id as its filter, its flag as the type and "livetv"
        // as the origin.
        bundle.putString("header_tab_filter", titles.get(position).menu_id);
        bundle.putString("type", titles.get(position).menu_fix_flag);
        bundle.putString("from", "livetv");
        Fragment fragment = new LiveTvFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}

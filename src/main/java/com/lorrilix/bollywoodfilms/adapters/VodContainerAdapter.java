/*
 * Builds each VOD tab's page from its MenuTabModel. A tab whose menu_fix_flag is "Browse
 * Category", in any letter case, gets the category browser. Any other tab gets a VODFragment made
 * from its name, id and category call, with "vod" as its origin and the flag as its type argument.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorrilix.bollywoodfilms.fragments.VODCategoryFragment;
import com.lorrilix.bollywoodfilms.fragments.VODFragment;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;

import java.util.List;

/**
 * The VOD tabs: the category browser for "Browse Category", the tab's items or categories for the others.
 */
public class VodContainerAdapter extends HomeMenuContainerAdapter {
    /**
     * Kept here as well because getItem needs each tab's model; the superclass receives the same
     * list.
     */
    private List<MenuTabModel> titles;

    public VodContainerAdapter(FragmentManager fm, List<MenuTabModel> top_menu_list) {
        super(fm, top_menu_list);
        this.titles = top_menu_list;
    }

    @Override
    public Fragment getItem(int position) {
        MenuTabModel tab = titles.get(position);
        if (tab.menu_fix_flag.equalsIgnoreCase("Browse Category"))
            return new VODCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", "vod");
        bundle.putString("type", tab.menu_fix_flag);
        Fragment fragment = new VODFragment(tab.menu_name, tab.menu_id, tab.call_category);
        fragment.setArguments(bundle);
        return fragment;
    }
}

/*
 * Builds one fragment per Movies tab from the same tab list that the parent adapter gets. A tab
 * flagged "Browse Category", in any letter case, gets a MovieCategoryFragment. Every other tab
 * gets a MoviesFragment with its menu id, flag and origin as arguments.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorrilix.bollywoodfilms.fragments.MovieCategoryFragment;
import com.lorrilix.bollywoodfilms.fragments.MoviesFragment;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;

import java.util.List;

/**
 * The Movies tabs: the category browser for "Browse Category", a list of movies for the others.
 */
public class MoviesContainerAdapter extends HomeMenuContainerAdapter {
    private List<MenuTabModel> titles;

    public MoviesContainerAdapter(FragmentManager fm, List<MenuTabModel> top_menu_list) {
        super(fm, top_menu_list);
        this.titles = top_menu_list;
    }

    @Override
    public Fragment getItem(int position) {
        // menu_fix_flag must be non-null for every tab, or this comparison throws.
        if (titles.get(position).menu_fix_flag.equalsIgnoreCase("Browse Category"))
            return new MovieCategoryFragment();
        Bundle bundle = new Bundle();
        // The arguments carry the tab's menu id as its filter, its flag as the type and "movie" as
        // the origin.
        bundle.putString("header_tab_filter", titles.get(position).menu_id);
        bundle.putString("type", titles.get(position).menu_fix_flag);
        bundle.putString("from", "movie");
        Fragment fragment = new MoviesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}

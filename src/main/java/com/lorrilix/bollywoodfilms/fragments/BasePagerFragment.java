package com.lorrilix.bollywoodfilms.fragments;

import android.support.v4.app.Fragment;

import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;

/**
 * The base of the tabbed screens: the pager and its tab strip, which each screen takes from its layout.
 */
public class BasePagerFragment extends Fragment {

    /**
     * Package-private so the screens in this package can assign both from their layouts.
     */
    MyViewPager pager;
    PagerSlidingTabStrip tabs;
}

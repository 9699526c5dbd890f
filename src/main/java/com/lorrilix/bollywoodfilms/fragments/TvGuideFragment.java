/*
 * Hosts the TV guide as two swipeable tabs, CATEGORY and ALL CHANNELS, supplied by
 * TvGuideContainerAdapter. On creation it starts a new analytics screen stack for the guide,
 * pushes the first tab's name and reports both. Each later page selection replaces the last stack
 * entry with the new tab's title and reports again. The current page also drives MainActivity's
 * action bar: the first tab hides the menus, the other shows the filter icon. Filter requests are
 * forwarded to the visible AllChannelFragment.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.TvGuideContainerAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.utils.GATracker;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;

public class TvGuideFragment extends BasePagerFragment {
    private Activity activity;
    private View view;
    /**
     * Index of the page last scrolled to or selected; setFragmentTitle reads it to restore the
     * action-bar state.
     */
    private int pos = 0;
    private TvGuideContainerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tv_guide, container, false);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        activity = getActivity();

        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tv_guide));
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.tv_guide), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.tv_guide), "Visit");

        NexgTvApplication.getInstance().clearChildList();

        // The order must match the adapter's pages, because onPageSelected looks up the analytics
        // name by page index in this array.
        final String[] titles = new String[]{"CATEGORY", "ALL CHANNELS"};

        adapter =
                new TvGuideContainerAdapter(getChildFragmentManager(), titles);

        // Set the view pager margin

        int pageMargin = (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The margin is 4 dp converted to pixels for the current screen; at a density of 3.0 it
        // becomes 12 px.
        pager.setPageMargin(pageMargin);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate them and their
        // fragments stay reachable by tag.
        pager.setOffscreenPageLimit(2);


        // Setup the view pager
        pager.setAdapter(adapter);

        // Setup tabs
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));

        // The first tab is taken to be showing at start, so its name is pushed without removing
        // anything; onPageSelected replaces it later.
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack("CATEGORY");
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires repeatedly while dragging, with position set to the left-hand page,
                // so the menu state can change before any page settles.
                pos = position;

                if (position == 0) {
                    ((MainActivity) activity).hideActionBarMenus();
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                tabs.updateTabStyles(true);
                if (position == 0) {
                    ((MainActivity) activity).hideActionBarMenus();
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
                // Replace the last screen name on the analytics stack with the selected tab
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    // Popping before pushing means repeated tab switches swap the last entry
                    // instead of growing the list.
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(titles[position]);
                GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Re-applies the action-bar state for the last known page, using pos rather than the pager's
     * current item.
     */
    public void setFragmentTitle() {

        if (pos == 0) {
            ((MainActivity) activity).hideActionBarMenus();
        } else {
            ((MainActivity) activity).filterIcon(true);
        }


    }

    public void hitFilterService(Activity activity) {
        // Builds the tag "android:switcher:<pager id>:<index>", the form FragmentPagerAdapter
        // gives its page fragments. The filter call reaches AllChannelFragment only when that
        // fragment is the page on screen.
        Fragment fr = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (fr != null && fr instanceof AllChannelFragment) {
            ((AllChannelFragment) fr).hitWebservice(activity);
        }
    }

    public void showOrHideFilterIcon() {
        // Unlike setFragmentTitle, this decides from the type of the fragment actually on screen.
        // If no page is found, the action bar is left as it is.
        Fragment fr = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (fr != null) {
            if (fr instanceof AllChannelFragment)
                ((MainActivity) activity).filterIcon(true);
            else
                ((MainActivity) activity).hideActionBarMenus();
        }
    }
}

/*
 * Hosts a tabbed pager of seven daily guide pages for one channel. onCreateView binds the tab
 * strip and pager layout, and onActivityCreated records the screen visit for analytics, builds a
 * WeeklyScheduleAdapter from seven day entries and the channel, and links the tabs to the pager.
 * Other code reaches the pager through getViewPager.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.WeeklyScheduleAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.GATracker;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;

public class WeeklyScheduleFragment extends BasePagerFragment {

    private WeeklyScheduleAdapter adapter;
    private Activity activity;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weekly_schedule, container, false);
        // tabs and pager are inherited fields, and they are assigned here before onActivityCreated
        // uses them.
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "channel" argument must be set. It is used for the analytics name and passed to
        // every page.
        ChannelModel channelModel = (ChannelModel) getArguments().getSerializable("channel");

        // Adds the channel name to the visited-screen stack before the whole stack is reported as
        // a screen view.
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(channelModel.channel_name);
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(channelModel.channel_name, "Visit");
        adapter = new WeeklyScheduleAdapter(getChildFragmentManager(), AppUtils.getDaysAndDate(7), channelModel);
        pager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so with seven days most
        // pages keep their loaded guide while swiping.
        pager.setOffscreenPageLimit(4);
        tabs.setViewPager(pager);

        activity=getActivity();

        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Restyles the tabs on each page change so the selected tab's look follows the
                // pager.
                tabs.updateTabStyles(true);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AppUtils.getDaysAndDate(7);

    }


    /**
     * Gives other code, such as the pages, access to the pager.
     */
    public MyViewPager getViewPager() {
        return this.pager;
    }

}

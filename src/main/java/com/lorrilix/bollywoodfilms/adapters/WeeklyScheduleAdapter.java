/*
 * Feeds a ViewPager with one WeeklyContentFragment per title. Each page gets the shared channel, a
 * type flag and the date string at its own index. Page count and tab labels both come from the
 * titles array. Fragments are tracked by position between instantiateItem and destroyItem, so
 * callers can reach a live page through getRegisteredFragment.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.fragments.WeeklyContentFragment;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

public class WeeklyScheduleAdapter extends FragmentStatePagerAdapter {
/**
 * Holds only pages the pager currently has instantiated, keyed by their pager position.
 */
SparseArray<Fragment> registeredFragments=new SparseArray<Fragment>();
    /**
     * The constructor always replaces this default with its argument, so these three labels are
     * never shown after construction.
     */
    private String[] titles={"Title1","Title2","Title3"};
    private ChannelModel channelModel;
public WeeklyScheduleAdapter(FragmentManager fm, String[] titles, ChannelModel channelModel){
super(fm);
        this.titles=titles;
        this.channelModel=channelModel;
        }

        public void setTitles(String[] titles) {
        // Swaps the array that both getPageTitle and getCount read, so labels and page count
        // change together.
        this.titles = titles;
        }

        @Override
public CharSequence getPageTitle(int position){
        // Position must be below titles.length, or the array access throws.
        return titles[position];
        }

        @Override
public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a fragment restored from saved state or a new one from
        // getItem, so recording the result here covers both cases.
        Fragment fragment= (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position,fragment);
        return fragment;
        }

        @Override
public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears the page down, so getRegisteredFragment returns null
        // for any page the pager has released.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
        }
public Fragment getRegisteredFragment(int position){
        return registeredFragments.get(position);
        }

        @Override
public int getCount(){

        return titles.length;
        }

        @Override
public Fragment getItem(int position){
        Fragment fragment;
        Bundle args=new Bundle();
        // A fresh date array is built on every call and indexed by position, e.g. position 2
        // receives dates[2].
        String[] dates= AppUtils.getDate(7);
        switch (position) {
        case 0:
        fragment= new WeeklyContentFragment();
        // Only the first page gets type "1". Every other position, including default, gets "0", so
        // the remaining branches build bundles that differ only in their date.
        args.putString("type","1");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        case 1:
        fragment= new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        case 2:
        fragment = new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        case 3:
        fragment = new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        case 4:
        fragment = new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        case 5:
        fragment = new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        case 6:
        fragment = new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
default:
        fragment = new WeeklyContentFragment();
        args.putString("type","0");
        args.putSerializable("channel",channelModel);
        args.putString("date",dates[position]);
        fragment.setArguments(args);
        break;
        }
        return fragment;
        }
        }

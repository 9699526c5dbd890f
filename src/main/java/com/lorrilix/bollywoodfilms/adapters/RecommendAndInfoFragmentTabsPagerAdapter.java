package com.lorrilix.bollywoodfilms.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorrilix.bollywoodfilms.fragments.InfoFragment;
import com.lorrilix.bollywoodfilms.fragments.RecommendFragment;
import com.lorrilix.bollywoodfilms.models.AssetModel;

public class RecommendAndInfoFragmentTabsPagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * This count must match the cases in getItem and getPageTitle: 0 is Recommended and 1 is Info.
	 */
	final int PAGE_COUNT = 2;
	private AssetModel model;
	/** Constructor of the class */
	public RecommendAndInfoFragmentTabsPagerAdapter(FragmentManager fm, AssetModel model)
	{
		super(fm);

		this.model = model;
	}
    private Fragment fragment;

	/** This method will be invoked when a page is requested to create */
    @Override
    public Fragment getItem(int index)
    {
        // Returns a new fragment on each call, because the state adapter may destroy pages and
        // call this again to recreate them. model must still be non-null at that point.
        switch (index)
        {
            case 0:
                // Recommended tab
                fragment = new RecommendFragment(model.code);
                break;
            case 1:
                // Info tab
                fragment = new InfoFragment(model);
                break;
            default:
                return null;
        }

        return fragment;
    }

	/** Returns the number of pages */
	@Override
	public int getCount()
	{
		return PAGE_COUNT;
	}

	/** Returns the title for the page */
	@Override
	public CharSequence getPageTitle(int position)
	{
		// Every position other than 0 is titled INFO.
		String title = "";
		switch (position)
		{
		case 0:
			title = "RECOMMENDED";
			break;
		default:
			title = "INFO";
			break;
		}
		return title;
	}
}

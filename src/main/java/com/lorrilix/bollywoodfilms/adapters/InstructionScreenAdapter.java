/*
 * Serves the intro screens as pager pages: one AppIntroFragment per entry of the
 * InstructionModel's result list, each given that entry's image_public_id.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.lorrilix.bollywoodfilms.fragments.AppIntroFragment;
import com.lorrilix.bollywoodfilms.models.InstructionContentModel;
import com.lorrilix.bollywoodfilms.models.InstructionModel;

import java.util.ArrayList;

/**
 * <h1>InstructionScreenAdapter</h1>
 * InstructionScreenAdapter is an extension of FragmentPagerAdapter
 * <p>
 */
public class InstructionScreenAdapter extends FragmentPagerAdapter {

    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private ArrayList<Fragment> fragmentsList = new ArrayList<>();

    private InstructionModel model;

    private AppIntroFragment appIntroFragment;

    public InstructionScreenAdapter(FragmentManager fm,InstructionModel model) {
        super(fm);//Call super constructor from super class

        this.model=model;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the entry's image_public_id, not display text.
        return model.getResult().get(position).image_public_id;
    }

    @Override
    public int getCount() {
        return model.getResult().size();
    }

    /**
     * Builds a new fragment on every call. FragmentPagerAdapter calls this only for positions
     * whose fragment the FragmentManager does not already hold, and the field keeps only the
     * latest one.
     */
    @Override
    public Fragment getItem(int position) {
        /**
         * Create new intro fragment object and returns it.
         * */

        appIntroFragment = new AppIntroFragment();

        appIntroFragment.setImagePublicId(model.getResult().get(position).image_public_id);

        return appIntroFragment;
    }
}

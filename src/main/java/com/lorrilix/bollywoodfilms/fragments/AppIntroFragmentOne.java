/*
 * Shows the first app intro screen by inflating its layout and keeping a reference to the host
 * activity.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.R;

public class AppIntroFragmentOne extends Fragment {

    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_app_intro_one, container, false);
        activity = getActivity();
        return view;
    }
}

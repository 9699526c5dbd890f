/*
 * Inflates one static layout and returns it unattached, leaving the fragment manager to add it to
 * the container; it holds no state and handles no input.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.R;

/**
 * Placeholder screen for sections that are still under development.
 */
public class UnderDevelopmentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_under_development, container, false);
    }
}

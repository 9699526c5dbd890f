package com.lorrilix.bollywoodfilms.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of the list screens: holds their root view.
 */
public class BaseFragment extends Fragment {

    /**
     * The root view; null until a subclass sets it.
     */
    View mView;
}

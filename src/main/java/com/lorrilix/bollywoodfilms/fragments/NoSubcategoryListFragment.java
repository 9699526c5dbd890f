/*
 * Shows a list, a progress bar and an empty-state text in the same place, and lets callers switch
 * between them before and after loading.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;

public class NoSubcategoryListFragment extends BaseFragment {
    ListView mlistView;
    RelativeLayout prarenLayout;
    ProgressBar bar;
    TextView emptyText;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.no_subcategory_fragment_list, container, false);
        mlistView = (ListView) mView.findViewById(R.id.listView);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        prarenLayout = (RelativeLayout) mView.findViewById(R.id.rl_parent);
        emptyText = (TextView) mView.findViewById(R.id.emptyText);
        return mView;
    }


    /**
     * Only the bar stays visible. Call this before loading, then end with one of the hideProgress
     * overloads.
     */
    public void showProgress() {
        mlistView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);

    }

    /**
     * With isEmpty true, the text takes the list's place; with false, the list shows and the text
     * is set but stays hidden.
     */
    public void hideProgress(boolean isEmpty, String text) {
        mlistView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setText(text);
        bar.setVisibility(View.GONE);
    }

    /**
     * Leaves the empty text as it is. After showProgress it is already hidden, so only the list
     * appears.
     */
    public void hideProgress() {
        mlistView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
    }


}

/*
 * Shows the top-level categories in a grid, with pull-to-refresh. getCategories shows the progress
 * bar and sends a GET with the same query as the category drill-down screen, but without a
 * category_code. Either callback clears both the progress bar and the swipe indicator. onResponse
 * builds a GridViewAdapter from the parsed CategoriesModel and passes this fragment to it. An
 * empty result, a parse failure or an error all show the "No record found." empty state.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.GridViewAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CategoryFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    private GridView mGridView;
    private ProgressBar bar;
    private GridViewAdapter gridViewAdapter;
    private View view;
    private ObjectMapper objectMapper;
    private Activity activity;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private CategoriesModel categoriesModel;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gridview, container, false);
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.bar);
        // Tints the spinner's drawable by multiplying it with a fixed grey.
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DDDCE2"), PorterDuff.Mode.MULTIPLY);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load starts as soon as the views exist. onRefresh repeats the same call.
        getCategories();


        return view;
    }

    /**
     * Shows the progress bar on every call, including refreshes, where the swipe indicator is also
     * showing.
     */
    public void getCategories() {
        bar.setVisibility(View.VISIBLE);


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "livetv");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only the UI updates sit inside this guard. The bar and swipe resets below run even for a
        // late response.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            try {
                // Hidden first, so an empty state left by an earlier result disappears when a
                // refresh succeeds.
                lin_empty_state.setVisibility(View.GONE);
                categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                gridViewAdapter = new GridViewAdapter(getActivity(), categoriesModel, this);
                mGridView = (GridView) view.findViewById(R.id.gridview);
                mGridView.setAdapter(gridViewAdapter);

                // Zero results still install the empty adapter, and then show the message over it.
                if (categoriesModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("No record found.");
                }

            } catch (IOException e) {
                e.printStackTrace();

                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("No record found.");

            }
        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(String error, int requestCode) {
        // Errors that arrive once the host is finishing or the fragment is detached are ignored.
        // Otherwise the empty state is shown and both loading indicators are cleared.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }

        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText("No record found.");

        bar.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onRefresh() {
        // Empties the old result list in place before fetching again. onResponse then replaces the
        // model with the fetched one.
        if (categoriesModel != null) {
            categoriesModel.getResult().clear();
        }

        // Set explicitly here. Each callback turns it off again when the request completes.
        swipeRefreshLayout.setRefreshing(true);
        getCategories();
    }

}

/*
 * Lists the languages the user can filter by inside FilterActivity. onCreateView only sets up the
 * RecyclerView, empty text and progress bar. onActivityCreated then sends the request, with query
 * keys chosen from the host's isFromHome flag and assetType. onResponse fills the list with a
 * LanguageAdapter or shows the empty text, and adapterNotify rebuilds the adapter from the last
 * parsed response. The host must be a FilterActivity, as hitWebservice casts it without a check.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.FilterActivity;
import com.lorrilix.bollywoodfilms.adapters.LanguageAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.LanguageResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * this class handles the view for Language in filter
 */
public class LanguageFragment extends Fragment implements ApiResponseListener {

    private View mView;
    private Activity activity;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private TextView tv_emptyText;
    private ProgressBar progressBar;
    @Nullable
    private HashMap<String, String> params = new HashMap<>();
    LanguageResponseModel responseModel;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_language, container, false);
        activity = getActivity();


        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        tv_emptyText = (TextView) mView.findViewById(R.id.tv_empty_text);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        progressBar = (ProgressBar) mView.findViewById(R.id.bar);


        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here, after onCreateView has bound the views and stored the activity
        // that hitWebservice reads.
        hitWebservice();
    }


    /*
    * function to hit webservice for language filter
    * */
    private void hitWebservice() {
        progressBar.setVisibility(View.VISIBLE);
        // isFromHome sends home=1 and no type; otherwise one of the five listed types, matched
        // ignoring case, goes as "type" (for example "MOVIE" gives type=MOVIE), and any other
        // value goes as "content_type".
        if (((FilterActivity)activity).isFromHome){
            params.put("home", "1");
        }else if (((FilterActivity)activity).assetType.equalsIgnoreCase("livetv")||((FilterActivity)activity).assetType.equalsIgnoreCase("movie")
                ||((FilterActivity)activity).assetType.equalsIgnoreCase("vod") ||((FilterActivity)activity).assetType.equalsIgnoreCase("quicky")
                ||((FilterActivity)activity).assetType.equalsIgnoreCase("channel")){
            params.put("type", ((FilterActivity)activity).assetType);
        }else {
            params.put("content_type", ((FilterActivity)activity).assetType);
        }


        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        // This fragment is the listener, so the reply arrives in onResponse or onError with
        // request code 1.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LANGUAGE_FILTER.path, params, header, this, "Language", 1);

    }

    /* function to hanle response
     * */
    @Override
    public void onResponse(String response, int requestCode) {
        if (!isAdded()) return;
        if (activity.isFinishing()) return;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            responseModel = objectMapper.readValue(response, LanguageResponseModel.class);
            // On code 200 the adapter is set even for an empty result, and the empty text is then
            // shown when the result has no items.
            if (responseModel.error_code == 200) {
                tv_emptyText.setVisibility(View.GONE);
                mAdapter = new LanguageAdapter(responseModel.result , activity);
                mRecyclerView.setAdapter(mAdapter);
                if (responseModel.result.size() == 0){
                    tv_emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                tv_emptyText.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            tv_emptyText.setVisibility(View.VISIBLE);

        }
        // Hidden after success, error code or parse failure alike; only the early returns leave it
        // showing.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        if (activity.isFinishing() || !isAdded()) return;
        progressBar.setVisibility(View.GONE);
        tv_emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh adapter from the cached response; it does nothing until a response has been
     * parsed.
     */
    public void adapterNotify(){
       if (responseModel!= null){
           mAdapter = new LanguageAdapter(responseModel.result,activity);
           mRecyclerView.setAdapter(mAdapter);
       }

    }
}

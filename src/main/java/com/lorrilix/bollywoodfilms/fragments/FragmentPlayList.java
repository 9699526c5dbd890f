/*
 * Lists the assets of one playlist in the list view inherited from BaseListFragment. The playlist
 * id is passed to the constructor and saved in the arguments, and onCreate restores it.
 * onActivityCreated sends the playlist request, and onResponse builds the adapter and a click
 * listener that hands the chosen asset to the hosting MainActivity for playback. Pull-to-refresh
 * clears the current results and repeats the request. The params map is a shared field, so
 * notifyAdapter also reuses entries left by earlier requests.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.MyPlayListItemsAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.LiveTvContentModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FragmentPlayList extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private ObjectMapper objectMapper;
    private Activity activity;
    private LiveTvContentModel model;
    private ShowModel showModel;
    private MyPlayListItemsAdapter mAdapter;
    private String playlistid = "";
    private AssetResponseModel assetResponseModel;

    public FragmentPlayList() {
    }

    /**
     * The id is put into the arguments so that onCreate can restore it after the fragment is
     * re-created.
     */
    public FragmentPlayList(String playlistid) {
        this.playlistid = playlistid;
        Bundle bundle = new Bundle();
        bundle.putString("playlistid", playlistid);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            playlistid = getArguments().getString("playlistid");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Gives model a non-null value before any response arrives, so the null check in onRefresh
        // passes from this point on.
        model = new LiveTvContentModel();
        getDataForSelectedTab();
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Shared by getDataForSelectedTab and notifyAdapter; entries stay between requests, so
     * "plateform" is still sent by notifyAdapter after the first request has run.
     */
    HashMap<String, String> params = new HashMap<>();

    /**
     * Get Data from selected tabs
     */
    private void getDataForSelectedTab() {

        params.put("action", "getPlayListAsset");
        params.put("playlistid", playlistid);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A late reply for a detached fragment or a finishing activity is dropped before any view
        // is touched.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        objectMapper = new ObjectMapper();
        switch (requestCode) {
            case 1:
                try {
                    // The empty state is cleared first and shown again below only if the result is
                    // empty or parsing fails.
                    lin_empty_state.setVisibility(View.GONE);
                    model = objectMapper.readValue(response, LiveTvContentModel.class);
                    mAdapter = new MyPlayListItemsAdapter(activity, model, playlistid);
                    mlistView.setAdapter(mAdapter);
                    // The adapter is installed even for an empty result, replacing any earlier
                    // list.
                    if (model.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }
                    mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // model is read when the item is clicked, not when the listener is
                            // made, so a later response or refresh changes which asset a position
                            // maps to. The host must be MainActivity, which receives the charge
                            // code, packs and asset id before it loads the video URL.
                            showModel = model.getResult().get(position);
                            ((MainActivity) activity).charge_code = showModel.code;
                            ((MainActivity) activity).packs = showModel.getPacks();
                            ((MainActivity) activity).isResume = false;
                            ((MainActivity) activity).asset_id = showModel._id;
                            ((MainActivity) activity).getVideoUrlFromChargeCode();

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }

                break;
        }
        // Ends the refresh spinner after every response, whatever its request code.
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onError(String error, int requestCode) {

        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        switch (requestCode) {

            case 1:
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it or by the back key, so only Yes or
     * Cancel closes it. Yes leaves the deletion to MainActivity.
     */
    public void confirmDeletePlayList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to delete this playlist?");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((MainActivity) activity).deletePlayList(playlistid);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Repeats the playlist request with the same request code, so onResponse rebuilds the adapter
     * from the fresh result.
     */
    public void notifyAdapter() {

        params.put("action", "getPlayListAsset");
        params.put("playlistid", playlistid);
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, header, this, "playlist", 1);

    }

    /**
     * Clears the shown results and notifies the adapter before reloading, so the old rows
     * disappear while the spinner runs.
     */
    @Override
    public void onRefresh() {
        if (model != null) {
            model.getResult().clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(true);
            getDataForSelectedTab();
        }
    }
}

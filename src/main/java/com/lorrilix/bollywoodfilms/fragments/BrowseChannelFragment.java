/*
 * Loads the channel catalogue and shows it as a sectioned list in the inherited list view.
 * onActivityCreated builds the query map and hitWebservice sends a GET through ApiCall, with this
 * fragment as listener and request code 1. onResponse parses the JSON into ChannelResponseModel.
 * On code 200 it groups the channels by section and hands the headers and per-section lists to a
 * BrowseChannelAdapter. The section helpers share the SECTION_HEADER list, which they clear and
 * refill.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.BrowseChannelAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.ChannelResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseChannelFragment extends BaseListFragment implements ApiResponseListener{
    private BrowseChannelAdapter adapter;
    private ObjectMapper objectMapper;
    private Activity activity;
    public List<String> SECTION_HEADER = new ArrayList<>();
    String url="http://epgops.ndtv.com/uploads/Channellogos/COLORS_HD.jpg";
    /**
     * Kept as a field, so keys put here persist across calls, and a repeated put overwrites a key
     * rather than duplicating it.
     */
    private HashMap<String,String> params=new HashMap<String,String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured here so the response callbacks can check isFinishing on the host.
        activity = getActivity();
        // Put before hitWebservice, which adds the remaining keys to the same map.
        params.put("r", "webservice/channel");
        hitWebservice();


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    private void hitWebservice() {
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        // The path is passed as an empty string and the query map carries the parameters;
        // "Channel" and 1 are passed along with this listener.
        ApiCall.getInstance().makeGetRequest(activity, "", params, this, "Channel", 1);

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The response arrives asynchronously and may come after the user has left, so UI work is
        // skipped when the host is finishing or the fragment is detached.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        try {
            objectMapper = new ObjectMapper();
            ChannelResponseModel responseModel = objectMapper.readValue(response, ChannelResponseModel.class);

            // Only code 200 installs an adapter. Any other code leaves the list as it was and
            // shows no message.
            if (responseModel.error_code==200) {
                // The two helper calls both rebuild SECTION_HEADER. The second call clears and
                // refills the same list object already passed as the first argument, and it ends
                // with the same contents.
                adapter = new BrowseChannelAdapter(getAllSections(responseModel.result),
                        getSectionItemsWithHeader(responseModel.result),
                        getActivity(),
                        LayoutInflater.from(getActivity()),
                        R.layout.row_channel_live_tv,
                        R.id.rl_header,
                        R.id.bookRow_itemHolder,1,url);
                mlistView.setAdapter(adapter);
                mlistView.setDividerHeight(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
    }

    /**
     * Collects each distinct section in first-seen order, using contains to skip repeats. Example:
     * sections A, B, A, C give [A, B, C]. It returns the shared field itself rather than a new
     * list.
     */
    private List<String> getAllSections(List<ChannelModel> channelList) {

        SECTION_HEADER.clear();
        for (int i = 0; i < channelList.size(); i++) {
            if (!SECTION_HEADER.contains(channelList.get(i).getChannelSection())) {
                SECTION_HEADER.add(channelList.get(i).getChannelSection());
            }
        }
        return SECTION_HEADER;

    }

    /**
     * For every section, scans the whole channel list and keeps the matching channels in their
     * original order. Example: x(A), y(B), z(A) gives A→[x, z] and B→[y].
     */
    private HashMap<String, ArrayList<ChannelModel>> getSectionItemsWithHeader(List<ChannelModel> channelList) {
        HashMap<String, ArrayList<ChannelModel>> SECTION_ITEMS = new HashMap<>();
        List<String> sectionList = getAllSections(channelList);
        for (int i = 0; i < sectionList.size(); i++) {
            ArrayList<ChannelModel> channels = new ArrayList<>();
            for (int j = 0; j < channelList.size(); j++) {
                if (channelList.get(j).getChannelSection().equals(sectionList.get(i))) {
                    channels.add(channelList.get(j));
                }
            }
            SECTION_ITEMS.put(sectionList.get(i), channels);
        }
        return SECTION_ITEMS;
    }


}

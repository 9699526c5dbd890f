/*
 * Fetches the channels of one type from the live TV channel endpoint, groups them by section and
 * shows them in a RecyclerView with a vertical fast scroller and a section title indicator. The
 * type comes from the constructor and is also saved in the arguments, so a fragment re-created
 * through the default constructor gets it back in onCreateView. onCreateView wires the views and
 * the layout manager, and onActivityCreated captures the activity and sends the request. The
 * request's onResponse or onError callback then builds the adapter or hides the scroller, and each
 * keeps hasItem and fastScroller.hasItem equal.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.ChannelListAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.ChannelResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ChannelFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    VerticalRecyclerViewFastScroller fastScroller;
    SectionTitleIndicator sectionTitleIndicator;
    List<String> HEADER;
    /**
     * Shared, reused list: each call to getAllSections clears and refills this same object, and
     * getSectionItemsWithHeader sorts it in place.
     */
    public List<String> SECTION_HEADER = new ArrayList<>();
    private ObjectMapper objectMapper;
    private Activity activity;
    private HashMap<String, String> params = new HashMap<>();
    private LinkedHashMap<String, ArrayList<ChannelModel>> map;
    String type = "";
    /**
     * Starts true so that setRecyclerViewLayoutManager installs a layout manager when it is first
     * called from onCreateView.
     */
    Boolean hasItem = true;
    private RecyclerView recyclerView;


    /**
     * Default Constructor
     */
    public ChannelFragment() {

    }

    /**
     * Member Constructor
     *
     * @param type channel type sent with the request
     */
    public ChannelFragment(String type) {
        // Stored both in params and in the arguments bundle; the bundle is what survives when the
        // fragment is re-created without this constructor.
        this.type = type;
        params.put("type", type);
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tv_guide_music, container, false);
        // An empty type means the default constructor was used, so the type is read back from the
        // arguments and added to the request parameters.
        if (type.isEmpty() && getArguments() != null) {
            type = getArguments().getString("type");
            params.put("type", type);
        }
        fastScroller = (VerticalRecyclerViewFastScroller) v.findViewById(R.id.fast_scroller);
        sectionTitleIndicator = (SectionTitleIndicator) v.findViewById(R.id.fast_scroller_section_title_indicator);
        recyclerView = (RecyclerView) v.findViewById(R.id.extra_recycler_view);
        // Both stay hidden until a successful response with items makes them visible.
        fastScroller.setVisibility(View.GONE);
        sectionTitleIndicator.setVisibility(View.GONE);
        // The comparison ignores case, so "TvShows" also gets the TV show colour; every other type
        // gets the live TV colour.
        if (type.equalsIgnoreCase("tvshows")) {
            fastScroller.setHandleColor(getResources().getColor(R.color.tab_tv_show));
        } else {
            fastScroller.setHandleColor(getResources().getColor(R.color.tab_live_tv));
        }
        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);
        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        // Connect the section indicator to the scroller
        if (type.equalsIgnoreCase("tvshows")) {
            sectionTitleIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.tab_tv_show));
        } else {
            sectionTitleIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.tab_live_tv));
        }
        // Only the indicator's own background is made transparent; its bubble keeps the colour
        // chosen above.
        sectionTitleIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        fastScroller.setSectionIndicator(sectionTitleIndicator);

        setRecyclerViewLayoutManager(recyclerView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        hitWebservice();
    }

    /**
     * Method for hitting channel Api
     */
    private void hitWebservice() {
        // put replaces earlier values, so calling this again does not duplicate keys.
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // This fragment is the listener, and request code 1 is passed back to onResponse or
        // onError.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_CHANNEL.path, params, header, this, "Channel", 1);
    }

    @Override
    public void onError(String error, int requestCode) {
        // The reply can arrive after the activity is closing or the fragment is detached; touching
        // views then is skipped.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        hasItem = false;
        fastScroller.hasItem = false;
        fastScroller.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        try {
            objectMapper = new ObjectMapper();
            ChannelResponseModel responseModel = objectMapper.readValue(response, ChannelResponseModel.class);
            // Only error_code 200 builds a list; any other code leaves the views as they were,
            // with the scroller still hidden.
            if (responseModel.error_code==200){
                // Arguments are evaluated left to right, so both refer to SECTION_HEADER: the
                // second call clears, refills and sorts it, and the adapter receives the sorted
                // list.
                final RecyclerView.Adapter mAdapter = new ChannelListAdapter(activity,
                        getAllSections(responseModel.result), getSectionItemsWithHeader(responseModel.result));
                recyclerView.setAdapter(mAdapter);
                fastScroller.setVisibility(View.VISIBLE);
                sectionTitleIndicator.setVisibility(View.VISIBLE);
                // An empty result hides the scroller again even though it was just made visible,
                // while the section indicator stays visible.
                if (responseModel.result.size() == 0) {
                    hasItem = false;
                    fastScroller.hasItem = false;
                    fastScroller.setVisibility(View.GONE);
                } else {
                    fastScroller.setVisibility(View.VISIBLE);
                    hasItem = true;
                    fastScroller.hasItem = true;

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            hasItem = false;
            fastScroller.hasItem = false;
            fastScroller.setVisibility(View.GONE);
        }
    }


    /**
     * Keeps the scroll position when a layout manager is replaced: if the first fully visible item
     * is 5, the new manager is scrolled to 5. The cast assumes any existing manager is a
     * LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {

        if (hasItem) {

            int scrollPosition = 0;
            // If a layout manager has already been set, get current scroll position.
            if (recyclerView.getLayoutManager() != null) {
                scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.scrollToPosition(scrollPosition);

        }
    }

    /**
     * Collects the distinct sections in order of first appearance, for example channels with
     * sections B, A, B give [B, A]. It returns the shared field, not a copy.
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
     * Groups channels under their sorted section names. With sections B, A, B the keys become A
     * then B, with A mapped to the second channel and B to the first and third, in their original
     * order. The sort uses case-sensitive compareTo, so "Z" sorts before "a", and the TreeMap
     * returned keeps that same natural key order.
     */
    private Map<String, ArrayList<ChannelModel>> getSectionItemsWithHeader(List<ChannelModel> model) {
        HashMap<String, ArrayList<ChannelModel>> SECTION_ITEMS = new HashMap<>();
        List<String> list = getAllSections(model);
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return x.compareTo(y);
            }
        });

        for (int i = 0; i < list.size(); i++) {
            ArrayList<ChannelModel> list1 = new ArrayList<>();
            for (int j = 0; j < model.size(); j++) {
                if (model.get(j).getChannelSection().equals(list.get(i))) {
                    list1.add(model.get(j));
                }

            }
            SECTION_ITEMS.put(list.get(i), list1);
        }
        return new TreeMap<>(SECTION_ITEMS);
    }
}

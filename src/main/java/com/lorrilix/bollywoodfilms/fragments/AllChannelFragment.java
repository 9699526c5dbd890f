/*
 * Loads the channel guide for one category from the server and shows it as a sectioned
 * RecyclerView with a fast scroller, section titles, an empty state and pull-to-refresh. The
 * params map is the shared query: category_code comes from a constructor or, after recreation,
 * from the arguments in onCreateView; onActivityCreated adds type; and each hitWebservice call
 * adds the filter preferences and sends it. onResponse groups the result by each channel list's
 * first channel_name and builds the adapter. With a category list supplied, an action-bar spinner
 * switches category by rewriting category_code and reloading.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.AllChannelListAdapter;
import com.lorrilix.bollywoodfilms.adapters.CategorySwitcherSpinnerAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AllChannelResponseModel;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class AllChannelFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;

    /**
     * Cleared and refilled by every getAllSections call; the adapter receives this same list
     * object, so later calls change the headers an existing adapter holds.
     */
    public List<String> SECTION_HEADER = new ArrayList<>();

    private HashMap<String, String> params;

    private LinkedHashMap<String,ArrayList<ChannelModel>> map;

    private ObjectMapper objectMapper;

    private ProgressBar bar;
    private Activity activity;
    private RelativeLayout parentLayout;
    private String category_name = "";
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<CategoriesContentModel> categoriesContentModels;

    /**
     * While true, setRecyclerViewLayoutManager installs a fresh layout manager; onResponse and
     * onError set it false when there is nothing to show.
     */
    Boolean hasItem = true;
    /**
     * False only when a category list was supplied; it chooses the argument passed to
     * MainActivity.filterIcon.
     */
    Boolean isFilter = true;
    private TextView emptyText;

    VerticalRecyclerViewFastScroller fastScroller;
    SectionTitleIndicator sectionTitleIndicator;

    /**
     * Used when the system recreates the fragment; the empty params tells onCreateView to reload
     * everything from the arguments.
     */
    public AllChannelFragment() {
        this.params = new HashMap<>();
        this.params.clear();
    }

    @SuppressLint("ValidFragment")
    public AllChannelFragment(String categoryCode, String category_name) {
        this.params = new HashMap<>();
        this.params.put("category_code", categoryCode);
        this.category_name = category_name;
        Bundle args = new Bundle();
        args.putString("category_code", categoryCode);
        args.putString("category_name", category_name);
        setArguments(args);
    }

    public AllChannelFragment(List<CategoriesContentModel> categoriesContentModels, String categoryCode,String category_name) {
        this.params = new HashMap<>();
        this.categoriesContentModels = categoriesContentModels;
        this.params.put("category_code", categoryCode);
        this.category_name = category_name;
        // A supplied category list means the switcher spinner is shown, so isFilter turns off.
        this.isFilter = false;
        Bundle args = new Bundle();
        args.putSerializable("categories", (Serializable) categoriesContentModels);
        args.putString("category_code", categoryCode);
        args.putString("category_name", category_name);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_guide_music, container, false);
        activity = getActivity();
        // params is empty only after the no-argument constructor, so only then are the arguments
        // reread. isFilter is rebuilt from whether a category list was saved, matching what the
        // constructors set.
        if (params.isEmpty() && getArguments() != null) {
            categoriesContentModels = (List<CategoriesContentModel>) getArguments().getSerializable("categories");
            params.put("category_code", getArguments().getString("category_code"));
            category_name = getArguments().getString("category_name");
            isFilter = categoriesContentModels == null;
        }

        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);

        recyclerView = (RecyclerView) view.findViewById(R.id.extra_recycler_view);

        fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        sectionTitleIndicator = (SectionTitleIndicator) view.findViewById(R.id.fast_scroller_section_title_indicator);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        fastScroller.setVisibility(View.GONE);
        sectionTitleIndicator.setVisibility(View.GONE);

        fastScroller.setHandleColor(getResources().getColor(R.color.tab_tv_guide));

        fastScroller.setRecyclerView(recyclerView);
        // Routes list scrolling to the fast scroller so its handle tracks the list.
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        sectionTitleIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.tab_tv_guide));
        sectionTitleIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));

        fastScroller.setSectionIndicator(sectionTitleIndicator);

        setRecyclerViewLayoutManager(recyclerView);

        parentLayout = (RelativeLayout) view.findViewById(R.id.fl_parent);
        bar = (ProgressBar) view.findViewById(R.id.bar);
        parentLayout.setBackgroundColor(Color.WHITE);
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DDDCE2"), android.graphics.PorterDuff.Mode.MULTIPLY);
        if (isFilter) {
            ((MainActivity) activity).filterIcon(true);
        } else {
            ((MainActivity) activity).filterIcon(false);
        }
        // Without category_code, neither the spinner nor the title is set.
        if(params.containsKey("category_code"))
        setFragmentTitle();


        return view;


    }

    /**
     * If a layout manager already exists, its first fully visible position is read before the
     * replacement and scrolled back to afterwards, so the list keeps its place. The cast holds
     * because this is the only method here that sets one.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        if (hasItem)
        {
            int scrollPosition = 0;
            if (recyclerView.getLayoutManager() != null)
            {
                scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Put once and kept for every later request, including refreshes and category switches,
        // since params is reused.
        params.put("type", "epg");
        hitWebservice(activity);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    public void hitWebservice(Activity activity) {

        bar.setVisibility(View.VISIBLE);
        this.activity = activity;

        String languageIds = AppSharedPrefrence.getString(this.activity, "tvguidelanguage");
        String genreIds = AppSharedPrefrence.getString(this.activity, "tvguidegenre");

        // A filter counts as applied when either stored id string is longer than five characters
        // after trimming; "12" for both gives false.
        if(languageIds.trim().length() > 5 || genreIds.trim().length() > 5){
            ((MainActivity) this.activity).isFilterApplied(true);
        }else{
            ((MainActivity) this.activity).isFilterApplied(false);
        }

        // Reread from preferences on every call, so changed filters apply to the next load.
        params.put("genre", genreIds);
        params.put("language", languageIds);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "streamhub");
        header.put("authorization", AppSharedPrefrence.getString(this.activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(this.activity, ApiConstants.API_ADDRESS.BROWSE_ALL_CHANNEL.path, params, header,
                this, "Channel", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Skips all view updates once the activity is finishing or the fragment is detached.
        if(!activity.isFinishing() && isAdded())
        {
            try {
                objectMapper = new ObjectMapper();
                AllChannelResponseModel responseModel = objectMapper.readValue(response, AllChannelResponseModel.class);
                // Any other error_code leaves the current list in place; only the progress bar and
                // refresh spinner are stopped below.
                if (responseModel.error_code == 200) {
                    // removeAll compares with equals, and every empty list equals an empty list,
                    // so all empty channel lists go: [[a, b], [], [c]] becomes [[a, b], [c]].
                    // getAllSections can then read the first show of each list.
                    responseModel.result.removeAll(Collections.singleton(Collections.emptyList()));

                    // getAllSections runs inside this call and again in the next statement,
                    // refilling SECTION_HEADER both times.
                    HashMap<String, List<ShowModel>> SECTION_ITEMS = getSectionItemsWithHeader(responseModel.result);
                    RecyclerView.Adapter<AllChannelListAdapter.ViewHolder> adapter;
                    adapter = new AllChannelListAdapter(
                            activity, getAllSections(responseModel.result), SECTION_ITEMS);

                    recyclerView.setAdapter(adapter);
                    fastScroller.setVisibility(View.VISIBLE);
                    sectionTitleIndicator.setVisibility(View.VISIBLE);
                    if(responseModel.result.size() == 0){
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("No record found.");
                        hasItem = false;
                        fastScroller.hasItem = false;
                        fastScroller.setVisibility(View.GONE);
                    }
                    else
                    {
                        lin_empty_state.setVisibility(View.GONE);
                        fastScroller.setVisibility(View.VISIBLE);
                        hasItem = true;
                        fastScroller.hasItem = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("No record found.");
                hasItem = false;
                fastScroller.hasItem = false;
                fastScroller.setVisibility(View.GONE);
            }

            bar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setFragmentTitle() {
        // A non-empty category list gets the switcher spinner; otherwise a non-empty category_name
        // becomes the screen title.
        if (activity instanceof AppCompatActivity) {
            if (categoriesContentModels != null && categoriesContentModels.size() > 0) {
                setCategorySwitcherDropDown();
            } else if (!category_name.equalsIgnoreCase("")) {
                ((MainActivity) activity).setScreenTitle(category_name);
            }
        }
    }

    private void setCategorySwitcherDropDown() {
        ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
        CategorySwitcherSpinnerAdapter arrayAdapter = new CategorySwitcherSpinnerAdapter(activity, R.layout.spinner_rows, categoriesContentModels, null);
        ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(arrayAdapter);
        ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getChildAt(0) is the view showing the selected row, and its label is set
                    // white. If this lookup throws, the catch below also skips the category change
                    // and reload.
                    if (((TextView) ((RelativeLayout) parent.getChildAt(0)).findViewById(R.id.tv_category_item)) != null)
                        ((TextView) ((RelativeLayout) parent.getChildAt(0)).findViewById(R.id.tv_category_item)).setTextColor(Color.WHITE);
                    // Only category_code changes, so the new load keeps type and the filter
                    // parameters already in params.
                    params.put("category_code", categoriesContentModels.get(position).category_code);
                    bar.setVisibility(View.VISIBLE);
                    hitWebservice(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selects the row whose category_name matches ignoring case; when several match, the last
        // one ends up selected.
        for (int i = 0; i < categoriesContentModels.size(); i++) {
            if (category_name.length() > 0 && category_name.equalsIgnoreCase(categoriesContentModels.get(i).category_name)) {
                ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);
            }
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        // Only the empty-state views are guarded; the progress bar and refresh spinner are stopped
        // either way.
        if(!activity.isFinishing() && isAdded()) {
            hasItem = false;
            fastScroller.hasItem = false;
            fastScroller.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText("No record found.");
        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Headers are each list's first show's channel_name, in list order. An empty list throws
     * IndexOutOfBoundsException, which ends the loop and returns the headers gathered so far.
     */
    private List<String> getAllSections(List<List<ShowModel>> onAirInfoList) {

        SECTION_HEADER.clear();
        try {
            for (int i = 0; i < onAirInfoList.size(); ++i) {
                List<ShowModel> channelModelsList = onAirInfoList.get(i);
                SECTION_HEADER.add(channelModelsList.get(0).channel_name);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return SECTION_HEADER;
    }

    /**
     * Pairs header i with list i, which lines up because getAllSections adds one header per list
     * in order. If two channels share a name, the later list replaces the earlier one in the map
     * while the header appears twice.
     */
    private HashMap<String, List<ShowModel>> getSectionItemsWithHeader(final List<List<ShowModel>> response) {

        HashMap<String, List<ShowModel>> SECTION_ITEMS = new HashMap<>();

        List<String> tempList = getAllSections(response);

        for (int i = 0; i < tempList.size(); i++) {
            SECTION_ITEMS.put(tempList.get(i), response.get(i));
        }
        return SECTION_ITEMS;
    }

    @Override
    public void onRefresh() {
        // Reloads with the current params, so category and filters are unchanged.
        swipeRefreshLayout.setRefreshing(true);
        hitWebservice(activity);
    }
}

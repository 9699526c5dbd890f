/*
 * Shows one page of live TV channels as a list, in either browse mode or search mode. Browse mode
 * reads its tab, type and source from the fragment arguments. It then fetches pages of ten items,
 * filtered by the stored genre and language ids, and loads the next page when scrolling stops near
 * the end. Search mode sends a single request with the search text, and pull-to-refresh does
 * nothing in that mode. Every request goes to the same endpoint with code 1, and each parsed page
 * is appended to the shared liveTvContentModel that the adapter renders. Tapping a row passes that
 * channel to MainActivity for playback.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.LiveTvOptionItemsAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.LiveTvContentModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses the list, progress bar, swipe layout and empty-state views provided by BaseListFragment.
 */
public class LiveTvFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private LiveTvOptionItemsAdapter mAdapter;
    private ObjectMapper objectMapper;
    private LiveTvContentModel liveTvContentModel;
    private AssetResponseModel assetResponseModel;
    /**
     * The argument values are stored lowercased; module selects the preference keys for the stored
     * filters.
     */
    private String tab, type, from, module, search_name;
    /**
     * Page size used in the page-count arithmetic; the request itself sends the literal "10", so
     * the two values must stay equal.
     */
    private int limit = 10;
    private int currentPage = 1;
    /**
     * Set only when a response arrives while the list is empty, which is the first page after a
     * load or reset.
     */
    private int totalPageCount = 1;
    HashMap<String, String> params = new HashMap<>();
    private int clickedItemPosition = 0;
    /**
     * True while a paging or search request is in flight; it keeps the scroll listener from
     * starting another page.
     */
    boolean loadingMore = false;
    ShowModel showModel;

    public LiveTvFragment() {

    }

    /**
     * Also stores the search text in the arguments, so a fragment recreated through the empty
     * constructor can restore search mode in onActivityCreated.
     */
    public LiveTvFragment(String search_name) {
        this.search_name = search_name;
        params.put("search_text", search_name);
        Bundle args = new Bundle();
        args.putString("search_name", search_name);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        liveTvContentModel = new LiveTvContentModel();
        // Recovers the search text from the arguments when only the no-argument constructor ran.
        if (search_name == null && getArguments() != null)
            search_name = getArguments().getString("search_name");

        if(search_name == null) {
            try {
                // If header_tab_filter, type or from is missing, toLowerCase throws, the catch
                // below logs it, and no request is sent.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();
                // Coming from "livetv" makes module "livetv", so the stored filters are read from
                // "livetvlanguage" and "livetvgenre"; from any other source the type is used as
                // the prefix.
                if (from.equalsIgnoreCase("livetv")) {
                    module = "livetv";
                } else {
                    module = type;
                }

                // Type "all" sends an empty header_tab_filter; otherwise the lowercased tab name
                // is sent.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");
                } else {
                    params.put("header_tab_filter", tab);
                }
                updateActionBarUI();
                bar.setVisibility(View.VISIBLE);
                getDataForSelectedTab(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Search mode skips the action-bar styling and paging, and sends the one search
            // request.
            getDataForSearchData();
        }

        bar.setVisibility(View.VISIBLE);
        // In search mode, type is still null when it is handed to the adapter.
        mAdapter = new LiveTvOptionItemsAdapter(activity, liveTvContentModel, this, type);
        mlistView.setAdapter(mAdapter);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if ((displayMetrics.widthPixels/displayMetrics.density)==600)
        {
            mlistView.setDividerHeight(AppUtils.dpToPx(activity,15));
        }
        else
        {
            mlistView.setDividerHeight(AppUtils.dpToPx(activity,15));
        }

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(activity instanceof MainActivity) {
                    // Reads the tapped row from the shared model the adapter renders, so a
                    // position maps straight to its ShowModel.
                    showModel = liveTvContentModel.getResult().get(position);
                    ((MainActivity)activity).asset_id = showModel._id;
                    ((MainActivity)activity).charge_code = showModel.code;
                    ((MainActivity)activity).isResume = false;
                    ((MainActivity)activity).currentTab = "2";
                    ((MainActivity)activity).packs = showModel.getPacks();
                    ((MainActivity)activity).iv_clicked_image = (ImageView)view.findViewById(R.id.thumbnail);
                    ((MainActivity)activity).getVideoUrlFromChargeCode();
                }
            }
        });


        // Paging starts from the idle scroll state rather than from onScroll, so one fling causes
        // at most one page check.
        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 20 rows loaded, the next page loads once the last visible position is 18 or
                // more.
                int threshold = 2;
                int count = mlistView.getCount();

                // Load the next page once scrolling stops near the end of the list
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count
                            - threshold) {
                            if (currentPage < totalPageCount) {
                                // Browse mode only; the page number is raised before the request,
                                // and onResponse or onError lowers it again if the page fails.
                                if (!loadingMore && search_name == null) {
                                    currentPage++;
                                    getDataForSelectedTab(currentPage);
                                }
                            }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Uses Live TV colours, a Live TV title and the bottom tabs when opened from "livetv".
     * Otherwise it uses home colours, hides the bottom tabs and uses the lowercased from value as
     * the title.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("livetv")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_live_tv_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_live_tv));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_live_tv));

            } else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(from);

            }
        }

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Cleared before the attached check, so paging is not left blocked if the response arrives
        // after the fragment is detached.
        loadingMore = false;
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            if (requestCode == 1){
                try {
                    LiveTvContentModel tempLiveTvContentModel = objectMapper.readValue(response, LiveTvContentModel.class);
                    if (tempLiveTvContentModel.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        // The page count is worked out only when the list is still empty: a count
                        // of 25 gives 25 / 10 = 2, plus 1 for the remainder, which makes 3. Any
                        // count up to 10, including 0, gives 1.
                        if (liveTvContentModel.getResult().size() == 0) {
                            if (tempLiveTvContentModel.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = tempLiveTvContentModel.count / limit;
                                if ((tempLiveTvContentModel.count % limit) > 0) {
                                    totalPageCount++;
                                }
                            }
                        }
                        // Appends rather than replaces, so reloads must clear the result list
                        // first, as onRefresh and the no-argument getDataForSelectedTab do.
                        liveTvContentModel.addDataToList(tempLiveTvContentModel.getResult());
                        mAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        // A successful response that leaves the list empty still shows the
                        // empty-state hint.
                        if (liveTvContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.why_dont_you));
                        }
                    } else {
                        // A rejected page lowers the page number so the next idle scroll asks for
                        // the same page again; page 1 is never lowered.
                        if (currentPage > 1)
                            currentPage--;
                        if (liveTvContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.why_dont_you));
                        }
                    }

                } catch (IOException e) {
                    // A parse failure is handled like a rejected page: the page number is rolled
                    // back, and the hint shows only when nothing is loaded yet.
                    e.printStackTrace();
                    if (currentPage > 1)
                        currentPage--;
                    if (liveTvContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.why_dont_you));
                    }
                }
            }
            // Runs for every request code, so the spinners always stop once a reply arrives.
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Mirrors the failure path of onResponse, but sets the hint text from a fixed string instead
     * of a string resource.
     */
    @Override
    public void onError(String error, int requestCode) {
        loadingMore = false;
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1){
                if (currentPage > 1)
                    currentPage--;
                if (liveTvContentModel.getResult().size() == 0) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for live tv in other tabs?");
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Clears any loaded rows and sends a single search request; it sends no page_no or limit keys
     * of its own.
     */
    public void getDataForSearchData() {
        bar.setVisibility(View.VISIBLE);
        if (liveTvContentModel != null) {
            liveTvContentModel.getResult().clear();
        }
        params.put("type", "livetv");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("search_text", search_name);
        Map<String, String> header = new HashMap<>();
        loadingMore = true;
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "LiveTv", 1);

    }

    /**
     * Requests one page for infinite scroll without clearing the list, so the rows it returns are
     * appended after those already loaded.
     */
    public void getDataForSelectedTab(int pageNumber) {
        // An empty module gives the keys "language" and "genre", and a null one gives
        // "nulllanguage" and "nullgenre".
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "livetv");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", Integer.toString(pageNumber));
        Map<String, String> header = new HashMap<>();
        // Set before the request is sent; onResponse and onError clear it.
        loadingMore = true;
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "LiveTv", 1);

    }

    /**
     * Full reload from page 1: the list is cleared first, so onResponse works out the page count
     * again. The progress bar is skipped when the reload came from pull-to-refresh.
     */
    public void getDataForSelectedTab() {
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        // Reset at once, so that only the reload started by onRefresh skips the progress bar.
        isPullToRefresh = false;
        currentPage = 1;
        liveTvContentModel.getResult().clear();
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "livetv");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", currentPage + "");
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "LiveTv", 1);
    }

    /**
     * Browse mode reloads from page 1; search mode only stops the refresh indicator, because the
     * search request is not sent again.
     */
    @Override
    public void onRefresh() {
        if(search_name == null) {
            if (liveTvContentModel != null) {
                liveTvContentModel.getResult().clear();
            }
            // Shows the refresh indicator while the reload runs; onResponse or onError hides it.
            swipeRefreshLayout.setRefreshing(true);
            isPullToRefresh = true;
            currentPage = 1;
            getDataForSelectedTab();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Lets outside code redraw the rows after it changes items in the shared model.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }
}

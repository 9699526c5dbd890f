/*
 * Builds the home screen: a horizontal strip of menu tabs, a paged list of home content with a
 * resume header on top, and the age and PIN checks that gate adult items before playback. Every
 * request goes through ApiCall with this fragment as the listener. onResponse and onError route
 * results by request code: 10 for the tab menu, 1 for list pages, 5 for the item to resume and 3
 * for a profile update. The list, the paging counters and the loadingMore flag are shared by the
 * scroll listener, pull to refresh and the response handling, and one params map is reused across
 * requests. Playback itself is left to MainActivity: this fragment sets its charge code, asset id
 * and resume fields, then calls getVideoUrlFromChargeCode.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.activities.SplashActivity;
import com.lorrilix.bollywoodfilms.adapters.HomeOptionsItemsAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.datepickers.AgeConfirmationDialog;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetMenuTabsModel;
import com.lorrilix.bollywoodfilms.models.AssetModel;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.HomeContentModel;
import com.lorrilix.bollywoodfilms.models.HomeModel;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.GATracker;
import com.lorrilix.bollywoodfilms.utils.NetworkConnection;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for four kinds of callbacks: clicks on the quick icon and the tabs, API
 * results, pull to refresh, and the date picker that collects a missing birth date.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {
    private Activity activity;
    private View headerView;
    private View mView;
    /**
     * Backing list for the adapter. Later pages are appended to it and a first-page load clears
     * it, so a size of zero is used throughout to mean that nothing is shown yet.
     */
    private HomeContentModel homeContentModel;
    /**
     * Filled by the request 5 response and read only by showCurretShowUi to build the resume
     * header.
     */
    private AssetResponseModel assetResumeModel;
    /**
     * A new instance is made in the responses for codes 1 and 10. The code 5 response reads with
     * whatever instance is already stored here.
     */
    private ObjectMapper objectMapper;
    private HomeOptionsItemsAdapter adapter;
    private FrameLayout fl_resume;
    private ProgressBar showProgress;
    private TextView tv_title;
    private Button bt_resume;
    private TextView tv_marked_watched;
    private NetworkImageView channelLogo;
    private ProgressBar thumbnailProgressBar;
    private ImageView thumbnailIV;
    private TextView tvStartTime;
    private TextView tvEndTime;
    /**
     * Tab menu from request 10. onClick uses the tag set on each tab view as an index into its
     * result list.
     */
    AssetMenuTabsModel assetMenuTabsModel;
    private LinearLayout lin_tabs;
    private LinearLayout linTabs;
    private HorizontalScrollView tabs;
    /**
     * Item most recently tapped in the list, kept so the profile response (code 3) can open the
     * PIN confirmation for it.
     */
    private HomeModel showModel;

    private String name;
    private String mobile;
    /**
     * Birth date string that AppUtils.getAge reads. It comes from the saved profile, from a
     * profile response or from onDateSet.
     */
    private String dob;
    /**
     * Stays null when the profile has no pin key, which sends the user to PIN creation.
     */
    private String pin;
    private String email;
    private AssetResponseModel assetResponseModel;
    ListView mlistView;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    ProgressBar bar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One query map shared by the menu, page and video-data requests. Keys put by one request stay
     * in it for the next request unless they are overwritten or the map is cleared.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Prefix for the filter preference keys, so the stored ids are read under "homelanguage" and
     * "homegenre". It is also the tag sent with the video-data request.
     */
    private String module = "home";
    /**
     * Page size used to work out totalPageCount. The requests themselves send the literal "10".
     */
    private int limit = 10;
    /**
     * Page last requested. The first-page load resets it to 1 and the scroll listener increments
     * it before each later request.
     */
    private int currentPage = 1;
    /**
     * Computed only from the response that fills an empty list, and compared with currentPage to
     * decide whether more pages exist.
     */
    private int totalPageCount = 1;
    /**
     * True while a later page is in flight. A code 1 response or error clears it; until then the
     * scroll listener cannot send a duplicate request.
     */
    boolean loadingMore = false;
    /**
     * Set once the user creates a PIN, so the profile response goes straight to playback instead
     * of asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    private Boolean isHeaderAdded = false;
    /**
     * True only between onRefresh and the next first-page load. It keeps the centre progress bar
     * hidden while the swipe spinner is showing.
     */
    private Boolean isPullToRefresh = false;
    /**
     * Tells the code 1 response whether to append a page (true) or replace the list (false).
     */
    private Boolean isPagination = false;
    /**
     * True when a resume charge code is stored. It suppresses the "No record found" state so the
     * resume header can stand alone.
     */
    private Boolean isHeader = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view itself.
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        // Records a visit to the home tab with the app's tracking helpers before any view work is
        // done.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_home));
        GATracker.getInstance(activity).trackScreenView(getString(R.string.tab_home));
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.tab_home), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.tab_home), "Visit");
        tabs = (HorizontalScrollView) mView.findViewById(R.id.tabs);
        lin_tabs = (LinearLayout) mView.findViewById(R.id.lin_tabs);
        // Inflated with no parent because the ListView attaches it as a header row below.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_resume_on_home, null);
        fl_resume = (FrameLayout) headerView.findViewById(R.id.fl_resume);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        empty_state_text = (TextView) mView.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) mView.findViewById(R.id.empty_state);
        mlistView = (ListView) mView.findViewById(R.id.listView);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Restyles the host's toolbar and bottom tabs for this screen before any content loads.
        updateActionBarUI();
        // When offline, no request is sent and only the no-internet message shows. Pull to refresh
        // remains the way to try again.
        if (AppUtils.isInternetOn(activity)) {
            bar.setVisibility(View.VISIBLE);
            hitMenuServiceForHome();
            hitServiceForHome();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        // onResponse writes into this model, so it has to exist before any code 1 response is
        // handled.
        homeContentModel = new HomeContentModel();
        // The header is added before setAdapter, which older ListView versions require. From here
        // on, list positions are shifted by one.
        mlistView.addHeaderView(headerView);
        adapter = new HomeOptionsItemsAdapter(activity, homeContentModel);
        mlistView.setAdapter(adapter);
        ((ImageView) mView.findViewById(R.id.iv_quicky)).setOnClickListener(this);
        // Reads the cached profile. Only error codes "200" and "212" are accepted. If parsing
        // fails or the code differs, dob stays null, and tapping an adult item then opens the date
        // picker.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    // The pin key is optional; without it pin stays null and checkUserPinAvailable
                    // offers PIN creation.
                    if (jsonObject.getJSONObject("result").has("pin")) {
                        pin = jsonObject.getJSONObject("result").getString("pin");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MainActivity's fields are filled first because getVideoUrlFromChargeCode and the
                // PIN flow read them later. Any other host ignores taps.
                if (activity instanceof MainActivity && position > 0) {
                    // position 0 is the resume header
                    showModel = homeContentModel.getResult().get(position - 1);
                    ((MainActivity) activity).charge_code = showModel.code;
                    ((MainActivity) activity).packs = showModel.getPacks();
                    ((MainActivity) activity).asset_id = showModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "1";
                    ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                    // Decision order: is_adult null or not "yes" plays at once. With "yes", an
                    // empty dob opens the date picker, an age under 18 shows the failure dialog,
                    // and 18 or over goes on to the PIN check.
                    if (showModel.is_adult != null) {
                        if (showModel.is_adult.equalsIgnoreCase("yes")) {
                            if (dob != null && !dob.equalsIgnoreCase("")) {
                                if (AppUtils.getAge(dob) >= 18) {
                                    checkUserPinAvailable(showModel);
                                } else {
                                    ageValidationfailedDialog();
                                }
                            } else {
                                setUSerDate(showModel);
                            }
                        } else {
                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                        }
                    } else {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                }
            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // The count includes the header row. With 10 items the count is 11, so a load is
                // triggered when position 10, the last item, is visible as scrolling stops.
                int threshold = 1;
                int count = mlistView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count
                            - threshold) {
                        if ((currentPage) < totalPageCount) {
                            // The loadingMore guard stops repeated idle events from asking for the
                            // same page twice. currentPage is raised before the call, so the first
                            // scroll to the end asks for page 2.
                            if ((currentPage) < totalPageCount && !loadingMore) {
                                currentPage++;
                                isPagination = true;
                                hitServiceForHome(currentPage);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        return mView;
    }


    /**
     * Tab menu request, tagged with code 10 and sent only when connected. These keys go into the
     * shared map and travel with the list requests that follow.
     */
    private void hitMenuServiceForHome() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            params.put("home", "1");
            params.put("mtype", "home");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, this, "Live_Tv_Menu", 10);
        }
    }

    /**
     * First-page load, used at start and by pull to refresh. It hides the resume header until the
     * list response decides on it again, and it resets paging to page 1.
     */
    public void hitServiceForHome() {
        fl_resume.setVisibility(View.GONE);
        isPagination = false;
        // The centre bar is skipped for pull to refresh; the flag is then reset so the next plain
        // load shows the bar again.
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        currentPage = 1;
        isPullToRefresh = false;
        // Filter ids saved under the module prefix. MainActivity is told a filter is active when
        // either trimmed string is longer than five characters.
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");
        if (language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
            ((MainActivity) activity).isFilterApplied(true);
        } else {
            ((MainActivity) activity).isFilterApplied(false);
        }
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("home", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        // Always page 1 here, even if currentPage was higher before the refresh.
        params.put("page_no", String.valueOf(1));
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Uses the same request code 1 as later pages. The isPagination flag, not the code, tells
        // the response handler which kind of page arrived.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "LiveTv", 1);
    }

    /**
     * Later-page load called from the scroll listener. It leaves the resume header and the
     * progress bar alone and sets loadingMore before sending.
     */
    private void hitServiceForHome(int currentPage) {
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");
        if (language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
            ((MainActivity) activity).isFilterApplied(true);
        } else {
            ((MainActivity) activity).isFilterApplied(false);
        }
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("home", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", currentPage + "");
        loadingMore = true;
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "LiveTv", 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_quicky:
                ((MainActivity) activity).loadQuickyFragment();
                break;
            case R.id.rl_tab:
                int pos = (Integer) v.getTag();
                ((MainActivity) activity).homeMenuFragmentPos = pos;
                ((MainActivity) activity).loadHomeMenuFragment(assetMenuTabsModel.result.get(pos));
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_home_news));
        }
    }

    /**
     * Public so the host can put the title back when this screen is shown again.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_home_news));
        }
    }

    /**
     * Hides the action bar spinner, sets the home colours on the status bar and toolbar, and shows
     * the bottom tabs.
     */
    private void updateActionBarUI() {

        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).showBottomTab();
        }
    }


    @Override
    public void onResponse(String response, int requestCode) {
        if (isAdded() && !(activity.isFinishing())) {
            if (requestCode == 1) {
                loadingMore = false;
                objectMapper = new ObjectMapper();
                try {
                    lin_empty_state.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                    // A parse failure jumps to the IOException branch, which shows the empty state
                    // only if nothing is listed yet.
                    HomeContentModel model = objectMapper.readValue(response, HomeContentModel.class);
                    if (model.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        // The page total is set only when the list is still empty. For example, a
                        // count of 23 with limit 10 gives 23 / 10 = 2, and the remainder of 3 adds
                        // one page, so the total is 3. A count of 10 or less gives 1.
                        if (homeContentModel.getResult().size() == 0) {
                            if (model.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = model.count / limit;
                                if ((model.count % limit) > 0) {
                                    totalPageCount++;
                                }
                            }
                        }
                        fl_resume.setVisibility(View.GONE);

                        // A first-page response replaces the list; a pagination response is
                        // appended after it.
                        if (null != homeContentModel && !isPagination) {
                            if (homeContentModel.getResult().size() > 0) {
                                homeContentModel.getResult().clear();
                            }
                        }

                        homeContentModel.addDataToList(model.getResult());
                        adapter.notifyDataSetChanged();

                        // A stored charge code means there is something to resume. Video data is
                        // fetched only if it is not live TV, the code does not contain "LIV", and
                        // some progress was saved.
                        if (!AppSharedPrefrence.getString(activity, "charge_code").equalsIgnoreCase("")) {
                            if (!((MainActivity) activity).isLiveTv && !AppSharedPrefrence.getString(activity, "charge_code").contains("LIV") && ((MainActivity) activity).resumeProgress > 0) {
                                getVideoDataFromChargeCode(AppSharedPrefrence.getString(activity, "charge_code"));
                            }
                            // Set even when no video data is fetched, so a stored code alone keeps
                            // the empty state hidden.
                            isHeader = true;
                        } else {
                            isHeader = false;
                        }

                        if (homeContentModel.getResult().size() == 0 && !isHeader) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No record found");
                        }
                    } else if (model.getError_code() == 220 || model.getError_code() == 201) {
                        AppSharedPrefrence.clearAllPrefs(activity);
                        Intent splash = new Intent(activity, SplashActivity.class);
                        startActivity(splash);
                        activity.finish();

                    } else {
                        // Any other error code shows the empty state only when no earlier page is
                        // on screen.
                        if (homeContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No record found");
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (homeContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("No record found");
                    }
                }
            } else if (requestCode == 3) {

                // Profile update response. Only "200" is accepted here, and the stored profile is
                // replaced with this response.
                if (response != null) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("error_code").equals("200")) {
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");
                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");
                                // For example, a pin of "" and an age of 20 opens PIN creation. A
                                // non-empty pin with isPinCreated true plays at once. Otherwise
                                // the PIN is asked for the item in showModel. An age under 18 does
                                // nothing further.
                                if (!dob.equalsIgnoreCase("")) {
                                    if (AppUtils.getAge(dob) >= 18) {
                                        if (pin == null || pin.trim().equalsIgnoreCase("")) {
                                            createNewPinDialog();
                                        } else {
                                            if (isPinCreated) {
                                                ((MainActivity) activity).getVideoUrlFromChargeCode();

                                            } else {
                                                confirmPinDialog(showModel);
                                            }
                                        }
                                    }
                                }
                            } else if (!dob.equalsIgnoreCase("") && AppUtils.getAge(dob) >= 18) {
                                createNewPinDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 5) {
                // Resume video data. The header is shown only on error code 200; any parse or read
                // failure is caught and the header stays hidden.
                int error_code = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    error_code = jsonObject.getInt("error_code");
                    if (error_code == 200) {
                        isHeaderAdded = true;
                        assetResumeModel = objectMapper.readValue(response, AssetResponseModel.class);
                        fl_resume.setVisibility(View.VISIBLE);
                        showCurretShowUi(headerView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 10) {
                // Tab menu response. The list goes to MainActivity.createMenu and a tab row is
                // built for each entry in the horizontal strip.
                try {
                    objectMapper = new ObjectMapper();
                    assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
                    if (assetMenuTabsModel.error_code == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        final List<MenuTabModel> menuList = assetMenuTabsModel.result;
                        if (menuList.size() > 0) {
                            ((MainActivity)activity).createMenu(menuList);
                            LayoutInflater tabInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

                            for (int i = 0; i < menuList.size(); i++) {
                                View mLinearView = tabInflater.inflate(R.layout.row_tabs, null);
                                TextView tv_tab = (TextView) mLinearView.findViewById(R.id.tv_tab);
                                ImageView iv_tab = (ImageView) mLinearView.findViewById(R.id.iv_tab);
                                try {
                                    // The icon is sized 25 dp square. A failure while building the
                                    // image is caught per tab, so the remaining tabs are still
                                    // added.
                                    String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 25), AppUtils.dpToPx(activity, 25), menuList.get(i).image_public_id_active);
                                    if (null != image_url && image_url.trim().length() > 0) {
                                        // Picasso shows the placeholder until the icon loads; both
                                        // callbacks are empty.
                                        Picasso.with(activity).load(image_url).fit().placeholder(activity.getResources().getDrawable(R.drawable.icon_not_loaded_purple)).into(iv_tab, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                View seperator = mLinearView.findViewById(R.id.seperator);
                                linTabs = (LinearLayout) mLinearView.findViewById(R.id.rl_tab);
                                // The separator is hidden after the last tab only. With three
                                // tabs, indices 0 and 1 show it and index 2 does not.
                                if (i == menuList.size() - 1) {
                                    seperator.setVisibility(View.GONE);
                                } else {
                                    seperator.setVisibility(View.VISIBLE);
                                }
                                tv_tab.setText(menuList.get(i).menu_name);
                                // The index stored here is what onClick later uses to pick the
                                // tab's menu entry.
                                linTabs.setTag(i);
                                linTabs.setOnClickListener(this);
                                lin_tabs.addView(mLinearView);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs for every request code, so the bar and the swipe spinner stop after any
            // response.
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !(activity.isFinishing())) {
            if (requestCode == 1) {
                loadingMore = false;
                if (homeContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("No record found");
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Clears the shared params map, then sends only charge_code from a fresh local map. The result
     * comes back as request code 5.
     */
    public void getVideoDataFromChargeCode(String code) {
        params.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", code);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.GETVIDEOURL.path, params, header, this, module, 5);
    }


    /**
     * Fills the resume header from the code 5 result and MainActivity's stored progress, and wires
     * its Resume and Mark as watched buttons.
     */
    private void showCurretShowUi(View mView) {
        final AssetModel resumeModel = assetResumeModel.assetData;
        showProgress = (ProgressBar) mView.findViewById(R.id.progressBar);
        thumbnailProgressBar = (ProgressBar) mView.findViewById(R.id.pb_thumbnail);
        tvStartTime = (TextView) mView.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) mView.findViewById(R.id.tv_end_time);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_marked_watched = (TextView) mView.findViewById(R.id.tv_marked_watch);
        channelLogo = (NetworkImageView) mView.findViewById(R.id.iv_channel_logo);
        thumbnailIV = (ImageView) mView.findViewById(R.id.thumbnail);
        bt_resume = (Button) mView.findViewById(R.id.button);
        ImageLoader imageLoader = NexgTvApplication.getInstance().getImageLoader();

        int totalWatchDuration = ((MainActivity) activity).resumeProgress;
        int totalVideoDuration = AppUtils.getShowPassedDurationInMilliSeconds(resumeModel.hours, resumeModel.min, resumeModel.sec);
        // Multiplying by 100 first keeps integer precision. For example, 30000 watched of 120000
        // gives 25, where 30000 / 120000 would be 0.
        showProgress.setProgress(100 * totalWatchDuration / totalVideoDuration);

        tvStartTime.setText("00:00");
        // The end time joins the raw fields without padding, so hours 1, min 5, sec 9 displays as
        // "1:5:9".
        tvEndTime.setText(resumeModel.hours + ":" + resumeModel.min + ":" + resumeModel.sec);
        tv_title.setText(resumeModel.name);

        // Loads the thumbnail through the app's shared Volley ImageLoader. The thumbnail spinner
        // is hidden both when a bitmap arrives and on error.
        imageLoader.get(resumeModel.image, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    thumbnailIV.setImageBitmap(response.getBitmap());
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                thumbnailProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Resume sets isResume to true, so MainActivity starts playback as a resume of this asset
        // rather than from the list.
        bt_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).isResume = true;
                ((MainActivity) activity).charge_code = resumeModel.code;
                ((MainActivity) activity).asset_id = resumeModel._id;
                ((MainActivity) activity).getVideoUrlFromChargeCode();
            }
        });

        // Clears the resume state in MainActivity and in preferences, so the next list load no
        // longer sees a charge code and will not rebuild the header.
        tv_marked_watched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).resumeModel = null;
                ((MainActivity) activity).resumeProgress = 0;
                ((MainActivity) activity).charge_code = "";
                ((MainActivity) activity).isResume = false;
                AppSharedPrefrence.putString(activity, "charge_code", "");
                AppSharedPrefrence.putCount(activity, "resumeProgress", 0);
                fl_resume.setVisibility(View.GONE);
            }
        });
    }

    private String getColoredSpanned(String text, String color) {
        // For example, ("Hi", "#fff") returns "<font color=#fff>Hi</font>".
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Opens the birth date picker on today's date. The maximum date is today, so no future date
     * can be picked; the choice arrives in onDateSet.
     */
    private void setUSerDate(HomeModel showModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(
                this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    /**
     * A null or empty pin leads to creating one; otherwise the user is asked for the existing pin
     * for this item.
     */
    private void checkUserPinAvailable(HomeModel showModel) {
        if (pin == null || pin.equalsIgnoreCase("")) {
            createNewPinDialog();
        } else {
            confirmPinDialog(showModel);
        }
    }

    /**
     * Plain notice dialog; its button only closes it.
     */
    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView tv_done = (TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();
    }

    /**
     * Done requires both fields to be four characters long and equal. For example, "1234" twice
     * sets isPinCreated and sends the profile update, and the code 3 response then plays the item.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "PIN not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }
            }
        });

        // Skip closes the dialog without saving anything, so the item is not played.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();
    }

    /**
     * The entry is compared with the stored pin ignoring case. Only a match starts playback and
     * closes the dialog.
     */
    private void confirmPinDialog(final HomeModel homeModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "Enter PIN does not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_pin_dialog.cancel();
            }
        });
        confirm_pin_dialog.show();
    }

    /**
     * Null values are left out of the request. From onDateSet the pin is null, so only the name,
     * birth date and email are sent. The response is handled as request code 3.
     */
    private void getDataForUpdateProfile(String getpin) {
        bar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        if (getpin != null)
            params.put("pin", getpin);
        if (name != null)
            params.put("first_name", name);
        if (dob != null)
            params.put("dob", dob);
        if (email != null)
            params.put("email", email);

        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 3);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        isPullToRefresh = true;
        isPagination = false;
        hitServiceForHome();
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        if (AppUtils.getAge(dob) < 18) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);
    }

}

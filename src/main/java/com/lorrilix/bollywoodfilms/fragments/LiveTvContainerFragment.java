/*
 * Shows the Live TV screen as a tabbed pager whose tabs come from a server request. onCreateView
 * logs the screen visit, styles the host activity's bars and either requests the tab list or shows
 * a no-internet state. onResponse and onError then either build the pager through intViewPager or
 * show an empty state with a message. hitLiveTvFilterService runs the same request again, so the
 * tabs can be rebuilt on the same pager and strip. The host is cast to MainActivity throughout, so
 * it must be that activity.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.activities.SplashActivity;
import com.lorrilix.bollywoodfilms.adapters.LiveTvContainerAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetMenuTabsModel;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.GATracker;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.NetworkConnection;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the tab-list response through ApiResponseListener, and hosts one child page per
 * MenuTabModel through LiveTvContainerAdapter.
 */
public class LiveTvContainerFragment extends BasePagerFragment implements ApiResponseListener {

    private View view;
    private LiveTvContainerAdapter adapter;
    private Activity activity;
    private PagerSlidingTabStrip tabs;
    /**
     * Holds the most recently parsed tab response, and is replaced on each reload.
     */
    AssetMenuTabsModel assetMenuTabsModel;
    private ObjectMapper objectMapper;
    /**
     * Shared by every call to hitWebservice; the same three keys are overwritten on each call.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ProgressBar bar;
    TextView empty_state_text;
    LinearLayout lin_empty_state;

    public LiveTvContainerFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_live_tv_container, container, false);
        activity = getActivity();

        // Starts a fresh screen stack named after the Live TV tab; intViewPager and onPageSelected
        // later push tab names onto it.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_live_tv));
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.tab_live_tv), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity,getString(R.string.tab_live_tv),"Visit");
        // Clears child screen names left from earlier screens before this tab adds its own.
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        bar = (ProgressBar) view.findViewById(R.id.pbar);

        // With no connection, no request is made, the empty state shows the no-internet text, and
        // the pager stays without an adapter.
        if (AppUtils.isInternetOn(activity))
            hitWebservice();
        else{
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }

        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        // Lets the strip treat its tabs as having child pages; the flag is read inside
        // PagerSlidingTabStrip.
        tabs.hasChild = true;
        TextView tv_view_guide = view.findViewById(R.id.tv_view_guide);
        // Hands navigation to MainActivity, which loads the TV guide screen in place of this one.
        tv_view_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof AppCompatActivity) {
                    MainActivity mainActivity = ((MainActivity) activity);
                    mainActivity.loadTVGuideFragment();
                }
            }
        });
        return view;
    }

    /**
     * Sends the request for the tab list with request code 1, and shows the progress bar until
     * onResponse or onError hides it.
     */
    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            String language_ids = AppSharedPrefrence.getString(activity, "livetvlanguage");
            String genre_ids = AppSharedPrefrence.getString(activity, "livetvgenre");
            // The filter icon is marked active when either stored id string is longer than five
            // characters after trimming. These are the same keys LiveTvFragment builds as module +
            // "language" and module + "genre" when its module is "livetv".
            if (language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else
                ((MainActivity) activity).isFilterApplied(false);
            bar.setVisibility(View.VISIBLE);
            TextView emptyText = view.findViewById(R.id.emptyText);
            emptyText.setVisibility(View.GONE);
            params.put("type","livetv");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            // Sends the stored session id as the authorization header; if this fragment gets error
            // code 220 or 201 in reply, onResponse clears all preferences.
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path,
                    params, header, this, "Live_Tv_Menu", 1);
        } else {
            // A second connectivity check, through NetworkConnection, can fail after AppUtils
            // reported the network as on; in that case the emptyText view shows the message.
            TextView emptyText = view.findViewById(R.id.emptyText);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    /**
     * Hides the action-bar spinner and screen dropdown, shows the bottom tabs, and paints the
     * status bar and toolbar in the Live TV colours.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_live_tv_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_live_tv));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
        }
    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Skips all view work once the fragment is detached or its activity is finishing, because
        // the views and resources may be gone.
        if (isAdded() && !activity.isFinishing()) {
            try {
                // Parses the whole body into AssetMenuTabsModel; a malformed body goes to the
                // IOException branch below.
                objectMapper = new ObjectMapper();
                assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
                if (assetMenuTabsModel.error_code == 200) {
                    lin_empty_state.setVisibility(View.GONE);
                    TextView tv_view_guide = view.findViewById(R.id.tv_view_guide);
                    tv_view_guide.setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.VISIBLE);
                    final List<MenuTabModel> menuList = assetMenuTabsModel.result;
                    // An empty tab list shows the "nothing" text instead of a pager, so
                    // intViewPager is only reached with at least one tab; it reads index 0.
                    if (menuList.size() > 0) {
                        intViewPager(menuList);
                    } else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }
                } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                    // Error code 220 or 201 wipes every stored preference and restarts the app at
                    // SplashActivity, finishing this activity.
                    AppSharedPrefrence.clearAllPrefs(activity);
                    Intent i = new Intent(activity, SplashActivity.class);
                    startActivity(i);
                    activity.finish();
                } else {
                    // Any other error code hides the guide link and tabs, and shows the server's
                    // error_message in the empty state.
                    TextView tv_view_guide = view.findViewById(R.id.tv_view_guide);
                    tv_view_guide.setVisibility(View.INVISIBLE);
                    tabs.setVisibility(View.INVISIBLE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(assetMenuTabsModel.error_message);
                    TextView emptyText = view.findViewById(R.id.emptyText);
                    emptyText.setVisibility(View.GONE);
                }
                // Runs after every branch of the error-code check, including the restart branch.
                bar.setVisibility(View.GONE);

            } catch (IOException e) {
                // A parse failure shows the same hidden-tabs empty state as an unknown error code,
                // but with the generic "nothing" text.
                e.printStackTrace();
                TextView tv_view_guide = view.findViewById(R.id.tv_view_guide);
                tv_view_guide.setVisibility(View.INVISIBLE);
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
                TextView emptyText = view.findViewById(R.id.emptyText);
                emptyText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the screen title once the host activity exists; setFragmentTitle does the same on
     * demand.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_live_tv));
        }


    }

    /**
     * Public so the host can restore the Live TV title, for example after another screen has
     * changed it.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_live_tv));
        }
    }

    /**
     * A failed request hides the tabs and guide link and shows the generic "nothing" message, for
     * every request code.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            TextView tv_view_guide = view.findViewById(R.id.tv_view_guide);
            tv_view_guide.setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
        }
    }

    /**
     * Binds a new adapter for the tab list to the pager and strip, sets the filter icon for the
     * first tab, and records the first tab in the screen stack.
     */
    private void intViewPager(final List<MenuTabModel> menuList) {
        adapter = new LiveTvContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tabs, rounded down, alive on each side: 7 tabs keep 3, and 1 tab gives 0,
        // which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        // Converts 4 dp to pixels for the current screen; at a density of 2.0 that is 8 px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // A filter loads the tabs again: drop the listeners of the last load (the strip adds its own again below).
        pager.clearOnPageChangeListeners();
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // A first tab flagged "Browse Channel" (the match ignores case) hides the filter icon; any
        // other first tab shows it.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
        // The first tab's name goes into both the child list and the screen stack before the visit
        // is tracked, so the tracked path ends with that tab.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity,NexgTvApplication.getInstance().getAllScreenVisit(),"Visit");

        // Added after the clear above, so each load leaves one listener of this kind, bound to
        // that load's menuList.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same flag rule as the first tab to switch the filter icon as the user
                // changes tabs.
                if (menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }

                // Restyles the tab titles so the selected tab stands out.
                tabs.updateTabStyles(true);

                // Replace the previous tab's screen name with the newly selected one
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }

                // The stack ends with the selected tab, so the tracked screen path always names
                // the page now in view.
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
                NexgTvApplication.getInstance().sendVisitEventToVizury(activity,NexgTvApplication.getInstance().getAllScreenVisit(),"Visit");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Reloads the tab list, for example after the filter settings have changed; it goes through
     * the same two connectivity checks.
     */
    public void hitLiveTvFilterService() {
        hitWebservice();
    }
}

/*
 * Hosts the VOD section: it fetches the list of VOD menu tabs, builds a ViewPager with a tab strip
 * from them and records screen visits for analytics. onCreateView styles the action bar through
 * MainActivity, starts a fresh analytics stack and calls hitWebservice when online. onResponse
 * parses AssetMenuTabsModel and acts on the code. A code of 200 with tabs leads to intViewPager. A
 * code of 220 or 201 clears the stored preferences and returns to SplashActivity. Any other code
 * shows the server's message. hitVodFilterService reruns the same request, and the host activity
 * is cast to MainActivity throughout.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.lorrilix.bollywoodfilms.adapters.VodContainerAdapter;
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

public class VODContainerFragment extends BasePagerFragment implements ApiResponseListener {

    private View view;
    private Activity activity;
    private ProgressBar bar;
    /**
     * A field, so it keeps its entries across refetches; each fetch writes the same three keys
     * again.
     */
    private HashMap<String, String> params = new HashMap<>();
    AssetMenuTabsModel assetMenuTabsModel;
    private Boolean isRegistered = false;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private ObjectMapper objectMapper;
    private VodContainerAdapter adapter;
    private PagerSlidingTabStrip tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vod_container, container, false);
        activity = getActivity();
        // The analytics stack is reset to the VOD tab name before the visit is tracked, and child
        // screen names from earlier tabs are cleared.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_vod));
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.tab_vod), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.tab_vod), "Visit");
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        // When offline, no request is made and the no-internet message is shown, but the pager and
        // tab strip are still looked up below.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        // pager is not declared in this class, so it comes from BasePagerFragment.
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.hasChild = false;

        return view;
    }

    private void hitWebservice() {


        // A second connectivity check, which reports its failure in the separate emptyText view
        // instead of the empty-state layout.
        if (NetworkConnection.getInstance().isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

            // A filter counts as applied when either stored id string is longer than 5 characters
            // after trimming. For example, two empty strings give false, and a 6-character
            // language string gives true.
            String language_ids = AppSharedPrefrence.getString(activity, "vodlanguage");
            String genre_ids = AppSharedPrefrence.getString(activity, "vodgenre");

            if (language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }
            params.put("type", "vod");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> header = new HashMap<String, String>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // Requests the tab list from the LIVE_TV_TABS path with type "vod", tagged
            // "Movies_Menu" with request code 1.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, VODContainerFragment.this, "Movies_Menu", 1);
        } else {
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    private void updateActionBarUI() {
        // Hides the action bar spinner, applies the VOD colours to the status bar and toolbar, and
        // shows the bottom tab bar.
        if (activity instanceof AppCompatActivity) {
            (((MainActivity) activity).getSpinnnerInActionBar()).setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Ignores a reply that arrives after the fragment is detached or the activity is
        // finishing.
        if (isAdded() && !activity.isFinishing()) {
            try {
                objectMapper = new ObjectMapper();

                assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
                // The server signals its outcome in error_code: 200 means success, 220 and 201 end
                // the session, and any other value is shown as a message.
                if (assetMenuTabsModel.error_code == 200) {
                    lin_empty_state.setVisibility(View.GONE);

                    tabs.setVisibility(View.VISIBLE);
                    List<MenuTabModel> menuList = assetMenuTabsModel.result;
                    // With no tabs, the strip stays visible and the "nothing" message is shown
                    // instead of building an empty pager.
                    if (menuList.size() > 0) {
                        intViewPager(menuList);
                    } else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));

                    }
                } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                    // Clears every stored preference, including the value used as the
                    // authorization header, then restarts at SplashActivity and closes this
                    // activity.
                    AppSharedPrefrence.clearAllPrefs(activity);
                    Intent splash = new Intent(activity, SplashActivity.class);
                    startActivity(splash);
                    activity.finish();
                } else {
                    tabs.setVisibility(View.INVISIBLE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    // The server's own message is shown for codes other than 200, 220 and 201.
                    empty_state_text.setText(assetMenuTabsModel.error_message);
                    ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
                }
                // Runs after every branch of the code check, so the progress bar is hidden
                // whenever parsing succeeds.
                bar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);

                lin_empty_state.setVisibility(View.VISIBLE);

                empty_state_text.setText(getResources().getString(R.string.nothing));
                ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the VOD title once the activity exists; setFragmentTitle lets callers apply the
        // same title again later.
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
    }


    @Override
    public void onError(String error, int requestCode) {
        // A failed request hides the tabs and progress bar and shows the "nothing" message.
        if (isAdded() && !activity.isFinishing()) {
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));

        }
    }

    /**
     * Binds the adapter and tab strip, sets the filter icon and analytics for the first tab, then
     * tracks later tab changes. The caller ensures menuList is not empty.
     */
    private void intViewPager(final List<MenuTabModel> menuList) {

        adapter = new VodContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tabs alive off screen, using integer division: 5 tabs give 2, and 1 tab
        // gives 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        // Converts 4 dp to pixels for the screen density; at density 2.0 that is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // A filter loads the tabs again: drop the listeners of the last load (the strip adds its own again below).
        pager.clearOnPageChangeListeners();
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // The filter icon is hidden when the first tab's menu_fix_flag is "Browse Category"
        // (case-insensitive) and shown for any other value.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);

        }
        // The first tab's name is added to both analytics stacks before the whole stack is
        // reported as a visit.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Applies the same filter icon rule to each newly selected tab.
                if (menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }

                tabs.updateTabStyles(true);
                // Drops the previous tab's entry from screensStrings, if there is one, so the
                // stack ends with the newly selected tab. For example, [VOD, Movies] becomes [VOD,
                // Series].
                if (NexgTvApplication.getInstance().screensStrings.size() > 0)
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
                NexgTvApplication.getInstance().sendVisitEventToVizury(activity, NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Reruns the tab request, reusing the params field and the filter check in hitWebservice.
     */
    public void hitVodFilterService() {
        hitWebservice();
    }

    public void hideFilterIcon() {
        // Finds the current page's fragment by the tag "android:switcher:<pager id>:<current
        // index>". The filter icon is hidden only when that fragment is a VODCategoryFragment, and
        // a null lookup leaves the icon unchanged.
        Fragment fr = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (fr instanceof VODCategoryFragment) {
            ((MainActivity) activity).filterIcon(false);
        }
    }

}

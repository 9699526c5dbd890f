/*
 * Shows a tab strip and pager of menu tabs for one content type, with the tabs fetched from the
 * server. onCreateView gets back the menu name and content type from the arguments when needed,
 * then reports the visit to analytics and restyles the host's toolbar. It starts the request only
 * when the device is online. hitWebservice adds the platform, catalogue and session header to the
 * shared params map, and the reply comes back to onResponse or onError as this fragment is the
 * listener. A successful non-empty reply builds the pager through intViewPager, which also keeps
 * the analytics screen stack in step with the selected tab. hitWebservice casts the host to
 * MainActivity without a check, so the fragment must be hosted by MainActivity.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.activities.SplashActivity;
import com.lorrilix.bollywoodfilms.adapters.HomeMenuContainerAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains the logic for handle tab view pagers of different tabs
 */
public class HomeMenuFragment extends BasePagerFragment implements ApiResponseListener {


    private Activity activity;
    private ObjectMapper objectMapper;
    List<MenuTabModel> menuList = new ArrayList<>();
    LinearLayout lin_empty_state;
    TextView empty_state_text;
    String[] list;
    private HomeMenuContainerAdapter adapter;
    private ProgressBar bar;
    private String menu_name;
    /**
     * Query map kept for the fragment's lifetime; content_type is set once, and each hitWebservice
     * call overwrites plateform and catlogue with the same keys rather than adding new ones.
     */
    private HashMap<String, String> params = new HashMap<>();
    AssetMenuTabsModel assetMenuTabsModel;

    public HomeMenuFragment() {
    }

    /**
     * Stores the values in fields and also in the arguments bundle under "module" and "assetType",
     * so an instance later built through the no-arg constructor can recover them in onCreateView.
     */
    public HomeMenuFragment(String menu_fix_flag, String menu_name) {
        this.menu_name = menu_name;
        params.put("content_type", menu_fix_flag);
        Bundle bundle = new Bundle();
        bundle.putString("module", menu_name);
        bundle.putString("assetType", menu_fix_flag);
        setArguments(bundle);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu_container, container, false);
        activity = getActivity();
        // A null menu_name means the no-arg constructor was used, so both values are read back
        // from the arguments the other constructor saved.
        if (menu_name == null && getArguments() != null) {
            menu_name = getArguments().getString("module");
            params.put("content_type", getArguments().getString("assetType"));
        }


        // Starts a fresh analytics screen stack named by the exclusive string, then reports that
        // stack as a screen view and a Visit event to GATracker and Vizury.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.exclusive));
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.exclusive), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.exclusive), "Visit");



        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        TextView emptyText = view.findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);
        tabs.hasChild = false;
        pager.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        // Offline, no request is made: the progress bar is hidden and the empty state shows the
        // no-internet text, while pager and tabs stay as laid out.
        if (AppUtils.isInternetOn(activity)){
            hitWebservice();

        }else {
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);

            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }


        return view;
    }


    public void hitWebservice() {
        // This second check uses NetworkConnection and only shows a toast when offline, so a
        // filter refresh through hitExclusiveFilterService leaves the current tabs in place.
        if (NetworkConnection.getInstance().isConnected(activity)) {

            bar.setVisibility(View.VISIBLE);

            // Filter selections are stored per menu, under the menu name followed by "language" or
            // "genre".
            String language_ids = AppSharedPrefrence.getString(activity,menu_name+"language");
            String genre_ids = AppSharedPrefrence.getString(activity,menu_name+"genre");

            // The filter counts as applied when either trimmed value is longer than 5 characters;
            // a 6-character value turns it on, while 5 or fewer leaves it off.
            if (language_ids.trim().length()> 5 || genre_ids.trim().length()> 5){
                ((MainActivity)activity).isFilterApplied(true);
            }else {
                ((MainActivity)activity).isFilterApplied(false);
            }


            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);

            Map<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            // The authorization header carries the OTP session id saved in preferences.
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));



            // Passing this as listener routes the reply to onResponse or onError with request code
            // 1.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, this, "Live_Tv_Menu", 1);

        }
        else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));

        }
    }

    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).hideBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
            ((MainActivity) activity).showActionBarMenus();
            ((MainActivity) activity).filterIcon(false);

        }
    }


    /**
     * Pages are created through the child fragment manager, so the tab fragments are nested in
     * this one.
     */
    private void intViewPager(List<MenuTabModel> menuList) {
        adapter = new HomeMenuContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tab count, rounded down, alive on each side; 5 tabs keep 2, and 1 tab
        // gives 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size()/2);
        // Clears listeners left by an earlier call so a re-fetch does not stack duplicate
        // analytics listeners; it runs before tabs.setViewPager, so whatever the strip attaches is
        // kept.
        pager.clearOnPageChangeListeners();
        tabs.setViewPager(pager);

        // Index 0 is safe because onResponse calls this only with a non-empty list; no page change
        // has happened yet, so the first tab is reported here.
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
            tabs.updateTabStyles(true);
            // Pops the previous tab's name before pushing the new one, so the stack holds only the
            // current tab's name on top; the size check avoids removing from an empty list.
            if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
            }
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


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(menu_name);

        }
    }

    /**
     * Lets the host put this menu's title back, for example when returning to this screen.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(menu_name);

        }
    }

    /**
     * Matches the tag FragmentPagerAdapter gives its pages, "android:switcher:" plus the pager id
     * and page index, and returns null when no fragment has that tag.
     */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    /**
     * Re-runs the request so the stored language and genre filters are read again and the filter
     * flag is recomputed.
     */
    public void hitExclusiveFilterService(){
        hitWebservice();
    }


//    ************************************* API Manager Part start**********************************

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can arrive after the fragment is detached, when getResources and the views
        // would no longer work, so it is dropped.
        if (!isAdded()) return;
        if (activity.isFinishing()) return;							//When the responce is backed up and activity is finished.
        try {
            objectMapper = new ObjectMapper();
            assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
            if (assetMenuTabsModel.error_code == 200) {
                tabs.setVisibility(View.VISIBLE);
                lin_empty_state.setVisibility(View.GONE);
                List<MenuTabModel> menuList = assetMenuTabsModel.result;

                if (menuList.size()>0){
                    intViewPager(menuList);
                    tabs.setVisibility(View.VISIBLE);
                }else {

                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }

            }else if (assetMenuTabsModel.error_code == 220||assetMenuTabsModel.error_code == 201){
                AppSharedPrefrence.clearAllPrefs(activity);
                Intent splash = new Intent(activity, SplashActivity.class);
                startActivity(splash);
                activity.finish();
            } else {
                lin_empty_state.setVisibility(View.VISIBLE);

                empty_state_text.setText(getResources().getString(R.string.tv_no_record));
            }
        } catch (IOException e) {
            e.printStackTrace();
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.tv_no_record));
        }
        // The progress bar is hidden on every path that gets past the two early returns.
        bar.setVisibility(View.GONE);
    }



    @Override
    public void onError(String error, int requestCode) {
        // Same guard as onResponse, so a late failure does not touch views or resources of a
        // detached fragment.
        if (activity.isFinishing()|| !isAdded()) return;
        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);

        empty_state_text.setText(getResources().getString(R.string.tv_no_record));
    }


    //************************************* API Manager Part End**********************************


}

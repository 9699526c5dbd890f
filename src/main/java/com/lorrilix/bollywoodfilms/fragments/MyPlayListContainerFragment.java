/*
 * Loads the playlists with one GET request and shows each one as a tab in a pager under a tab
 * strip, hiding the progress bar once a reply or an error arrives. onCreateView binds the views
 * and starts the request. onResponse maps the JSON with Jackson and, on code 200 with a non-empty
 * list, builds the pager through intViewPager. Page listeners hide the host MainActivity's delete
 * button for a playlist named "default" and show it for any other. confirmDeletePlayList and
 * notifyAdapter forward to the FragmentPlayList on the current page, so they need a pager that has
 * already been built.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.MyPlayListContainerAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.PlayListArrayListModel;
import com.lorrilix.bollywoodfilms.models.PlayListModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlayListContainerFragment extends BasePagerFragment implements ApiResponseListener {


    private Activity activity;
    private PagerSlidingTabStrip tabs;
    private ProgressBar bar;
    /**
     * Each call to getPlayList puts the same three keys into this map, so a repeated request
     * overwrites them rather than adding more.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Stays null until a reply with code 200 holds at least one playlist; confirmDeletePlayList
     * and notifyAdapter read it.
     */
    private MyPlayListContainerAdapter adapter;
    private View view;
    private ObjectMapper objectMapper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_playlist_container, container, false);
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        getPlayList();
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ((MainActivity)activity).hideDeletePlayListButton();

        return view;
    }

    /**
     * The session id stored in shared preferences goes in the authorization header. The reply
     * returns to onResponse or onError with request code 1, which neither callback checks.
     */
    public void getPlayList() {
        params.put("action", "getplaylist");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();

        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A reply is dropped once the fragment is detached or the activity is finishing, because
        // intViewPager calls getResources and getChildFragmentManager, and both need an attached
        // fragment.
        if (isAdded() && !activity.isFinishing()) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                PlayListArrayListModel model = objectMapper.readValue(response, PlayListArrayListModel.class);
                // Only code 200 with one or more playlists builds the pager. An empty list or any
                // other code just hides the progress bar.
                if (model.error_code == 200) {
                    List<PlayListModel> menuList = model.getResult();
                    if (menuList.size() > 0) {
                        intViewPager(menuList);
                    }
                }
                bar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {

            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
        }

    }
    /**
     * A new adapter is built from the list on every load, so a reload after a deletion replaces
     * all pages.
     */
    private void intViewPager(final List<PlayListModel> menuList) {

        tabs.setVisibility(View.VISIBLE);

        adapter = new MyPlayListContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // The limit equals the playlist count, so every page fragment is kept while swiping. With
        // 3 playlists the limit is 3, and the farthest page is only 2 away.
        pager.setOffscreenPageLimit(menuList.size());
        // A deleted playlist loads the tabs again: drop the listeners of the last load (the strip adds its own again below).
        pager.clearOnPageChangeListeners();
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This runs on each scroll frame with the position of the leftmost visible page, so
            // the button follows the page being dragged. The name check ignores case, so "Default"
            // also hides the button.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (menuList.get(position).getName().equalsIgnoreCase("default")) {
                    ((MainActivity)activity).hideDeletePlayListButton();

                }else {
                    ((MainActivity)activity).showDeletePlayListButton();

                }

            }

            @Override
            public void onPageSelected(int position) {
                tabs.updateTabStyles(true);

                if (menuList.get(position).getName().equalsIgnoreCase("default")) {
                    ((MainActivity)activity).hideDeletePlayListButton();

                }else {
                    ((MainActivity)activity).showDeletePlayListButton();

                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the screen title once the activity exists; setFragmentTitle does the same for
        // callers that need it set again later.
        if (activity instanceof AppCompatActivity) {
            (( MainActivity)activity).setScreenTitle(getString(R.string.my_playlist));
        }

    }


    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            (( MainActivity)activity).setScreenTitle(getString(R.string.my_playlist));
        }

    }

    /**
     * The current page's fragment handles its own deletion. The adapter must already exist, and
     * the page must be a FragmentPlayList, or the cast fails.
     */
    public void confirmDeletePlayList(){
      Fragment fr = adapter.getRegisteredFragment(pager.getCurrentItem());
        ((FragmentPlayList) fr).confirmDeletePlayList();
    }
    /**
     * Uses the same current-page lookup as confirmDeletePlayList and passes the refresh to that
     * page's fragment.
     */
    public void notifyAdapter(){
      Fragment fr = adapter.getRegisteredFragment(pager.getCurrentItem());
        ((FragmentPlayList) fr).notifyAdapter();
    }
}

/*
 * Hosts every screen in one content frame: a bottom tab replaces the frame's fragment after
 * popping the whole back stack, while drawer entries and detail screens are added on top with a
 * back stack entry. A back stack listener shows the bottom tabs again when the stack empties and
 * asks the top screen to restore its title. Playback starts when a caller sets charge_code, packs,
 * asset_id and isResume and calls getVideoUrlFromChargeCode. The server's answer then either plays
 * the stream in the player panel or sends the user to verification, pack purchase or a fresh
 * start, and a successful verification or purchase retries the same request. Playlist requests go
 * through the same callServer and onResponse, told apart by request code.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.PipAdapter;
import com.lorrilix.bollywoodfilms.adapters.RecommendAndInfoFragmentTabsPagerAdapter;
import com.lorrilix.bollywoodfilms.adapters.WeeklyScheduleAdapter;
import com.lorrilix.bollywoodfilms.fragments.AllChannelFragment;
import com.lorrilix.bollywoodfilms.fragments.CategoriesWiseChannelsFragment;
import com.lorrilix.bollywoodfilms.fragments.HomeFragment;
import com.lorrilix.bollywoodfilms.fragments.HomeMenuFragment;
import com.lorrilix.bollywoodfilms.fragments.LiveTvContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.LiveTvFragment;
import com.lorrilix.bollywoodfilms.fragments.MovieCategoryWiseFragment;
import com.lorrilix.bollywoodfilms.fragments.MoviesContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.MoviesFragment;
import com.lorrilix.bollywoodfilms.fragments.MyPlayListContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.NonStopNewsFragment;
import com.lorrilix.bollywoodfilms.fragments.QualityDialogFragment;
import com.lorrilix.bollywoodfilms.fragments.QuickyContentFragment;
import com.lorrilix.bollywoodfilms.fragments.QuickyFragment;
import com.lorrilix.bollywoodfilms.fragments.SettingsFragment;
import com.lorrilix.bollywoodfilms.fragments.TvGuideFragment;
import com.lorrilix.bollywoodfilms.fragments.VODContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.VODFragment;
import com.lorrilix.bollywoodfilms.fragments.WeeklyScheduleFragment;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.interfaces.PipSelectedListener;
import com.lorrilix.bollywoodfilms.models.AssetModel;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.BitFrameModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.models.MoviesModel;
import com.lorrilix.bollywoodfilms.models.NavDrawerOption;
import com.lorrilix.bollywoodfilms.models.PlayListArrayListModel;
import com.lorrilix.bollywoodfilms.models.PlayListModel;
import com.lorrilix.bollywoodfilms.models.ResumeModel;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home of the app: the toolbar with the screen's title, its drop-down, search and filter, the
 * drawer, the frame every screen is shown in, and the bottom tabs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener,
        QualityDialogFragment.QualityChangeListener, PipSelectedListener {

    /**
     * Request codes for the activities this class starts for a result. onActivityResult also
     * handles the literal codes 2001, 2011 and 1111, which no call in this class starts, so these
     * two values must stay distinct from them.
     */
    private static final int FILTER = 8001, PAY_OR_VERIFY = 7004;
    /**
     * Request codes handed to ApiCall through callServer and given back to onResponse and onError
     * to tell which answer arrived. PLAY drives the playback flow; the other four drive the
     * playlist flows.
     */
    private static final int PLAY = 1, PLAYLISTS = 2, PLAYLIST_ADDED = 3, PLAYLIST_DELETED = 4, PLAYLIST_ITEM_DELETED = 5;

    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    /**
     * charge_code, packs and asset_id describe the item to play or add to a playlist.
     * getVideoUrlFromChargeCode and addToPlayList read these fields rather than taking parameters,
     * so callers must set them first. search_name holds the current search term and is null while
     * no results are shown.
     */
    public String charge_code, asset_id, packs, currentTab, search_name;
    /**
     * isResume is set by callers, and when true openDraggableView seeks to resumeProgress.
     * isLiveTv describes the item now in the player, and saveResume skips saving while it is true.
     */
    public boolean isResume, isLiveTv;
    /**
     * resumeProgress is a VideoView position in milliseconds for the last non-live item; onCreate
     * reads it back from prefs.
     */
    public int resumeProgress, homeMenuFragmentPos;
    public ResumeModel resumeModel;
    /**
     * Items of the picture-in-picture strip; onPipSelected indexes its result list by the strip's
     * position.
     */
    public MoviesContentModel pipModel;
    public ImageView iv_clicked_image;
    private TextView screenTitle;
    private Spinner spinner;
    private View bottomTabs, searchIcon, filterIcon, searchResults;
    private EditText searchText;
    private ListView drawerList;
    private View player, deletePlayListIcon;
    private VideoView videoView;
    /**
     * The asset in the player, or null once closePlayer ran; saveResume saves nothing while it is
     * null.
     */
    private AssetModel playing;
    /**
     * Stream variants from the last successful PLAY answer's bit_frame array. quality is the index
     * now in use, reset to 0 for each new item.
     */
    private List<BitFrameModel> qualities = new ArrayList<>();
    private int quality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        screenTitle = (TextView) findViewById(R.id.tv_screen_title);
        spinner = (Spinner) findViewById(R.id.spinner_nav);
        bottomTabs = findViewById(R.id.ll_bottom_tabs);
        searchIcon = findViewById(R.id.iv_search);
        filterIcon = findViewById(R.id.iv_filter);
        searchText = (EditText) findViewById(R.id.et_search);
        searchResults = findViewById(R.id.ll_search_results);
        drawerList = (ListView) findViewById(R.id.lv_drawer);
        player = findViewById(R.id.ll_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        deletePlayListIcon = findViewById(R.id.iv_delete_playlist);
        // The position is restored only when a charge_code was saved, which saveResume always
        // writes together with the position.
        if (AppSharedPrefrence.getString(this, "charge_code").length() > 0)
            resumeProgress = AppSharedPrefrence.getCount(this, "resumeProgress");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // One listener covers the tabs, toolbar icons and player controls; an id missing from this
        // array never reaches onClick.
        for (int id : new int[]{R.id.tv_tab_home, R.id.tv_tab_live_tv, R.id.tv_tab_movies, R.id.tv_tab_vod, R.id.tv_tab_news, R.id.iv_search, R.id.iv_filter,
                R.id.iv_delete_playlist, R.id.video_view, R.id.iv_pip, R.id.iv_quality, R.id.iv_minimise, R.id.iv_close})
            findViewById(id).setOnClickListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-blank text starts a search. Returning
                // true marks every editor action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString().trim().length() > 0)
                    showSearchResults(v.getText().toString().trim());
                return true;
            }
        });
        // Runs after every push or pop. An empty stack means a tab's screen is the root again, so
        // the bottom tabs come back before the title is restored.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    showBottomTab();
                setTopFragmentTitle();
            }
        });
        // On re-creation the fragment manager restores the screens itself, and loadTab would pop
        // and replace them. Skipping both calls also keeps a pushed item from being played again.
        if (savedInstanceState == null) {
            loadTab(new HomeFragment());
            playPushedItem(getIntent());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_home:
                loadTab(new HomeFragment());
                break;
            case R.id.tv_tab_live_tv:
                loadTab(new LiveTvContainerFragment());
                break;
            case R.id.tv_tab_movies:
                loadTab(new MoviesContainerFragment());
                break;
            case R.id.tv_tab_vod:
                loadTab(new VODContainerFragment());
                break;
            // News gets its title and hidden filter icon here, after loadTab, because loadTab has
            // just shown the filter icon again.
            case R.id.tv_tab_news:
                loadTab(new NonStopNewsFragment());
                setScreenTitle(getString(R.string.news));
                filterIcon(false);
                break;
            // The field is only revealed here; the search itself runs from the editor action
            // listener.
            case R.id.iv_search:
                searchText.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                break;
            case R.id.iv_filter:
                openFilter();
                break;
            case R.id.iv_delete_playlist:
                // The icon acts only while the playlist screen is on top.
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (top instanceof MyPlayListContainerFragment)
                    ((MyPlayListContainerFragment) top).confirmDeletePlayList();
                break;
            // Tapping the video brings the panel back to full size, for example from the minimised
            // corner.
            case R.id.video_view:
                showPlayer(true);
                break;
            case R.id.iv_pip:
                // The strip toggles. When it is hidden and a pipModel exists, it gets a new
                // adapter and is shown; in every other case it is hidden.
                RecyclerView pip = (RecyclerView) findViewById(R.id.rv_pip);
                if (pip.getVisibility() == View.GONE && pipModel != null) {
                    pip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    pip.setAdapter(new PipAdapter(this, pipModel, this));
                    pip.setVisibility(View.VISIBLE);
                } else {
                    pip.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_quality:
                // With nothing loaded the button does nothing. The labels keep the order of
                // qualities, so the position the dialog returns indexes qualities directly in
                // onQualityChangeClick, and the position argument marks the quality now playing.
                if (qualities.size() > 0) {
                    CharSequence[] labels = new CharSequence[qualities.size()];
                    for (int i = 0; i < labels.length; i++)
                        labels[i] = qualities.get(i).bit_frame;
                    QualityDialogFragment dialog = new QualityDialogFragment(labels);
                    Bundle args = new Bundle();
                    args.putInt("position", quality);
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "quality");
                }
                break;
            case R.id.iv_minimise:
                showPlayer(false);
                break;
            case R.id.iv_close:
                closePlayer();
                break;
        }
    }

    /**
     * Opens the filter for the list screen on top, with the prefs' module it reads its filter from.
     */
    private void openFilter() {
        // The module extra is the prefix FilterActivity saves the chosen ids under, and assetType
        // is passed along with it. A home-menu section forwards its own arguments, which
        // loadHomeMenuFragment set to its menu name and flag. Any other screen has no filter, so
        // the method returns without starting anything.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Intent filter = new Intent(this, FilterActivity.class);
        if (top instanceof LiveTvContainerFragment)
            filter.putExtra("module", "livetv").putExtra("assetType", "livetv");
        else if (top instanceof MoviesContainerFragment)
            filter.putExtra("module", "movie").putExtra("assetType", "movie");
        else if (top instanceof VODContainerFragment)
            filter.putExtra("module", "vod").putExtra("assetType", "vod");
        else if (top instanceof TvGuideFragment)
            filter.putExtra("module", "tvguide").putExtra("assetType", "channel");
        else if (top instanceof HomeMenuFragment)
            filter.putExtras(top.getArguments());
        else if (top instanceof HomeFragment)
            filter.putExtra("module", "home").putExtra("assetType", "").putExtra("isFromHome", true);
        else if (top instanceof QuickyContentFragment)
            filter.putExtra("module", "quicky").putExtra("assetType", "quicky");
        else
            return;
        // The result comes back in onActivityResult under FILTER, where the screen then on top is
        // asked to reload with the new filter.
        startActivityForResult(filter, FILTER);
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open layer in this order: drawer, full-size player (minimised, not
        // closed), search field or results. Only then does it fall back to the default, which pops
        // the back stack or leaves. A minimised player stays open through Back.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (player.getVisibility() == View.VISIBLE && findViewById(R.id.player_pager).getVisibility() == View.VISIBLE)
            showPlayer(false);
        else if (searchResults.getVisibility() == View.VISIBLE || searchText.getVisibility() == View.VISIBLE)
            closeSearch();
        else
            super.onBackPressed();
    }

    /**
     * Shows a section of the bottom tabs, in place of whatever was on screen.
     */
    private void loadTab(Fragment fragment) {
        // Search is closed and the toolbar icons shown before the swap. Popping the whole stack
        // makes the tab's fragment the root, and the listener then shows the bottom tabs.
        // commitAllowingStateLoss avoids IllegalStateException after the state is saved, but such
        // a change can be lost if the activity is then re-created.
        closeSearch();
        showActionBarMenus();
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /**
     * Asks the screen now on top to put its title back, after the user came back to it. The drop-down
     * is hidden: the screens that have one show it again; the Movies and VOD tabs put their filter back.
     */
    private void setTopFragmentTitle() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        hideScreenDropdown();
        if (top instanceof HomeFragment)
            ((HomeFragment) top).setFragmentTitle();
        else if (top instanceof HomeMenuFragment)
            ((HomeMenuFragment) top).setFragmentTitle();
        else if (top instanceof LiveTvContainerFragment)
            ((LiveTvContainerFragment) top).setFragmentTitle();
        else if (top instanceof MoviesContainerFragment) {
            ((MoviesContainerFragment) top).setFragmentTitle();
            // The filter icon is shown before the container's hideFilterIcon runs, so the
            // container decides last whether it stays.
            filterIcon(true);
            ((MoviesContainerFragment) top).hideFilterIcon();
        } else if (top instanceof VODContainerFragment) {
            ((VODContainerFragment) top).setFragmentTitle();
            filterIcon(true);
            ((VODContainerFragment) top).hideFilterIcon();
        } else if (top instanceof MovieCategoryWiseFragment)
            ((MovieCategoryWiseFragment) top).setFragmentTitle();
        else if (top instanceof VODFragment)
            ((VODFragment) top).setFragmentTitle();
        else if (top instanceof CategoriesWiseChannelsFragment)
            ((CategoriesWiseChannelsFragment) top).setFragmentTitle();
        else if (top instanceof AllChannelFragment)
            ((AllChannelFragment) top).setFragmentTitle();
        else if (top instanceof TvGuideFragment)
            ((TvGuideFragment) top).setFragmentTitle();
        else if (top instanceof MyPlayListContainerFragment)
            ((MyPlayListContainerFragment) top).setFragmentTitle();
        else if (top instanceof QuickyFragment)
            ((QuickyFragment) top).setFragmentTitle();
        else if (top instanceof NonStopNewsFragment)
            setScreenTitle(getString(R.string.news));
    }

    /**
     * Each search sets a new adapter, which replaces the pages of any earlier search. Page 0 lists
     * live TV, page 1 movies and any other position VOD, matching the order of titles.
     */
    private void showSearchResults(final String term) {
        search_name = term;
        final String[] titles = {getString(R.string.tab_live_tv), getString(R.string.tab_movies), getString(R.string.tab_vod)};
        MyViewPager pager = (MyViewPager) findViewById(R.id.search_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LiveTvFragment(term);
                    case 1:
                        return new MoviesFragment(term);
                    default:
                        return new VODFragment(term);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.search_tabs)).setViewPager(pager);
        searchResults.setVisibility(View.VISIBLE);
        setScreenTitle(getString(R.string.search_results, term));
    }

    /**
     * The field is always hidden and emptied. Only if results were showing are the pages dropped,
     * search_name cleared and the top screen's title restored, since the search had replaced it.
     * loadTab and showOnTop call this first, so a new screen never opens under search results.
     */
    private void closeSearch() {
        searchText.setVisibility(View.GONE);
        searchText.setText("");
        if (searchResults.getVisibility() == View.VISIBLE) {
            searchResults.setVisibility(View.GONE);
            ((MyViewPager) findViewById(R.id.search_pager)).setAdapter(null);
            search_name = null;
            setTopFragmentTitle();
        }
    }

    public Spinner getSpinnnerInActionBar() {
        return spinner;
    }

    public void setScreenTitle(String title) {
        screenTitle.setText(title);
    }

    public void showBottomTab() {
        bottomTabs.setVisibility(View.VISIBLE);
    }

    public void hideBottomTab() {
        bottomTabs.setVisibility(View.GONE);
    }

    public void hideScreenDropdown() {
        spinner.setVisibility(View.GONE);
    }

    public void showActionBarMenus() {
        searchIcon.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);
    }

    public void hideActionBarMenus() {
        searchIcon.setVisibility(View.GONE);
        filterIcon.setVisibility(View.GONE);
    }

    public void filterIcon(boolean show) {
        filterIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void isFilterApplied(boolean applied) {
        filterIcon.setSelected(applied);
    }

    /**
     * The drawer's rows: the home menu's sections.
     */
    public void createMenu(final List<MenuTabModel> menuList) {
        // Rows are the menu sections in the given order, followed by Settings, My playlist and
        // Manage languages. The click handler depends on this order: with 4 sections, rows 0 to 3
        // open sections, 4 Settings, 5 the playlists and 6 languages.
        List<NavDrawerOption> options = new ArrayList<>();
        for (MenuTabModel menu : menuList)
            options.add(new NavDrawerOption(menu.menu_name, 0, 0));
        options.add(new NavDrawerOption(getString(R.string.settings), 0, 0));
        options.add(new NavDrawerOption(getString(R.string.my_playlist), 0, 0));
        options.add(new NavDrawerOption(getString(R.string.manage_languages), 0, 0));
        drawerList.setAdapter(new ArrayAdapter<NavDrawerOption>(this, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every option built here has image 0, which
                // setCompoundDrawablesWithIntrinsicBounds treats as no drawable, so the rows are
                // text only.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getOption());
                row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getImgRes(), 0, 0, 0);
                return row;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(Gravity.START);
                // Positions are compared against menuList.size(), the list captured when the menu
                // was built, so the rows and the click handler stay in step.
                if (position < menuList.size()) {
                    homeMenuFragmentPos = position;
                    loadHomeMenuFragment(menuList.get(position));
                } else if (position == menuList.size()) {
                    showSettings();
                } else if (position == menuList.size() + 1) {
                    showOnTop(new MyPlayListContainerFragment(), "playlist");
                } else {
                    startActivity(new Intent(MainActivity.this, ManageLanguageActivity.class));
                }
            }
        });
    }

    public void loadHomeMenuFragment(MenuTabModel menu) {
        // These arguments are what openFilter forwards to FilterActivity, so this section's filter
        // is saved under its menu name plus language and genre.
        HomeMenuFragment section = new HomeMenuFragment(menu.menu_fix_flag, menu.menu_name);
        Bundle filter = new Bundle();
        filter.putString("module", menu.menu_name);
        filter.putString("assetType", menu.menu_fix_flag);
        section.setArguments(filter);
        showOnTop(section, "menu");
    }

    public void loadTVGuideFragment() {
        showOnTop(new TvGuideFragment(), "guide");
    }

    public void showChannelWeeklySchedule(ChannelModel channelModel) {
        Bundle args = new Bundle();
        args.putSerializable("channel", channelModel);
        WeeklyScheduleFragment schedule = new WeeklyScheduleFragment();
        schedule.setArguments(args);
        showOnTop(schedule, "schedule");
    }

    public void showCategoriesWiseChannelFragmentSchedule(CategoriesModel categoriesModel, int pos) {
        showOnTop(new CategoriesWiseChannelsFragment(categoriesModel, pos), "Category");
    }

    /**
     * Settings; a user who hasn't given a name yet is asked to sign up from there.
     */
    private void showSettings() {
        SettingsFragment settings = new SettingsFragment();
        showOnTop(settings, "settings");
        // Forces the add to run now, so the fragment is attached before makeRegistrationOfUser is
        // called on it.
        getSupportFragmentManager().executePendingTransactions();
        try {
            String profile = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
            // A blank first_name leads to sign-up, and so does a profile that is not valid JSON or
            // lacks result or first_name, since these throw JSONException.
            if (new JSONObject(profile).getJSONObject("result").getString("first_name").trim().length() == 0)
                settings.makeRegistrationOfUser();
        } catch (JSONException e) {
            e.printStackTrace();
            settings.makeRegistrationOfUser();
        }
    }

    /**
     * The fragment is added, not swapped in, so the screen below stays in the manager and returns
     * on pop. Any open search is closed first.
     */
    private void showOnTop(Fragment fragment, String tag) {
        closeSearch();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The top screen is read once. Most branches act only when the expected screen is on top,
        // so their results are ignored once the user has moved elsewhere.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // After verification or payment succeeds, the same charge_code is requested again, and
        // that PLAY answer plays the item or redirects once more.
        if (requestCode == PAY_OR_VERIFY && resultCode == RESULT_OK) {
            getVideoUrlFromChargeCode();
        } else if ((requestCode == 2001 || requestCode == 2011) && resultCode == RESULT_OK && top instanceof SettingsFragment) {
            if (requestCode == 2001)
                ((SettingsFragment) top).getMySubscription();
            else
                ((SettingsFragment) top).getMyActivation();
        } else if (requestCode == FILTER && resultCode == RESULT_OK) {
            if (top instanceof LiveTvContainerFragment)
                ((LiveTvContainerFragment) top).hitLiveTvFilterService();
            else if (top instanceof MoviesContainerFragment)
                ((MoviesContainerFragment) top).hitMoviesFilterService();
            else if (top instanceof VODContainerFragment)
                ((VODContainerFragment) top).hitVodFilterService();
            else if (top instanceof TvGuideFragment)
                ((TvGuideFragment) top).hitFilterService(this);
            else if (top instanceof HomeMenuFragment)
                ((HomeMenuFragment) top).hitExclusiveFilterService();
            else if (top instanceof HomeFragment)
                ((HomeFragment) top).hitServiceForHome();
            else if (top instanceof QuickyContentFragment)
                ((QuickyContentFragment) top).getDataForQuicky();
        } else if (requestCode == 1111 && top instanceof WeeklyScheduleFragment) {
            // Results under 1111 go to the weekly schedule's page for the current day, found
            // through the adapter's registered fragments.
            MyViewPager days = ((WeeklyScheduleFragment) top).getViewPager();
            ((WeeklyScheduleAdapter) days.getAdapter()).getRegisteredFragment(days.getCurrentItem())
                    .onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the server for the stream of charge_code: plays it, or sends the user where the answer says.
     */
    public void getVideoUrlFromChargeCode() {
        // charge_code is read from the field, so it must be set before this call; every answer is
        // handled under PLAY.
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", charge_code);
        callServer(ApiConstants.API_ADDRESS.GETVIDEOURL.path, params, PLAY);
    }

    /**
     * Platform and catalogue are added to the caller's map, replacing any values under those keys.
     * The OTP session id kept in prefs is sent as the authorization header, and each call carries
     * the tag main.
     */
    private void callServer(String url, HashMap<String, String> params, int requestCode) {
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(this, url, params, header, this, "main", requestCode);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Answers that arrive after the activity began finishing are dropped before parsing.
        if (isFinishing())
            return;
        JsonNode answer = new ObjectMapper().readTree(response);
        // A missing error_code reads as 0 through path and asInt, so such an answer takes the same
        // branch as any unknown code.
        int errorCode = answer.path("error_code").asInt();
        // For PLAY: 200 plays the stream. 214 opens NumberValidation, and 219 opens
        // SelectPackActivity with charge_code and packs; both run under PAY_OR_VERIFY, so success
        // retries playback. 220 clears everything and restarts. Any other code shows the server's
        // error_message.
        if (requestCode == PLAY) {
            if (errorCode == 200) {
                // Qualities are taken from this answer before playing, so the quality button lists
                // the new item's variants.
                qualities = new ObjectMapper().convertValue(answer.path("bit_frame"), new TypeReference<List<BitFrameModel>>() {
                });
                AssetResponseModel asset = new ObjectMapper().readValue(response, AssetResponseModel.class);
                openDraggableView(asset.result, asset.assetData);
            } else if (errorCode == 214) {
                startActivityForResult(new Intent(this, NumberValidation.class), PAY_OR_VERIFY);
            } else if (errorCode == 219) {
                startActivityForResult(new Intent(this, SelectPackActivity.class).putExtra("charge_code", charge_code)
                        .putExtra("packs", packs), PAY_OR_VERIFY);
            } else if (errorCode == 220) {
                getUserSessionID();
            } else {
                AppUtils.showToast(this, answer.path("error_message").asText());
            }
        } else if (requestCode == PLAYLISTS && errorCode == 200) {
            choosePlayList(new ObjectMapper().readValue(response, PlayListArrayListModel.class).getResult());
        } else if (errorCode != 200) {
            AppUtils.showToast(this, answer.path("error_message").asText());
        } else if (requestCode == PLAYLIST_ADDED) {
            AppUtils.showToast(this, getString(R.string.added_to_playlist));
        } else {
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (top instanceof MyPlayListContainerFragment && requestCode == PLAYLIST_DELETED)
                ((MyPlayListContainerFragment) top).getPlayList();
            else if (top instanceof MyPlayListContainerFragment)
                ((MyPlayListContainerFragment) top).notifyAdapter();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        AppUtils.showToast(this, error);
    }

    /**
     * Plays a stream in the player panel over the screens, with the item's recommended list and info.
     */
    public void openDraggableView(String result, AssetModel assetData) {
        // The position to resume at is taken before saveResume, which overwrites resumeProgress
        // with the outgoing item's position. For example, a saved 90000 survives as the seek
        // target even though an item playing at 30000 is saved over it.
        int resumeAt = resumeProgress;
        // Saved before playing and isLiveTv change, so the outgoing item is recorded with its own
        // live flag.
        saveResume();
        playing = assetData;
        // An item counts as live when its type is livetv in any letter case or its code contains
        // LIV.
        isLiveTv = "livetv".equalsIgnoreCase(assetData.type) || assetData.code.contains("LIV");
        quality = 0;
        showPlayer(true);
        videoView.setVideoURI(Uri.parse(result));
        // Callers choose whether to resume; picture-in-picture picks and pushed items set isResume
        // to false and start at the beginning.
        if (isResume)
            videoView.seekTo(resumeAt);
        videoView.start();
        MyViewPager details = (MyViewPager) findViewById(R.id.player_pager);
        // The recommended and info tabs get a new adapter for each asset.
        details.setAdapter(new RecommendAndInfoFragmentTabsPagerAdapter(getSupportFragmentManager(), assetData));
        ((PagerSlidingTabStrip) findViewById(R.id.player_tabs)).setViewPager(details);
    }

    /**
     * Shows the panel full size, or minimised to the video alone in the corner.
     */
    private void showPlayer(boolean full) {
        // Minimised, the panel is 220 dp wide, wraps its height and sits in the bottom-end corner,
        // with the tabs and pager hidden. onBackPressed checks that pager to tell full size from
        // minimised.
        player.setVisibility(View.VISIBLE);
        findViewById(R.id.player_tabs).setVisibility(full ? View.VISIBLE : View.GONE);
        findViewById(R.id.player_pager).setVisibility(full ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player.getLayoutParams();
        params.width = full ? ViewGroup.LayoutParams.MATCH_PARENT : AppUtils.dpToPx(this, 220);
        params.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        player.setLayoutParams(params);
    }

    /**
     * saveResume has to run before stopPlayback and before playing is cleared, because it reads
     * the video position and the playing field.
     */
    private void closePlayer() {
        saveResume();
        videoView.stopPlayback();
        playing = null;
        player.setVisibility(View.GONE);
        ((MyViewPager) findViewById(R.id.player_pager)).setAdapter(null);
    }

    /**
     * Keeps where an item other than live TV was left, for the home screen's Resume card.
     */
    private void saveResume() {
        // Nothing is saved when no item is loaded, the item is live or its position is 0 or less,
        // so an item closed before it started keeps the previous resume point. Otherwise the code
        // and position are saved as a pair.
        if (playing == null || isLiveTv || videoView.getCurrentPosition() <= 0)
            return;
        resumeProgress = videoView.getCurrentPosition();
        AppSharedPrefrence.putString(this, "charge_code", playing.code);
        AppSharedPrefrence.putCount(this, "resumeProgress", resumeProgress);
    }

    /**
     * Pauses only a playing video; nothing in this class starts it again afterwards.
     */
    public void checkPlayerIsRunning() {
        if (videoView.isPlaying())
            videoView.pause();
    }

    @Override
    public void onQualityChangeClick(int position) {
        if (position >= qualities.size())
            return; // a quality dialog shown again after re-creation, before the title's qualities are loaded again
        // The position is read before the new URI replaces the stream, then sought back to.
        // Switching to index 2 at 125000 ms plays qualities index 2's url from 125000 ms.
        int at = videoView.getCurrentPosition();
        quality = position;
        videoView.setVideoURI(Uri.parse(qualities.get(position).url));
        videoView.seekTo(at);
        videoView.start();
    }

    @Override
    public void onPipSelected(int position) {
        // The strip's item becomes the current item and runs through the same PLAY flow, so the
        // verification and pack redirects apply to it too.
        MoviesModel item = pipModel.result.get(position);
        charge_code = item.code;
        packs = item.getPacks();
        asset_id = item._id;
        isResume = false;
        getVideoUrlFromChargeCode();
    }

    /**
     * The session has expired: register again from the start.
     */
    public void getUserSessionID() {
        // Every pref is cleared, including the session id and resume point, before the splash
        // screen starts and this activity finishes.
        AppSharedPrefrence.clearAllPrefs(this);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Adds the item asset_id to one of the user's playlists, which the user picks.
     */
    public void getPlayList(String assetType) {
        // The first step of adding asset_id to a playlist: the user's playlists come back under
        // PLAYLISTS, then choosePlayList lets the user pick one. asset_id must already be set,
        // because addToPlayList reads the field.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getplaylist");
        callServer(ApiConstants.API_ADDRESS.PLAYLIST.path, params, PLAYLISTS);
    }

    public void getPlayListFromPlayer() {
        getPlayList("");
    }

    private void choosePlayList(final List<PlayListModel> playLists) {
        // The names array has one extra entry, New playlist, at the end. With 2 playlists, choices
        // 0 and 1 add to that playlist by id, and choice 2 asks for a name.
        String[] names = new String[playLists.size() + 1];
        for (int i = 0; i < playLists.size(); i++)
            names[i] = playLists.get(i).getName();
        names[playLists.size()] = getString(R.string.new_playlist);
        new AlertDialog.Builder(this).setTitle(R.string.add_to_playlist).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < playLists.size()) {
                    addToPlayList("playlistid", playLists.get(which)._id);
                    return;
                }
                final EditText name = new EditText(MainActivity.this);
                name.setHint(R.string.playlist_name);
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.new_playlist).setView(name)
                        .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new playlist is requested by name, trimmed, under
                                // playlist_name instead of playlistid.
                                addToPlayList("playlist_name", name.getText().toString().trim());
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        }).show();
    }

    /**
     * key selects an existing playlist by id or a new one by name; the answer comes back under
     * PLAYLIST_ADDED.
     */
    private void addToPlayList(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "add");
        params.put("asset_id", asset_id);
        params.put(key, value);
        callServer(ApiConstants.API_ADDRESS.PLAYLIST.path, params, PLAYLIST_ADDED);
    }

    /**
     * On success, onResponse reloads the list if the playlist screen is on top.
     */
    public void deletePlayList(String playlistId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "deleteplaylist");
        params.put("playlistid", playlistId);
        callServer(ApiConstants.API_ADDRESS.PLAYLIST.path, params, PLAYLIST_DELETED);
    }

    /**
     * On success, onResponse refreshes the playlist screen's list if that screen is on top.
     */
    public void deleteVideoFromPlayList(String assetId, String playlistId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "deleteasset");
        params.put("asset_id", assetId);
        params.put("playlistid", playlistId);
        callServer(ApiConstants.API_ADDRESS.PLAYLIST.path, params, PLAYLIST_ITEM_DELETED);
    }

    public void showDeletePlayListButton() {
        deletePlayListIcon.setVisibility(View.VISIBLE);
    }

    public void hideDeletePlayListButton() {
        deletePlayListIcon.setVisibility(View.GONE);
    }

    public void loadQuickyFragment() {
        showOnTop(QuickyFragment.newInstance(this), "quicky");
    }

    public void loadQuickyContentFragment(String minutes) {
        showOnTop(new QuickyContentFragment(minutes), "quicky");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playPushedItem(intent);
    }

    /**
     * A push notification's item, opened from the notification: plays it.
     */
    private void playPushedItem(Intent intent) {
        // Intents without a code extra, such as a normal launch, play nothing. Only the code is
        // known, so asset_id and packs are emptied and playback starts from the beginning.
        if (intent.getStringExtra("code") == null)
            return;
        charge_code = intent.getStringExtra("code");
        asset_id = "";
        packs = "";
        isResume = false;
        getVideoUrlFromChargeCode();
    }
}

package com.lorrilix.bollywoodfilms.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.adapters.WeeklyScheduleAdapter;
import com.lorrilix.bollywoodfilms.fragments.CategoriesWiseChannelsFragment;
import com.lorrilix.bollywoodfilms.fragments.HomeFragment;
import com.lorrilix.bollywoodfilms.fragments.HomeMenuFragment;
import com.lorrilix.bollywoodfilms.fragments.LiveTvContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.LiveTvFragment;
import com.lorrilix.bollywoodfilms.fragments.MoviesContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.MoviesFragment;
import com.lorrilix.bollywoodfilms.fragments.VODContainerFragment;
import com.lorrilix.bollywoodfilms.fragments.TvGuideFragment;
import com.lorrilix.bollywoodfilms.fragments.VODFragment;
import com.lorrilix.bollywoodfilms.fragments.WeeklyScheduleFragment;
import com.lorrilix.bollywoodfilms.models.AssetModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;
import com.lorrilix.bollywoodfilms.models.NavDrawerOption;
import com.lorrilix.bollywoodfilms.models.ResumeModel;
import com.lorrilix.bollywoodfilms.utils.MyViewPager;
import com.lorrilix.bollywoodfilms.utils.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The home of the app: the toolbar with the screen's title, its drop-down, search and filter, the
 * drawer, the frame every screen is shown in, and the bottom tabs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int FILTER = 8001;

    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public String charge_code, asset_id, packs, currentTab, search_name;
    public boolean isResume, isLiveTv;
    public int resumeProgress, homeMenuFragmentPos;
    public ResumeModel resumeModel;
    public ImageView iv_clicked_image;
    private TextView screenTitle;
    private Spinner spinner;
    private View bottomTabs, searchIcon, filterIcon, searchResults;
    private EditText searchText;
    private ListView drawerList;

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
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        for (int id : new int[]{R.id.tv_tab_home, R.id.tv_tab_live_tv, R.id.tv_tab_movies, R.id.tv_tab_vod, R.id.iv_search, R.id.iv_filter})
            findViewById(id).setOnClickListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString().trim().length() > 0)
                    showSearchResults(v.getText().toString().trim());
                return true;
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    showBottomTab();
                setTopFragmentTitle();
            }
        });
        if (savedInstanceState == null)
            loadTab(new HomeFragment());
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
            case R.id.iv_search:
                searchText.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                break;
            case R.id.iv_filter:
                openFilter();
                break;
        }
    }

    /**
     * Opens the filter for the list screen on top, with the prefs' module it reads its filter from.
     */
    private void openFilter() {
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
        else
            return;
        startActivityForResult(filter, FILTER);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (searchResults.getVisibility() == View.VISIBLE || searchText.getVisibility() == View.VISIBLE)
            closeSearch();
        else
            super.onBackPressed();
    }

    /**
     * Shows a section of the bottom tabs, in place of whatever was on screen.
     */
    private void loadTab(Fragment fragment) {
        closeSearch();
        showActionBarMenus();
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /**
     * Asks the screen now on top to put its title back, after the user came back to it.
     */
    private void setTopFragmentTitle() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        try {
            if (top != null)
                top.getClass().getMethod("setFragmentTitle").invoke(top);
        } catch (ReflectiveOperationException e) {
            // this screen keeps its title itself
        }
    }

    private void showSearchResults(final String term) {
        search_name = term;
        final String[] titles = {getString(R.string.tab_live_tv), getString(R.string.tab_movies), getString(R.string.tab_vod)};
        MyViewPager pager = (MyViewPager) findViewById(R.id.search_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new LiveTvFragment(term) : position == 1 ? new MoviesFragment(term) : new VODFragment(term);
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
        List<NavDrawerOption> options = new ArrayList<>();
        for (MenuTabModel menu : menuList)
            options.add(new NavDrawerOption(menu.menu_name, 0, 0));
        options.add(new NavDrawerOption(getString(R.string.manage_languages), 0, 0));
        drawerList.setAdapter(new ArrayAdapter<NavDrawerOption>(this, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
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
                if (position < menuList.size()) {
                    homeMenuFragmentPos = position;
                    loadHomeMenuFragment(menuList.get(position));
                } else {
                    startActivity(new Intent(MainActivity.this, ManageLanguageActivity.class));
                }
            }
        });
    }

    public void loadHomeMenuFragment(MenuTabModel menu) {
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

    private void showOnTop(Fragment fragment, String tag) {
        closeSearch();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (requestCode == FILTER && resultCode == RESULT_OK) {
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
        } else if (requestCode == 1111 && top instanceof WeeklyScheduleFragment) {
            MyViewPager days = ((WeeklyScheduleFragment) top).getViewPager();
            ((WeeklyScheduleAdapter) days.getAdapter()).getRegisteredFragment(days.getCurrentItem())
                    .onActivityResult(requestCode, resultCode, data);
        }
    }

    // Playing and Quicky: filled in by the issues that bring those screens.

    public void getVideoUrlFromChargeCode() {
    }

    public void openDraggableView(String result, AssetModel assetData) {
    }

    public void getUserSessionID() {
    }

    public void getPlayList(String assetType) {
    }

    public void loadQuickyFragment() {
    }
}

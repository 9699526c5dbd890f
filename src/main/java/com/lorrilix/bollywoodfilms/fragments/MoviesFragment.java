/*
 * Shows a paged list of movies, either for a header tab or for a search term, and gates adult
 * titles behind an age and PIN check before playback. onActivityCreated picks search or tab mode,
 * starts the first fetch, binds the adapter and installs click and scroll listeners. onResponse
 * routes replies by request code: 1 appends listing pages, and 5 stores an updated profile and
 * resumes the age/PIN flow. Selection state is handed to MainActivity, which plays the video
 * through getVideoUrlFromChargeCode. The fields showModel, pin, dob and isPinCreated carry state
 * between the tap, the dialogs and the profile-update reply.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.MoviesOptionsItemsAdapter;
import com.lorrilix.bollywoodfilms.datepickers.AgeConfirmationDialog;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.models.MoviesModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own API listener, pull-to-refresh listener and date-picker listener, so every
 * callback lands in this instance.
 */
public class MoviesFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    /**
     * Created afresh for each listing reply and used to map the JSON onto MoviesContentModel.
     */
    private ObjectMapper objectMapper;
    /**
     * Profile values cached from the stored profile JSON and refreshed by the update-profile
     * reply; dob and pin drive the adult-content gate.
     */
    private String name;
    private String mobile;
    private String dob;
    private String email;
    private String pin;

    /**
     * Field initialisers run before this body, so params already exists when the search text is
     * put into it.
     */
    public MoviesFragment(String search_name) {
        this.search_name = search_name;
        params.put("search_text", search_name);
    }

    public MoviesFragment() {
    }

    /**
     * Single list model shared with the adapter; pages are appended to it, so clearing it resets
     * what the list shows.
     */
    private MoviesContentModel moviesContentModel;
    private Activity activity;
    /**
     * module is "movie" or the lower-cased type, and prefixes the shared-preference keys for the
     * language and genre filters.
     */
    private String type, module, tab, from;
    private AssetResponseModel assetResponseModel;
    private MoviesOptionsItemsAdapter mAdapter;
    /**
     * Page size, matching the "10" sent as limit, and used to derive totalPageCount.
     */
    private int limit = 10;
    private int currentPage = 1;
    private int totalPageCount = 1;
    /**
     * Query parameters reused across listing requests, so header_tab_filter and search_text
     * persist between pages.
     */
    HashMap<String, String> params = new HashMap<>();
    private int clickedItemPosition = 0;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Set when a PIN is created here, so the profile reply plays the video at once instead of
     * asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    private String search_name;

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
        // Arguments are read here rather than in onCreate because this step also needs the
        // activity and the list views from the base class.
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        moviesContentModel = new MoviesContentModel();

        // A null search_name means the no-argument constructor was used, so the tab arguments
        // drive the query.
        if (search_name == null) {
            try {
                // A missing argument makes getString return null and toLowerCase throw; the catch
                // then skips both the action-bar update and the first fetch.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();

                if (from.equalsIgnoreCase("movie")) {
                    module = "movie";
                } else {
                    module = type;
                }

                // The "all" type sends an empty tab filter instead of a tab name.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");

                } else {
                    params.put("header_tab_filter", tab);

                }

                updateActionBarUI();
                getDataForSelectedTab();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            getDataForSearchData();
        }

        bar.setVisibility(View.VISIBLE);

        // The adapter wraps the same moviesContentModel instance, so later appends show up after
        // notifyDataSetChanged.
        mAdapter = new MoviesOptionsItemsAdapter(activity, moviesContentModel, this, type);
        mlistView.setAdapter(mAdapter);

        //set the height of divider in device
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density; for example, 1200 px at density 2.0 gives 600.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        if (widthDp == 600) {
            mlistView.setDividerHeight(AppUtils.dpToPx(activity, 15));
        } else {
            mlistView.setDividerHeight(AppUtils.dpToPx(activity, 15));
        }

        // The cached profile reply supplies the user details needed by the adult gate and the
        // profile update.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

        if (profileResponse != null) {

            try {
                JSONObject jsonObject = new JSONObject(profileResponse);

                // Error codes "200" and "212" are both treated as a usable profile; pin is
                // optional in the result.
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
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
                // The tapped item is kept in the showModel field so the profile-update reply can
                // reopen the PIN dialog for it.
                showModel = moviesContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = showModel.code;
                ((MainActivity) activity).packs = showModel.getPacks();
                ((MainActivity) activity).asset_id = showModel._id;
                ((MainActivity) activity).isResume = false;

                ((MainActivity) activity).currentTab = "3";
                ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);

                // Adult titles need a known birth date with age of at least 18, then a PIN. Under
                // 18 shows the failure dialog, and an unknown date opens the date picker. Other
                // titles play directly.
                if (showModel.is_adult.equalsIgnoreCase("yes")) {

                    if (dob != null && !dob.equalsIgnoreCase("")) {

                        int userAge = AppUtils.getAge(dob);
                        if (userAge >= 18) {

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

            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                {
                    // A threshold of 1 means the next page loads once the last row is visible;
                    // with 10 rows, the last visible position must reach 9.
                    int threshold = 1;
                    int count = mlistView.getCount();

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (mlistView.getLastVisiblePosition() >= count - threshold) {
                            // Pages past totalPageCount are never requested; currentPage advances
                            // before the request so the next scroll asks for the page after it.
                            if (currentPage < totalPageCount) {

                                if (currentPage < totalPageCount) {
                                    currentPage = currentPage + 1; // Increase page index
                                    getDataForSelectedTab(currentPage);

                                }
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
     * Opens the age picker on today's date and caps it at today, so no future birth date can be
     * chosen; the result arrives in onDateSet.
     */
    private void setUSerDate(MoviesModel showModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(MoviesFragment.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    /**
     * A non-empty stored PIN must be confirmed; otherwise the user is asked to create one.
     */
    private void checkUserPinAvailable(MoviesModel showModel) {

        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(showModel);
        } else {
            createNewPinDialog();
        }
    }

    /**
     * Tells the user they are too young; closing it ends the flow without playback.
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
     * Creating a PIN needs two 4-character entries that match. On success the PIN is sent through
     * the profile update, and playback waits for that reply.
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

                        // Set before the request so the request-5 reply knows this PIN was just
                        // created.
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());

                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.pin_not_match));
                    }

                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });

        // Skipping closes the dialog without saving a PIN or playing the video.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();
    }

    /**
     * Plays the video only when the 4-character entry equals the cached pin; a wrong entry keeps
     * the dialog open and shows a toast.
     */
    private void confirmPinDialog(final MoviesModel showModel) {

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
                        AppUtils.showToast(activity, getResources().getString(R.string.enter_pin_does_not_match));
                    }
                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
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
     * Sends the cached profile fields plus an optional PIN. The local params map shadows the
     * listing field, so listing filters are not mixed in. The reply returns as request code 5.
     */
    private void getDataForUpdateProfile(String getpin) {
        bar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // onDateSet passes null, so only the name, birth date and email are sent then.
        if (getpin != null) {
            params.put("pin", getpin);
        }

        if (name != null) {
            params.put("first_name", name);
        }
        if (dob != null) {
            params.put("dob", dob);
        }
        if (email != null) {
            params.put("email", email);
        }


        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_ID");
        // The session id stored after login authorises the profile update.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 5);
    }

    /**
     * Hides the action-bar spinner. The movie section gets the movie colours, bottom tabs and
     * title; any other source gets the home colours, hidden bottom tabs and the lower-cased source
     * as the title.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("movie")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_movies_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_movies));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_movies));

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
        // Replies that arrive after the fragment is detached or the activity is finishing are
        // dropped, so no views are touched.
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                objectMapper = new ObjectMapper();
                try {

                    MoviesContentModel tempMoviesContentModel = objectMapper.readValue(response, MoviesContentModel.class);
                    if (tempMoviesContentModel.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        // The page count is derived only while the list is empty, which is on the
                        // first page; for example, count 25 gives 25 / 10 = 2 with remainder 5, so
                        // 3 pages, and count 10 gives 1.
                        if (moviesContentModel.getResult().size() == 0) {
                            if (tempMoviesContentModel.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = tempMoviesContentModel.count / limit;
                                if (tempMoviesContentModel.count % limit > 0) {
                                    totalPageCount++;
                                }
                            }
                        }

                        // Each page is appended to the shared model and the adapter is redrawn; an
                        // empty list after the append shows the empty state.
                        moviesContentModel.addDataToList(tempMoviesContentModel.getResult());
                        mAdapter.notifyDataSetChanged();
                        if (moviesContentModel.getResult().size() == 0) {

                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("why dont you try looking for movies in other tabs?");

                        }
                    } else {
                        // A non-200 code shows the empty state only when nothing is listed yet, so
                        // earlier pages stay visible.
                        if (moviesContentModel.getResult().size() == 0) {

                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("why dont you try looking for movies in other tabs?");

                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The progress bar and the swipe spinner are cleared whether or not parsing
                // succeeded.
                bar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            } else if (requestCode == 5) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("error_code").equals("200")) {
                            // A successful reply replaces the cached profile, so later screens
                            // read the updated PIN and birth date.
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");

                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");


                                // The gate resumes only for users aged 18 or over. A fresh PIN
                                // plays at once, an existing PIN is confirmed for the last tapped
                                // item, and a blank PIN asks for a new one.
                                if (!dob.equalsIgnoreCase("")) {
                                    int userAge = AppUtils.getAge(dob);
                                    if (userAge >= 18) {
                                        if (pin != null && !pin.trim().equalsIgnoreCase("")) {
                                            if (isPinCreated) {
                                                ((MainActivity) activity).getVideoUrlFromChargeCode();
                                            } else {
                                                confirmPinDialog(showModel);
                                            }
                                        } else {
                                            createNewPinDialog();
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
            }
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Last tapped item, set by the item click listener.
     */
    MoviesModel showModel;

    @Override
    public void onError(String error, int requestCode) {
        // Only listing failures change the empty state; the progress indicators are cleared for
        // any failed request.
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {

                if (moviesContentModel.getResult().size() == 0) {

                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for movies in other tabs?");

                }
            }

            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Search shares request code 1, so its reply goes through the same append and page-count
     * logic.
     */
    public void getDataForSearchData() {

        if (moviesContentModel != null) {
            // The list is emptied first so the reply recalculates totalPageCount as a first page.
            moviesContentModel.getResult().clear();
        }

        bar.setVisibility(View.VISIBLE);
        moviesContentModel.getResult().clear();

        params.put("type", "movie");
        params.put("search_text", search_name);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_ID");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "Movies", 1);

    }

    /**
     * Restarts the listing at page 1. Clearing the list makes onResponse recompute totalPageCount.
     */
    public void getDataForSelectedTab() {
        // During a pull-to-refresh the swipe spinner is already showing, so the centre bar stays
        // hidden; the flag is then reset for later loads.
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;

        moviesContentModel.getResult().clear();
        currentPage = 1;

        // Filters come from preferences keyed by module plus a suffix; for example, module "movie"
        // reads "movielanguage" and "moviegenre".
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("type", "movie");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "1");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_ID");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "Movies", 1);

    }

    /**
     * Requests one further page without clearing the list, so its reply is appended after the rows
     * already shown.
     */
    public void getDataForSelectedTab(int currentPage) {


        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("type", "movie");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        params.put("limit", "10");
        // The page number is sent as a string; the parameter shadows the field of the same name.
        params.put("page_no", "" + currentPage);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_ID");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "Movies", 1);

    }

    @Override
    public void onRefresh() {
        // Search results are not reloaded by pulling; the spinner is just stopped.
        if (search_name == null) {
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
            }
            swipeRefreshLayout.setRefreshing(true);
            // Set before the fetch so getDataForSelectedTab hides the centre bar for this load.
            isPullToRefresh = true;
            getDataForSelectedTab();
            currentPage = 1;
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }


    }

    /**
     * Lets other code redraw the list after changing the shared model.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        // monthOfYear is zero-based, so 1 is added; for example, picking 15 January 2000 stores
        // dob as "2000 1 15".
        int userAge = AppUtils.getAge(year, monthOfYear + 1, dayOfMonth);
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;

        // Under 18 shows the failure dialog, but the date is still saved; the reply handler
        // continues the PIN flow only for adults.
        if (userAge < 18) {

            ageValidationfailedDialog();

        }

        getDataForUpdateProfile(null);
    }
}

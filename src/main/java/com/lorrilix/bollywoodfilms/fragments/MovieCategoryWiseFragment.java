/*
 * Shows one level of a movie category tree, either as a list of subcategories or as a paged list
 * of movies, and gates adult titles behind an age and PIN check. When the view is created, the
 * selected entry's subcategory_count decides whether subcategories (request code 1) or movie
 * content (request code 2) is requested. All API results come back through onResponse, which
 * chooses which of two swipe-refresh/list pairs is visible. Tapping a subcategory pushes a new
 * instance onto the back stack. Tapping a movie hands its identifiers to MainActivity and, for
 * adult titles, may update the profile (request code 4) before playback. The shared params map
 * carries the category code across requests, and the action-bar spinner switches between sibling
 * categories.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.CategorySwitcherSpinnerAdapter;
import com.lorrilix.bollywoodfilms.adapters.MoviesOptionsItemsAdapter;
import com.lorrilix.bollywoodfilms.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.datepickers.AgeConfirmationDialog;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.models.MoviesModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for API results, pull-to-refresh and the date picker, and each callback
 * feeds back into the fetch and gating methods below.
 */
public class MovieCategoryWiseFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    /**
     * Last tapped movie, kept so the profile-update response can reopen PIN confirmation for it.
     */
    private MoviesModel moviesModel;
    private Activity activity;
    ProgressBar bar;
    SwipeRefreshLayout categorySwipeRefreshLayout, noCategorySwipeRefreshLayout;
    ListView categoryListView, noCategoryListView;
    /**
     * Shared query map: category_code is set at construction or on spinner selection, and each
     * fetch adds its keys on top, so keys from earlier requests stay until a spinner selection
     * clears the map.
     */
    HashMap<String, String> params = new HashMap<>();
    private MoviesContentModel moviesContentModel;
    private ObjectMapper objectMapper;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private String module = "movie";
    /**
     * Filled from the cached profile JSON and from profile-update responses; dob is also
     * overwritten by onDateSet in a space-separated "year month day" form.
     */
    private String name, dob, email, mobile, pin;
    /**
     * Set when the user creates a PIN, so the profile-update response starts playback directly
     * instead of asking for that PIN again.
     */
    private Boolean isPinCreated = false;
    private MoviesOptionsItemsAdapter moviesOptionsItemsAdapter;
    /**
     * Paging state: getDataForCategoryContent resets this to 1, and the scroll listener increments
     * it before each further page request.
     */
    private int currentPage = 1;
    /**
     * Set from the first page's total count at 10 items per page, and bounds the scroll-triggered
     * paging.
     */
    private int totalPageCount = 1;
    private VodCategoryContentItemsAdapter categoryAdapter;
    private int childListSize = -1;
    private CategoriesModel categoriesModel;
    private AssetResponseModel assetResponseModel;
    /**
     * List shown in the spinner; categoriesModel starts as the same object but is replaced by the
     * fetched subcategory list, and that fetched list is what subcategory taps pass on.
     */
    private CategoriesModel parentCategoriesModel;
    /**
     * pos is the creation index, used for the first request and the spinner preselection;
     * selectedPos follows the spinner and is checked when code 1 responses arrive.
     */
    private int pos;
    int selectedPos;

    /**
     * Used when the framework re-creates the fragment; fields are then rebuilt from the arguments
     * in onCreateView.
     */
    public MovieCategoryWiseFragment() {

    }

    /**
     * Stores the model and index both in fields and in the arguments bundle so a re-created
     * instance can restore them. For a model with three entries and pos 1, the request is for the
     * second entry's category_code.
     */
    public MovieCategoryWiseFragment(CategoriesModel model, int pos) {
        this.categoriesModel = model;
        this.parentCategoriesModel = model;
        this.pos = pos;
        this.selectedPos = pos;
        params.put("category_code", model.getResult().get(pos).category_code);
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putInt("pos", pos);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_movie_category_wise, container, false);
        activity = getActivity();
        // Null only after the no-arg constructor, so the state saved in the arguments bundle is
        // restored here.
        if (parentCategoriesModel == null) {
            categoriesModel = parentCategoriesModel = (CategoriesModel) getArguments().getSerializable("model");
            pos = selectedPos = getArguments().getInt("pos");
            params.put("category_code", parentCategoriesModel.getResult().get(pos).category_code);
        }

        /**Child list size*/
        childListSize = NexgTvApplication.childScreensStrings.size();

        bar = (ProgressBar) mView.findViewById(R.id.bar);
        empty_state_text = (TextView) mView.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) mView.findViewById(R.id.empty_state);
        categorySwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.category_swipe_refresh_layout);
        noCategorySwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.no_category_swipe_refresh_layout);
        categoryListView = (ListView) mView.findViewById(R.id.categoryListView);
        noCategoryListView = (ListView) mView.findViewById(R.id.noCategoryListView);
        // Both layouts share this refresh listener; onRefresh tells them apart by which one is
        // visible.
        categorySwipeRefreshLayout.setOnRefreshListener(this);
        noCategorySwipeRefreshLayout.setOnRefreshListener(this);
        // Hides the spinner here; onActivityCreated runs after this and shows it again with this
        // fragment's adapter.
        updateActionBarUI();

        // A count of "0" marks a leaf, so its movies are fetched (code 2); otherwise its
        // subcategories are fetched (code 1).
        if (parentCategoriesModel.getResult().get(pos).subcategory_count.equalsIgnoreCase("0"))
            getDataForCategoryContent();
        else
            getDataForSelectedCategory();
        // Only cached profiles with error_code 200 or 212 fill the fields, and pin is read only
        // when present; a missing cache leaves all fields null.
        String profileResponse = AppSharedPrefrence.getString(getActivity(),
                AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if (jsonObject.getJSONObject("result").has("pin"))
                        pin = jsonObject.getJSONObject("result").getString("pin");
                }
            } catch (JSONException e) {
                // Malformed JSON leaves the profile fields as they were.
                e.printStackTrace();
            }
        }
        // Adds, rather than replaces, a new fragment for the tapped subcategory, built on the
        // fetched list, so this screen stays beneath it and Back returns to it;
        // commitAllowingStateLoss lets the commit go through even after state is saved.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only MainActivity provides content_frame; taps under any other host do nothing.
                if (activity instanceof MainActivity) {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    appCompatActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.content_frame, new MovieCategoryWiseFragment(categoriesModel, position))
                            .addToBackStack("movie")
                            .commitAllowingStateLoss();
                }
            }
        });

        // Copies the tapped movie's code, packs and id, plus its thumbnail view, into MainActivity
        // fields that getVideoUrlFromChargeCode reads.
        noCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moviesModel = moviesContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = moviesModel.code;
                ((MainActivity) activity).packs = moviesModel.getPacks();
                ((MainActivity) activity).asset_id = moviesModel._id;
                ((MainActivity) activity).isResume = false;
                ((MainActivity) activity).currentTab = "3";
                ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);

                // Non-adult titles play at once. For adult titles, a known dob with an age of 18
                // or more goes to the PIN check and a lower age gets the refusal dialog; without a
                // dob the date picker opens and onDateSet continues the flow.
                if (moviesModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        int userAge = AppUtils.getAge(dob);

                        if (userAge >= 18) {
                            checkUserPinAvailable(moviesModel);
                        } else {
                            ageValidationfailedDialog();
                        }
                    } else {
                        setUSerDate(moviesModel);
                    }
                } else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });

        // Infinite scroll: with 10 rows loaded and a threshold of 1, stopping at last visible
        // position 9 (which is at least 10 − 1) while currentPage 1 is below totalPageCount 3
        // requests page 2.
        noCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = noCategoryListView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (noCategoryListView.getLastVisiblePosition() >= count - threshold && currentPage < totalPageCount) {
                        if (currentPage < totalPageCount) {
                            // Incremented before the request so onResponse sees a page above 1 and
                            // appends instead of replacing.
                            currentPage++;
                            getDataForSelectedTab(currentPage);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return mView;
    }

    /**
     * Opens the picker at today's date; the picker's month is zero-based, and onDateSet adds 1 to
     * it.
     */
    private void setUSerDate(MoviesModel moviesModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), // Note: zero based!
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * A non-empty stored PIN must be confirmed; otherwise the user is offered to create one.
     */
    private void checkUserPinAvailable(MoviesModel moviesModel) {
        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(moviesModel);
        } else {

            createNewPinDialog();
        }
    }

    /**
     * Only informs the user; closing it starts nothing, so the title does not play.
     */
    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView tv_done = (TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();
    }

    /**
     * Both fields must be exactly 4 characters and equal, e.g. "1234" and "1234" sends the update
     * while "1234" and "1243" shows a toast; Skip closes without playback.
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
            public void onClick(View view) {

                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {

                        // Set before the request so the code 4 response starts playback rather
                        // than showing the confirm dialog.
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

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();
    }

    /**
     * Playback starts only when the 4-character entry equals the stored PIN, ignoring case; a
     * wrong entry keeps the dialog open with a toast.
     */
    private void confirmPinDialog(final MoviesModel moviesModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                confirm_pin_dialog.cancel();
            }
        });
        confirm_pin_dialog.show();
    }

    /**
     * Builds a local map that shadows the shared params field, so profile fields never leak into
     * catalog queries; null values are left out. A null getpin, as sent from onDateSet, posts
     * without a pin key. The result arrives as request code 4.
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
        // Every request sends the stored OTP session id as its authorization header.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, MovieCategoryWiseFragment.this, "ProfileActivity", 4);
    }

    /**
     * Adds type, platform and catalogue to the shared params, which already hold category_code,
     * and asks for subcategories as request code 1.
     */
    public void getDataForSelectedCategory() {
        bar.setVisibility(View.VISIBLE);
        params.put("type", module);
        params.put("plateform", "mobile_app");
        params.put("catlogue",AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, header, MovieCategoryWiseFragment.this, "playlist", 1);
    }

    public void getDataForCategoryContent() {
        bar.setVisibility(View.VISIBLE);
        // Resetting to page 1 makes onResponse replace the list and recompute totalPageCount
        // instead of appending.
        currentPage = 1;
        String language_ids = AppSharedPrefrence.getString(activity, "movielanguage");
        // Genre and language filters come from preferences; limit 10 matches the page arithmetic
        // in onResponse.
        String genre_ids = AppSharedPrefrence.getString(activity, "moviegenre");
        params.put("type", module);
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue",AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "1");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, MovieCategoryWiseFragment.this, module, 2);
    }

    /**
     * Same query as getDataForCategoryContent but for the given page, which shadows the field, and
     * without showing the progress bar.
     */
    public void getDataForSelectedTab(int currentPage) {

        String language_ids = AppSharedPrefrence.getString(activity, "movielanguage");
        String genre_ids = AppSharedPrefrence.getString(activity, "moviegenre");
        params.put("type", module);
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue",AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "" + currentPage);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, MovieCategoryWiseFragment.this, module, 2);
    }

    /**
     * The spinner is built here because it needs the host activity, and only when there are
     * categories to list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (!activity.isFinishing() && parentCategoriesModel != null && parentCategoriesModel.getResult().size() > 0) {
            setCategorySwitcherDropDown();
        }
    }

    /**
     * Rebuilds the spinner for this fragment under the same guard as onActivityCreated.
     */
    public void setFragmentTitle() {
        if (!activity.isFinishing() && parentCategoriesModel != null && parentCategoriesModel.getResult().size() > 0) {
            setCategorySwitcherDropDown();
        }
    }

    /**
     * this method is setting the category switcher spinner dropdown.
     */
    private void setCategorySwitcherDropDown() {
        ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
        // The spinner lists the parent categories; selecting one refetches data for that entry,
        // and the loop below preselects the entry whose name matches the one at pos.
        CategorySwitcherSpinnerAdapter arrayAdapter = new CategorySwitcherSpinnerAdapter(activity, R.layout.spinner_rows, parentCategoriesModel.getResult(), null);
        ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(arrayAdapter);

        ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A re-created screen's drop-down selects before it lays out its row.
                if (parent.getChildAt(0) != null) {
                    TextView myText = (TextView) ((RelativeLayout) parent.getChildAt(0)).findViewById(R.id.tv_category_item);
                    myText.setTextColor(Color.WHITE);
                }

                selectedPos = position;
                // Cleared so the previous category's filters and page number don't carry into the
                // new request.
                params.clear();
                params.put("category_code", parentCategoriesModel.getResult().get(position).category_code);
                // Same leaf test as in onCreateView, applied to the newly selected entry.
                if (parentCategoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0"))
                    getDataForCategoryContent();
                else
                    getDataForSelectedCategory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selects every entry whose name equals the one at pos, ignoring case, so with repeated
        // names the last match stays selected; an empty name at pos selects nothing.
        for (int i = 0; i < parentCategoriesModel.getResult().size(); i++) {
            if ((parentCategoriesModel.getResult().get(pos).category_name.length() > 0) &&
                    (parentCategoriesModel.getResult().get(pos).category_name
                            .equalsIgnoreCase(parentCategoriesModel.getResult().get(i)
                                    .category_name))) {
                ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);
            }
        }
    }

    /**
     * Hides the action-bar spinner only when a category model is set.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            if (categoriesModel != null)
                ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String response, int reqCode) throws IOException {
        // Responses that arrive after the fragment is detached or the activity is finishing are
        // dropped, including hiding the progress bar.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();

            if (reqCode == 1) {

                try {
                    // A code 1 response is applied only while the selected entry still has
                    // subcategories; if the user has since picked a leaf, it is discarded.
                    if (parentCategoriesModel == null || !parentCategoriesModel.getResult().get(selectedPos).subcategory_count.equalsIgnoreCase("0")) {

                        noCategoryListView.setVisibility(View.GONE);
                        noCategorySwipeRefreshLayout.setVisibility(View.GONE);

                        categoryListView.setVisibility(View.VISIBLE);
                        categorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                        try {
                            // Replaces categoriesModel, so later subcategory taps open children of
                            // this fetched list.
                            categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                            categoryAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
                            categoryListView.setAdapter(categoryAdapter);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        categorySwipeRefreshLayout.setRefreshing(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (reqCode == 2) {  //Movies
                noCategoryListView.setVisibility(View.VISIBLE);
                noCategorySwipeRefreshLayout.setVisibility(View.VISIBLE);

                categoryListView.setVisibility(View.GONE);
                categorySwipeRefreshLayout.setVisibility(View.GONE);
                try {
                    MoviesContentModel tempMoviesContentModel = objectMapper.readValue(response, MoviesContentModel.class);
                    // Later pages append and refresh the adapter. The first page replaces the
                    // model and computes a ceiling of count/10: 25 gives (25+9)/10 = 3 pages, and
                    // 0 gives 0, so scrolling never requests more.
                    if (currentPage > 1) {
                        moviesContentModel.addDataToList(tempMoviesContentModel.getResult());
                        moviesOptionsItemsAdapter.notifyDataSetChanged();
                    } else {
                        moviesContentModel = tempMoviesContentModel;
                        totalPageCount = (moviesContentModel.count + 9) / 10;
                        moviesOptionsItemsAdapter = new MoviesOptionsItemsAdapter(activity, moviesContentModel, this, "all");
                        noCategoryListView.setAdapter(moviesOptionsItemsAdapter);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                noCategorySwipeRefreshLayout.setRefreshing(false);
            } else if (reqCode == 4) {   //Update Profile
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only error_code 200 updates state. With a pin and an age of 18 or more,
                        // a freshly created PIN starts playback, and otherwise the last tapped
                        // movie's PIN is confirmed. Without a pin and an adult dob, PIN creation
                        // is offered; under-age profiles get nothing further.
                        if (jsonObject.getString("error_code").equals("200")) {
                            // Saved so the next onCreateView reads the updated profile, including
                            // the new pin and dob.
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);

                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");
                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");

                                if (!dob.equalsIgnoreCase("")) {
                                    int userAge = AppUtils.getAge(dob);

                                    if (userAge >= 18) {
                                        if (isPinCreated)
                                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                                        else
                                            confirmPinDialog(moviesModel);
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
            // Hidden for every handled request code once its response is processed.
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String error, int reqCode) {
        AppUtils.showToast(activity, error);
        if (reqCode == 1) {
            categorySwipeRefreshLayout.setRefreshing(false);
        } else if (reqCode == 2) {
            noCategorySwipeRefreshLayout.setRefreshing(false);
        }
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        if (categorySwipeRefreshLayout.getVisibility() == View.VISIBLE) {
            if (categoriesModel != null)
                categoriesModel.getResult().clear();
            categorySwipeRefreshLayout.setRefreshing(true);
            getDataForSelectedCategory();
        } else {
            if (moviesContentModel != null)
                moviesContentModel.getResult().clear();
            noCategorySwipeRefreshLayout.setRefreshing(true);
            getDataForCategoryContent();
        }
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        // Only the start date of the picker is used; 1 is added because its month is zero-based,
        // so month 0 is stored as 1.
        int userAge = AppUtils.getAge(year, monthOfYear + 1, dayOfMonth);

        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;

        // The refusal is shown, but the update is still posted; its response then skips the PIN
        // steps because the age check fails again.
        if (userAge < 18) {
            ageValidationfailedDialog();
        }

        // Sends the newly set dob with the existing name and email but no pin.
        getDataForUpdateProfile(null);
    }
}

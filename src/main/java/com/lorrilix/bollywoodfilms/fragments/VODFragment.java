/*
 * Shows video-on-demand categories, or the content items inside a category, and gates playback of
 * adult items behind an age check and a 4-digit PIN. onCreateView chooses the first request. Every
 * network call goes through ApiCall with this fragment as listener and a request code. onResponse
 * and onError branch on that code: 1 fills the category list, 2 fills or appends the content list,
 * 3 handles an asset lookup, and 4 handles a profile update. The request methods share the
 * `params` map, and they share the paging counters with the scroll listener. Adult-item taps run
 * through dob, then PIN creation or confirmation, and then MainActivity.getVideoUrlFromChargeCode.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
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
import com.lorrilix.bollywoodfilms.activities.NumberValidation;
import com.lorrilix.bollywoodfilms.adapters.CategorySwitcherSpinnerAdapter;
import com.lorrilix.bollywoodfilms.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.bollywoodfilms.adapters.VodOptionsItemsAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.datepickers.AgeConfirmationDialog;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;
import com.lorrilix.bollywoodfilms.models.VodContentModel;
import com.lorrilix.bollywoodfilms.models.VodModel;
import com.lorrilix.bollywoodfilms.payment.SelectPackActivity;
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

public class VODFragment extends Fragment implements ApiResponseListener,
    SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {
    /**
     * Made visible by most request methods and hidden at the end of every onResponse and onError.
     */
    ProgressBar bar;
    LinearLayout lin_empty_state;
    TextView empty_state_text;
    /**
     * categoryListView lists subcategories (request code 1) and noCategoryListView lists playable
     * items (request code 2). onResponse shows one list with its refresh layout and hides the
     * other pair.
     */
    ListView categoryListView, noCategoryListView;
    SwipeRefreshLayout categorySwipeRefreshLayout, noCategorySwipeRefreshLayout;
    /**
     * The content item last tapped. The payment branch of code 3 and the PIN dialogs after a
     * profile update read it later.
     */
    VodModel vodModel;
    private Activity activity;
    private ObjectMapper objectMapper;
    private CategoriesModel categoriesModel;
    private VodContentModel vodContentModel;
    private AssetResponseModel assetResponseModel;
    private String type = "all";
    /**
     * Prefix for the shared-preference keys module+"language" and module+"genre", which feed the
     * genre and language filters. It is "vod" when `from` is "vod", and otherwise the lowercased
     * type.
     */
    private String module = "vod";
    /**
     * The category list this fragment was opened from. It feeds the action-bar drop-down, and its
     * subcategory_count decides between a category request and a content request. categoriesModel
     * starts as the same list but is replaced by each code-1 response.
     */
    private CategoriesModel parentCategoriesModel;
    private VodCategoryContentItemsAdapter categoryAdapter;
    private VodOptionsItemsAdapter vodAdapter;
    /**
     * One map reused by every GET request, so keys persist between calls. For example,
     * category_code, search_text, limit and page_no stay set until the drop-down clears the map
     * for a new selection.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * limit is the page size and matches the "limit" value of 10 sent with content requests.
     * currentPage and totalPageCount stop the scroll listener from asking beyond the last page.
     */
    private int pos, limit = 10, currentPage = 1, totalPageCount = 1;
    /**
     * Index of the parent category currently chosen. It starts at pos and is updated by the
     * drop-down, and onResponse uses it to decide whether a code-1 reply still applies.
     */
    int selectedPos;
    private String from;
    private String search_name;
    private String categoryCount;
    private String name, mobile, dob, email, pin;
    /**
     * Set only after the user creates a PIN here. The code-4 reply then plays the item directly
     * instead of asking to confirm the new PIN.
     */
    private Boolean isPinCreated = false;
    private String headerTab = "";
    private int childListSize = -1;
    private String title = "Music";
    private Boolean fromBrowseCategory = false;
    /**
     * True for one request after a swipe, so the centre progress bar stays hidden. Every request
     * method except the paging overload resets it to false.
     */
    private Boolean isPullToRefresh = false;
    private String sType;

    /**
     * With no model and no search text, onCreateView reads from/type out of the arguments bundle
     * and requests categories.
     */
    public VODFragment() {

    }

    /**
     * Opens the category at index pos of the given list and seeds category_code for the first
     * request. pos must be a valid index, or getResult().get(pos) throws here.
     */
    public VODFragment(CategoriesModel categoriesModel, int pos, String from, String headerTab,
                       String type) {
        this.categoriesModel = categoriesModel;
        this.parentCategoriesModel = categoriesModel;
        this.pos = pos;
        this.selectedPos = pos;
        this.from = from;
        this.headerTab = headerTab;
        this.type = type;
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);

    }


    /**
     * Same as the constructor above but also sends menu_through="vod". getDataForSelectedCategory
     * re-adds that key after the drop-down clears params.
     */
    public VODFragment(CategoriesModel categoriesModel, int pos, String from, String headerTab,
                       String type, Boolean fromBrowseCategory) {
        this.categoriesModel = categoriesModel;
        this.parentCategoriesModel = categoriesModel;
        this.pos = pos;
        this.selectedPos = pos;
        this.from = from;
        this.headerTab = headerTab;
        this.type = type;
        this.fromBrowseCategory = fromBrowseCategory;
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);
        params.put("menu_through", "vod");
    }

    // To show search result.
    public VODFragment(String search_name) {
        // A non-null search_name makes onCreateView search instead of loading categories. It also
        // makes onActivityCreated, setFragmentTitle and onRefresh skip their work.
        this.search_name = search_name;
        params.put("search_text", search_name);
    }

    /**
     * call_category "0" means content is requested at this first level, and any other value means
     * categories are requested. headerTab becomes menu_id only for a non-"all" menu, and a null
     * menu_name would throw on equalsIgnoreCase.
     */
    public VODFragment(String menu_name, String menu_id, String call_category) {
        type = menu_name;
        categoryCount = call_category;
        if (!type.equalsIgnoreCase("all"))
            headerTab = menu_id;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_vod, container, false);
        // Cached here because the click listeners, dialogs and API callbacks all use this field
        // rather than calling getActivity again.
        activity = getActivity();
        childListSize = NexgTvApplication.getInstance().childScreensStrings.size();
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        empty_state_text = (TextView) mView.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) mView.findViewById(R.id.empty_state);
        categorySwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id
                .category_swipe_refresh_layout);
        noCategorySwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id
                .no_category_swipe_refresh_layout);
        categoryListView = (ListView) mView.findViewById(R.id.categoryListView);
        noCategoryListView = (ListView) mView.findViewById(R.id.noCategoryListView);
        categorySwipeRefreshLayout.setOnRefreshListener(this);
        noCategorySwipeRefreshLayout.setOnRefreshListener(this);
        // The content adapter is bound to an empty model before any request. Later pages append
        // into this same model object, and notifyDataSetChanged redraws the list.
        vodContentModel = new VodContentModel();
        vodAdapter = new VodOptionsItemsAdapter(activity, vodContentModel, this,type);
        noCategoryListView.setAdapter(vodAdapter);
        // The search path skips the module choice and action-bar styling and only issues the
        // search request.
        if (search_name != null) {
            getDataForSearch();
        } else {
            try {
                // From menu.
                if (categoriesModel == null) {
                    // In the menu path the arguments bundle is required. A missing bundle or key
                    // throws, and the catch below then skips the whole data request.
                    from = getArguments().getString("from").toLowerCase();
                    type = getArguments().getString("type").toLowerCase();
                    if (from.equalsIgnoreCase("vod"))
                        module = "vod";
                    else
                        module = type;
                } else {
                    // From main tab.
                    if (getArguments() != null) {
                        from = getArguments().getString("from").toLowerCase();
                        type = getArguments().getString("type").toLowerCase();
                        if (from.equalsIgnoreCase("vod"))
                            module = "vod";
                        else
                            module = type;
                    }else
                        module ="vod";
                }


                // The request choice runs in this order. If categoryCount is "0", the first
                // content page loads with a page reset. If categoryCount is any other non-null
                // value, or there is no parent model, categories load. If the parent entry at pos
                // has subcategory_count "0", page 1 loads through the paging overload without
                // showing the bar. In every other case categories load.
                updateActionBarUI();
                // call category api.
                if (categoryCount != null && categoryCount.equalsIgnoreCase("0"))
                    // call content api for 1st level itself.
                    getDataForCategoryContent();
                else if (categoryCount != null && !categoryCount.equalsIgnoreCase("0"))
                    getDataForSelectedCategory();
                else if (parentCategoriesModel == null)
                    getDataForSelectedCategory();
                else if (parentCategoriesModel.getResult().get(pos).subcategory_count.equalsIgnoreCase("0"))
                    getDataForCategoryContent(1);
                else
                    getDataForSelectedCategory();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The cached profile is accepted only for error_code 200 or 212. Fields are read in order
        // and getString throws on a missing key, so one absent field leaves it and every later
        // field null. pin is optional.
        String profileResponse = AppSharedPrefrence.getString(getActivity(),
                AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getString("error_code").equals("200")
                        || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if(jsonObject.getJSONObject("result").has("pin")){
                        pin = jsonObject.getJSONObject("result").getString("pin");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Tapping a subcategory stacks a new VODFragment on top through add and addToBackStack. It
        // passes the latest categoriesModel, so the child's drop-down lists the siblings that were
        // just shown.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).filterIcon(false);
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    Bundle bundle = new Bundle();
                    bundle.putString("from", from);
                    bundle.putString("type", type);
                    Fragment fragment = new VODFragment(categoriesModel, position, from,
                            headerTab, type);
                    fragment.setArguments(bundle);
                    appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id
                            .content_frame, fragment).addToBackStack("vod").commitAllowingStateLoss();
                }
            }
        });


        // Before any gating, the tapped item's charge code, id, packs and thumbnail view are
        // copied onto MainActivity, because getVideoUrlFromChargeCode works from those fields.
        noCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                    long id) {

                vodModel = vodContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = vodModel.code;
                ((MainActivity) activity).asset_id = vodModel._id;
                ((MainActivity) activity).isResume = false;
                ((MainActivity) activity).currentTab = "5";
                ((MainActivity) activity).iv_clicked_image = (ImageView)
                        view.findViewById(R.id.thumbnail);
                ((MainActivity) activity).packs = vodModel.getPacks();
                // An adult item needs a known dob with an age of at least 18, and then passes
                // through PIN creation or confirmation. An unknown dob opens the date picker, and
                // its result continues through onDateSet and the profile update.
                if (vodModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        int userAge = AppUtils.getAge(dob);
                        if (userAge >= 18) {
                            checkUserPinAvailable(vodModel);
                        } else {
                            ageValidationfailedDialog();
                        }
                    } else
                        setUSerDate(vodModel);

                } else
                    ((MainActivity) activity).getVideoUrlFromChargeCode();

            }
        });


        // The next page loads when scrolling stops within 2 rows of the end. For example, with 10
        // rows the last visible position must be 8 or more. currentPage is incremented before the
        // request, so onResponse sees a page above 1 and appends instead of clearing.
        noCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 2;
                int count = noCategoryListView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (noCategoryListView.getLastVisiblePosition() >= count - threshold && currentPage < totalPageCount) {


                        if (currentPage < totalPageCount) {

                            currentPage++;
                            getDataForCategoryContent(currentPage);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        return mView;
    }

    /**
     * Opens the picker at today's date and caps it at today so no future birth date can be chosen.
     * The chosen date arrives in onDateSet.
     */
    private void setUSerDate(VodModel showModel) {

        Calendar now = Calendar.getInstance();
        final AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    /**
     * An absent or empty stored pin leads to creating one. Otherwise the user must re-enter the
     * stored pin.
     */
    private void checkUserPinAvailable(VodModel vodModel) {

        if (pin == null || pin.equalsIgnoreCase("")) {
            createNewPinDialog();
        } else {
            confirmPinDialog(vodModel);
        }
    }

    /**
     * Only informs the user. The OK button closes the dialog and nothing is played.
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
     * Done accepts only two 4-character entries that match each other. It then marks isPinCreated
     * and sends the pin in a profile update, and the code-4 reply starts playback. Skip only
     * closes the dialog.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id
                .et_new_pin_confirm);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_new_pin.getText().toString().length() == 4 &&
                        et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "PIN not matched");
                    }

                } else
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();
    }

    /**
     * Done requires exactly 4 characters equal to the stored pin and then asks MainActivity to
     * fetch the video URL. Both callers reach this only when pin is non-null.
     */
    private void confirmPinDialog(final VodModel vodModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id
                .et_confirm_pin);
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

                } else
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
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
     * Uses its own local map, not the shared params, so category and paging keys are not sent.
     * Null fields are left out. A null getpin is sent after onDateSet so only the new dob and the
     * other known fields reach the server.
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

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE
                .path, params, header, this, "ProfileActivity", 4);
    }

    /**
     * Category listing, answered under request code 1. Genre and language filters come from the
     * preference keys built from module.
     */
    public void getDataForSelectedCategory() {

        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);
        isPullToRefresh = false;
        params.put("header_tab_filter", headerTab);
        String language_ids = AppSharedPrefrence.getString(activity, module+"language");
        String genre_ids = AppSharedPrefrence.getString(activity, module+"genre");
        if(fromBrowseCategory)
            params.put("menu_through", "vod");

        params.put("type", "vod");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path,
                params, header, this, "playlist", 1);
        // call category request.
    }

    /**
     * Restarts the content list. Setting currentPage to 1 makes onResponse clear the old items and
     * recompute totalPageCount, and the request goes out with page_no "1" under request code 2.
     */
    public void getDataForCategoryContent() {
        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);
        isPullToRefresh = false;
        currentPage = 1;
        params.put("header_tab_filter", headerTab);
        String language_ids = AppSharedPrefrence.getString(activity, module+"language");
        String genre_ids = AppSharedPrefrence.getString(activity, module+"genre");
        params.put("type", "vod");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "1");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "vod", 2);
    }

    /**
     * Loads one content page without touching the progress bar or isPullToRefresh. The argument
     * shadows the field, so the caller must already have set the field currentPage; the scroll
     * listener does so before calling.
     */
    public void getDataForCategoryContent(int currentPage) {
        params.put("header_tab_filter", headerTab);
        String language_ids = AppSharedPrefrence.getString(activity, module+"language");
        String genre_ids = AppSharedPrefrence.getString(activity, module+"genre");
        params.put("type", "vod");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "" + currentPage);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "vod", 2);
    }

    /**
     * Clears current items before the search. The reply comes back as request code 2, so it is
     * shown, counted and paged exactly like category content.
     */
    public void getDataForSearch() {
        bar.setVisibility(View.VISIBLE);
        if (vodContentModel != null)
            vodContentModel.getResult().clear();

        params.put("type", "vod");
        params.put("search_text", search_name);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "vod", 2);
    }


    /**
     * Sets the action-bar title or the category drop-down once the activity exists. Search results
     * and a finishing activity skip this.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (!(search_name == null) || activity.isFinishing())
            return;
        // The drop-down is shown only when the parent list has entries. Without a parent list the
        // spinner is hidden and the title is the VOD tab name or the raw `from` value.
        if (parentCategoriesModel != null) {
            if (parentCategoriesModel.getResult().size() > 0)
                setCategorySwitcherDropDown();
        } else {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).setScreenTitle(from.equalsIgnoreCase("vod") ? getString(R.string.tab_vod) : from);
        }
    }

    /**
     * Same title logic as onActivityCreated, but a parent-less screen always gets the VOD tab
     * title.
     */
    public void setFragmentTitle() {
        if (!(search_name == null) || activity.isFinishing())
            return;
        if (parentCategoriesModel != null) {
            if (parentCategoriesModel.getResult().size() > 0)
                setCategorySwitcherDropDown();
        } else {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_vod));
        }
    }

    /**
     * The drop-down is screen width minus 150 pixels, for example 1080 gives 930. Selecting an
     * entry clears params, sets that entry's category_code, and loads content or subcategories
     * according to its subcategory_count.
     */
    private void setCategorySwitcherDropDown() {
        ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ((MainActivity) activity).getSpinnnerInActionBar().setDropDownWidth(metrics.widthPixels - 150);
        CategorySwitcherSpinnerAdapter arrayAdapter = new CategorySwitcherSpinnerAdapter(activity, R.layout
                .spinner_rows, parentCategoriesModel.getResult(),null);
        ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(arrayAdapter);
        ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView
                .OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolours the first visible spinner row, which the spinner uses for the closed
                // selection, to white text.
                RelativeLayout relative_layout = (RelativeLayout) parent.getChildAt(0);
                TextView tv_name = (TextView) relative_layout.findViewById(R.id.tv_category_item);
                tv_name.setTextColor(Color.WHITE);
                selectedPos = position ;
                params.clear();
                params.put("category_code", parentCategoriesModel.getResult().get(position).category_code);
                if (parentCategoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase
                        ("0")) {
                    if (vodContentModel != null)
                        vodContentModel.getResult().clear();
                    getDataForCategoryContent();
                } else
                    getDataForSelectedCategory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects every entry whose name matches the entry at pos, so with duplicate names the
        // last match wins. setSelection fires onItemSelected, which requests data again after
        // onCreateView's own request.
        for (int i = 0; i < parentCategoriesModel.getResult().size(); i++) {
            if (parentCategoriesModel.getResult().get(pos).category_name.length() > 0) {
                if (parentCategoriesModel.getResult().get(pos).category_name.equalsIgnoreCase
                        (parentCategoriesModel.getResult().get(i).category_name)) {
                    ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);
                }
            }
        }
    }


    /**
     * Styles the toolbar, status bar and bottom tabs by origin: VOD colours with bottom tabs, or
     * home colours without them. `from` must already be set, or equalsIgnoreCase throws.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            if (categoriesModel != null)
                ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("vod")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
            } else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                // Menu screens use the origin as title.
                ((MainActivity) activity).setScreenTitle(
                       from);
            }
        }
    }


    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Drops replies that arrive after the fragment is detached or the activity is closing,
        // since views and resources may be gone.
        if (!isAdded() || activity.isFinishing())
            return;
        objectMapper = new ObjectMapper();

        if (requestCode == 1) {
            try {
                // A category reply is applied only when there is no parent list or the selected
                // parent entry has subcategories. For example, after switching the drop-down to an
                // entry with subcategory_count "0", a late category reply is ignored.
                if(parentCategoriesModel == null || !parentCategoriesModel.getResult().get(selectedPos).subcategory_count.equalsIgnoreCase("0")) {
                     noCategoryListView.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                    lin_empty_state.setVisibility(View.GONE);
                    noCategorySwipeRefreshLayout.setVisibility(View.GONE);
                    categoryListView.setVisibility(View.VISIBLE);
                    categorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                    categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                    categoryAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
                    categoryListView.setAdapter(categoryAdapter);
                    if (categoriesModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            categorySwipeRefreshLayout.setRefreshing(false);

        } else if (requestCode == 2) {
            // Any content reply switches the visible pair to the item list before parsing, so an
            // empty or failed parse still shows the empty state there.
            bar.setVisibility(View.GONE);
            noCategoryListView.setVisibility(View.VISIBLE);
            noCategorySwipeRefreshLayout.setVisibility(View.VISIBLE);
            categoryListView.setVisibility(View.GONE);
            categorySwipeRefreshLayout.setVisibility(View.GONE);
            try {
                VodContentModel tempVodContentModel = objectMapper.readValue(response,
                        VodContentModel.class);
                // A first page replaces the list: the drop-down's first selection loads it a second time.
                if (currentPage == 1)
                    vodContentModel.getResult().clear();

                // Pages are computed only on success with an empty list, which means the first
                // page. For example, count 25 with limit 10 gives 25/10 = 2 plus 1 for the
                // remainder, so 3 pages, while count 10 or less gives 1 page.
                if (tempVodContentModel.getError_code() == 200) {
                    lin_empty_state.setVisibility(View.GONE);
                    if (vodContentModel.getResult().size() == 0) {
                        if (tempVodContentModel.count <= limit) {
                            totalPageCount = 1;
                        } else {
                            totalPageCount = tempVodContentModel.count / limit;
                            if (tempVodContentModel.count % limit > 0)
                                totalPageCount++;
                        }
                    }
                }
                // Items from the reply are appended whatever its error_code is. The empty state
                // appears only when the combined list is still empty.
                vodContentModel.addDataToList(tempVodContentModel.getResult());
                vodAdapter.notifyDataSetChanged();
                if (vodContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }
            } catch (IOException e) {
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
            noCategorySwipeRefreshLayout.setRefreshing(false);

        } else if (requestCode == 3) {
            try {
                int error_code = new JSONObject(response).getInt("error_code");
                if (error_code == 200) {
                    assetResponseModel = objectMapper.readValue(response, AssetResponseModel.class);
                    if (activity instanceof MainActivity)
                        ((MainActivity) activity).openDraggableView(assetResponseModel.result,
                                assetResponseModel.assetData);
                } else if (error_code == 214) {
                    // go to number validation screen.
                    Intent validate_intent = new Intent(getActivity(), NumberValidation.class);
                    activity.startActivityForResult(validate_intent, 7004);
                } else if (error_code == 219) {
                    // go to payment screen.
                    Intent payment_intent = new Intent(getActivity(), SelectPackActivity.class);
                    payment_intent.putExtra("charge_code", vodModel.code);
                    payment_intent.putExtra("packs", vodModel.getPacks());
                    activity.startActivityForResult(payment_intent, 7004);
                } else if (error_code == 220) {
                    ((MainActivity) activity).getUserSessionID();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 4) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("error_code").equals("200")) {
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY
                                .USER_PROFILE_INFO, response);
                        name = jsonObject.getJSONObject("result").getString("first_name");
                        mobile = jsonObject.getJSONObject("result").getString("mobile");
                        dob = jsonObject.getJSONObject("result").getString("dob");
                        if(jsonObject.getJSONObject("result").has("pin")){
                            pin = jsonObject.getJSONObject("result").getString("pin");
                            if(!dob.equalsIgnoreCase("")) {
                                int userAge = AppUtils.getAge(dob);
                                if (userAge >= 18) {
                                    if(pin!=null && !pin.trim().equalsIgnoreCase("")){
                                        if(isPinCreated)
                                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                                        else
                                            confirmPinDialog(vodModel);
                                    }
                                    else
                                        createNewPinDialog();
                                }
                            }

                        }
                        else if (!dob.equalsIgnoreCase("") && AppUtils.getAge(dob) >= 18)
                            createNewPinDialog();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
        // Runs for every request code, including code 4, whose request showed the bar.
        bar.setVisibility(View.GONE);

    }

    @Override
    public void onError(String error, int requestCode) {
        // Shows the error text as a toast. For content requests the empty state and the end of the
        // refresh indicator apply only when no items are loaded yet, so a failed later page keeps
        // the current list.
        if (activity.isFinishing() || !isAdded())
            return;
        AppUtils.showToast(activity, error);
        if (requestCode == 1) {
            categorySwipeRefreshLayout.setRefreshing(false);

        } else if (requestCode == 2) {
            if (vodContentModel.getResult().size() == 0) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
                noCategorySwipeRefreshLayout.setRefreshing(false);
            }
        }
        bar.setVisibility(View.GONE);

    }

    /**
     * Search results are not refreshed. Otherwise whichever list is visible decides the reload,
     * its items are cleared first, and isPullToRefresh keeps the centre bar hidden because the
     * swipe indicator already shows.
     */
    @Override
    public void onRefresh() {

        if (!(search_name == null))
            noCategorySwipeRefreshLayout.setRefreshing(false);
        else {
            isPullToRefresh = true;
            // for refresh category content list api.
            if (categorySwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                if (categoriesModel != null)
                    categoriesModel.getResult().clear();
                categorySwipeRefreshLayout.setRefreshing(true);
                getDataForSelectedCategory();
            } else {
                if (vodContentModel != null)
                    vodContentModel.getResult().clear();
                noCategorySwipeRefreshLayout.setRefreshing(true);
                getDataForCategoryContent();
            }
        }
    }

    /**
     * monthOfYear is zero-based, so 1 is added. For example, 2000, 4, 9 becomes dob "2000 5 9".
     * Under 18 the refusal dialog is shown, but the dob is still sent with the profile update. The
     * reply then only refreshes the profile and opens no PIN dialog.
     */
    @Override
    public void onDateSet(AgeConfirmationDialog view, int setYear, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        int userAge = AppUtils.getAge(setYear, monthOfYear + 1, dayOfMonth);
        dob = setYear + " " + (monthOfYear + 1) + " " + dayOfMonth;
        if (userAge < 18) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);


    }
}

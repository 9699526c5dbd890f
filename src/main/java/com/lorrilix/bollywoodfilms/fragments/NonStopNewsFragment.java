/*
 * Shows a paged list of video items fetched from a content endpoint and gates adult-flagged items
 * behind age and PIN checks before asking the hosting MainActivity to resolve a playback URL.
 * onActivityCreated wires the adapter, requests page one and reads the cached profile into name,
 * mobile, dob, email and pin. The scroll listener then requests further pages while currentPage is
 * below totalPageCount. Page loads and profile updates both report back through onResponse and
 * onError, which tell them apart by request code: 1 for content and 4 for the profile update. The
 * date picker and PIN dialogs feed into the profile update, and its reply may open a PIN dialog or
 * start playback.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.QuickyOptionsItemsAdapter;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.datepickers.AgeConfirmationDialog;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.MenuTabModel;
import com.lorrilix.bollywoodfilms.models.QuickyContentModel;
import com.lorrilix.bollywoodfilms.models.QuickyModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.GATracker;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for its own API calls, for swipe refresh and for the age dialog's
 * date selection, so all three kinds of callback land in this one instance.
 */
public class NonStopNewsFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    private Activity activity;

    String[] list;
    private QuickyOptionsItemsAdapter mAdapter;
    /**
     * Accumulates every loaded page. The adapter is built over this same instance, so appended
     * pages appear after notifyDataSetChanged. A result size of zero marks either a first load or
     * an empty list.
     */
    QuickyContentModel quickyContentModel;
    List<MenuTabModel> menuList = new ArrayList<>();
    /**
     * Item last tapped in the list. The profile-update reply reopens the PIN dialog for it.
     */
    QuickyModel quickyModel;

    private ObjectMapper objectMapper;
    /**
     * Page size used when deriving totalPageCount. The requests send the literal "10" separately,
     * so both must change together.
     */
    private int limit = 10;
    /**
     * The 1-based page last requested. It is stepped back by one when a later page fails, so the
     * next scroll to the end asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Derived only from the first page's count. Until then it stays 1, which blocks paging.
     */
    private int totalPageCount = 1;
    /**
     * Query map shared by both loaders. Each call overwrites every key, so no value from an
     * earlier request remains.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Profile values come from the cached profile JSON and are refreshed from the update reply.
     * dob is also set from the date picker.
     */
    private String name, mobile, email, pin,dob;
    /**
     * Set when the user creates a PIN, so the profile reply starts playback directly instead of
     * asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    /**
     * True while a next-page request is in flight, which stops further scroll events from
     * requesting another page. It is cleared for request code 1 in both onResponse and onError.
     */
    boolean loadingMore = false;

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
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // GA analytics Code
        NexgTvApplication.getInstance().startNewGAStack("Non-Stop News");
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.quicky), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.quicky), "Visit");


        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter keeps this model, so later pages appended to it need only
        // notifyDataSetChanged rather than a new adapter.
        quickyContentModel = new QuickyContentModel();
        mAdapter = new QuickyOptionsItemsAdapter(activity, quickyContentModel);
        mlistView.setAdapter(mAdapter);

        // Page one is requested before the click and scroll listeners are attached. Its reply
        // arrives in onResponse with code 1.
        getDataForCategoryContent();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width in density-independent pixels: for example, 1200 px at density 2.0 gives 600.
        float screenWidth = dm.widthPixels / dm.density;

        if (screenWidth == 600) {
            mlistView.setDividerHeight(AppUtils.dpToPx(activity, 15));
        } else {
            mlistView.setDividerHeight(AppUtils.dpToPx(activity, 15));
        }

        // The cached profile is read only when a stored string exists, and both error codes 200
        // and 212 count as a usable profile. getString throws JSONException when a field is
        // absent, which skips the remaining reads and leaves those fields unset. pin is read only
        // when the result contains it.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);

                if (jsonObject.getString("error_code").equals("200")
                        || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob=jsonObject.getJSONObject("result").getString("dob");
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
                if (activity instanceof MainActivity) {

                    // The tapped item's charge code, packs and id are handed to MainActivity
                    // before any check, so getVideoUrlFromChargeCode can act on them later,
                    // whichever path reaches it.
                    quickyModel = quickyContentModel.getResult().get(position);
                    ((MainActivity) activity).charge_code = quickyModel.code;
                    ((MainActivity) activity).packs = quickyModel.getPacks();
                    ((MainActivity) activity).asset_id = quickyModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "6";
                    ((MainActivity) activity).iv_clicked_image = (ImageView) view
                            .findViewById(R.id.thumbnail);
                    // For adult items, a known dob of 18 or more goes to the PIN check, under 18
                    // shows the refusal dialog, and an empty or missing dob opens the date picker.
                    // Any other item plays at once.
                    if (quickyModel.is_adult!=null && quickyModel.is_adult.equalsIgnoreCase("yes")){
                        if (dob != null && !dob.equalsIgnoreCase("")) {
                            if (AppUtils.getAge(dob) >= 18) {
                                checkUserPinAvailable(quickyModel);
                            } else {
                                ageValidationfailedDialog();
                            }
                        } else {
                            setUSerDate(quickyModel);
                        }
                    }else {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                }
            }
        });


        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 and 25 rows, the next page is requested once the last visible
                // position reaches 24, the final row, and only after scrolling has stopped.
                int threshold = 1;
                int count = mlistView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count
                            - threshold) {
                        // Load the next page when the end of the list is reached
                        if (currentPage < totalPageCount) {
                            if (!loadingMore) {
                                // The counter is advanced before the request. A failed reply
                                // decrements it again in onResponse or onError.
                                currentPage++;
                                getDataForCategoryContent(currentPage);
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
     * Opens the date dialog with today preselected and as the latest date allowed, so no future
     * birth date can be picked. The chosen date comes back through onDateSet.
     */
    private void setUSerDate(QuickyModel showModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(
                NonStopNewsFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    /**
     * A non-empty stored pin leads to PIN entry for the item. Otherwise the user is asked to
     * create a PIN.
     */
    private void checkUserPinAvailable(QuickyModel showModel) {
        if (pin != null && !pin.equalsIgnoreCase("")){
            confirmPinDialog(showModel);
        }else {
            createNewPinDialog();
        }
    }

        /* AgeValidation Failed */
    private void ageValidationfailedDialog() {
        // A plain notice whose single button cancels it. Nothing else happens on dismissal, so the
        // item is not played.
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
     * Both fields must be exactly four characters and must match (case-insensitive) before the PIN
     * is sent with the profile update. The dialog closes only then or on skip, and skip sends
     * nothing and starts no playback.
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
                        // Set before the request so that the code 4 reply starts playback instead
                        // of asking for the PIN just created.
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity,getResources().getString(R.string.pin_not_match));
                    }
                } else {
                    AppUtils.showToast(activity,getResources().getString(R.string.enter_four_digit));
                }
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
    /* Confirm Pin Dialog */
    private void confirmPinDialog(final QuickyModel showModel) {

        // The entry must be four characters and must match the stored pin (case-insensitive)
        // before the dialog closes. Playback starts only for items whose content_availability is
        // "free"; for any other item the dialog just closes.
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);

        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        tv_done.setOnClickListener(v -> {
            if (et_confirm_pin.getText().toString().length() == 4) {
                // pin is non-empty on both paths that open this dialog: checkUserPinAvailable and
                // the profile reply both check it first.
                if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                    if (showModel.content_availability.equalsIgnoreCase("free")) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                    confirm_pin_dialog.cancel();
                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_pin_does_not_match));
                }
            } else {
                AppUtils.showToast(activity,getResources().getString(R.string.enter_four_digit));
            }
        });

        tv_cancel.setOnClickListener(view -> confirm_pin_dialog.cancel());

        confirm_pin_dialog.show();

    }


    /**
     * Posts pin, first_name, dob and email, each only when non-null, so a null newPin from the
     * date picker leaves the pin key out. mobile is not sent. The reply arrives as request code 4,
     * and the spinner shown here is hidden there.
     */
    private void getDataForUpdateProfile(String newPin) {
        bar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        if (newPin != null)
            params.put("pin", newPin);
        if (name != null)
            params.put("first_name", name);

        if (dob != null)
            params.put("dob", dob);


        if (email != null)
            params.put("email", email);

        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_KEY");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                params, header, this, "ProfileActivity", 4);
    }



    @Override
    public void onResponse(String response, int requestCode) {
        // loadingMore is cleared before the attached check, so a reply that arrives after the
        // fragment has gone still unblocks paging.
        if (requestCode == 1)
            loadingMore = false;
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                objectMapper = new ObjectMapper();
                try {
                    QuickyContentModel tempQuickyContentModel = objectMapper.readValue(response,
                            QuickyContentModel.class);
                    if (tempQuickyContentModel.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        // Page count is derived only for the first page, while the accumulated
                        // list is still empty. For example, count 23 with limit 10 gives 23/10 =
                        // 2, and the remainder of 3 raises it to 3. A count of 10 or less gives 1.
                        if (quickyContentModel.getResult().size() == 0) {
                            if (tempQuickyContentModel.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = tempQuickyContentModel.count
                                        / limit;
                                if (tempQuickyContentModel.count % limit > 0) {
                                    totalPageCount++;
                                }
                            }
                        }


                        // Appends rather than replaces. A refresh empties the list first in
                        // onRefresh.
                        quickyContentModel.addDataToList(tempQuickyContentModel.getResult());
                        mAdapter.notifyDataSetChanged();
                        if (quickyContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    }  else {
                        // A non-200 reply or a parse failure steps currentPage back, so the same
                        // page is requested on the next scroll to the end. Page 1 is never stepped
                        // below.
                        if (currentPage > 1)
                            currentPage--;
                        if (quickyContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (currentPage > 1)
                        currentPage--;
                    if (quickyContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }
                }
                // The spinner and the refresh indicator are reset on every content reply,
                // successful or not.
                bar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

            } else if (requestCode == 4) {
                // On error code 200, the whole reply replaces the cached profile and the local
                // fields are refreshed; email is not re-read. If the reply has a pin and an adult
                // dob, a non-empty pin plays at once when just created and is otherwise asked for,
                // while an empty pin prompts creation. If there is no pin but the dob is adult,
                // creation is offered. An empty or under-18 dob leads to nothing further here.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("error_code").equals("200")) {
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob=jsonObject.getJSONObject("result").getString("dob");
                            if (jsonObject.getJSONObject("result").has("pin")){
                                pin=jsonObject.getJSONObject("result").getString("pin");

                                if(!dob.equalsIgnoreCase("")){
                                    if (AppUtils.getAge(dob) >= 18) {
                                        if (pin != null && !pin.trim().equalsIgnoreCase("")){
                                            if (isPinCreated){
                                                ((MainActivity)activity).getVideoUrlFromChargeCode();
                                            }else {
                                                // Uses the item last tapped in the list.
                                                confirmPinDialog(quickyModel);
                                            }
                                        }else {
                                            createNewPinDialog();
                                        }
                                    }
                                }

                            }else if (!dob.equalsIgnoreCase("") && AppUtils.getAge(dob) >= 18) {
                                createNewPinDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Hides the spinner for every reply while attached, including code 4, whose request
            // showed it in getDataForUpdateProfile.
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the failure path of onResponse. For content requests it steps the page back and
     * shows the empty state if nothing is loaded; for any code it hides the spinner and the
     * refresh indicator.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (requestCode == 1)
            loadingMore = false;
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                if (currentPage > 1)
                    currentPage--;
                if (quickyContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Loads page one from scratch by resetting currentPage. The spinner is skipped when
     * pull-to-refresh already shows its own indicator. isPullToRefresh is consumed here, so only
     * the call made from onRefresh sees it set. This overload does not set loadingMore.
     */
    public void getDataForCategoryContent() {

        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }

        isPullToRefresh = false;
        currentPage = 1;
        // These query values must stay in step with the paged overload below, which sends the same
        // keys with a different page_no.
        params.put("type","vod");
        params.put("category_code","CTG158");
        params.put("plateform","mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit","10");
        params.put("page_no","1");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_KEY");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().
                makeGetRequest(activity,
                        ApiConstants.API_ADDRESS.URL.path,
                        params, header,
                        this,
                        "vod",
                        1
                );
    }


    /**
     * Requests one later page. The parameter shadows the field, which the caller has already
     * advanced. Setting loadingMore makes scroll events ignore the end of the list until the reply
     * arrives.
     */
    public void getDataForCategoryContent(int currentPage) {

        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;

        params.put("type","vod");
        params.put("category_code","CTG158");
        params.put("plateform","mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit","10");
        params.put("page_no",currentPage+"");
        loadingMore = true;

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_KEY");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().
                makeGetRequest(activity,
                        ApiConstants.API_ADDRESS.URL.path,
                        params, header,
                        this,
                        "vod",
                        1
                );
    }


    @Override
    public void onRefresh() {
        // Emptying the list first makes the first-page reply recompute totalPageCount, which is
        // derived only while the list is empty, and replace the list rather than extend it.
        if (quickyContentModel != null) {
            quickyContentModel.getResult().clear();
        }
        // Together with the flag, this makes getDataForCategoryContent skip the central spinner.
        swipeRefreshLayout.setRefreshing(true);
        isPullToRefresh = true;
        getDataForCategoryContent();
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int setYear, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Stores the year, the 1-based month and the day separated by spaces: for example, year Y
        // with monthOfYear 0 and day 5 gives "Y 1 5". This string is then passed to
        // AppUtils.getAge.
        dob = setYear + " " + (monthOfYear + 1) + " " + dayOfMonth;
        // Under 18 shows the refusal dialog, but the date is still sent with the profile update,
        // without a pin. The reply then decides whether a PIN dialog follows.
        if (AppUtils.getAge(dob) < 18) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);
    }

}

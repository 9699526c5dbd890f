/*
 * Shows a list of recommended titles and gates playback of adult titles behind an age check and a
 * four-digit PIN. onCreateView issues a GET (request code 1) and reads the stored profile into the
 * shared name, dob, email and pin fields. Tapping a row copies the item into fields on the
 * MainActivity host, then either plays it or goes through a date picker, age check and PIN
 * dialogs. Creating a PIN or entering a birth date posts a profile update (request code 5), and
 * its response in onResponse decides the next dialog or plays the title. A separate overlay,
 * opened through openOptionDialog, shares the chosen item or adds it to a playlist.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.RecommendListAdapter;
import com.lorrilix.bollywoodfilms.datepickers.AgeConfirmationDialog;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.MoviesContentModel;
import com.lorrilix.bollywoodfilms.models.MoviesModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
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
 * Results from ApiCall come back through onResponse, told apart by request code (1 for
 * recommendations, 5 for profile update); the date picker reports back through onDateSet.
 */
public class RecommendFragment extends Fragment implements ApiResponseListener, AgeConfirmationDialog.OnDateSetListener {

    private View view;
    private Activity mActivity;
    private ListView list_recommend;
    private RecommendListAdapter listAdapter;

    private List<String> pOrigionalList = new ArrayList<>();
    /**
     * Sent as the "code" query parameter of the recommendations request.
     */
    private String code = "";
    /**
     * Last tapped item, kept so the profile-update response can open the PIN confirmation for it.
     */
    private MoviesModel moviesModel;

    private ObjectMapper objectMapper;
    /**
     * Parsed recommendations; it stays null until a request-1 response with error_code 200
     * arrives, and row clicks, share and playlist all index into its result list.
     */
    private MoviesContentModel moviesContentModel;
    /**
     * Filled from the stored profile JSON and refreshed from each successful profile-update
     * response; pin stays null when the profile has no "pin" key.
     */
    private String pin, name, dob, mobile, email;
    /**
     * Set once a PIN is created here, so the following profile-update response plays the title
     * instead of asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    private LinearLayout lin_background, lin_dialog;
    private TextView tv_share;
    private TextView tvAddPlaylist;
    /**
     * Index of the row whose option overlay is open; share and add-to-playlist act on this row.
     */
    private int pos;

    public RecommendFragment() {
    }

    /**
     * Also stores code in the arguments so that a copy rebuilt through the no-argument constructor
     * restores it in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public RecommendFragment(String code) {
        this.code = code;
        Bundle args = new Bundle();
        args.putString("code", code);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recommend, container, false);
        // mActivity must be set before getRecommendedData, which casts it to MainActivity to read
        // search_name.
        mActivity = getActivity();

        list_recommend = (ListView) view.findViewById(R.id.list_recommend);
        lin_background = (LinearLayout) view.findViewById(R.id.rel_background);

        lin_dialog = (LinearLayout) view.findViewById(R.id.lin_option_dialog);
        tvAddPlaylist = (TextView) view.findViewById(R.id.tv_add_playlist);
        tv_share = (TextView) view.findViewById(R.id.tv_share);

        // The option overlay and its backdrop start hidden until openOptionDialog shows them.
        lin_dialog.setVisibility(View.GONE);
        lin_background.setVisibility(View.GONE);
        // Arguments win over the field, which covers the case where only the no-argument
        // constructor ran.
        if (getArguments() != null)
            code = getArguments().getString("code");
        getRecommendedData();

        // The profile is accepted only when error_code is "200" or "212"; a missing key makes
        // getString throw, so the fields after it stay unset.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(profileResponse);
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

        // Copies charge code, packs and asset id into the host before any gate, because playVideo
        // relies on them. An is_adult of "yes" (any case) needs an age: a known dob of age 18 or
        // more goes to the PIN check, under 18 shows the rejection dialog, and no dob opens the
        // date picker. Every other item plays at once.
        list_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moviesModel = moviesContentModel.result.get(position);
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).charge_code = moviesModel.code;
                    ((MainActivity) mActivity).packs = moviesModel.getPacks();
                    ((MainActivity) mActivity).asset_id = (moviesModel._id);
                    ((MainActivity) mActivity).isResume = false;
                }
                if (moviesModel.is_adult != null) {
                    if (moviesModel.is_adult.equalsIgnoreCase("yes")) {
                        if (dob != null && !dob.equalsIgnoreCase("")) {
                            int userAge = AppUtils.getAge(dob);
                            {
                                if (userAge >= 18) {
                                    checkUserPinAvailable(moviesModel);
                                } else {
                                    ageValidationfailedDialog();
                                }
                            }
                        } else {
                            setUSerDate(moviesModel);
                        }
                    } else {
                        playVideo();
                    }
                } else {
                    playVideo();
                }
            }
        });

        // Keeps the parent from taking touch events while a finger is on the list, so the list can
        // scroll inside a scrolling parent. ACTION_UP hands control back, and returning false
        // leaves normal list handling in place.
        list_recommend.setOnTouchListener(new View.OnTouchListener() {
            @Override()
            public boolean onTouch(View v, MotionEvent event) {
                list_recommend.getParent().requestDisallowInterceptTouchEvent(true);
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        list_recommend.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });


        // A tap on the backdrop closes the option overlay.
        lin_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
            }
        });

        // Hides the overlay on any touch, and returns false so the click listener above still gets
        // the event.
        lin_background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                return false;
            }
        });

        // Sends the row at pos as plain text: its name, or its title when name is null, followed
        // by the link built from that text and the item code.
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).checkPlayerIsRunning();
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String title = "";
                if (moviesContentModel.result.get(pos).name != null) {
                    title = moviesContentModel.result.get(pos).name;
                } else title = moviesContentModel.result.get(pos).title;
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        title + " " + AppUtils.makeShareUrl(title, moviesContentModel.result.get(pos).code));
                Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                mActivity.startActivity(chooserIntent);
            }
        });

        // Points the host's asset_id at the row at pos before asking it for the playlist, so the
        // host acts on this item.
        tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                ((MainActivity) mActivity).asset_id = moviesContentModel.getResult().get(pos)._id;
                ((MainActivity) mActivity).getPlayListFromPlayer();
            }
        });
        return view;

    }

    /**
     * Playback only happens when the host is a MainActivity; it uses the fields set in the row
     * click.
     */
    private void playVideo() {
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).getVideoUrlFromChargeCode();
        }
    }


    /**
     * Opens the picker on today's date with today as the latest allowed, so no future birth date
     * can be picked; the choice arrives in onDateSet.
     */
    private void setUSerDate(MoviesModel moviesModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(RecommendFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(mActivity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    /**
     * A stored non-empty PIN leads to confirmation, anything else to creating one.
     */
    private void checkUserPinAvailable(MoviesModel moviesModel) {
        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(moviesModel);
        } else {
            createNewPinDialog();

        }
    }

    /**
     * Tells the user they are under age; its only button closes it, and nothing plays.
     */
    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        final TextView tv_done = (TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();
    }

    /**
     * Both fields must hold exactly 4 characters and match: "1234" twice posts the PIN in a
     * profile update and closes the dialog, "1234" and "1243" only shows a mismatch toast.
     * Playback waits for the update response; Skip closes without playing.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        final TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else
                        AppUtils.showToast(mActivity, getResources().getString(R.string.pin_not_match));

                } else
                    AppUtils.showToast(mActivity, getResources().getString(R.string.enter_four_digit));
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
     * Plays the title only when the 4 characters entered equal the stored pin; a wrong or short
     * entry keeps the dialog open with a toast.
     */
    private void confirmPinDialog(final MoviesModel moviesModel) {
        final Dialog confirm_pin_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        final TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        playVideo();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(mActivity, getResources().getString(R.string.enter_pin_does_not_match));
                    }
                } else {
                    AppUtils.showToast(mActivity, getResources().getString(R.string.enter_four_digit));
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
     * Reuses the shared params map, cleared first so keys from an earlier call are not sent again.
     * Only non-null values are added, so a call with a null PIN (from onDateSet) sends just the
     * profile fields. The reply comes to onResponse as request code 5.
     */
    private void getDataForUpdateProfile(String getpin) {
        params.clear();
        if (getpin != null)
            params.put("pin", getpin);
        if (name != null)
            params.put("first_name", name);
        if (dob != null)
            params.put("dob", dob);
        if (email != null)
            params.put("email", email);

        HashMap<String, String> heders = new HashMap<>();
        heders.put("appinventiv", "acmemedia");
        heders.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(mActivity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, heders, this, "ProfileActivity", 5);
    }

    /**
     * Shared request map used only by getDataForUpdateProfile; getRecommendedData builds its own
     * local map.
     */
    HashMap<String, String> params = new HashMap<>();

    /**
     * Asks for recommendations by catalogue, the code field and the host's current search text;
     * the reply is request code 1.
     */
    private void getRecommendedData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("catlogue", AppConstants.catlogue);
        params.put("code", code);
        params.put("search_text", ((MainActivity) mActivity).search_name);
        Map<String, String> heders = new HashMap<>();
        heders.put("appinventiv", "acmemedia");
        heders.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(mActivity, ApiConstants.API_ADDRESS.RECOMMEND.path, params, heders, this, "LiveTv", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Replies that arrive after the fragment is detached or the activity is finishing are
        // dropped, since the views and resources can no longer be used.
        if (!isAdded() || mActivity.isFinishing()) {
            return;
        }
        // Only an error_code of 200 installs the adapter and hands the model to the host as
        // pipModel; a parse failure is logged and the list stays as it was.
        if (requestCode == 1) {
            objectMapper = new ObjectMapper();
            try {
                moviesContentModel = objectMapper.readValue(response, MoviesContentModel.class);
                if (moviesContentModel.getError_code() == 200) {
                    ((MainActivity) mActivity).pipModel = moviesContentModel;
                    listAdapter = new RecommendListAdapter(this, mActivity, moviesContentModel);
                    list_recommend.setAdapter(listAdapter);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error_code").equals("200")) {
                        AppSharedPrefrence.putString(mActivity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        name = jsonObject.getJSONObject("result").getString("first_name");
                        mobile = jsonObject.getJSONObject("result").getString("mobile");
                        dob = jsonObject.getJSONObject("result").getString("dob");

                        if (jsonObject.getJSONObject("result").has("pin")) {
                            pin = jsonObject.getJSONObject("result").getString("pin");
                            if (!dob.equalsIgnoreCase("")) {
                                int userAge = AppUtils.getAge(dob);
                                if (userAge >= 18) {
                                    if (pin == null || pin.trim().equalsIgnoreCase("")) {
                                        createNewPinDialog();
                                    } else if (!isPinCreated) {
                                        confirmPinDialog(moviesModel);
                                    } else {
                                        playVideo();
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
    }

    /**
     * Failed requests are ignored: nothing on screen changes.
     */
    @Override
    public void onError(String error, int requestCode) {

    }

    /**
     * The picker month is zero-based like Calendar.MONTH, hence the +1. For example, 9 May 2000
     * arrives as (2000, 4, 9) and is stored as "2000 5 9". An under-age date shows the rejection
     * dialog, yet the dob is still posted, and the PIN step then follows from onResponse.
     */
    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        int userAge = AppUtils.getAge(year, monthOfYear + 1, dayOfMonth);
        dob = (year + " " + (monthOfYear + 1) + " " + dayOfMonth);
        if (userAge < 18)
            ageValidationfailedDialog();
        getDataForUpdateProfile(null);
    }

    /**
     * Records which row share and add-to-playlist act on, then shows the overlay together with the
     * backdrop that dismisses it.
     */
    public void openOptionDialog(int pos) {
        this.pos = pos;
        lin_dialog.setVisibility(View.VISIBLE);
        lin_background.setVisibility(View.VISIBLE);

    }


}

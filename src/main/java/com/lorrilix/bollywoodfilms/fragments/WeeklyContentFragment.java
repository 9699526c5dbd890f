/*
 * Shows one channel's programme guide for a single day as a list and lets the user set reminders
 * for its shows. onActivityCreated reads the channel and date arguments and requests the guide
 * with request code 1. onResponse parses the guide into responseModel, may put the first show into
 * a header view, and installs a WeeklyContentAdapter. The adapter is handed this fragment; the
 * public reminder methods post with codes 2 (add) and 3 (delete), and the matching responses flip
 * the isReminded flag of the remembered row. Calendar reminders open the system event editor and
 * compare the highest event id before and after it to detect a saved event.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.adapters.WeeklyContentAdapter;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;
import com.lorrilix.bollywoodfilms.models.AssetResponseModel;
import com.lorrilix.bollywoodfilms.models.ChannelModel;
import com.lorrilix.bollywoodfilms.models.ShowModel;
import com.lorrilix.bollywoodfilms.models.WeeklyScheduleResponseModel;
import com.lorrilix.bollywoodfilms.utils.ApiCall;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One page of the weekly schedule. It handles both guide-loading and reminder network callbacks,
 * and uses request codes 1, 2 and 3 to tell them apart.
 */
public class WeeklyContentFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {


    private Activity activity;
    /**
     * Inflated once per activity creation and reused across refreshes, so it must be removed
     * before it is added again.
     */
    private View headerView;

    private ChannelModel channelModel;
    private String date;
    /**
     * Query parameters of the guide request. They are kept as a field so the reminder calls can
     * copy them as a base for their own parameters.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Holds the last successfully parsed guide. The header click and the reminder responses index
     * into its result list.
     */
    private WeeklyScheduleResponseModel responseModel;
    private WeeklyContentAdapter adapter;
    /**
     * Thumbnail size used to build the image URL. It is measured once and then cached in shared
     * preferences.
     */
    private int finalHeight = 0, finalWidth = 0;
    private ObjectMapper objectMapper;
    private AssetResponseModel assetResponseModel;
    /**
     * The show whose calendar reminder is in progress. It also holds the current show when the
     * header is clicked.
     */
    private ShowModel tempModle;
    /**
     * Calendar event id expected for the next new event, taken before the editor opens.
     * onActivityResult compares it with a fresh value.
     */
    private long lastEventID;
    /**
     * Only one row is remembered, so any reminder response updates whichever row was requested
     * last.
     */
    private int remimded_position;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        try {

            // The "channel" and "date" arguments must be set by whoever creates the fragment. A
            // missing one fails here and is caught below, leaving the page without a guide.
            channelModel = (ChannelModel) getArguments().getSerializable("channel");
            date = getArguments().getString("date");
            swipeRefreshLayout.setOnRefreshListener(this);
            // Inflated without a parent. The list attaches it later through addHeaderView.
            headerView = LayoutInflater.from(activity).inflate(R.layout.header_weekly_schedule, null);
            updateActionBarUI();
            hitWebService();
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof MainActivity) {
                        // The header always shows the first show of the result list, so a click
                        // starts playback of that show. The MainActivity fields are assigned
                        // before getVideoUrlFromChargeCode is called.
                        tempModle = responseModel.result.get(0);
                        ((MainActivity) activity).asset_id = tempModle._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab = "2";
                        ((MainActivity) activity).charge_code = tempModle.code;
                        ((MainActivity) activity).iv_clicked_image = (ImageView) v.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).packs = tempModle.getPacks();
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header row with the given show's title, progress, times, free-or-premium badge and
     * thumbnail.
     */
    private void showCurretShowUi(View view, ShowModel showModel) {
        // Tints the existing rounded background of the play icon rather than replacing it.
        final GradientDrawable drawable = (GradientDrawable) ((ImageView) view.findViewById(R.id.iv_play_paid)).getBackground();
        drawable.setColor(Color.parseColor("#DD0022"));

        ((TextView) view.findViewById(R.id.tv_show_title)).setText(showModel.title);
        ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(showModel.getShowProgress());
        ((TextView) view.findViewById(R.id.tv_start_time)).setText(showModel.getStartTime());
        ((TextView) view.findViewById(R.id.tv_end_time)).setText(showModel.getEndTime());
        ((TextView) view.findViewById(R.id.tv_passed_duration)).setText(showModel.getShowDuration());


        // The comparison ignores case, so "Free" and "FREE" both get the free badge. Any other
        // value, including an empty string, is shown as Premium.
        if (channelModel.livetv_content_availability.equalsIgnoreCase("free")) {

            ((TextView) view.findViewById(R.id.tv_premium_free)).setText("Free");
            ((TextView) view.findViewById(R.id.tv_premium_free)).setTextColor(activity.getResources().getColor(R.color.tab_live_tv));

            ((ImageView) view.findViewById(R.id.iv_play_paid)).setImageResource(R.drawable.ic_play_free);

        } else {
            ((TextView) view.findViewById(R.id.tv_premium_free)).setText("Premium");
            ((TextView) view.findViewById(R.id.tv_premium_free)).setTextColor(activity.getResources().getColor(R.color.red));

            ((ImageView) view.findViewById(R.id.iv_play_paid)).setImageResource(R.drawable.ic_play_paid);

        }


        // A stored width of 0 means no size has been cached yet.
        if (AppSharedPrefrence.getImageSize(activity, "width") == 0) {
            final ViewTreeObserver vto = ((ImageView) view.findViewById(R.id.thumbnail)).getViewTreeObserver();
            // Waits for the first layout pass, because the measured size of the thumbnail is only
            // known then.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ((ImageView) view.findViewById(R.id.thumbnail)).getViewTreeObserver().removeOnPreDrawListener(this);
                    finalHeight = ((ImageView) view.findViewById(R.id.thumbnail)).getMeasuredHeight();
                    finalWidth = ((ImageView) view.findViewById(R.id.thumbnail)).getMeasuredWidth();

                    AppSharedPrefrence.putImageSize(activity, "width", finalWidth);
                    AppSharedPrefrence.putImageSize(activity, "height", finalHeight);
                    return true;
                }
            });

        } else {
            finalWidth = AppSharedPrefrence.getImageSize(activity, "width");
            finalHeight = AppSharedPrefrence.getImageSize(activity, "height");
        }


        // The image URL depends on the current finalHeight and finalWidth as well as the show's
        // public image id.
        String image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, showModel.image_public_id);
        if (image_url != null) {
            try {
                // A blank URL skips the load, and the thumbnail spinner then stays visible.
                if (image_url.trim().length() > 0) {
                    Picasso.with(activity).load(image_url).fit().placeholder(activity.getResources().getDrawable(R.drawable.bigplaceholder)).into((ImageView) view.findViewById(R.id.thumbnail), new Callback() {
                        // Both callbacks hide the spinner, so it disappears whether the image
                        // loads or fails.
                        @Override
                        public void onSuccess() {
                            ((ProgressBar) view.findViewById(R.id.pb_thumbnail)).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            ((ProgressBar) view.findViewById(R.id.pb_thumbnail)).setVisibility(View.INVISIBLE);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Sets the screen title to the channel name.
     */
    private void updateActionBarUI() {

        if (activity instanceof AppCompatActivity) {
            ((MainActivity)activity).setScreenTitle(channelModel.channel_name);
        }
    }

    /**
     * Requests one day ("no_of_days" = 1) of the guide, starting at this page's date. Request code
     * 1 routes the reply to the schedule branch of onResponse and onError.
     */
    private void hitWebService() {
        // put overwrites the same keys, so repeated refreshes leave the map the same size.
        params.put("channel_code", channelModel.channel_code);
        params.put("from_date", date);
        params.put("no_of_days", "1");
        params.put("epg_id", channelModel.epg_id);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "vendorco");
        // The session id saved in preferences is sent as the authorization header.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_EPG.path, params, header, this, "Channel", 1);
    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Responses that arrive after the fragment is detached or the activity is finishing are
        // dropped, so no views are touched then.
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                try {
                    responseModel = new WeeklyScheduleResponseModel();
                    // Jackson builds a fresh model from the JSON, replacing the one just created.
                    // A parse failure goes to the IOException branch.
                    responseModel = new ObjectMapper().readValue(response, WeeklyScheduleResponseModel.class);
                    // The server reports success in the body's error_code field. Any value other
                    // than 200 shows the empty state.
                    if (responseModel.error_code == 200) {

                        lin_empty_state.setVisibility(View.GONE);

                        // Type "1" marks the page that shows the currently airing show. With at
                        // least one result, the first show goes into the header and the adapter
                        // gets the flag true.
                        if (getArguments().getString("type").equalsIgnoreCase("1") && responseModel.result.size() > 0) {
                            // Removing the header first keeps a refresh from stacking a second
                            // copy of the same header.
                            mlistView.removeHeaderView(headerView);
                            adapter = new WeeklyContentAdapter(activity, this, responseModel.result, true);
                            showCurretShowUi(headerView, responseModel.result.get(0));
                            mlistView.addHeaderView(headerView);
                        } else {
                            // An empty result list shows the "nothing" message and creates no new
                            // adapter.
                            if (responseModel.result.size() == 0) {
                                lin_empty_state.setVisibility(View.VISIBLE);
                                empty_state_text.setText(getResources().getString(R.string.nothing));
                            } else {
                                lin_empty_state.setVisibility(View.GONE);
                                adapter = new WeeklyContentAdapter(activity, this, responseModel.result, false);
                            }
                        }
                        mlistView.setAdapter(adapter);
                        mlistView.setDividerHeight(0);


                    } else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }
                } catch (IOException e) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                    e.printStackTrace();
                }
                // Stops the pull-to-refresh spinner whether parsing succeeded or failed.
                swipeRefreshLayout.setRefreshing(false);

            } else if (requestCode == 2 && reminderSaved(response)) {
                // Marks the remembered row as reminded only when the server confirms the add.
                responseModel.result.get(remimded_position).isReminded = "1";
                adapter.notifyDataSetChanged();
            } else if (requestCode == 3 && reminderSaved(response)) {
                // Clears the row's reminded flag only when the server confirms the delete.
                responseModel.result.get(remimded_position).isReminded = "0";
                adapter.notifyDataSetChanged();
            }

            // The progress bar is hidden after every handled response, whatever its code.
            bar.setVisibility(View.GONE);

        }
    }

    /**
     * Returns true only when the body's top-level error_code is 200. A missing key reads as 0
     * through Jackson's path and asInt, and malformed JSON returns false.
     */
    private boolean reminderSaved(String response) {
        try {
            return new ObjectMapper().readTree(response).path("error_code").asInt() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {

                // A failed guide load shows the same empty state as an empty result.
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
                swipeRefreshLayout.setRefreshing(false);

            } else if (requestCode == 2) {
                // Reminder failures only show the error text. The row's reminded flag stays
                // unchanged.
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            } else if (requestCode == 3) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the same channel and date. The list is rebuilt in onResponse.
        swipeRefreshLayout.setRefreshing(true);
        hitWebService();
    }


    /**
     * Posts a new reminder for one show, using request code 2.
     */
    public void hitAddReminderWebService(String epgid, String progdate, String progtime, int pos) {
        remimded_position = pos;
        // Copies the guide parameters so the reminder-only keys do not leak into later guide
        // requests. The show's own epg_id overwrites the channel's one.
        HashMap<String, String> params = new HashMap<>(this.params);
        params.put("epg_id", epgid);
        params.put("date", progdate);
        params.put("time", progtime);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "vendorco");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.REMINDER.path, params, header, this, "Channel", 2);
    }

    /**
     * Same as the add call, but adds action=delete and uses request code 3. Only the authorization
     * header is sent.
     */
    public void hitDeleteReminderWebService(String epgid, String progdate, String progtime, int pos) {
        remimded_position = pos;
        HashMap<String, String> params = new HashMap<>(this.params);
        params.put("epg_id", epgid);
        params.put("date", progdate);
        params.put("time", progtime);
        params.put("action", "delete");
        Map<String, String> header = new HashMap<String, String>();
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.REMINDER.path, params, header, this, "Channel", 3);
    }


    /**
     * Opens the system calendar editor pre-filled for a future show. The show and its row are
     * stored first, so they are still known when the permission or editor result comes back.
     */
    public void addReminderInAndroidCalendar(ShowModel showModel, int pos) {
        remimded_position = pos;
        tempModle = showModel;
        lastEventID = getNewEventId(getActivity().getContentResolver());
        // -11 is the value getNewEventId returns after it has only asked for calendar permission.
        // In that case nothing opens here, and onActivityResult with code 215 retries.
        if (lastEventID != -11) {
            try {
                String DATE_FORMAT_NOW = "dd/MM/yyyy HH:mm";
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE, MMMM dd yyyy", Locale.US);
                Calendar tempCal = Calendar.getInstance();
                // The page date is read as year-month-day split on "-". The month is reduced by
                // one because Calendar months start at 0, so "03" becomes 2.
                tempCal.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]));
                Date date1 = new Date(tempCal.getTimeInMillis());
                String tempDate = simpleDate.format(date1);
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
                // Round-trips the date through a long text form to get it as "dd/MM/yyyy". Cutting
                // at the first space then drops the time part.
                String _date = sdf.format(new Date(tempDate));

                _date = _date.substring(0, _date.indexOf(" "));
                // Joins the date with "HH:mm" times so they can be parsed with the same pattern.
                String s = _date + " " + showModel.getEndTime();
                String st_date = _date + " " + showModel.getStartTime();

                // The current time is formatted and parsed back, so seconds are dropped and both
                // sides compare at minute precision.
                String c_date = sdf.format(new Date(System.currentTimeMillis()));

                cal.setTime(sdf.parse(c_date));


                long mobile_curnt_time = cal.getTimeInMillis();

                cal.setTime(sdf.parse(st_date));


                // Only shows that start after the current minute get an editor. Shows that have
                // started or are over get a toast instead.
                if (cal.getTimeInMillis() > mobile_curnt_time) {
                    Intent l_intent = new Intent(Intent.ACTION_EDIT);

                    l_intent.setType("vnd.android.cursor.item/event");
                    l_intent.putExtra("title", "TV: " + showModel.title);
                    Calendar sCalendar = Calendar.getInstance();
                    // The start time is built from the page date and the hour and minute split
                    // from getStartTime.
                    sCalendar.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]), Integer.parseInt(showModel.getStartTime().split(":")[0]), Integer.parseInt(showModel.getStartTime().split(":")[1]));

                    Calendar eCalendar = Calendar.getInstance();
                    eCalendar.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]), Integer.parseInt(showModel.getEndTime().split(":")[0]), Integer.parseInt(showModel.getEndTime().split(":")[1]));

                    l_intent.putExtra("beginTime", sCalendar.getTimeInMillis());

                    l_intent.putExtra("allDay", 0);
                    l_intent.putExtra("eventStatus", 1);
                    l_intent.putExtra("visibility", 0);
                    l_intent.putExtra("transparency", 0);
                    l_intent.putExtra("hasAlarm", 1);
                    // The editor result comes back with code 1111. onActivityResult treats any
                    // code other than 215 as the return from the editor.
                    getActivity().startActivityForResult(l_intent, 1111);

                } else {
                    Toast.makeText(getActivity(), R.string.tv_alarm, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.getMessage();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 215 is the code used when asking for calendar permission. Once it is granted, the
        // pending calendar reminder is retried.
        if (requestCode == 215) {
            int state = PermissionChecker.checkSelfPermission(activity, android.Manifest.permission.READ_CALENDAR);
            if (state == PackageManager.PERMISSION_GRANTED) {
                if (tempModle != null)
                    addReminderInAndroidCalendar(tempModle, remimded_position);
            }

        } else {
            // If the editor saved an event, the maximum id has grown. For example, 42 before
            // becomes 43 after, so the values differ and the server reminder is added too.
            long newEventId = getNewEventId(getActivity().getContentResolver());
            if (lastEventID != newEventId) {
                hitAddReminderWebService(tempModle._id, tempModle.progdate, tempModle.progtime, remimded_position);
            }
        }


    }

    /**
     * Returns one more than the highest event id in the calendar provider. Without read permission
     * it requests the permission with code 215 and returns -11.
     */
    public long getNewEventId(ContentResolver cr) {
        long max_val = -1;
        int state = PermissionChecker.checkSelfPermission(activity, android.Manifest.permission.READ_CALENDAR);
        if (state == PackageManager.PERMISSION_GRANTED) {
            // Asks only for the aggregate MAX(_id), so the cursor holds a single row.
            final Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{"MAX(_id) as max_id"}, null, null, "_id");
            cursor.moveToFirst();

            // The next event id is one past the current maximum
            max_val = cursor.getLong(cursor.getColumnIndex("max_id"));
            cursor.close();
            // A calendar with no events makes getLong read 0 here, so the result is 1.
            max_val++;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_CALENDAR}, 215);
            max_val = -11;
        }
        return max_val;
    }

}

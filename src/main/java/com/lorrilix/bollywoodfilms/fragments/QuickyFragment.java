/*
 * Shows a circular seek bar for picking a number of minutes and passes that value to MainActivity,
 * which opens the quicky content list. When the view is created, a screen visit is recorded with
 * analytics and the seek bar is tied to a two-digit minutes label. The button reads that label
 * back, so the label text is the only state linking the picker to the request.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.quickyui.CircularSeekBar;
import com.lorrilix.bollywoodfilms.quickyui.QuickyContainerLayout;
import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.lorrilix.bollywoodfilms.utils.GATracker;

public class QuickyFragment extends Fragment implements QuickyContainerLayout.OnValueSelectedListener {



    private QuickyContainerLayout mTimePickerEnd;
    private CircularSeekBar circularSeekBar;
    private Activity activity;
    private Button bt_quick;
    private View rootView;


    public QuickyFragment() {

        // Required empty public constructor
    }

    /**
     * Must run before onActivityCreated, which reads the activity field set here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_quicky, container, false);


        // Starts a new analytics screen stack named after the quicky title, then tracks the screen
        // view and sends the same visit event to the second tracker.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.quicky));
        GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        GATracker.getInstance(activity).trackScreenEvent(getString(R.string.quicky), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.quicky), "Visit");

        mTimePickerEnd = (QuickyContainerLayout) rootView.findViewById(R.id.time_picker_end);
        bt_quick = (Button) rootView.findViewById(R.id.button);

        mTimePickerEnd.initialize(getActivity(), this, 0, -1, true);
        mTimePickerEnd.setOnValueSelectedListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rel_quicky)).setOnClickListener(new View.OnClickListener() {
            // Setting any click listener makes the layout clickable, so it takes taps that would
            // otherwise reach views underneath.
            @Override
            public void onClick(View v) {

            }
        });

        circularSeekBar = (CircularSeekBar) rootView.findViewById(R.id.csb_time_picker);
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                // Pads single digits with a leading zero, e.g. progress 7 shows "07".
                if (circularSeekBar.getProgress() < 10) {
                    ((TextView) rootView.findViewById(R.id.tv_minutes)).setText("0" + circularSeekBar.getProgress());
                } else
                    ((TextView) rootView.findViewById(R.id.tv_minutes)).setText("" + circularSeekBar.getProgress());

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });


        bt_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the label text, so "07" gives 7. Zero minutes shows a toast instead of
                // opening the list, and the string goes on as shown, e.g. "07".
                String minutes = ((TextView) rootView.findViewById(R.id.tv_minutes)).getText().toString();

                if(minutes!=null&&Integer.parseInt(minutes)>=1) {

                    ((MainActivity) activity).loadQuickyContentFragment(minutes);

                } else {
                    AppUtils.showToast(activity, "please select time");

                }


            }
        });

        return rootView;

    }


    public static QuickyFragment newInstance(Context context) {

        QuickyFragment fragment = new QuickyFragment();

        return fragment;
    }


    @Override
    public void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance) {

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.quicky));
        }
    }


    /**
     * Sets the same screen title as onActivityCreated, for callers that need it outside the
     * lifecycle.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).setScreenTitle(getString(R.string.quicky));

        }
    }


}

/*
 * Single-choice video quality picker whose host activity must implement QualityChangeListener.
 * Pressing DONE passes the checked row index to the host, and CANCEL only dismisses. The
 * preselected row is read from the "position" argument. The label array is copied into that same
 * arguments bundle, so a re-created instance can rebuild the list without the labelled
 * constructor.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

public class QualityDialogFragment extends DialogFragment {

    QualityChangeListener alertPositiveListener;
    CharSequence[] resolutions;

    public QualityDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public QualityDialogFragment(CharSequence[] resolutions) {
        this.resolutions = resolutions;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.alertPositiveListener = (QualityChangeListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires a non-null arguments bundle. A missing "position" reads as 0, which checks the
        // first row.
        int position = getArguments().getInt("position");
        // The labels go with the arguments (which the caller sets after construction) for a re-created dialog.
        if (resolutions == null)
            resolutions = getArguments().getCharSequenceArray("resolutions");
        // On first creation this copies the constructor's labels into the bundle. On later
        // creations it writes back the same array.
        getArguments().putCharSequenceArray("resolutions", resolutions);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Select Quality");

        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_checked, resolutions);
        // A null click listener means taps only move the check mark. The choice is read when DONE
        // is pressed.
        b.setSingleChoiceItems(arrayAdapter, position, null);

        b.setPositiveButton("DONE", positiveListener);
        b.setNegativeButton("CANCEL",negativeListner);
        return b.create();
    }

    DialogInterface.OnClickListener negativeListner = new Dialog.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alert = (AlertDialog) dialog;
            // Dismissing is the only effect here; the host's listener is not called.
            alert.dismiss();
        }
    };
    DialogInterface.OnClickListener positiveListener = new Dialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alert = (AlertDialog) dialog;
            // -1 when no row is checked. The value goes to the host unchanged.
            int position = alert.getListView().getCheckedItemPosition();

            alertPositiveListener.onQualityChangeClick(position);
        }
    };

    public interface QualityChangeListener {

        void onQualityChangeClick(int position);
    }

}

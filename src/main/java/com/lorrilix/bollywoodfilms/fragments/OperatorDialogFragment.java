/*
 * Single-choice operator picker whose host activity must implement OperatorChangeListener; this is
 * checked when the fragment attaches. Pressing DONE passes the checked row index to the host. The
 * preselected row comes from the "position" argument. The labels come from the constructor, or
 * from the saved state when the fragment is re-created.
 */
package com.lorrilix.bollywoodfilms.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

public class OperatorDialogFragment extends DialogFragment {

    OperatorChangeListener alertPositiveListener;
    CharSequence[] operators;


    /**
     * When the fragment is re-created through the no-argument constructor, the labels come back
     * from the bundle saved in onSaveInstanceState.
     */
    public OperatorDialogFragment(CharSequence[] operators) {
        this.operators = operators;
    }

    public OperatorDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.alertPositiveListener = (OperatorChangeListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Callers must set an arguments bundle. The row at "position" is shown checked, and a
        // missing key reads as 0.
        int position = getArguments().getInt("position");
        if (operators == null)
            operators = savedInstanceState.getCharSequenceArray("operators");
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Operators");

        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_checked, operators);
        // A null click listener means taps only move the check mark. The choice is read when DONE
        // is pressed.
        b.setSingleChoiceItems(arrayAdapter, position, null);

        b.setPositiveButton("DONE", positiveListener);
        return b.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequenceArray("operators", operators);
    }
    DialogInterface.OnClickListener positiveListener = new Dialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alert = (AlertDialog) dialog;
            // -1 when no row is checked. The value reaches the host unchanged.
            int position = alert.getListView().getCheckedItemPosition();
            alertPositiveListener.onOperatorChangeClick(position);
        }
    };

    public interface OperatorChangeListener {

        void onOperatorChangeClick(int position);
    }

}

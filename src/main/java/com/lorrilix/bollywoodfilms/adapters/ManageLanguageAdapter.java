/*
 * Lists languages in a RecyclerView, each row showing a name and a checkbox, and reports the
 * user's toggles to ManageLanguageActivity. Each checkbox starts from the model's isBlock flag,
 * while Hindi and English are always checked and dimmed. A tap flips the checkbox and passes the
 * language code to the activity, which must be a ManageLanguageActivity for the cast to succeed.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.ManageLanguageActivity;
import com.lorrilix.bollywoodfilms.models.LanguageModel;

import java.util.List;

@SuppressWarnings("UnusedParameters")
public class ManageLanguageAdapter extends RecyclerView.Adapter<ManageLanguageAdapter.ViewHolder> {

    private List<LanguageModel> languageModelList;
    private Activity activity;

    public ManageLanguageAdapter(List<LanguageModel> languages, Activity activity) {
        this.languageModelList = languages;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inflate_language, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.tvName.setText(languageModelList.get(position).language_name);
        // The isBlock check just below overrides this value: the box is unchecked when isBlock is
        // 1 and checked for any other string, such as 0. isBlock must be non-null.
        viewHolder.chkSelected.setChecked(languageModelList.get(position).isSelected());
        if (languageModelList.get(position).isBlock.equalsIgnoreCase("1")) {
            viewHolder.chkSelected.setChecked(false);
        } else {
            viewHolder.chkSelected.setChecked(true);
        }

        // Hindi and English rows are forced checked, disabled and drawn at 25 percent opacity. A
        // disabled view does not run its click listener, so these two rows cannot be toggled.
        if (languageModelList.get(position).language_name.equalsIgnoreCase("hindi") ||
                languageModelList.get(position).language_name.equalsIgnoreCase("english")) {
            viewHolder.rowLayout.setEnabled(false);
            viewHolder.chkSelected.setChecked(true);
            viewHolder.rowLayout.setEnabled(false);
            viewHolder.rowLayout.setAlpha(.25f);

        } else {
            // Other rows must be re-enabled and made fully opaque, because a recycled holder may
            // come from a Hindi or English row.
            viewHolder.rowLayout.setEnabled(true);
            viewHolder.rowLayout.setEnabled(true);
            viewHolder.rowLayout.setAlpha(1f);
        }

        viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is true when the row goes from checked to unchecked, and
                // false when it goes back to checked.
                if (viewHolder.chkSelected.isChecked()) {
                    viewHolder.chkSelected.setChecked(false);
                    ((ManageLanguageActivity) activity).setLaunguageId(languageModelList.get(position).language_code, true);
                } else {
                    viewHolder.chkSelected.setChecked(true);
                    ((ManageLanguageActivity) activity).setLaunguageId(languageModelList.get(position).language_code,false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageModelList.size();
    }


    public List<LanguageModel> getLanguageList() {
        return (languageModelList);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public CheckBox chkSelected;
        public RelativeLayout rowLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvName = (TextView) itemLayoutView.findViewById(R.id.tvName);
            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkSelected);
            rowLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.rel_row);

        }
    }
}

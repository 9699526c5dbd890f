/*
 * Shows a checkbox list of languages for the filter screen and keeps the selection in step with
 * FilterActivity. The constructor restores the saved selection from AppSharedPrefrence, refills
 * the activity's languageModels list and sets its language count. Each tap on a row or its
 * checkbox toggles that LanguageModel's selected flag, changes the count by one and reports the
 * language id to the activity. The activity passed in must be a FilterActivity.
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
import com.lorrilix.bollywoodfilms.activities.FilterActivity;
import com.lorrilix.bollywoodfilms.models.LanguageModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private List<LanguageModel> languageModelList;
    private Activity activity;
    List<String> language_list = new ArrayList<>();
    String language_ids;
    public LanguageAdapter(List<LanguageModel> languages, Activity activity) {
        languageModelList = languages;
        this.activity = activity;
        // Saved ids are stored per module as a comma-separated string, under the module value
        // followed by "language".
        String type = String.valueOf(((FilterActivity) activity).module);
        language_ids = AppSharedPrefrence.getString(activity, type+"language");
        ((FilterActivity) activity).languageModels.clear();
        // Each saved id goes into both the local list and the activity's languageModels, which was
        // emptied just above; duplicates in the saved string are kept.
        if (language_ids!=null && language_ids.length()>0){

            List<String> al = Arrays.asList(language_ids.split(","));

            for(String languageId : al){
                language_list.add(languageId);
                ((FilterActivity) activity).languageModels.add(languageId);
            }

        }else{
            // With nothing saved, every language starts unselected.
            for(int j = 0; j < languageModelList.size(); j++){
                languageModelList.get(j).setSelected(false);
            }

        }
        if (language_list.size()>0){

            // The count is shown with at least two digits: 3 becomes "03", while 12 stays "12".
            if (language_list.size()>9){
                ((FilterActivity) activity).setLanguageCount(String.valueOf(language_list.size()));
            }else{
                ((FilterActivity) activity).setLanguageCount("0"+String.valueOf(language_list.size()));
            }

            // Marks each model whose language_id equals a saved id. Saved ids with no matching
            // model still count toward the number shown above.
            for (int i = 0; i< language_list.size(); i++){

                for(int j = 0; j < languageModelList.size(); j++){

                    if(languageModelList.get(j).language_id.equals(language_list.get(i))){
                        languageModelList.get(j).setSelected(true);
                    }
                }
            }

        }else{

            ((FilterActivity) activity).hideLanguageCount();

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_with_checkbox, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        try {
            viewHolder.tvName.setText(languageModelList.get(position).language_name);

            // The checkbox is set from the model on every bind, so a recycled holder shows this
            // row's state. The position is kept in its tag for the click handlers.
            viewHolder.chkSelected.setChecked(languageModelList.get(position).isSelected());
            viewHolder.chkSelected.setTag(position);
            // A CheckBox flips its own state before this runs, so the handler sets it again from
            // the toggled model to keep view and model in step. setLaunguageId is called on both
            // select and deselect.
            viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();

                    if (languageModelList.get(pos).isSelected()) {
                        viewHolder.chkSelected.setChecked(false);
                        languageModelList.get(pos).setSelected(false);

                        ((FilterActivity)activity).addLanguageCount(-1);
                    } else {
                        viewHolder.chkSelected.setChecked(true);
                        languageModelList.get(pos).setSelected(true);
                        ((FilterActivity)activity).addLanguageCount(1);
                    }

                    ((FilterActivity) activity).setLaunguageId(languageModelList.get(pos).language_id);
                }
            });
            // Tapping elsewhere in the row does the same toggle, reading the position from the tag
            // of the checkbox inside the row.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkSelected);
                    int pos = (Integer) checkBox.getTag();

                    if (languageModelList.get(pos).isSelected()) {
                        viewHolder.chkSelected.setChecked(false);
                        languageModelList.get(pos).setSelected(false);

                        ((FilterActivity)activity).addLanguageCount(-1);
                    } else {
                        viewHolder.chkSelected.setChecked(true);
                        languageModelList.get(pos).setSelected(true);
                        ((FilterActivity)activity).addLanguageCount(1);
                    }

                    ((FilterActivity) activity).setLaunguageId(languageModelList.get(pos).language_id);
                }
            });

        }
        catch (Exception e)
        {
            // Errors while binding are only logged.
            e.printStackTrace();
        }



    }

    @Override
    public int getItemCount() {
        return languageModelList.size();
    }

    /**
     * Returns the adapter's own list, whose selected flags reflect every toggle made so far.
     */
    public List<LanguageModel> getLanguageList() {
        return languageModelList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public CheckBox chkSelected;
        public RelativeLayout rowLayout;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvName = (TextView) itemLayoutView.findViewById(R.id.tvName);
            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkSelected);
            rowLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.rl_check_box);
        }
    }
}

/*
 * Lists genres as checkbox rows for FilterActivity and keeps the activity's genre selection in
 * step with them. The constructor reads a comma-separated string of saved genre ids from shared
 * preferences and refills the activity's genreModels with it. It marks the matching models
 * selected, or clears every model's flag when nothing is saved, and then sets or hides the count
 * badge. A tap on a checkbox or on its row flips that model's flag, moves the activity's count by
 * one and passes the genre id to setGenreId. The constructor casts its Activity to FilterActivity
 * unconditionally.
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
import com.lorrilix.bollywoodfilms.models.GenreModel;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder> {
    private List<GenreModel> genreModelList;
    private Activity activity;
    String genre_ids;

    List<String> genre_list=new ArrayList<>();

    public GenreAdapter(Activity activity, List<GenreModel> genres) {
        this.genreModelList = genres;
        this.activity = activity;
        // The preference key is the activity's module value followed by "genre", so each module
        // keeps its own saved selection.
        String type=String.valueOf(((FilterActivity) activity).module);

        genre_ids = AppSharedPrefrence.getString(activity,type+"genre");
        ((FilterActivity) activity).genreModels.clear();
        if(genre_ids!=null &&genre_ids.length()>0)
        {
            // A saved value of "3,7" yields the ids "3" and "7".
            List<String> al = Arrays.asList(genre_ids.split(","));
            for(String genreId:al)
            {
                genre_list.add(genreId);
                ((FilterActivity) activity).genreModels.add(genreId);
            }
        }else {
            // With nothing saved, every genre starts unchecked.
            for(int j=0;j<genreModelList.size();j++)
            {
                genreModelList.get(j).setSelected(false);
            }
        }

        if (genre_list.size()>0){
            // Pads the badge to two digits, so 3 saved ids show "03" and 12 show "12".
            if(genre_list.size()>9)
                ((FilterActivity) activity).setGenreCount(String.valueOf(genre_list.size()));
            else
                ((FilterActivity) activity).setGenreCount("0"+String.valueOf(genre_list.size()));
            for(int i=0;i<genre_list.size();i++){
                // Marks each model whose genre_id equals a saved id. A repeated saved id just sets
                // the same flag again.
                for(int j=0;j<genreModelList.size();j++){
                    if(genreModelList.get(j).genre_id.equals(genre_list.get(i)))
                    {
                        genreModelList.get(j).setSelected(true);
                    }
                }
            }
        }else{
            ((FilterActivity) activity).hideGenreCount();
        }
    }
    @Override
    public GenreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_with_checkbox, parent, false);
        GenreAdapter.ViewHolder viewHolder = new GenreAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final GenreAdapter.ViewHolder viewHolder, final int position) {
        try {
            viewHolder.tvName.setText(genreModelList.get(position).category_name);
            viewHolder.chkSelected.setChecked(genreModelList.get(position).isSelected());
            // The checkbox's tag records the position so that both click listeners can find the
            // model of the row they belong to.
            viewHolder.chkSelected.setTag(position);
            viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // Toggles the model: a selected genre is unchecked and the count goes down by
                    // one, otherwise it is checked and the count goes up by one.
                    if (genreModelList.get(pos).isSelected()) {
                        viewHolder.chkSelected.setChecked(false);
                        genreModelList.get(pos).setSelected(false);
                        ((FilterActivity) activity).addGenreCount(-1);
                    } else {
                        viewHolder.chkSelected.setChecked(true);
                        genreModelList.get(pos).setSelected(true);
                        ((FilterActivity) activity).addGenreCount(1);
                    }
                    ((FilterActivity) activity).setGenreId(genreModelList.get(pos).genre_id);

                }
            });
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row click finds the checkbox inside the row and reuses its position tag,
                    // so it acts the same as tapping the checkbox.
                    CheckBox checkBox =  v.findViewById(R.id.chkSelected);
                    int pos = (int) checkBox.getTag();
                    if (genreModelList.get(pos).isSelected()) {
                        viewHolder.chkSelected.setChecked(false);
                        genreModelList.get(pos).setSelected(false);
                        ((FilterActivity) activity).addGenreCount(-1);
                    } else {
                        viewHolder.chkSelected.setChecked(true);
                        genreModelList.get(pos).setSelected(true);
                        ((FilterActivity) activity).addGenreCount(1);
                    }
                    ((FilterActivity) activity).setGenreId(genreModelList.get(pos).genre_id);

                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public int getItemCount() {
        return genreModelList.size();
    }
    /**
     * Returns the same list the adapter edits, so the caller sees the current selection flags.
     */
    public List<GenreModel> getGenreList() {
        return genreModelList;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public CheckBox chkSelected;
        public RelativeLayout rowLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvName =  itemLayoutView.findViewById(R.id.tvName);
            chkSelected = itemLayoutView.findViewById(R.id.chkSelected);
            rowLayout = itemLayoutView.findViewById(R.id.rl_check_box);

        }
    }

}

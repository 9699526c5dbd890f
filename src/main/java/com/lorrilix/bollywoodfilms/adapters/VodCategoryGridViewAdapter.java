/*
 * Reuses the movie category grid's row views and replaces each row's click action, so a tap opens
 * that category's VOD list. The tap hides the filter icon, titles the screen with the category
 * name, and adds a VODFragment for that position to the content frame on the back stack, so Back
 * returns to the grid. The commit is allowed after state has been saved, so a late tap does not
 * throw.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.lorrilix.bollywoodfilms.fragments.VODFragment;
import com.lorrilix.bollywoodfilms.models.CategoriesModel;

/**
 * The VOD category grid: the movie category grid's rows, where a tap opens the category's VOD items.
 */
public class VodCategoryGridViewAdapter extends MovieCategoryGridViewAdapter {

    public VodCategoryGridViewAdapter(Context cxt, CategoriesModel categoriesModel, Fragment fragment) {
        super(cxt, categoriesModel, fragment);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // Set on every getView call, so the listener captures the position this row shows now.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AppCompatActivity) {
                    ((MainActivity) context).filterIcon(false);
                    ((MainActivity) context).setScreenTitle(categoriesModel.getResult().get(position).category_name);
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_frame, new VODFragment(categoriesModel, position, "vod", "", "vod", true))
                            .addToBackStack("vod").commitAllowingStateLoss();
                }
            }
        });
        return rowView;
    }
}

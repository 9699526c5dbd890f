/*
 * Adapts a list of categories for a spinner, inflating the given layout and writing each
 * category_name into tv_category_item. The drop-down rows use the same view as the closed spinner.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.models.CategoriesContentModel;

import java.util.List;

/**
 * The toolbar's category switcher: one row per category, showing its name.
 */
public class CategorySwitcherSpinnerAdapter extends ArrayAdapter<CategoriesContentModel> {

    /**
     * The layout used for both the closed spinner and its drop-down rows.
     */
    private final int resource;

    /**
     * @param selected not used: every caller passes null
     */
    public CategorySwitcherSpinnerAdapter(Context context, int resource, List<CategoriesContentModel> categories, Object selected) {
        super(context, resource, categories);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a null convertView inflates a new one.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.tv_category_item)).setText(getItem(position).category_name);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built in the same way, so both views look alike.
        return getView(position, convertView, parent);
    }
}

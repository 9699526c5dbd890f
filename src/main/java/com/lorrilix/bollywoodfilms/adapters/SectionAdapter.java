/*
 * Lays sectioned items out as grid rows in a ListView: each section takes ceil(count / columns)
 * list rows, and getCount adds these up over all sections. The column count is read once, as the
 * number of children in the row layout's item holder. getView walks the sections to turn a list
 * position into a section and a row within it, shows the header only on that section's first row,
 * and passes each filled cell to bindView with the item's index across all sections. Cells past
 * the section's last item are hidden but keep their space.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.models.ChannelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A grid in sections for a ListView: each list row is a row layout holding the section's header
 * view, shown on the section's first row, and an item holder whose children are the row's cells.
 * Subclasses say how the items fall into sections and bind each cell.
 */
public abstract class SectionAdapter extends BaseAdapter {

    protected List<String> SECTION_HEADER;
    protected HashMap<String, ArrayList<ChannelModel>> SECTION_ITEMS;
    private final LayoutInflater inflater;
    private final int rowLayoutID, headerID, itemHolderID;
    /**
     * Cached number of cells per row; 0 means it has not been counted yet.
     */
    private int columns;

    /**
     * @param resizeMode not used: the cells keep the size the row layout gives them
     */
    public SectionAdapter(List<String> HEADER, HashMap<String, ArrayList<ChannelModel>> ITEMS, LayoutInflater inflater,
                          int rowLayoutID, int headerID, int itemHolderID, int resizeMode) {
        this.SECTION_HEADER = HEADER;
        this.SECTION_ITEMS = ITEMS;
        this.inflater = inflater;
        this.rowLayoutID = rowLayoutID;
        this.headerID = headerID;
        this.itemHolderID = itemHolderID;
    }

    protected abstract int getDataCount();

    protected abstract int getSectionsCount();

    protected abstract int getCountInSection(int sectionIndex);

    protected abstract int getTypeFor(int position);

    protected abstract String getHeaderForSection(int sectionIndex);

    protected abstract void bindView(View rootView, int position);

    /**
     * Inflates one row, with no parent, to count the cells its item holder has, and caches the
     * result in columns.
     */
    private int columns() {
        if (columns == 0)
            columns = ((ViewGroup) inflater.inflate(rowLayoutID, null).findViewById(itemHolderID)).getChildCount();
        return columns;
    }

    private int rowsInSection(int sectionIndex) {
        // Ceiling division: with 3 columns, 7 items take (7 + 2) / 3 = 3 rows, 6 items take 2
        // rows, and an empty section takes 0.
        return (getCountInSection(sectionIndex) + columns() - 1) / columns();
    }

    @Override
    public int getCount() {
        int rows = 0;
        for (int section = 0; section < getSectionsCount(); section++)
            rows += rowsInSection(section);
        return rows;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutID, parent, false);
        int section = 0, firstItem = 0;
        // Example with 3 columns and sections of 7 and 4 items (3 and 2 rows): position 4 skips
        // section 0 and ends at row 1 of section 1, with firstItem 7.
        while (position >= rowsInSection(section)) {
            position -= rowsInSection(section);
            firstItem += getCountInSection(section);
            section++;
        }
        TextView header = (TextView) row.findViewById(headerID);
        header.setText(getHeaderForSection(section));
        // Every row holds a header view, but it shows only on a section's first row. Recycled rows
        // therefore have to set the visibility both ways.
        header.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        ViewGroup cells = (ViewGroup) row.findViewById(itemHolderID);
        // Continuing the example, row 1 starts at item 3 of section 1. The first cell binds
        // overall index 10, and the other two cells are made invisible rather than gone, so the
        // row keeps its column widths.
        int item = position * columns();
        for (int i = 0; i < cells.getChildCount(); i++, item++) {
            View cell = cells.getChildAt(i);
            cell.setVisibility(item < getCountInSection(section) ? View.VISIBLE : View.INVISIBLE);
            if (item < getCountInSection(section))
                bindView(cell, firstItem + item);
        }
        return row;
    }
}

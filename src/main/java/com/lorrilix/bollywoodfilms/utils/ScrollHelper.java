package com.lorrilix.bollywoodfilms.utils;

import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Sizes a grid inside a scrolling screen to show all its rows, since it can't scroll there itself.
 */
public class ScrollHelper {

    /**
     * rowHeight is in dp. Rows round up: 7 items in 3 columns give 3 rows. The grid must have an
     * adapter, and numColumns must be above 0. Spacing and padding are not added.
     */
    public static void setGridViewSize(GridView grid, int numColumns, int rowHeight) {
        int rows = (grid.getAdapter().getCount() + numColumns - 1) / numColumns;
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = AppUtils.dpToPx(grid.getContext(), rows * rowHeight);
        grid.setLayoutParams(params);
    }
}

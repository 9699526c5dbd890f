package com.lorrilix.bollywoodfilms.interfaces;

import android.support.v4.view.ViewPager;
import android.widget.Button;

/**
 * A PageIndicator is responsible to show an visual
 * indicator on the total views number and the current
 * visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param skipCount -> to handle visibility of circle, when view have included view on 1 -> 0 index graph
     */
    void setViewPager(ViewPager view, int skipCount);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param buttonNext
     */
    void setViewPager(ViewPager view, Button buttonNext);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * <p>
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

}

/*
 * Draws a horizontal tab strip bound to a ViewPager. setViewPager builds one TextView tab per
 * adapter page and registers a page listener. The listener's scroll callbacks record the current
 * page and fraction, scroll the strip and request a redraw. dispatchDraw then paints the underline
 * between the current tab and the next by that fraction. updateTabStyles recolours the tabs
 * whenever the selected page, the text colour or the background mode changes. hasChild must be set
 * before setViewPager, since fill-viewport and each tab's weight are read only while the tabs are
 * built.
 */
package com.lorrilix.bollywoodfilms.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, with a line under the selected tab.
 * Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * True when the strip shares its row with another view (Live TV's "View Guide"): the tabs then
     * keep their own width instead of being stretched to fill the strip. Read by setViewPager.
     */
    public boolean hasChild = false;

    /**
     * The scroll view's only child. Tabs are added in page order, so child index equals page
     * position, which scrollToTab and dispatchDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These three sizes are converted from dp once in the constructor. At density 2, 3dp, 16dp and
     * 52dp become 6, 32 and 104 pixels.
     */
    private final int indicatorHeight;
    private final int tabPadding;
    private final int scrollOffset;

    private ViewPager pager;
    /**
     * The page at the left of the current scroll, and the fraction (0 to 1) of the way to the next
     * page. dispatchDraw reads both to place the underline.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int textColor = Color.WHITE;
    private boolean restrictTabClick = false;
    /**
     * Remembers the last mode passed to updateTabStyles, so the page listener and the setters
     * restyle with the same mode.
     */
    private boolean highlightSelected = true;
    private boolean tabBackgrounds = false;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Store the scroll state before invalidating, so the redraw slides the underline to
            // match the pager's position mid-swipe.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Restyle on selection so the bold, highlighted tab follows the new page.
            updateTabStyles(highlightSelected);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, snap to the pager's current item with zero offset. The
            // underline then sits exactly under the selected tab, even after setCurrentItem. pager
            // is non-null here, because the listener is only registered in setViewPager.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToTab(currentPosition, 0f);
                invalidate();
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Initial setting only; setViewPager overrides it from hasChild.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The underline starts in the default white text colour; setTextColor changes both
        // together.
        indicatorPaint.setColor(textColor);
    }

    /**
     * Makes one tab per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Detach from any previous pager first, otherwise the old pager would keep moving this
        // strip after a rebind.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);

        // Clear the old tabs before rebuilding; otherwise a second call would append duplicates
        // and break the index-to-page mapping.
        tabsContainer.removeAllViews();
        setFillViewport(!hasChild);
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives zero tabs, and dispatchDraw then draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Start the underline under the pager's current page rather than page 0.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles(highlightSelected);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the tab was made decides which page opens;
                // restrictTabClick is read at click time, so changing it later applies to existing
                // tabs.
                if (!restrictTabClick) {
                    pager.setCurrentItem(position);
                }
            }
        });
        LinearLayout.LayoutParams params;
        // With hasChild each tab keeps its text width. Otherwise weight 1 gives every tab an equal
        // share of the filled strip.
        if (hasChild) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        tabsContainer.addView(tab, params);
    }

    /**
     * Scrolls so the tab being moved toward sits slightly in from the left edge. Example at
     * density 2: a tab at left 300 with width 200 and offset 0.5 gives x = 400, minus 104, so 296.
     * The first tab at offset 0 keeps x at its left, so the strip rests at the start.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        // A position with no tab yet, such as before setViewPager has built the tabs, is ignored.
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        if (position > 0 || offset > 0) {
            x -= scrollOffset;
        }
        scrollTo(x, 0);
    }

    public void setTextColor(int color) {
        textColor = color;
        indicatorPaint.setColor(color);
        updateTabStyles(highlightSelected);
    }

    /**
     * When true, tapping a tab does nothing.
     */
    public void isRestrictTabClick(boolean restrict) {
        restrictTabClick = restrict;
    }

    /**
     * Gives the selected tab a light background in the text colour, the others none; kept up to date
     * by updateTabStyles.
     */
    public void changeBackGroundColor() {
        tabBackgrounds = true;
        updateTabStyles(highlightSelected);
    }

    /**
     * Restyles the tabs for the pager's current page. With highlightSelected the selected tab is bold
     * in the full text colour and the others are dimmed; without it all tabs look alike.
     */
    public void updateTabStyles(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
        // With no pager, -1 matches no index, so every tab is styled as unselected.
        int selected = pager == null ? -1 : pager.getCurrentItem();
        // Keeps the colour but cuts alpha to 60%; for an opaque colour, 255 * 6 / 10 = 153.
        int dimmed = Color.argb(Color.alpha(textColor) * 6 / 10, Color.red(textColor),
                Color.green(textColor), Color.blue(textColor));
        // Alpha 0x33 is 51 of 255, about 20%, giving the light selected background.
        int selectedBackground = Color.argb(0x33, Color.red(textColor), Color.green(textColor),
                Color.blue(textColor));
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean isSelected = i == selected;
            tab.setSelected(isSelected);
            if (highlightSelected) {
                tab.setTextColor(isSelected ? textColor : dimmed);
                tab.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                tab.setTextColor(textColor);
                tab.setTypeface(null, Typeface.NORMAL);
            }
            // Until changeBackGroundColor is called, tab backgrounds are left as they are.
            if (tabBackgrounds) {
                tab.setBackgroundColor(isSelected ? selectedBackground : Color.TRANSPARENT);
            }
        }
        // Redraw so the underline, drawn in dispatchDraw, picks up any colour change.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the underline is painted on top of the tabs.
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates both edges toward the next tab. Example: the current tab spans 0 to 200 and
        // the next spans 200 to 350. At offset 0.25, left = 50 and right = 200 + 150 * 0.25 =
        // 237.5. On the last tab there is no next tab, so the underline stays put.
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // The underline fills the bottom indicatorHeight pixels of the strip, in the container's
        // coordinates, which start at 0.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}

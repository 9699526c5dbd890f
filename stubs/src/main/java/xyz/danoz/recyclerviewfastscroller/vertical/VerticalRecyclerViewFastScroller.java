// Stand-in for the VerticalRecyclerViewFastScroller of the modified xyz.danoz RecyclerViewFastScroller
// the app was built with: that copy can't be had, and the published library lacks its public hasItem
// field. A view that draws a vertical track with a handle: the handle follows the RecyclerView as it
// scrolls, and dragging it scrolls the list to the matching item and shows that item's section title
// in the SectionTitleIndicator (from the adapter, if it is a SectionIndexer).
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Unlike the published library, whose fast scroller is a FrameLayout that inflates its bar and
 * handle from a layout, this class is a plain View that draws the track and handle itself, so it
 * has no child views.
 */
public class VerticalRecyclerViewFastScroller extends View {

    /**
     * Whether the list has items; while false the scroller draws nothing and ignores touches.
     */
    public boolean hasItem = false;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int defaultWidth;
    private final int trackWidth;
    private final int handleWidth;
    private final int handleHeight;
    private RecyclerView recyclerView;
    private SectionTitleIndicator sectionIndicator;
    private float progress = 0f;
    private boolean dragging = false;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!dragging) {
                int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                progress = range <= 0 ? 0f : Math.min(1f, (float) recyclerView.computeVerticalScrollOffset() / range);
                invalidate();
            }
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        trackWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        handleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        handleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm);
        trackPaint.setColor(0x33000000);
        handlePaint.setColor(Color.GRAY);
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The listener to add to the RecyclerView so that the handle follows the list.
     */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setSectionIndicator(SectionTitleIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasItem) {
            return;
        }
        float centerX = getWidth() / 2f;
        rect.set(centerX - trackWidth / 2f, 0, centerX + trackWidth / 2f, getHeight());
        canvas.drawRect(rect, trackPaint);
        float top = progress * (getHeight() - handleHeight);
        rect.set(centerX - handleWidth / 2f, top, centerX + handleWidth / 2f, top + handleHeight);
        canvas.drawRoundRect(rect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!hasItem || recyclerView == null || recyclerView.getAdapter() == null) {
                return false;
            }
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            moveHandleTo(event.getY());
            return true;
        }
        if (!dragging) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moveHandleTo(event.getY());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (sectionIndicator != null) {
                sectionIndicator.setTitle(null);
            }
        }
        return true;
    }

    private void moveHandleTo(float y) {
        float range = getHeight() - handleHeight;
        progress = range <= 0 ? 0f : Math.max(0f, Math.min(1f, (y - handleHeight / 2f) / range));
        invalidate();

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.round(progress * (count - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if (sectionIndicator != null) {
            sectionIndicator.setTitle(sectionTitle(adapter, position));
            sectionIndicator.setCenterY(getY() + progress * Math.max(0f, range) + handleHeight / 2f);
        }
    }

    private static String sectionTitle(RecyclerView.Adapter<?> adapter, int position) {
        if (!(adapter instanceof SectionIndexer)) {
            return null;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        int section = indexer.getSectionForPosition(position);
        if (sections == null || section < 0 || section >= sections.length || sections[section] == null) {
            return null;
        }
        return sections[section].toString();
    }
}

// Stand-in for the SectionTitleIndicator of the modified xyz.danoz RecyclerViewFastScroller the app was
// built with: that copy can't be had, and the published library's SectionTitleIndicator is abstract.
// A view that draws, while the fast scroller's handle is dragged, the title of the section at the
// handle in a rounded bubble on its right edge; the scroller sets the title and moves it level with
// the handle.
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class SectionTitleIndicator extends View {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float padding;
    private final int defaultWidth;
    private final int defaultHeight;
    private String title;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        // Only View's own attributes take effect here, and colours and sizes are fixed, with only
        // the bubble colour settable. The published library's indicator reads its look from XML
        // attributes.
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, dm);
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
    }

    public void setIndicatorBackgroundColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    /**
     * The section title to show; null shows nothing.
     */
    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    /**
     * Moves the indicator so that its middle is at y in its parent, keeping it inside the parent.
     */
    public void setCenterY(float y) {
        float top = y - getHeight() / 2f;
        if (getParent() instanceof View) {
            top = Math.min(top, ((View) getParent()).getHeight() - getHeight());
        }
        setY(Math.max(0f, top));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (title == null) {
            return;
        }
        CharSequence text = TextUtils.ellipsize(title, textPaint, getWidth() - 2 * padding,
                TextUtils.TruncateAt.END);
        float width = textPaint.measureText(text, 0, text.length()) + 2 * padding;
        bubble.set(getWidth() - width, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bubble, padding, padding, bubblePaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, 0, text.length(), bubble.left + padding, baseline, textPaint);
    }
}

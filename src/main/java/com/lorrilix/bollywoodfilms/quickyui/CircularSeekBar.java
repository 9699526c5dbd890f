/*
 * Draws a grey track circle, a rounded arc over it from the top for the current minutes, and a
 * filled thumb at the arc's end. The ring is inset by the thumb radius, so the thumb stays inside
 * the view. A gesture is taken only when ACTION_DOWN lands near the ring; after that every move is
 * mapped to minutes by its angle, and the top acts as a stop so a drag cannot wrap from 60 to 0 or
 * back. The listener hears start, then progress changes, then stop. Every change goes through
 * updateProgress, which clamps to 0..60 and redraws.
 */
package com.lorrilix.bollywoodfilms.quickyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The Quicky screen's time picker: a ring whose progress is minutes, 0 at the top, going clockwise.
 * Dragging the thumb (or touching the ring) sets the minutes; touches away from the ring are not taken.
 */
public class CircularSeekBar extends View {

    // Progress is in minutes: 0..60, one turn of the ring is an hour.
    private static final int MAX_PROGRESS = 60;

    private static final int DEFAULT_SIZE_DP = 240;
    private static final float STROKE_WIDTH_DP = 4;
    private static final float THUMB_RADIUS_DP = 10;
    // How far from the ring, either side, a touch still grabs it.
    private static final float TOUCH_BAND_DP = 24;

    /**
     * All three paints are configured once in init; only the stroke widths depend on density.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * Pixels per dp, read in init; every DP constant is multiplied by it before use.
     */
    private float density;
    private int progress;
    /**
     * True from an accepted ACTION_DOWN until UP or CANCEL. Moves and lifts that arrive while it
     * is false are refused.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#96257b"));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.parseColor("#96257b"));
    }

    public interface OnCircularSeekBarChangeListener {

        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        // Clamps the value, so 75 becomes 60 and -5 becomes 0. The listener is called on every
        // call, even one that leaves the value unchanged.
        progress = Math.max(0, Math.min(MAX_PROGRESS, newProgress));
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * density);
        // resolveSize picks the default, the exact size or a capped size for each axis, and taking
        // the smaller keeps the view square. With an exact width of 300 px, an open height and
        // density 2, the default is 480 and the view measures 300 by 300.
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float radius() {
        float half = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Leaves room for the thumb: a 300 px content square at density 2 gives 150 - 20 = 130 px.
        // A view smaller than the thumb gets radius 0.
        return Math.max(0, half - THUMB_RADIUS_DP * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        canvas.drawCircle(cx, cy, r, trackPaint);

        // Degrees clockwise from the top: 15 minutes sweep 90 degrees, and 60 minutes a full
        // circle.
        float sweep = 360f * progress / MAX_PROGRESS;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        // Canvas angles start at the 3 o'clock position, so -90 starts the arc at the top.
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);

        double angle = Math.toRadians(sweep);
        // Because the angle is measured from the top, sin gives the x offset and cos the y offset;
        // at 15 minutes the thumb sits at (cx + r, cy).
        canvas.drawCircle(cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)), THUMB_RADIUS_DP * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distance = (float) Math.hypot(dx, dy);
                // Accepts a press only within the band around the ring. With radius 130 px at
                // density 2 the band is 48 px on each side, so touches 82 to 178 px from the
                // centre are taken.
                if (Math.abs(distance - radius()) > TOUCH_BAND_DP * density)
                    return false;
                tracking = true;
                // Stops a scrolling parent from taking over the drag once it has started.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // A press on the ring jumps straight to the minutes under the finger.
                updateProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking)
                    return false;
                // With progress at 50, a finger crossing the top reads 2, which the check below
                // turns into 60. From 10, a reading of 58 becomes 0.
                int newProgress = progressAt(dx, dy);
                // Don't jump across the top: dragging past 60 stays at 60, dragging back past 0 stays at 0.
                if (progress > MAX_PROGRESS * 3 / 4 && newProgress < MAX_PROGRESS / 4)
                    newProgress = MAX_PROGRESS;
                else if (progress < MAX_PROGRESS / 4 && newProgress > MAX_PROGRESS * 3 / 4)
                    newProgress = 0;
                // An unchanged reading skips updateProgress, so moves within one minute cause no
                // callback or redraw.
                if (newProgress != progress)
                    updateProgress(newProgress, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking)
                    return false;
                tracking = false;
                // Only a real lift counts as a click; a cancel just ends tracking.
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    performClick();
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
            default:
                // Other actions, such as a second finger going down, are consumed only while a
                // drag is active.
                return tracking;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Minutes at a point: the angle from the top, clockwise.
    private int progressAt(float dx, float dy) {
        // atan2(dx, -dy) measures clockwise from straight up, because screen y grows downward. A
        // point right of the centre gives 90, a point below gives 180, and a point to the left
        // gives -90, which the next step turns into 270.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0)
            degrees += 360;
        // Rounds to the nearest minute: 270 degrees gives 45, and 357 degrees rounds up to 60, the
        // top.
        return (int) Math.round(degrees * MAX_PROGRESS / 360);
    }
}

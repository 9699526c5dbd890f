package com.lorrilix.bollywoodfilms.quickyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The face of the Quicky dial: minute ticks and the numbers 0, 5, ... 55 around a circle, drawn under
 * its children. A tap on a number selects it and reports it to the listener as the minutes picker (index 1).
 * The numbers sit 50dp in from the edge, inside the ring of a same-sized CircularSeekBar laid over it.
 */
public class QuickyContainerLayout extends FrameLayout {

    public static final int MINUTE_INDEX = 1;

    private static final float NUMBER_INSET_DP = 50;
    private static final float TICK_INSET_DP = 28;
    private static final float NUMBER_TOUCH_RADIUS_DP = 14;
    private static final float TEXT_SIZE_SP = 14;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float density;
    private int selectedMinute = -1;
    private int pressedMinute = -1;
    private OnValueSelectedListener listener;

    public QuickyContainerLayout(Context context) {
        super(context);
        init();
    }

    public QuickyContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickyContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(1 * density);
        selectedPaint.setColor(Color.parseColor("#96257b"));
    }

    public interface OnValueSelectedListener {

        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }

    /**
     * The dial only picks minutes: initialHoursOfDay and is24HourMode are taken for the caller's sake
     * and not used. initialMinutes -1 means no number is selected.
     */
    public void initialize(Context context, OnValueSelectedListener listener, int initialHoursOfDay, int initialMinutes, boolean is24HourMode) {
        this.listener = listener;
        selectedMinute = initialMinutes;
        invalidate();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float halfSize() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float numberRadius = halfSize() - NUMBER_INSET_DP * density;
        float tickRadius = halfSize() - TICK_INSET_DP * density;
        if (numberRadius <= 0)
            return;

        for (int minute = 0; minute < 60; minute++) {
            double angle = Math.toRadians(minute * 6);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            float length = (minute % 5 == 0 ? 8 : 4) * density;
            canvas.drawLine(cx + tickRadius * sin, cy - tickRadius * cos,
                    cx + (tickRadius - length) * sin, cy - (tickRadius - length) * cos, tickPaint);
        }

        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int minute = 0; minute < 60; minute += 5) {
            double angle = Math.toRadians(minute * 6);
            float x = cx + numberRadius * (float) Math.sin(angle);
            float y = cy - numberRadius * (float) Math.cos(angle);
            if (minute == selectedMinute) {
                canvas.drawCircle(x, y, NUMBER_TOUCH_RADIUS_DP * density, selectedPaint);
                textPaint.setColor(Color.WHITE);
            }
            canvas.drawText(minute < 10 ? "0" + minute : "" + minute, x, y - textOffset, textPaint);
            textPaint.setColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        int minute = numberAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedMinute = minute;
                return minute >= 0;
            case MotionEvent.ACTION_UP:
                if (pressedMinute < 0)
                    return false;
                if (minute == pressedMinute) {
                    selectedMinute = minute;
                    invalidate();
                    performClick();
                    if (listener != null)
                        listener.onValueSelected(MINUTE_INDEX, minute, false);
                }
                pressedMinute = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedMinute = -1;
                return false;
            default:
                return pressedMinute >= 0;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // The number (0, 5, ... 55) drawn under a point, or -1.
    private int numberAt(float x, float y) {
        float numberRadius = halfSize() - NUMBER_INSET_DP * density;
        if (numberRadius <= 0)
            return -1;
        float dx = x - centerX();
        float dy = y - centerY();
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0)
            degrees += 360;
        int minute = ((int) Math.round(degrees / 30) % 12) * 5;
        double angle = Math.toRadians(minute * 6);
        float nx = numberRadius * (float) Math.sin(angle);
        float ny = -numberRadius * (float) Math.cos(angle);
        return Math.hypot(dx - nx, dy - ny) <= NUMBER_TOUCH_RADIUS_DP * density ? minute : -1;
    }
}

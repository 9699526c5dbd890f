/*
 * Paints a static clock-style minute face behind its children. init sets up the paints and screen
 * density once. Every onDraw recomputes the centre and radii from the current view size, draws
 * sixty ticks, then draws twelve two-digit labels on an inner circle. The listener methods keep no
 * state, so the drawing depends only on size and density.
 */
package com.lorrilix.bollywoodfilms.quickyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * The face of the Quicky dial: minute ticks and the numbers 0, 5, ... 55 around a circle, drawn under
 * its children. The numbers sit 50dp in from the edge, inside the ring of a same-sized CircularSeekBar
 * laid over it, which picks the minutes.
 */
public class QuickyContainerLayout extends FrameLayout {

    /**
     * Insets are measured in from half the smaller side: with density 2 and a 300dp square view,
     * half is 300px, so labels sit on a 200px radius and tick tops on 244px.
     */
    private static final float NUMBER_INSET_DP = 50;
    private static final float TICK_INSET_DP = 28;
    private static final float TEXT_SIZE_SP = 14;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float density;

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
        // FrameLayout skips onDraw by default, so without this the face would never appear.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Sized in sp, so the labels follow the user's font-scale setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(1 * density);
    }

    public interface OnValueSelectedListener {

        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }

    /**
     * The face takes no input (the seek bar over it picks the minutes): the arguments are taken for
     * the caller's sake.
     */
    public void initialize(Context context, OnValueSelectedListener listener, int initialHoursOfDay, int initialMinutes, boolean is24HourMode) {
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    /**
     * Using the smaller side keeps the circle inside a view that is not square.
     */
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
        // A view under 100dp on its smaller side gives no positive label radius, and then neither
        // ticks nor labels are drawn.
        if (numberRadius <= 0)
            return;

        for (int minute = 0; minute < 60; minute++) {
            // Six degrees per minute, clockwise from twelve o'clock: x uses sine and y subtracts
            // cosine because screen y grows downward, so minute 15 lands straight right of the
            // centre.
            double angle = Math.toRadians(minute * 6);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            float length = (minute % 5 == 0 ? 8 : 4) * density;
            canvas.drawLine(cx + tickRadius * sin, cy - tickRadius * cos,
                    cx + (tickRadius - length) * sin, cy - (tickRadius - length) * cos, tickPaint);
        }

        // This average is negative and about half the glyph height, so subtracting it moves the
        // baseline down and centres each label on its point.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int minute = 0; minute < 60; minute += 5) {
            double angle = Math.toRadians(minute * 6);
            float x = cx + numberRadius * (float) Math.sin(angle);
            float y = cy - numberRadius * (float) Math.cos(angle);
            // Pads values below ten, giving "00" and "05".
            canvas.drawText(minute < 10 ? "0" + minute : "" + minute, x, y - textOffset, textPaint);
        }
    }
}

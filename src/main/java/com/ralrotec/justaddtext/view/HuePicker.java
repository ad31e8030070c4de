/*
 * Draws a vertical hue bar: a gradient through every hue from 0 degrees at the top to 360 at the
 * bottom, with a ring marker whose centre is filled with the selected hue at full saturation and
 * value. A touch maps y to degrees and reports it through the FloatListener; setHue places the
 * marker from code and also notifies the listener. The marker ovals are built in onSizeChanged and
 * moved by updateMarkers. The hue is kept in selectedHsv so the marker can be placed again after a
 * size change.
 */
package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrotec.justaddtext.R;

public class HuePicker extends View {
    /**
     * 361 gradient stops, one for each whole degree from 0 to 360, spread evenly down the bar.
     */
    private int[] hueColours;
    private Paint gradientPaint = new Paint();
    private Paint markerPaint = new Paint();
    private Paint borderPaint = new Paint();
    private float markerY = 0f;
    private FloatListener hueListener;

    /**
     * Only index 0 ever changes; saturation and value stay 1, so the swatch shows the pure hue.
     */
    private float[] selectedHsv = new float[]{0f, 1f, 1f};

    private int outerRingColour = 0xff000000;
    private int innerRingColour = 0xffffffff;

    RectF outerRing = new RectF();
    RectF innerRing = new RectF();
    RectF swatchRect = new RectF();
    float barLeft;
    float barRight;

    public HuePicker(Context context) {
        super(context);
        init();
    }

    public HuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnHueChangedListener(FloatListener listener) {
        hueListener = listener;
    }

    private void init() {
        hueColours = new int[361];
        float[] hsvValues = {0f, 1f, 1f};
        for (int i = 0; i < hueColours.length; i++) {
            hsvValues[0] = i;
            hueColours[i] = Color.HSVToColor(hsvValues);
        }

        markerPaint.setAntiAlias(true);

        borderPaint.setColor(getResources().getColor(R.color.grey_borders));
        borderPaint.setStyle(Paint.Style.STROKE);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(2f * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient and the marker ovals depend on the size, so they are rebuilt only when a
        // non-zero size actually changes.
        if (w != 0 && (w != oldw || h != oldh)) {
            Shader shader = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), hueColours, null,
                    Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
            float density = getResources().getDisplayMetrics().density;
            float hPad = 2f * density;
            float vPad = 2f * density;
            float vPad2 = 2f * density + vPad;
            float vPad3 = 2f * density + vPad2;
            outerRing.set(0f, -vPad3, w, vPad3);
            innerRing.set(hPad, -vPad2, w - hPad, vPad2);
            swatchRect.set(hPad * 2f, -vPad, w - hPad * 2f, vPad);
            barLeft = 2f * hPad;
            barRight = w - barLeft;
            // Turns the kept hue back into pixels: 90 degrees on a 400 pixel bar puts the marker
            // at 100.
            markerY = (selectedHsv[0] / 360.0f) * h;
            updateMarkers();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // drawPaint fills the whole canvas, so the clip limits the gradient to the inset bar.
        canvas.clipRect(barLeft, 0, barRight, getHeight());
        canvas.drawPaint(gradientPaint);
        canvas.drawRect(barLeft, 0, barRight, getHeight(), borderPaint);
        canvas.restore();

        markerPaint.setColor(outerRingColour);
        canvas.drawOval(outerRing, markerPaint);
        markerPaint.setColor(innerRingColour);
        canvas.drawOval(innerRing, markerPaint);
        markerPaint.setColor(Color.HSVToColor(selectedHsv));
        canvas.drawOval(swatchRect, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over a drag that starts on the bar.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float y = event.getY();
        int h = getHeight();
        if (y < 0f) {
            y = 0f;
        } else if (y > h) {
            y = h;
        }
        markerY = y;
        updateMarkers();

        // y = 0 gives 0 degrees and y = h gives 360; halfway down gives 180.
        float degrees = (markerY / h) * 360f;
        selectedHsv[0] = degrees;
        if (hueListener != null) {
            hueListener.onValueChanged(degrees);
        }
        invalidate();
        return true;
    }

    public float getHue() {
        // Reverses setHue's mapping, read from the marker position rather than from selectedHsv.
        return (markerY / getHeight()) * 360.0f;
    }

    public void setHue(float hue) {
        // Before layout the height is 0 and the marker lands at 0, but selectedHsv keeps the hue,
        // and onSizeChanged places the marker from it.
        markerY = (hue / 360.0f) * getHeight();
        updateMarkers();
        selectedHsv[0] = hue;
        if (hueListener != null) {
            hueListener.onValueChanged(hue);
        }
        invalidate();
    }

    private void updateMarkers() {
        // Centres each oval vertically on markerY while keeping its horizontal position.
        outerRing.offsetTo(outerRing.left, markerY - (outerRing.height() / 2f));
        innerRing.offsetTo(innerRing.left, markerY - (innerRing.height() / 2f));
        swatchRect.offsetTo(swatchRect.left, markerY - (swatchRect.height() / 2f));
    }
}

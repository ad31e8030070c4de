/*
 * Draws a vertical bar for choosing opacity. The bar shows the current colour fading from opaque
 * at the top to transparent at the bottom over a tiled checker pattern, and a ring-shaped marker
 * sits at the selected height. A touch maps its y position to an alpha from 0 to 255 and reports
 * it through the IndexListener; setAlpha does the same from code. setColour only rebuilds the
 * gradient and the marker fill and does not notify the listener. The checker bitmap is created in
 * onAttachedToWindow and recycled on detach, and onSizeChanged and onDraw use it, so they rely on
 * the view being attached.
 */
package com.ralrotec.justaddtext.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrotec.justaddtext.R;

public class AlphaPicker extends View {
    /**
     * Holds 255 - i at index i, so the top of the gradient is opaque and the bottom is fully
     * transparent.
     */
    private int[] alphaValues;
    /**
     * One stop per alpha step; no positions are passed to LinearGradient, so the 256 stops are
     * spread evenly from top to bottom.
     */
    private int[] gradientColours = new int[256];
    private Paint gradientPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint markerPaint = new Paint();
    private int colour;
    /**
     * Marker centre in pixels from the top: 0 means alpha 255 and the full height means alpha 0.
     */
    private float markerY = 0f;
    private int selectedAlpha = 255;
    private BitmapDrawable checkerDrawable = null;
    private IndexListener alphaListener;

    private int outerRingColour = 0xff000000;
    private int innerRingColour = 0xffffffff;

    /**
     * The marker is three concentric flat ovals as wide as the view, built around y 0 in
     * onSizeChanged and moved up and down by updateMarkers.
     */
    RectF outerRing = new RectF();
    RectF innerRing = new RectF();
    RectF swatchRect = new RectF();
    /**
     * The bar's horizontal extent, inset by twice the padding so the outer marker rings reach past
     * it.
     */
    float barLeft;
    float barRight;

    public AlphaPicker(Context context) {
        super(context);
        init();
    }

    public AlphaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphaPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        alphaValues = new int[256];
        for (int i = 0; i < alphaValues.length; i++) {
            alphaValues[i] = 255 - i;
        }
        setColour(0xff000000);

        markerPaint.setAntiAlias(true);

        borderPaint.setColor(getResources().getColor(R.color.grey_borders));
        borderPaint.setStyle(Paint.Style.STROKE);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(2f * density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap checkers = BitmapFactory.decodeResource(getResources(),
                R.drawable.white_grey_checker);
        checkerDrawable = new BitmapDrawable(getResources(), checkers);
        checkerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        checkerDrawable.setBounds((int) barLeft, 0, (int) barRight, getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        Bitmap old = checkerDrawable.getBitmap();
        if (old != null) {
            checkerDrawable = null;
            old.recycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skips zero-width layouts and calls that bring no size change.
        if (w != 0 && (w != oldw || h != oldh)) {
            updateGradient();
            float density = getResources().getDisplayMetrics().density;
            float hPad = 2f * density;
            float vPad = 2f * density;
            // With density 2, vPad is 4, vPad2 is 8 and vPad3 is 12, so the ovals are 24, 16 and 8
            // pixels tall, and hPad 4 insets them 0, 4 and 8 pixels from each side.
            float vPad2 = 2f * density + vPad;
            float vPad3 = 2f * density + vPad2;
            outerRing.set(0f, -vPad3, w, vPad3);
            innerRing.set(hPad, -vPad2, w - hPad, vPad2);
            swatchRect.set(hPad * 2f, -vPad, w - hPad * 2f, vPad);
            barLeft = 2f * hPad;
            barRight = w - barLeft;
            checkerDrawable.setBounds((int) barLeft, 0, (int) barRight, getHeight());
            // The marker is stored in pixels, so it is worked out again from the kept alpha: on a
            // 400 pixel bar, alpha 128 gives (1 - 128/255) * 400, about 199.
            markerY = (1f - selectedAlpha / 255f) * h;
            updateMarkers();
        }
    }

    private void updateGradient() {
        // The gradient spans the current height, so before layout it has no real length;
        // onSizeChanged rebuilds it once the height is known.
        Shader shader = new LinearGradient(0f, 0f, 0f, getHeight(), gradientColours, null,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
    }

    public void setOnAlphaChangeListener(IndexListener listener) {
        alphaListener = listener;
    }

    /**
     * Keeps only the colour's RGB and rewrites every stop with its own alpha, so any alpha in the
     * argument is ignored for the gradient.
     */
    public void setColour(int colour) {
        this.colour = colour;
        int r = Color.red(colour);
        int g = Color.green(colour);
        int b = Color.blue(colour);
        for (int i = 0; i < gradientColours.length; i++) {
            gradientColours[i] = Color.argb(alphaValues[i], r, g, b);
        }
        updateGradient();
        invalidate();
    }

    public int getSelectedAlpha() {
        // Reverses setAlpha's mapping from the marker position: a marker at half the height gives
        // 255 * 0.5 = 127.5, truncated to 127.
        return (int) (255f * (1f - (markerY / getHeight())));
    }

    /**
     * Before layout the height is 0, so markerY becomes 0, but selectedAlpha is kept and
     * onSizeChanged places the marker from it. Unlike setColour, this notifies the listener, and
     * ColourController.setColour relies on that to refresh its preview.
     */
    public void setAlpha(int alpha) {
        selectedAlpha = alpha;
        markerY = (1f - alpha / 255f) * getHeight();
        updateMarkers();
        if (alphaListener != null) {
            alphaListener.onIndexChanged(alpha);
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The checkers are drawn first so the transparent end of the gradient shows them.
        // drawPaint fills the whole canvas, so the clip keeps the gradient inside the bar.
        checkerDrawable.draw(canvas);
        canvas.save();
        canvas.clipRect((int) barLeft, 0, (int) barRight, getHeight());
        canvas.drawPaint(gradientPaint);
        canvas.drawRect((int) barLeft, 0, (int) barRight, getHeight(), borderPaint);
        canvas.restore();

        markerPaint.setAlpha(255);
        markerPaint.setColor(outerRingColour);
        canvas.drawOval(outerRing, markerPaint);
        markerPaint.setColor(innerRingColour);
        canvas.drawOval(innerRing, markerPaint);
        // setColor also sets the paint's alpha from the colour, so setAlpha must follow it for the
        // swatch to preview the selected opacity.
        markerPaint.setColor(colour);
        markerPaint.setAlpha(getSelectedAlpha());
        canvas.drawOval(swatchRect, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over a drag that starts on the bar.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float y = event.getY();
        int h = getHeight();
        // Clamps drags that go past either end, so alpha stays within 0..255.
        if (y < 0) {
            y = 0f;
        } else if (y > h) {
            y = h;
        }
        markerY = y;
        updateMarkers();

        // y = 0 gives 255 and y = h gives 0; y = h/4 gives 255 - 63.75 = 191.25, truncated to 191.
        int alpha = (int) (255f - (markerY / h) * 255f);
        selectedAlpha = alpha;
        alphaListener.onIndexChanged(alpha);
        invalidate();
        return true;
    }

    private void updateMarkers() {
        // Centres each oval vertically on markerY while keeping its horizontal position.
        outerRing.offsetTo(outerRing.left, markerY - (outerRing.height() / 2f));
        innerRing.offsetTo(innerRing.left, markerY - (innerRing.height() / 2f));
        swatchRect.offsetTo(swatchRect.left, markerY - (swatchRect.height() / 2f));
    }
}

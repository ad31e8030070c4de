/*
 * A preview swatch that fills itself with one ARGB colour and outlines itself with a grey border.
 * When the colour is not fully opaque, a tiled checker pattern is drawn underneath so the
 * transparency can be seen. setColour stores the colour and asks for a redraw. The checker bitmap
 * is decoded when the view is attached and recycled when it is detached, and its bounds follow the
 * view size.
 */
package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralrotec.justaddtext.R;

public class ColourView extends View {
    private int colour = 0xffffffff;

    private BitmapDrawable checkerDrawable = null;
    private Paint borderPaint = new Paint();

    public ColourView(Context context) {
        super(context);
        init();
    }

    public ColourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap checkers = BitmapFactory.decodeResource(getResources(),
                R.drawable.white_grey_checker);
        checkerDrawable = new BitmapDrawable(getResources(), checkers);
        checkerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycles the decoded bitmap to free its memory right away; a fresh one is decoded on the
        // next attach.
        Bitmap old = checkerDrawable.getBitmap();
        if (old != null) {
            checkerDrawable = null;
            old.recycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stretches the tiled checkers over the whole view each time its size changes.
        checkerDrawable.setBounds(0, 0, getWidth(), getHeight());
    }

    private void init() {
        borderPaint.setColor(getResources().getColor(R.color.grey_borders));
        borderPaint.setStyle(Paint.Style.STROKE);
        float density = getResources().getDisplayMetrics().density;
        // The 2dp stroke is centred on the view's edge, so only about its inner half is visible.
        borderPaint.setStrokeWidth(2f * density);
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An opaque colour hides the checkers completely, so they are drawn only when they could
        // show. drawColor blends a translucent colour over them.
        if (Color.alpha(colour) != 255)
            checkerDrawable.draw(canvas);
        canvas.drawColor(colour);
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }
}

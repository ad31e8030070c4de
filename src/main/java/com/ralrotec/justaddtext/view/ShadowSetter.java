package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrotec.justaddtext.R;

/**
 * Displays a preview of text and shadow, and allows the shadow's
 * position to be changed by dragging a handle control.
 */
public class ShadowSetter extends View {
    private String previewText;
    // Paint used to draw preview text
    private Paint textPaint = new Paint();
    // Paint used to draw preview shadow
    private Paint shadowPaint = new Paint();
    // Paint used to draw border around whole control
    private Paint borderPaint = new Paint();
    // Half the text size in pixels, used to scale shadow offsets: set according to height of the view
    private float textSize = 0;
    // Used as a drag handle to move origin of shadow
    private Bitmap sunBitmap = null;
    // Sun drawing rectangle, offset by touch events when dragged
    private Rect handleRect = new Rect(0, 0, 0, 0);
    private BitmapDrawable checkerDrawable = null;
    // Position of text baseline once calculated
    private float textX;
    private float textY;
    // State of shadow created by touch events or created programatically
    private float shadowX = 0;
    private float shadowY = 0;
    private float shadowRadius = 0;
    private int shadowColour = Color.BLACK;
    
    private ShadowListener shadowListener;

  /** Standard constructors: feed up to parent and set up paints */
    public ShadowSetter(Context context) {
        super(context);
        initPaints(context);
    }

    public ShadowSetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ShadowSetter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

      /** Set up the paints used for the preview text, its shadow and the border.
     */
    private void initPaints(Context context) {
        float density = getResources().getDisplayMetrics().density;
        previewText = context.getString(R.string.shadow_previewText);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setShadowLayer(0.1f, 0, 0, Color.BLACK);
        shadowPaint.setStyle(Style.FILL_AND_STROKE);
        shadowPaint.setTextAlign(Align.CENTER);
        // The shadow text is filled and stroked 6dp wide, so it spreads beyond the glyphs of the
        // white text.
        shadowPaint.setStrokeWidth(6 * density);
        borderPaint.setColor(getResources().getColor(R.color.grey_borders));
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Resources res = this.getResources();
        // Bitmaps exist only while attached. They are decoded here and recycled on detach.
        this.sunBitmap = BitmapFactory.decodeResource(res, R.drawable.shadow_sun);
        Bitmap checkerTile = BitmapFactory.decodeResource(res, R.drawable.white_grey_checker);
        this.checkerDrawable = new BitmapDrawable(getResources(), checkerTile);
        this.checkerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The size may still be 0 here; onSizeChanged sets the real bounds.
        this.checkerDrawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override protected void onDetachedFromWindow() {
        if (this.sunBitmap != null) {
            this.sunBitmap.recycle();
            this.sunBitmap = null;
        }
        // This relies on onAttachedToWindow having created checkerDrawable. The field is cleared
        // before the bitmap is recycled.
        Bitmap checkerBitmap = this.checkerDrawable.getBitmap();
        if (checkerBitmap != null) {
            this.checkerDrawable = null;
            checkerBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    /** Refit the text, handle and background to the new view size */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only when the width changes; a height-only change keeps the old text size and
        // position.
        if (w != 0 && w != oldw) {
            // For h=200 the paints get 120px text, and textSize keeps 60 to scale the shadow
            // offsets.
            this.textSize = h * 0.6f;
            this.textPaint.setTextSize(this.textSize);
            this.shadowPaint.setTextSize(this.textSize);
            this.textSize /= 2;
            Rect bounds = new Rect();
            this.textPaint.getTextBounds(previewText, 0, previewText.length(), bounds);
            this.textX = w / 2;
            // The baseline is lowered by half the text height to centre the glyphs: h=200 with
            // bounds height 80 gives 140.
            this.textY = (h + bounds.height()) / 2;
            // The handle is a square a fifth of the width, e.g. 100px for w=500.
            int handleSize = w / 5;
            this.handleRect.set(0, 0, handleSize, handleSize);
            // Re-applies the normalised position so the handle and shadow offsets match the new
            // size.
            this.setShadowPosition(this.shadowX, this.shadowY);
            // This assumes the view was attached before its first size change.
            this.checkerDrawable.setBounds(0, 0, w, h);
        }
    }
    
    /** Query state of shadow */
    public float getShadowRadius() { return this.shadowRadius; }
    public float getShadowX() { return this.shadowX; }
    public float getShadowY() { return this.shadowY; }
    public int getShadowColour() { return this.shadowColour; }
    
    /** Set listener to receive messages whenever the shadow is changed */
    public void setOnShadowChangeListener(ShadowListener listener) {
        this.shadowListener = listener;
    }
    
    /** Set the radius of the shadow to draw */
    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        this.applyShadowLayer();
        this.invalidate();
    }

    /** Set the colour of the shadow to draw */
    public void setShadowColour(int colour) {
        shadowColour = colour;
        this.applyShadowLayer();
        this.invalidate();
    }

    /** Move the drawing rectangle of the sun handle to a new position, and
     * update internal state of the shadow origin accordingly
     */
    private void moveHandle(float x, float y) {
        int handleX = (int) (x - (this.handleRect.width() / 2));
        int handleY = (int) (y - (this.handleRect.height() / 2));
        this.handleRect.offsetTo(handleX, handleY);
        // Shadow offset is normalised to -1..1, opposite to the handle's
        // displacement from the centre of the view
        float radiusX = this.getWidth() / 2;
        float radiusY = this.getHeight() / 2;
        // For width 400 and x=300: (300-200)/-200 = -0.5, so a handle right of centre casts the
        // shadow left.
        this.shadowX = (x - radiusX) / -radiusX;
        this.shadowY = (y - radiusY) / -radiusY;
        this.applyShadowLayer();
        this.invalidate();
    }

    /** Set origin of shadow to specific normalised position */
    public void setShadowPosition(float x, float y) {
        // Clamped to -1..1 so the handle stays within the view.
        if (x > 1) { x = 1; } else if (x < -1) { x = -1; }
        if (y > 1) { y = 1; } else if (y < -1) { y = -1; }
        float radiusX = this.getWidth() / 2;
        float radiusY = this.getHeight() / 2;
        // Inverse of moveHandle: x=-0.5 in a 400px view puts the handle centre at 300, then half
        // the handle width is subtracted.
        float handleX = radiusX + (-x * radiusX) - (this.handleRect.width() / 2);
        float handleY = radiusY + (-y * radiusY) - (this.handleRect.height() / 2);
        this.shadowX = x;
        this.shadowY = y;
        this.handleRect.offsetTo((int) handleX, (int) handleY);
        this.applyShadowLayer();
        this.invalidate();
    }

    /** Set radius, origin and colour of shadow with one call */
    public void setShadow(float radius, float x, float y, int colour) {
        // Radius and colour are set first so setShadowPosition applies the layer and notifies the
        // listener once with all four values.
        this.shadowRadius = radius;
        this.shadowColour = colour;
        this.setShadowPosition(x, y);
    }

    /** Commit the currently-defined radius/dx/dy shadow to the Paint
     * object which is used to draw the shadow
     */
    private void applyShadowLayer() {
        // Clamp the blur radius to at most 25
        float blurRadius = this.shadowRadius;
        // Only the drawn blur is clamped; the getter and the listener receive the unclamped
        // radius.
        if (blurRadius > 25) blurRadius = 25;
        // Normalised offsets are scaled by half the text size
        float dx = this.shadowX * this.textSize;
        float dy = this.shadowY * this.textSize;
        Paint p = this.shadowPaint;
        if (p != null) {
            p.setShadowLayer(blurRadius, dx, dy, this.shadowColour);
            // Whenever the shadow is updated, message listener with new state
            if (this.shadowListener != null) {
                // Every change notifies the listener. A listener that calls these setters back
                // triggers another notification each time.
                this.shadowListener.onShadowChanged(shadowRadius, shadowX, shadowY, shadowColour);                
            }
        }        
    }

    @Override protected void onDraw(Canvas canvas) {
        this.checkerDrawable.draw(canvas);
        // The shadow text is drawn first so the white text sits on top of it.
        canvas.drawText(previewText, this.textX, this.textY, this.shadowPaint);
        canvas.drawText(previewText, this.textX, this.textY, this.textPaint);
        Bitmap bmp = this.sunBitmap;
        if (bmp != null) {
            // The handle is drawn only while its bitmap is loaded, scaled to fill handleRect.
            canvas.drawBitmap(bmp, null, this.handleRect, null);
        }
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.borderPaint);
    }

    /** Dragging of handle directly translates to dragging of shadow. Request
     * that parent views do not seize these events as gestures from
     * the parent, otherwise the view will lose them.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // From ACTION_DOWN on, a scrolling parent cannot take over the drag.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        float x = event.getX();
        // Touches outside the view are clamped to its edge, keeping the shadow offsets within
        // -1..1.
        if (x < 0) { x = 0; } else if (x > this.getWidth()) { x = this.getWidth(); }
        float y = event.getY();
        if (y < 0) { y = 0; } else if (y > this.getHeight()) { y = this.getHeight(); }
        // Every action, including move and up, repositions the handle.
        this.moveHandle(x, y);
        return true;
    }
}

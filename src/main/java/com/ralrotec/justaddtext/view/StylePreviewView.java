/*
 * A custom View that draws a tiled checker background, then a TextScrap built from the current
 * TextStyle, then a border stroke. setStyle builds a new renderer and invalidates, and
 * onSizeChanged asks the renderer to fit itself to the view when the width changes. The checker
 * drawable exists only between onAttachedToWindow and onDetachedFromWindow, and both onSizeChanged
 * and onDraw use it without a null check, so they rely on being called while attached. onMeasure
 * prefers 96 by 72 dp within the parent's limits.
 */
package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.scrap.TextScrap;
import com.ralrotec.justaddtext.scrap.TextStyle;

/**
 * Shows a preview of a text style over a checkered background.
 */
public class StylePreviewView extends View {
    // Renders the preview text in the current style
    private TextScrap styleRenderer = null;
    /**
     * Holds the style last passed to setStyle so that getStyle can return it.
     */
    private TextStyle style = null;

    // Paint used to draw border around whole control
    private Paint borderPaint = new Paint();
    /**
     * Tiled checker drawable, created on attach and set to null once its bitmap is recycled on
     * detach.
     */
    private BitmapDrawable checkerDrawable = null;
    
    /** Standard constructors: feed up to parent and set up paints */
    public StylePreviewView(Context context) {
        super(context);
        this.initBorder();
    }

    public StylePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initBorder();
    }

    public StylePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initBorder();
    }
    
    /**
     * The border is 2 dp wide; at density 1.5 it strokes 3 px, centred on the view edge.
     */
    private void initBorder() {
        this.borderPaint.setColor(getResources().getColor(R.color.grey_borders));
        this.borderPaint.setStyle(Style.STROKE);
        float density = this.getResources().getDisplayMetrics().density;
        this.borderPaint.setStrokeWidth(2 * density);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Preferred size is 96x72dp
        int localWidth = (int) (density * 96);
        int localHeight = (int) (density * 72);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example at density 2, where the preferred width is 192 px: AT_MOST 150 gives 150,
        // EXACTLY 300 gives 300, and UNSPECIFIED keeps 192.
        switch (widthMode) {
          case MeasureSpec.AT_MOST: { localWidth = Math.min(parentWidth, localWidth); break; }
          case MeasureSpec.EXACTLY: { localWidth = parentWidth; break; }
          case MeasureSpec.UNSPECIFIED: break;
        }
        // Height is resolved the same way from a preferred 144 px at density 2.
        switch (heightMode) {
          case MeasureSpec.AT_MOST: { localHeight = Math.min(parentHeight, localHeight); break; }
          case MeasureSpec.EXACTLY: { localHeight = parentHeight; break; }
          case MeasureSpec.UNSPECIFIED: break;
        }
        this.setMeasuredDimension(localWidth, localHeight);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap checkerTile = BitmapFactory.decodeResource(getResources(), R.drawable.white_grey_checker);
        this.checkerDrawable = new BitmapDrawable(getResources(), checkerTile);        
        this.checkerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Bounds may be zero before the first layout; onSizeChanged resets them to the laid-out
        // size.
        this.checkerDrawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override protected void onDetachedFromWindow() {
        // If the drawable holds no bitmap, the field is left set and nothing is recycled.
        Bitmap checkerBitmap = this.checkerDrawable.getBitmap();
        if (checkerBitmap != null) {
            this.checkerDrawable = null;
            checkerBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }
    
    /** Refit the preview renderer and background to the new view size */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.checkerDrawable.setBounds(0, 0, w, h);
        // The renderer is refitted only on a non-zero width change, so a change in height alone
        // leaves its fit unchanged.
        if (this.styleRenderer != null && w != 0 && w != oldw) {
            this.styleRenderer.fitToView(this);
        }
    }
    
    /** Default text shown in the preview */
    public String getDefaultText() { return this.getContext().getString(R.string.style_previewText); }

    /** Set the style to preview */
    public void setStyle(TextStyle s) {
        this.style = s;
        // A new TextScrap bound to this view is built on each call; this class calls fitToView
        // only from onSizeChanged.
        this.styleRenderer = new TextScrap(s, this);
        this.invalidate();
    }
    
    public TextStyle getStyle() { return this.style; }

    @Override protected void onDraw(Canvas canvas) {
        this.checkerDrawable.draw(canvas);
        if (this.styleRenderer != null) {
            this.styleRenderer.drawContent(canvas, null, null);
        }
        // The border is drawn last so that it sits over both the background and the preview text.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.borderPaint);
    }
}

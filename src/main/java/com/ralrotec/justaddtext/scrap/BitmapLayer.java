/*
 * A scrap that draws a bitmap stretched into its bounds with its own alpha. Drawing borrows the
 * caller's paint and puts its alpha back to 255 afterwards. reset recycles the bitmap and nulls
 * it, so the layer must not be drawn or copied after that.
 */
package com.ralrotec.justaddtext.scrap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.security.InvalidParameterException;

import org.json.JSONObject;

/**
 * Shows a bitmap.
 *
 * Transparency may be adjusted, but the image may not be modified once it has been created.
 */
public class BitmapLayer extends Scrap {

    private Bitmap bitmap;

    private int alpha = 255;

    public BitmapLayer(int height, Bitmap bitmap) {
        // Width comes from the bitmap's aspect ratio: a 400x200 bitmap at height 100 gives
        // (400/200)*100 = 200, truncated to int.
        super((int) (((float) bitmap.getWidth() / (float) bitmap.getHeight()) * height), height);
        this.bitmap = bitmap;
    }

    public BitmapLayer(int w, int h, Bitmap bitmap) {
        super(w, h);
        this.bitmap = bitmap;
    }

    public float getAspectRatio() {
        return (float) bitmap.getWidth() / (float) bitmap.getHeight();
    }

    @Override
    protected void onBoundsChanged(RectF bounds, int handleMode) {
    }

    /**
     * Sets the image transparency.
     * @param alpha Must be a value between 0 and 255.
     */
    public void setAlpha(int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new InvalidParameterException("Alpha must be between 0 and 255");
        }
        this.alpha = alpha;
    }

    @Override
    public void drawContent(Canvas canvas, Matrix txMatrix, Paint activePaint) {
        // save and restore keep the scrap transform from leaking into later drawing on the same
        // canvas.
        canvas.save();
        applyTransform(canvas);
        activePaint.setAlpha(alpha);
        // A null source rectangle draws the whole bitmap, scaled to the scrap bounds.
        canvas.drawBitmap(bitmap, null, getBounds(), activePaint);
        // The paint is shared, so its alpha is reset to opaque for whatever draws next.
        activePaint.setAlpha(255);
        canvas.restore();
    }

    @Override
    public void reset() {
        bitmap.recycle();
        bitmap = null;
    }

    @Override
    public Scrap copy() {
        // The copy is mutable with the same config, so it has its own pixels and survives reset on
        // this layer.
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        return new BitmapLayer((int) getWidth(), (int) getHeight(), copy);
    }

    @Override
    public JSONObject toJson() {
        throw new UnsupportedOperationException("toJson not yet supported");
    }
}

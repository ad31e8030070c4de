/*
 * A square saturation/value picker: a vertical white-to-black gradient multiplied by a horizontal
 * white-to-hue gradient paints every colour of the current hue, and a ringed circle marks the
 * chosen point. Touches and setSatVal map the position to saturation (x) and value (inverted y)
 * and report them to the listener; setHue only repaints the square. The gradient is rebuilt when
 * the size or the hue changes.
 */
package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrotec.justaddtext.R;

public class SatValPicker extends View {
	private Paint gradientPaint = new Paint();
	private LinearGradient verticalGradient = null;
	private Paint fillPaint = new Paint(), borderPaint = new Paint();
	/**
	 * Hue at full saturation and value, used for the gradient's right edge. satValHsv shares the
	 * hue, so the marker's fill shows the picked colour.
	 */
	private final float[] hueHsv = { 1f, 1f, 1f };
	private float[] satValHsv = { 1f, 1f, 1f };
	private float outerRadius, middleRadius, innerRadius;
	private float pickerX, pickerY;
	private int outerColor = 0xFF000000, innerColor = 0xFFFFFFFF;

	private OffsetListener listener;

	public SatValPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPicker();
	}

	public SatValPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPicker();
	}

	public SatValPicker(Context context) {
		super(context);
		initPicker();
	}

	private void initPicker() {
		float density = getResources().getDisplayMetrics().density;
		outerRadius = 15f * density;
		middleRadius = 13f * density;
		innerRadius = 11f * density;
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		borderPaint.setColor(getResources().getColor(R.color.grey_borders));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f * density);
	}

	/**
	 * The vertical gradient is built only here; updateGradient rebuilds just the hue gradient. The
	 * marker is repositioned from the stored saturation and value.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		if (width != 0 && (width != oldWidth || height != oldHeight)) {
			verticalGradient = new LinearGradient(0, 0, 0, getHeight(),
					0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
			updateGradient();
			pickerX = satValHsv[1] * width;
			pickerY = (1f - satValHsv[2]) * height;
		}
	}

	/**
	 * Sets the object to listen for saturation and value changes.
	 */
	public void setOnSatValChangedListener(OffsetListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas c) {
		c.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
		c.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		fillPaint.setColor(outerColor);
		c.drawCircle(pickerX, pickerY, outerRadius, fillPaint);
		fillPaint.setColor(innerColor);
		c.drawCircle(pickerX, pickerY, middleRadius, fillPaint);
		fillPaint.setColor(Color.HSVToColor(satValHsv));
		c.drawCircle(pickerX, pickerY, innerRadius, fillPaint);
	}

	public void setHue(float hue) {
		hueHsv[0] = hue;
		satValHsv[0] = hue;
		if (verticalGradient != null) {
			updateGradient();
		}
	}

	private void updateGradient() {
		int hueColor = Color.HSVToColor(hueHsv);
		LinearGradient hueGradient = new LinearGradient(0, 0, getWidth(), 0,
				0xFFFFFFFF, hueColor, Shader.TileMode.CLAMP);
		ComposeShader satValShader = new ComposeShader(verticalGradient,
				hueGradient, PorterDuff.Mode.MULTIPLY);
		gradientPaint.setShader(satValShader);
		invalidate();
	}

	/**
	 * Clamps the touch to the view, then sets sat = x / width and val = 1 - y / height. Example:
	 * in a 200x100 view, a touch at (50,25) gives sat 0.25 and val 0.75, and a touch left of the
	 * view gives sat 0.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// keeps the parent from scrolling for drag operations
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		final float tx = event.getX();
		final float ty = event.getY();
		final int w = getWidth();
		final int h = getHeight();
		float nx = 0;
		float ny = 0;
		if (tx < 0) {
			nx = 0;
		} else if (tx > w) {
			nx = w;
		} else {
			nx = tx;
		}
		if (ty < 0) {
			ny = 0;
		} else if (ty > h) {
			ny = h;
		} else {
			ny = ty;
		}
		pickerX = nx;
		pickerY = ny;
		float sat = pickerX / (float) w;
		float val = 1f - pickerY / (float) h;
		satValHsv[1] = sat;
		satValHsv[2] = val;
		if (listener != null) {
			listener.onOffsetChanged(sat, val);
		}
		invalidate();
		return true;
	}

	/**
	 * Places the marker without clamping. Before layout, width and height are zero, so the marker
	 * sits at 0,0 until onSizeChanged recomputes it from satValHsv.
	 */
	public void setSatVal(float sat, float val) {
		pickerX = sat * getWidth();
		pickerY = (1f - val) * getHeight();
		satValHsv[1] = sat;
		satValHsv[2] = val;
		if (listener != null) {
			listener.onOffsetChanged(sat, val);
		}
		invalidate();
	}

	/**
	 * Read back from the marker position rather than from satValHsv.
	 */
	public float getSat() {
		return pickerX / getWidth();
	}

	public float getVal() {
		return 1f - pickerY / getHeight();
	}
}

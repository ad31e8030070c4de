/*
 * Stand-in for the device's display behind a SurfaceView, built for the tests and the start only.
 * Robolectric's own SurfaceView has no surface; this one hands out a valid surface once the view is laid
 * out, tells the holder's callbacks its size, gives a Canvas on a Bitmap the size of the view, and keeps
 * the last frame posted.
 */
package com.ralrotec.justaddtext.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	private final DisplayHolder holder = new DisplayHolder();

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		realView.addOnLayoutChangeListener(holder);
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The last frame posted to the display, or null before the first. */
	public Bitmap getLastFrame() {
		return holder.lastFrame;
	}

	private static class DisplayHolder implements SurfaceHolder, View.OnLayoutChangeListener {
		private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		private volatile boolean created = false;
		private volatile int width, height;
		private volatile Bitmap lastFrame;
		private Bitmap drawing;
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return created;
			}
		};

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			int w = right - left, h = bottom - top;
			if (w <= 0 || h <= 0 || (created && w == width && h == height)) return;
			width = w;
			height = h;
			if (!created) {
				created = true;
				for (Callback c : callbacks) c.surfaceCreated(this);
			}
			for (Callback c : callbacks) c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
		}

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		@Override public Surface getSurface() { return surface; }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, width, height); }

		@Override
		public Canvas lockCanvas() {
			if (!created) return null;
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = drawing;
		}
	}
}

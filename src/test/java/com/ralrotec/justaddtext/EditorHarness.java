package com.ralrotec.justaddtext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.EditText;

import com.ralrotec.justaddtext.host.ShadowDisplaySurfaceView;
import com.ralrotec.justaddtext.scrap.TextScrap;
import com.ralrotec.justaddtext.util.PngSaverService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** Drives Editor as Robolectric hosts it: its views, its picker answer, and touches on the picture. */
class EditorHarness {
	/** The grants that the system's document picker gives with its answer. */
	static final int PICKER_GRANT = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;

	final ActivityController<Editor> controller;
	final Editor editor;

	EditorHarness() {
		// setup takes Editor through create, start, resume and visible.
		controller = Robolectric.buildActivity(Editor.class).setup();
		editor = controller.get();
		// setup gives no window focus, so it is sent here by hand.
		controller.windowFocusChanged(true);
		idle();
	}

	static void idle() {
		// The main looper runs paused. This moves its clock 20 ms and runs everything due, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Selects an item of a spinner as the user does, then lets it tell its listener. */
	static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		// The listener is called from a posted message, not from setSelection. Two passes let that
		// message and what it posts run.
		idle();
		idle();
	}

	/** Drags a seek bar's thumb to a fraction of its width, as the user does. */
	static void drag(View view, float fraction) {
		// A fraction of 0.5 on a 400 px wide bar touches at x = 200, halfway down.
		float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
		// Down, move and up all land on one point, so the thumb jumps there.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			touch(view, action, x, y);
		idle();
	}

	/** Sends one touch event to a view. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the pool, so the view must not keep it.
		event.recycle();
	}

	/** Runs the main looper until the condition holds, while the render thread works, then runs what it posted with it. */
	static void until(Callable<Boolean> condition) {
		try {
			// 500 tries, each idling 20 ms of looper time and sleeping at least 10 ms, give the
			// render thread at least 5 s of real time.
			for (int i = 0; i < 500; i++) {
				idle();
				if (condition.call()) {
					// The render thread may still be posting the change it just made. This sleep
					// and idle let that arrive.
					Thread.sleep(20);
					idle();
					return;
				}
				Thread.sleep(10);
			}
			// Gives a readable failure instead of a bare false.
			assertTrue("condition not reached", condition.call());
		} catch (Exception e) {
			// Only checked exceptions are wrapped. An assertion failure is an Error and passes
			// through unchanged.
			throw new RuntimeException(e);
		}
	}

	/** Lets the render loop draw a few frames. */
	static void frames() {
		try {
			// About 320 ms of real time and 160 ms of looper time.
			for (int i = 0; i < 8; i++) {
				idle();
				Thread.sleep(40);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A PNG with a left half of one colour and a right half of another. */
	static File picture(int width, int height, int left, int right) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(left);
		// Integer halves: a 400 px width gives red on 0–200 and blue on 200–400. An odd width
		// makes the left half one pixel narrower.
		canvas.drawRect(0, 0, width / 2, height, paint);
		paint.setColor(right);
		canvas.drawRect(width / 2, 0, width, height, paint);
		File file = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the colours read back exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Chooses a picture: the picker answers Editor, then the window regains focus. */
	void load(File file) {
		editor.findViewById(R.id.txtChoosePicture).performClick();
		// The result must answer the same request that Editor started.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)).addFlags(PICKER_GRANT));
		// Focus goes away and comes back, as it does when the picker closes.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		idle();
	}

	/** Loads a red and blue picture and leaves crop mode. */
	void loadAndCancelCrop() throws IOException {
		load(picture(400, 300, Color.RED, Color.BLUE));
		// A selected aspect means crop mode has started. No selected element means it has ended.
		until(() -> editor.getSelectedAspect() != null);
		click(R.id.btnCancelCrop);
		until(() -> editor.getSelectedScrap() == null);
	}

	void click(int id) {
		editor.findViewById(id).performClick();
		idle();
	}

	TextScrap addText(String text) {
		click(R.id.btnAddText);
		((EditText) editor.findViewById(R.id.txtScrapText)).setText(text);
		click(R.id.btnTextEntryDone);
		// The new text is the last element.
		final TextScrap added = (TextScrap) editor.pictureView.getScraps().get(editor.pictureView.getScraps().size() - 1);
		until(() -> editor.getSelectedText() == added);
		return added;
	}

	/** Touches the picture at a point and waits until the element there is selected. */
	void select(final TextScrap scrap) {
		// Down and up at the text's centre form a tap.
		touch(MotionEvent.ACTION_DOWN, scrap.getCenterX(), scrap.getCenterY());
		touch(MotionEvent.ACTION_UP, scrap.getCenterX(), scrap.getCenterY());
		until(() -> editor.getSelectedText() == scrap);
	}

	void touch(int action, float x, float y) {
		touch(editor.pictureView, action, x, y);
	}

	/** Saves through the menu and runs PngSaverService on the intent Editor started, as the host does. */
	Intent save() {
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		// Saving only starts PngSaverService. The service is then run here, on the test thread.
		Intent intent = shadowOf(editor.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(PngSaverService.class, intent).create().handleIntent();
		return intent;
	}

	Bitmap frame() {
		// Null until the render loop has drawn its first frame.
		return ((ShadowDisplaySurfaceView) Shadow.extract(editor.pictureView)).getLastFrame();
	}

	void finish() {
		// Tests may finish a harness themselves and again in tearDown, so an Editor that is
		// already destroyed is left alone.
		if (!editor.isDestroyed()) controller.pause().stop().destroy();
	}
}

/*
 * Runs the picture jobs through Editor: loading, refusing bad files, cropping and rotating,
 * starting a new picture, and keeping the work across a restart. Each test uses a fresh
 * EditorHarness. Results are read from the drawn frame, panel visibility, the editor_state
 * preference, and the intent a save would hand to the saver service. savedCrop reads that intent
 * without running the service, so crop checks stay in picture pixels.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrotec.justaddtext.scrap.AspectScrap;
import com.ralrotec.justaddtext.scrap.TextScrap;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The picture jobs: load, crop and rotate, new picture, and keeping the work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
	/**
	 * tearDown may call finish again after a test already has, since finish skips an Editor that
	 * is already destroyed.
	 */
	EditorHarness h = new EditorHarness();
	Editor editor = h.editor;

	@After
	public void tearDown() {
		h.finish();
	}

	/** The crop that a save would hand to the service. */
	Rect savedCrop() {
		// Clicking save queues a service intent, and its SrcCrop extra holds the crop as a
		// flattened rectangle.
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		Intent save = shadowOf(editor.getApplication()).getNextStartedService();
		return Rect.unflattenFromString(save.getStringExtra("SrcCrop"));
	}

	@Test
	public void loadShowsThePictureInCropModeWithTheWatermark() throws Exception {
		h.load(EditorHarness.picture(400, 300, Color.RED, Color.BLUE));
		// After a load, the crop tools replace the choose-picture prompt.
		assertTrue(editor.pictureView.isCropping());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.croppingTools).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.txtChoosePicture).getVisibility());
		h.click(R.id.btnCancelCrop);
		final Rect bounds = editor.pictureView.getDisplayBounds();
		// The bottom-left corner is pure red in the picture; red below 200 but above 100 shows the
		// watermark dims that corner without hiding it.
		EditorHarness.until(() -> h.frame() != null && Color.red(h.frame().getPixel(bounds.left + 2, bounds.bottom - 2)) < 200);
		assertTrue(Color.red(h.frame().getPixel(bounds.left + 2, bounds.bottom - 2)) > 100);
		// Cancelling the crop leaves the general tools overlay showing.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.toolsOverlay).getVisibility());
	}

	@Test
	public void unreadableFileIsRefused() throws Exception {
		// A .png name holding plain text checks that refusal depends on the content, not the
		// extension.
		File file = File.createTempFile("notapicture", ".png");
		FileWriter writer = new FileWriter(file);
		writer.write("not a picture");
		writer.close();
		h.load(file);
		assertEquals(editor.getString(R.string.new_unsupportedFormat), ShadowToast.getTextOfLatestToast());
		// No source is recorded and the prompt stays, so the refused file leaves Editor as it was.
		assertNull(editor.sourceUri);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.txtChoosePicture).getVisibility());
	}

	@Test
	public void cropShapesAndRotation() throws Exception {
		h.loadAndCancelCrop();
		// The menu item enters crop mode again on a picture that is already loaded.
		shadowOf(editor).clickMenuItem(R.id.menu_crop);
		EditorHarness.until(() -> editor.getSelectedAspect() != null);
		final AspectScrap crop = editor.getSelectedAspect();
		h.click(R.id.btnChooseCropShape);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.cropShapeOptions).getVisibility());
		Spinner shapes = (Spinner) editor.findViewById(R.id.spnCropShape);
		// Item 1 makes the crop square, to within a pixel.
		EditorHarness.pick(shapes, 1);
		assertEquals(crop.getWidth(), crop.getHeight(), 1f);

		EditorHarness.pick(shapes, 2);
		Rect display = editor.pictureView.getDisplayBounds();
		// Item 2 recentres the crop on the display at half its height and names it 5:4, so
		// changing shape resets position and size as well as the ratio.
		assertEquals(display.height() / 2f, crop.getHeight(), 1f);
		assertEquals(display.exactCenterX(), crop.getCenterX(), 1f);
		assertEquals(display.exactCenterY(), crop.getCenterY(), 1f);
		assertEquals("5:4", crop.getAspectName());
		h.click(R.id.btnChooseCropShape);
		h.click(R.id.btnChooseCropShape);
		// Calls the rotate handler directly with a null view; rotating the 5:4 crop makes X 4 and
		// the crop taller than it is wide.
		editor.btnRotateCrop_onClick(null);
		assertEquals(4, crop.getAspectX());
		assertTrue(crop.getHeight() > crop.getWidth());

		SeekBar aspectX = (SeekBar) editor.findViewById(R.id.seekCropAspectX);
		// Dragging the X bar to its middle makes a custom ratio, so the spinner moves to item 5;
		// the shown X is the progress plus one, since progress starts at 0.
		EditorHarness.drag(aspectX, 0.5f);
		assertEquals(5, shapes.getSelectedItemPosition());
		assertEquals(aspectX.getProgress() + 1, crop.getAspectX());
		assertEquals(Integer.toString(crop.getAspectX()), ((TextView) editor.findViewById(R.id.txtCropAspectX)).getText().toString());

		// Picking item 4 writes its sides, 4 and 3, back into the custom fields.
		EditorHarness.pick(shapes, 4);
		assertEquals("4", ((TextView) editor.findViewById(R.id.txtCropAspectX)).getText().toString());
		assertEquals("3", ((TextView) editor.findViewById(R.id.txtCropAspectY)).getText().toString());

		// Turning the picture a quarter turn clockwise moves the red left half above the centre
		// and the blue half below it, while the crop stays centred.
		h.click(R.id.btnRotate);
		final int cx = editor.pictureView.getCenterX(), cy = editor.pictureView.getCenterY();
		EditorHarness.until(() -> h.frame().getPixel(cx, cy - 100) == Color.RED && h.frame().getPixel(cx, cy + 100) == Color.BLUE);
		assertEquals(display.exactCenterX(), crop.getCenterX(), 1f);
	}

	@Test
	public void acceptCropDecodesTheRegionAndDragsStayInside() throws Exception {
		h.load(EditorHarness.picture(400, 300, Color.RED, Color.BLUE));
		EditorHarness.until(() -> editor.getSelectedAspect() != null);
		AspectScrap crop = editor.getSelectedAspect();
		Rect display = new Rect(editor.pictureView.getDisplayBounds());
		h.touch(MotionEvent.ACTION_DOWN, crop.getCenterX(), crop.getCenterY());
		// A move far past the right edge must stop the crop with its right side on the display's
		// right edge.
		h.touch(MotionEvent.ACTION_MOVE, crop.getCenterX() + 1000, crop.getCenterY());
		EditorHarness.until(() -> crop.getLeft() + crop.getWidth() == display.right);
		h.touch(MotionEvent.ACTION_UP, crop.getCenterX(), crop.getCenterY());
		h.click(R.id.btnAcceptCrop);
		assertFalse(editor.pictureView.isCropping());
		final Rect shown = editor.pictureView.getDisplayBounds();
		// The crop was pushed onto the blue right half, so after accepting, the left edge of what
		// is shown is blue.
		EditorHarness.until(() -> h.frame().getPixel(shown.left + 2, shown.centerY()) == Color.BLUE);
		Rect saved = savedCrop();
		// The saved crop is in picture pixels: 200 by 150, ending at x 400 of the 400 by 300
		// picture, within two pixels.
		assertEquals(400, saved.right, 2);
		assertEquals(200, saved.width(), 2);
		assertEquals(150, saved.height(), 2);
	}

	@Test
	public void cropOutsideThePictureIsRefused() throws Exception {
		h.load(EditorHarness.picture(400, 300, Color.RED, Color.BLUE));
		EditorHarness.until(() -> editor.getSelectedAspect() != null);
		// A crop moved far off the picture has no overlap with it, so accepting is refused with a
		// toast and the save carries no crop.
		editor.getSelectedAspect().setPosition(-5000, -5000);
		h.click(R.id.btnAcceptCrop);
		assertEquals(editor.getString(R.string.crop_invalidSelection), ShadowToast.getTextOfLatestToast());
		assertNull(savedCrop());
	}

	@Test
	public void newPictureClearsThePictureAndTheSavedState() throws Exception {
		h.loadAndCancelCrop();
		h.addText("Hello");
		// Pausing writes the work to editor_state, as the not-null check below shows.
		h.controller.pause().resume();
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(editor).getString("editor_state", null));
		// New removes the stored state along with the picture and elements, so a later start does
		// not bring the old work back.
		shadowOf(editor).clickMenuItem(R.id.menu_new);
		EditorHarness.idle();
		assertNull(PreferenceManager.getDefaultSharedPreferences(editor).getString("editor_state", null));
		assertNull(editor.sourceUri);
		assertTrue(editor.pictureView.getScraps().isEmpty());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.txtChoosePicture).getVisibility());
	}

	@Test
	public void leavingKeepsTheWorkAndComingBackRestoresIt() throws Exception {
		h.loadAndCancelCrop();
		h.addText("Kept").setFakeBold(true);
		h.finish();
		JSONObject state = new JSONObject(PreferenceManager.getDefaultSharedPreferences(editor).getString("editor_state", null));
		// The stored state is JSON whose scraps array holds the elements; the first one's text
		// field is the added text.
		assertEquals("Kept", state.getJSONArray("scraps").getJSONObject(0).getString("text"));

		EditorHarness back = new EditorHarness();
		// The new Editor reads the state as it starts, so the element and its fake-bold flag are
		// back at once, while the picture needs frames to show.
		TextScrap restored = (TextScrap) back.editor.pictureView.getScraps().get(0);
		assertEquals("Kept", restored.getText());
		assertTrue(restored.isFakeBold());
		final Rect bounds = back.editor.pictureView.getDisplayBounds();
		EditorHarness.until(() -> back.frame() != null && back.frame().getPixel(bounds.left + 2, bounds.top + 2) == Color.RED);
		back.finish();
	}

	@Test
	public void aSourceThatIsGoneGivesANewPicture() throws Exception {
		h.loadAndCancelCrop();
		Uri source = editor.sourceUri;
		h.finish();
		// Dropping the persisted read grant leaves the recorded source unreadable, so the next
		// start shows the missing-source toast, clears the source and deletes the stored state.
		editor.getContentResolver().releasePersistableUriPermission(source, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		EditorHarness back = new EditorHarness();
		assertEquals(back.editor.getString(R.string.load_sourceFileMissing), ShadowToast.getTextOfLatestToast());
		assertNull(back.editor.sourceUri);
		assertNull(PreferenceManager.getDefaultSharedPreferences(editor).getString("editor_state", null));
		back.finish();
	}
}

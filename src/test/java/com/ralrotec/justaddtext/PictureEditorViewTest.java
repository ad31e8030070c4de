/*
 * Checks what the picture view draws, and how touches and the element buttons change its list of
 * elements. Each test gets a new Editor from the field initialiser and tears it down afterwards.
 * Results are waited for with until, because drawing happens on the render thread.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.ralrotec.justaddtext.scrap.TextScrap;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picture view's render loop on the display stand-in: drawing, selecting, deleting, reordering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorViewTest {
	/**
	 * Runs once per test, because JUnit makes a new instance for each one.
	 */
	EditorHarness h = new EditorHarness();

	@After
	public void tearDown() {
		h.finish();
	}

	@Test
	public void loadedPictureIsDrawnInsideDisplayBounds() throws Exception {
		h.load(EditorHarness.picture(400, 300, Color.RED, Color.BLUE));
		final Rect bounds = h.editor.pictureView.getDisplayBounds();
		// The picture's left half is red and its right half blue, so pixels five in from each side
		// of the display bounds show it is drawn inside them.
		EditorHarness.until(() -> h.frame() != null && !bounds.isEmpty()
				&& h.frame().getPixel(bounds.left + 5, bounds.centerY()) == Color.RED);
		assertEquals(Color.BLUE, h.frame().getPixel(bounds.right - 5, bounds.centerY()));
		// A freshly loaded picture starts in crop mode.
		assertTrue(h.editor.pictureView.isCropping());
	}

	@Test
	public void touchSelectsTextAndShowsTextTools() throws Exception {
		h.loadAndCancelCrop();
		TextScrap scrap = h.addText("Hello");
		h.select(scrap);
		assertEquals(View.VISIBLE, h.editor.findViewById(R.id.editTextTools).getVisibility());
		assertEquals(View.VISIBLE, h.editor.findViewById(R.id.genericScrapTools).getVisibility());
	}

	@Test
	public void deleteAndBringForwardChangeTheElements() throws Exception {
		h.loadAndCancelCrop();
		final TextScrap first = h.addText("One");
		final TextScrap second = h.addText("Two");
		// Moving the first element off the second's spot keeps a touch at its centre from hitting
		// the second, which was added later and lies in front.
		first.setPosition(10, 10);
		h.select(first);
		h.click(R.id.btnBringForward);
		// Bringing forward moves the selected element later in the list, which puts it in front.
		EditorHarness.until(() -> h.editor.pictureView.getScraps().equals(Arrays.asList(second, first)));
		h.click(R.id.btnDeleteScrap);
		// Delete removes the selected element, the one just brought forward.
		EditorHarness.until(() -> h.editor.pictureView.getScraps().equals(Arrays.asList(second)));
	}
}

/*
 * Checks Editor's first start: the choose-picture prompt is visible, every listed tool panel is
 * hidden, and GettingStarted is the activity it opens.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorStartTest {
	@Test
	public void firstStartShowsPromptNoToolsAndGettingStarted() {
		EditorHarness h = new EditorHarness();
		Editor editor = h.editor;

		assertEquals(View.VISIBLE, editor.findViewById(R.id.txtChoosePicture).getVisibility());
		// Covers the tools overlay and each options panel; any of them showing before a picture is
		// loaded fails the loop.
		int[] panels = { R.id.toolsOverlay, R.id.croppingTools, R.id.textEntryOptions, R.id.fontSelectionOptions,
				R.id.outlineOptions, R.id.shadowOptions, R.id.backgroundOptions, R.id.borderOptions, R.id.styleOptions,
				R.id.cropShapeOptions, R.id.colourOptions, R.id.customColourOptions };
		for (int id : panels)
			assertEquals(View.GONE, editor.findViewById(id).getVisibility());
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(GettingStarted.class.getName(), started.getComponent().getClassName());
		h.finish();
	}
}

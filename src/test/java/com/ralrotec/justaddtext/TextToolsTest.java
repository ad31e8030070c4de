/*
 * Tests the text-element tools. setUp loads a picture, cancels its crop and adds one TextScrap
 * reading "Hello", which every test acts on. Tests click tool buttons, tap panel children by
 * index, set seek bars and spinners, and then check both which panels are visible and the values
 * the TextScrap ends up with. chooseBasicColour is shared by the tool panels: it opens the colour
 * panel from a swatch and taps one palette entry.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrotec.justaddtext.scrap.TextScrap;
import com.ralrotec.justaddtext.view.AlphaPicker;
import com.ralrotec.justaddtext.view.ColourView;
import com.ralrotec.justaddtext.view.HuePicker;
import com.ralrotec.justaddtext.view.SatValPicker;
import com.ralrotec.justaddtext.view.StylePreviewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The text element jobs: add and edit, touch, copy, the tool panels, colours, overlay and tooltips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsTest {
	EditorHarness h = new EditorHarness();
	Editor editor = h.editor;
	/**
	 * Tests treat a newly added text as the selected one, which is why stylesPanel selects this
	 * one again after adding a second.
	 */
	TextScrap text;

	@Before
	public void setUp() throws Exception {
		h.loadAndCancelCrop();
		text = h.addText("Hello");
	}

	@After
	public void tearDown() {
		h.finish();
	}

	View view(int id) {
		return editor.findViewById(id);
	}

	/**
	 * Casts whatever view has the id, so the id must name a SeekBar.
	 */
	SeekBar seek(int id) {
		return (SeekBar) view(id);
	}

	/** Opens the colour panel from a tool's swatch and taps a colour of the basic palette. */
	void chooseBasicColour(int swatch, int index) {
		// Checks that the colour panel opened before tapping. Going by the tests below, palette
		// index 0 is white, 2 red, 4 blue and 5 yellow.
		h.click(swatch);
		assertEquals(View.VISIBLE, view(R.id.colourOptions).getVisibility());
		((ViewGroup) view(R.id.basicColourContainer)).getChildAt(index).performClick();
		// Runs work posted by the click before the caller asserts.
		EditorHarness.idle();
	}

	@Test
	public void addAndEditText() {
		assertEquals(1, editor.pictureView.getScraps().size());
		assertEquals("Hello", text.getText());
		// Finishing the entry with an empty field adds no text, so the count stays 1.
		h.click(R.id.btnAddText);
		((EditText) view(R.id.txtScrapText)).setText("");
		h.click(R.id.btnTextEntryDone);
		assertEquals(1, editor.pictureView.getScraps().size());

		// Editing shows the current text, and Done replaces it on the same scrap rather than
		// adding one.
		h.click(R.id.btnEditText);
		assertEquals("Hello", ((EditText) view(R.id.txtScrapText)).getText().toString());
		((EditText) view(R.id.txtScrapText)).setText("Hi there");
		h.click(R.id.btnTextEntryDone);
		assertEquals("Hi there", text.getText());
		assertEquals(1, editor.pictureView.getScraps().size());
	}

	@Test
	public void touchMovesResizesAndRotatesTheSelectedText() {
		// Read before the gestures, so the lambdas have final values to compare against.
		final float left = text.getLeft(), width = text.getWidth();
		h.touch(MotionEvent.ACTION_DOWN, text.getCenterX(), text.getCenterY());
		h.touch(MotionEvent.ACTION_MOVE, text.getCenterX() - 30, text.getCenterY() + 10);
		// The change shows up only after the harness idles, so until polls. A drag of -30 in x
		// must move the left edge by 30.
		EditorHarness.until(() -> Math.abs(text.getLeft() - (left - 30)) < 1);
		h.touch(MotionEvent.ACTION_UP, text.getCenterX(), text.getCenterY());

		// Dragging the bottom-right corner out by 40 and 20 must widen the text by more than 20.
		float right = text.getLeft() + text.getWidth(), bottom = text.getTop() + text.getHeight();
		h.touch(MotionEvent.ACTION_DOWN, right, bottom);
		h.touch(MotionEvent.ACTION_MOVE, right + 40, bottom + 20);
		EditorHarness.until(() -> text.getWidth() > width + 20);
		h.touch(MotionEvent.ACTION_UP, right + 40, bottom + 20);
		// Lets frames run so the new bounds are in place before the rotate handle is located.
		EditorHarness.frames();

		// The rotate handle sits 3.5 touch slops above the top. Dragging it to a point 200 right
		// of the centre, at centre height, turns the text a quarter turn, to 90 degrees.
		float handleY = text.getTop() - 3.5f * editor.pictureView.touchSlop;
		h.touch(MotionEvent.ACTION_DOWN, text.getCenterX(), handleY);
		h.touch(MotionEvent.ACTION_MOVE, text.getCenterX() + 200, text.getCenterY());
		EditorHarness.until(() -> text.getRotation() == 90f);
		h.touch(MotionEvent.ACTION_UP, text.getCenterX() + 200, text.getCenterY());
		assertEquals(text, editor.getSelectedText());
	}

	@Test
	public void copyAddsTheSameText() {
		h.click(R.id.btnCopyScrap);
		assertEquals(2, editor.pictureView.getScraps().size());
		TextScrap copy = (TextScrap) editor.pictureView.getScraps().get(1);
		assertEquals("Hello", copy.getText());
		assertTrue(copy.getStyle().isSameAs(text.getStyle()));

		// A copy of a text without an outline has none either
		EditorHarness.until(() -> editor.getSelectedText() == copy);
		h.click(R.id.btnOutline);
		((ViewGroup) view(R.id.outlineOptions)).getChildAt(2).performClick();
		assertEquals(0f, copy.getStrokeFactor(), 0f);
		h.click(R.id.btnCopyScrap);
		assertTrue(((TextScrap) editor.pictureView.getScraps().get(2)).getStyle().isSameAs(copy.getStyle()));
	}

	@Test
	public void fontPanel() {
		h.click(R.id.btnFont);
		assertEquals(View.VISIBLE, view(R.id.fontSelectionOptions).getVisibility());
		// Single-line text hides the multi-line options. The spinner has two fonts, and index 1 is
		// Open Sans.
		assertEquals(View.GONE, view(R.id.multiLine_options).getVisibility());
		Spinner fonts = (Spinner) view(R.id.spnFont);
		assertEquals(2, fonts.getAdapter().getCount());
		EditorHarness.pick(fonts, 1);
		assertEquals("Open Sans", text.getFontFamily());

		h.click(R.id.btnBold);
		h.click(R.id.btnItalic);
		h.click(R.id.btnUnderline);
		h.click(R.id.btnStrike);
		// Each of the four toggles turns its style on.
		assertTrue(text.isFakeBold() && text.isItalic() && text.isUnderline() && text.isStrikeThru());
		h.click(R.id.radRightAlign);
		assertEquals(Paint.Align.RIGHT, text.getTextAlign());

		chooseBasicColour(R.id.colourSelectFont, 2);
		assertEquals(Color.RED, text.getTextColor());
		assertEquals(Color.RED, ((ColourView) view(R.id.colourSelectFont)).getColour());
		// Choosing a colour updates both the text and the swatch and leaves the font panel open.
		assertEquals(View.VISIBLE, view(R.id.fontSelectionOptions).getVisibility());

		text.setText("Two\nlines");
		// Clicking the font button twice shows the panel again, now with the line-spacing options
		// because the text has a newline.
		h.click(R.id.btnFont);
		h.click(R.id.btnFont);
		assertEquals(View.VISIBLE, view(R.id.multiLine_options).getVisibility());
		seek(R.id.seekLineSpacing).setProgress(4);
		// Spacing progress 4 gives a line spacing of 1.5.
		assertEquals(1.5f, text.getLineSpacing(), 0f);
	}

	@Test
	public void aNewFontListDoesNotChangeTheSelectedFont() {
		h.click(R.id.btnFont);
		EditorHarness.pick((Spinner) view(R.id.spnFont), 1);
		// Pausing and resuming loads the font list again. fontsLoader is null once that is done,
		// and the chosen family must survive it.
		h.controller.pause().resume();
		EditorHarness.until(() -> editor.fontsLoader == null);
		EditorHarness.frames();
		assertEquals("Open Sans", text.getFontFamily());
	}

	@Test
	public void outlinePanel() {
		h.click(R.id.btnOutline);
		assertEquals(View.VISIBLE, view(R.id.outlineOptions).getVisibility());
		// Outline width starts at progress 1, and progress 10 gives a stroke factor of 0.5.
		assertEquals(1, seek(R.id.seekOutlineWidth).getProgress());
		seek(R.id.seekOutlineWidth).setProgress(10);
		assertEquals(0.5f, text.getStrokeFactor(), 0f);
		chooseBasicColour(R.id.colourSelectOutline, 4);
		assertEquals(Color.BLUE, text.getStrokeColor());
		((ViewGroup) view(R.id.outlineOptions)).getChildAt(2).performClick();
		assertEquals(0f, text.getStrokeFactor(), 0f);
		assertEquals(0, seek(R.id.seekOutlineWidth).getProgress());
	}

	@Test
	public void shadowPanel() {
		h.click(R.id.btnShadow);
		assertEquals(View.VISIBLE, view(R.id.shadowOptions).getVisibility());
		seek(R.id.seekShadowRadius).setProgress(3);
		// Radius progress 3 gives a blur of 4.
		assertEquals(4f, text.getShadowBlur(), 0f);

		EditorHarness.touch(view(R.id.shadowSetter), MotionEvent.ACTION_DOWN, 0, 0);
		// Touching the shadow setter at its (0, 0) corner gives offsets of 1 and 1.
		assertEquals(1f, text.getShadowDx(), 0f);
		assertEquals(1f, text.getShadowDy(), 0f);

		chooseBasicColour(R.id.colourSelectShadow, 2);
		assertEquals(Color.RED, text.getShadowColor());

		// Child 2 of the shadow panel is a row of preset buttons. Button 0 gives blur 1 with dx
		// 0.1, button 1 gives blur 14 with dy 0, and button 2 gives blur 0.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) view(R.id.shadowOptions)).getChildAt(2);
		buttons.getChildAt(0).performClick();
		assertEquals(1f, text.getShadowBlur(), 0f);
		assertEquals(0.1f, text.getShadowDx(), 0f);
		buttons.getChildAt(1).performClick();
		assertEquals(14f, text.getShadowBlur(), 0f);
		assertEquals(0f, text.getShadowDy(), 0f);
		buttons.getChildAt(2).performClick();
		assertEquals(0f, text.getShadowBlur(), 0f);
	}

	@Test
	public void bubblePanel() {
		h.click(R.id.btnBackground);
		assertEquals(View.VISIBLE, view(R.id.backgroundOptions).getVisibility());
		chooseBasicColour(R.id.colourSelectBubble, 0);
		assertEquals(Color.WHITE, text.getBackgroundColor());
		h.click(R.id.radTailSpeech);
		// The tail radios map speech to type 1, thought to 2 and none to 0.
		assertEquals(1, text.getBackgroundType());
		h.click(R.id.radTailThought);
		assertEquals(2, text.getBackgroundType());
		h.click(R.id.radTailNone);
		assertEquals(0, text.getBackgroundType());
		seek(R.id.seekTailPosition).setProgress(6);
		// Tail progress 6 gives 90, and shape progress 7 gives a roundness of 0.7. The small
		// tolerance covers float rounding.
		assertEquals(90, text.getTailAngle());
		seek(R.id.seekBubbleShape).setProgress(7);
		assertEquals(0.7f, text.getRoundness(), 0.001f);
		((ViewGroup) view(R.id.backgroundOptions)).getChildAt(3).performClick();
		assertEquals(0, text.getBackgroundColor());
	}

	@Test
	public void borderPanel() {
		h.click(R.id.btnBorders);
		assertEquals(View.VISIBLE, view(R.id.borderOptions).getVisibility());
		seek(R.id.seekBorderWidth).setProgress(4);
		// Border progress 4 gives a width of 0.2, and child 2 sets the width back to 0.
		assertEquals(0.2f, text.getBorderWidth(), 0f);
		chooseBasicColour(R.id.colourSelectBorders, 5);
		assertEquals(Color.YELLOW, text.getBorderColor());
		((ViewGroup) view(R.id.borderOptions)).getChildAt(2).performClick();
		assertEquals(0f, text.getBorderWidth(), 0f);
	}

	@Test
	public void stylesPanel() {
		h.addText("Other").setPosition(10, 10);
		h.select(text);
		h.click(R.id.btnStyle);
		assertEquals(View.VISIBLE, view(R.id.styleOptions).getVisibility());
		ViewGroup builtIn = (ViewGroup) view(R.id.stylesContainer);
		// Two built-in styles are shown, and the own-styles list holds one entry with this text's
		// style.
		assertEquals(2, builtIn.getChildCount());
		assertEquals(View.VISIBLE, view(R.id.customStylesHeading).getVisibility());
		ViewGroup own = (ViewGroup) view(R.id.customStylesContainer);
		assertEquals(1, own.getChildCount());
		assertTrue(((StylePreviewView) own.getChildAt(0)).getStyle().isSameAs(text.getStyle()));

		// Built-in style 1 sets Open Sans, bubble type 1 and a white bubble.
		builtIn.getChildAt(1).performClick();
		assertEquals("Open Sans", text.getFontFamily());
		assertEquals(1, text.getBackgroundType());
		assertEquals(Color.WHITE, text.getBackgroundColor());
	}

	@Test
	public void customColourAndThePicturesOwnColours() {
		h.click(R.id.btnFont);
		h.click(R.id.colourSelectFont);
		// Six basic colours are shown and no custom colours yet.
		assertEquals(6, ((ViewGroup) view(R.id.basicColourContainer)).getChildCount());
		assertEquals(0, ((ViewGroup) view(R.id.customColourContainer)).getChildCount());
		// The colour is set directly, so the custom pickers have it to show: pure half-bright
		// green gives hue 120, saturation 1, value 128/255, about 0.5, and alpha 128.
		text.setTextColor(Color.argb(128, 0, 128, 0));
		((ViewGroup) view(R.id.colourOptions)).getChildAt(3).performClick();
		assertEquals(View.VISIBLE, view(R.id.customColourOptions).getVisibility());
		EditorHarness.frames();
		View hue = view(R.id.huePicker), satVal = view(R.id.satValPicker), alpha = view(R.id.alphaPicker);
		// Laid out only now, the pickers show the text's colour
		assertEquals(120f, ((HuePicker) hue).getHue(), 1f);
		assertEquals(1f, ((SatValPicker) satVal).getSat(), 0.01f);
		assertEquals(0.5f, ((SatValPicker) satVal).getVal(), 0.01f);
		assertEquals(128, ((AlphaPicker) alpha).getSelectedAlpha(), 1);
		// The hue is touched a third of the way down (120 of 360 degrees), saturation and value at
		// their top-right maximum, and alpha at half height. Together these give opaque-free green
		// 0x00FF00 at roughly half alpha.
		EditorHarness.touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 3f);
		EditorHarness.touch(satVal, MotionEvent.ACTION_DOWN, satVal.getWidth(), 0);
		EditorHarness.touch(alpha, MotionEvent.ACTION_DOWN, 1, alpha.getHeight() / 2f);
		ColourView preview = (ColourView) view(R.id.vColourPreview);
		int colour = preview.getColour();
		assertTrue(Color.alpha(colour) > 100 && Color.alpha(colour) < 150);
		assertEquals(0x00FF00, colour & 0xFFFFFF);
		// Clicking the preview applies its colour, and reopening the swatch must list it among the
		// custom colours.
		preview.performClick();
		assertEquals(colour, text.getTextColor());

		h.click(R.id.colourSelectFont);
		ViewGroup own = (ViewGroup) view(R.id.customColourContainer);
		boolean listed = false;
		for (int i = 0; i < own.getChildCount(); i++)
			listed |= ((ColourView) own.getChildAt(i)).getColour() == colour;
		assertTrue(listed);
	}

	@Test
	public void overlayShowsAndHides() {
		assertEquals(View.VISIBLE, view(R.id.btnAddText).getVisibility());
		// The overlay button hides Add Text and the generic tools but leaves the text tools
		// visible. A second click brings the hidden ones back.
		h.click(R.id.btnOverlayNavigation);
		assertEquals(View.GONE, view(R.id.btnAddText).getVisibility());
		assertEquals(View.GONE, view(R.id.genericScrapTools).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.editTextTools).getVisibility());
		h.click(R.id.btnOverlayNavigation);
		assertEquals(View.VISIBLE, view(R.id.btnAddText).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.genericScrapTools).getVisibility());
	}

	@Test
	public void longPressShowsTooltips() {
		// Pairs each button id with its tooltip string. This includes the crop buttons, which are
		// still in the layout after the crop was cancelled.
		int[][] tips = { { R.id.btnOverlayNavigation, R.string.tooltip_showHide },
				{ R.id.btnBringForward, R.string.tooltip_bringForward }, { R.id.btnCopyScrap, R.string.tooltip_copy },
				{ R.id.btnDeleteScrap, R.string.tooltip_remove }, { R.id.btnAddText, R.string.tooltip_addText },
				{ R.id.btnCancelCrop, R.string.tooltip_cancelCrop }, { R.id.btnChooseCropShape, R.string.tooltip_cropShape },
				{ R.id.btnRotate, R.string.tooltip_rotate }, { R.id.btnAcceptCrop, R.string.tooltip_acceptCrop },
				{ R.id.btnEditText, R.string.tooltip_editText }, { R.id.btnStyle, R.string.tooltip_style },
				{ R.id.btnFont, R.string.tooltip_font }, { R.id.btnOutline, R.string.tooltip_outline },
				{ R.id.btnShadow, R.string.tooltip_shadow }, { R.id.btnBackground, R.string.tooltip_bubble },
				{ R.id.btnBorders, R.string.tooltip_border } };
		for (int[] tip : tips) {
			// The long click must be handled, and the latest toast must show that button's
			// tooltip.
			assertTrue(view(tip[0]).performLongClick());
			assertEquals(editor.getString(tip[1]), ShadowToast.getTextOfLatestToast());
		}
	}
}

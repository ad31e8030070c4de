/*
 * Checks the rules of the model and utility classes directly, without Editor. It covers how
 * elements rotate, how crops take and keep aspects, and what text elements clamp or refuse. It
 * also covers how styles and elements round-trip through JSON, which font credits are valid, and
 * the sample sizes, stream closing and size tags of the utilities. throwsFor passes when the
 * runnable throws any runtime exception and fails when it returns normally.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.ralrotec.justaddtext.scrap.AspectScrap;
import com.ralrotec.justaddtext.scrap.LicensedFontInfo;
import com.ralrotec.justaddtext.scrap.TextScrap;
import com.ralrotec.justaddtext.scrap.TextStyle;
import com.ralrotec.justaddtext.util.BitmapUtils;
import com.ralrotec.justaddtext.util.PngSaverService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the jobs rest on: element geometry, crop aspects, styles and their JSON, sizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	Context context = RuntimeEnvironment.getApplication();

	static void throwsFor(Runnable r) {
		try {
			r.run();
			fail("no exception");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void rotationSnapsToRightAnglesOnlyWhenAsked() {
		AspectScrap scrap = new AspectScrap(0, 0, 100, 100);
		// Angles count clockwise from straight up: a point 100 right and 2 below the centre (50,
		// 50) is about 91.1 degrees, and snapping makes it 90.
		scrap.rotateTowards(150, 52, true);
		assertEquals(90f, scrap.getRotation(), 0f);
		scrap.rotateTowards(150, 52, false);
		assertEquals(91.1f, scrap.getRotation(), 0.1f);
		scrap.rotateTowards(50, 150, false);
		assertEquals(180f, scrap.getRotation(), 0.1f);
		scrap.setRotation(-90);
		// Angles are wrapped, so -90 reads back as 270.
		assertEquals(270f, scrap.getRotation(), 0f);
	}

	@Test
	public void cropAspects() {
		AspectScrap crop = new AspectScrap(0, 0, 200, 100);
		// setAspect(4, 5) on a crop 200 wide keeps the width, sets the height to 200 times 5 over
		// 4, which is 250, and names it 5:4.
		crop.setAspect(4, 5);
		assertEquals("5:4", crop.getAspectName());
		assertEquals(250f, crop.getHeight(), 1f);
		// setAspectKeepName changes the ratio to 3:2, making the height 200 times 2 over 3, about
		// 133, but keeps the old name.
		crop.setAspectKeepName(3, 2, true);
		assertEquals("5:4", crop.getAspectName());
		assertEquals(133f, crop.getHeight(), 1f);
		// A zero side is refused.
		throwsFor(() -> crop.setAspectNamed(0, 1, "none"));
		crop.setFree();
		// Fitting the free crop into a 400 square leaves it at 200 by 133 and centres it at x 200.
		crop.fitToRect(new Rect(0, 0, 400, 400));
		assertEquals(200f, crop.getWidth(), 1f);
		assertEquals(133f, crop.getHeight(), 1f);
		assertEquals(200f, crop.getCenterX(), 1f);
		// The rounded left is 200 minus half of 200, which is 100.
		Rect rounded = crop.getRoundedBounds();
		assertEquals(100, rounded.left);
		assertEquals(200, rounded.width());
	}

	@Test
	public void textElementKeepsItsStyleThroughJson() throws Exception {
		TextScrap text = new TextScrap("One\nTwo", 40f);
		text.setFakeBold(true);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextColor(Color.YELLOW);
		text.setBackgroundType(2);
		// A tail angle of -90 comes back from JSON as 270, so it is wrapped like rotation.
		text.setTailAngle(-90);
		text.setRotation(30);
		// Going through a JSON string rather than the object checks that each value survives its
		// text form.
		TextScrap back = new TextScrap(new JSONObject(text.toJson().toString()), context);
		assertEquals("One\nTwo", back.getText());
		assertEquals(270, back.getTailAngle());
		assertEquals(30f, back.getRotation(), 0f);
		assertEquals(text.getLeft(), back.getLeft(), 0.01f);
		assertTrue(back.getStyle().isSameAs(text.getStyle()));
		assertEquals(Paint.Align.CENTER, back.getTextAlign());
		// The restored style must still differ from a default TextStyle, so the fields set above
		// really are compared.
		assertFalse(back.getStyle().isSameAs(new TextStyle()));
		JSONObject broken = text.toJson();
		// Without its text field the element cannot be built, and the constructor throws.
		broken.remove("text");
		throwsFor(() -> new TextScrap(broken, context));
	}

	@Test
	public void textElementLimits() {
		TextScrap text = new TextScrap("Limits", 40f);
		// Roundness above 1 and background type 3 throw, while stroke factor and border width are
		// clamped instead: 2 becomes 1 and -1 becomes 0.
		throwsFor(() -> text.setRoundness(1.5f));
		throwsFor(() -> text.setBackgroundType(3));
		text.setStrokeFactor(2f);
		assertEquals(1f, text.getStrokeFactor(), 0f);
		text.setBorderWidth(-1f);
		assertEquals(0f, text.getBorderWidth(), 0f);
		float oneLine = text.getHeight();
		text.setText("Limits\nLimits");
		// At text size 40, a second line adds about 40 to the height.
		assertEquals(oneLine + 40f, text.getHeight(), 1f);
	}

	static Bitmap draw(TextScrap text) {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Draws with an identity matrix into a 400 by 300 bitmap, so two elements that draw the
		// same pixels compare equal with sameAs.
		text.drawContent(new Canvas(bitmap), new Matrix(), new Paint());
		return bitmap;
	}

	@Test
	public void remappingTextToLargerBoundsScalesItsOutlineAndBorder() {
		TextScrap remapped = new TextScrap("Hi", 40f), scaled = new TextScrap("Hi", 40f);
		for (TextScrap text : new TextScrap[] { remapped, scaled }) {
			text.setStrokeFactor(0.3f);
			text.setBorderWidth(0.2f);
			text.setPosition(20f, 10f);
		}
		// Mapping 100 onto 200 doubles the element; outline and border are relative factors, so
		// drawing must match a plain scale by 2.
		remapped.remapBounds(new Rect(0, 0, 100, 100), new Rect(0, 0, 200, 200));
		scaled.scale(2f);
		assertTrue(draw(remapped).sameAs(draw(scaled)));
	}

	@Test
	public void stylesFromJson() throws Exception {
		// Keys left out take defaults, such as the outline width of 0.05; -65536 is the signed
		// integer form of opaque red.
		TextStyle style = new TextStyle(new JSONObject("{\"typeface\":\"Lobster\",\"tailType\":1,\"textColour\":-65536}"));
		assertEquals("Lobster", style.typeface);
		assertEquals(Color.RED, style.textColour);
		assertEquals(0.05f, style.outlineRelativeWidth, 0f);
		assertTrue(new TextStyle(style.toJson()).isSameAs(style));
		TextStyle other = new TextStyle(style.toJson());
		// Changing one field after the round trip makes isSameAs false, so border width is part of
		// the comparison.
		other.borderRelativeWidth = 0.1f;
		assertFalse(other.isSameAs(style));
		TextScrap text = new TextScrap("Styled", 40f);
		// Applying the style sets the font family from typeface and the background type from
		// tailType.
		text.applyStyle(style, context);
		assertEquals("Lobster", text.getFontFamily());
		assertEquals(1, text.getBackgroundType());
	}

	@Test
	public void fontCreditsNeedNameFileCopyrightAndLicence() throws Exception {
		assertTrue(new LicensedFontInfo(new JSONObject("{\"name\":\"A\",\"font\":\"a.ttf\",\"copyright\":\"c\",\"license\":1}")).isValid());
		assertFalse(new LicensedFontInfo(new JSONObject("{\"name\":\"A\",\"font\":\"a.ttf\",\"license\":1}")).isValid());
		assertFalse(new LicensedFontInfo(new JSONObject("{\"name\":\"A\",\"font\":\"a.ttf\",\"copyright\":\"c\"}")).isValid());
		assertFalse(new LicensedFontInfo(new JSONObject("{\"font\":\"a.ttf\",\"copyright\":\"c\",\"license\":1}")).isValid());
	}

	@Test
	public void sampleSizesKeepAtLeastTheRequestedSize() {
		// A picture already smaller than the request gives 1, and 4000 by 3000 or its portrait
		// form gives 3, about 1333 by 1000. For 8000 by 1000, halving would drop the height to
		// 500, under 750, so the result is 1.
		assertEquals(1, BitmapUtils.computeInSampleSize(300, 200, 640, 480));
		assertEquals(3, BitmapUtils.computeInSampleSize(4000, 3000, 1000, 750));
		assertEquals(3, BitmapUtils.computeInSampleSize(3000, 4000, 1000, 750));
		assertEquals(1, BitmapUtils.computeInSampleSize(8000, 1000, 1000, 750));
	}

	@Test
	public void decodingAPictureClosesEveryStreamItOpens() throws Exception {
		final File file = EditorHarness.picture(40, 30, Color.RED, Color.BLUE);
		final Set<InputStream> open = new HashSet<InputStream>();
		Uri uri = Uri.parse("content://pictures/one");
		// The resolver hands out a new counting stream on each open, so the set holds only streams
		// that were opened and not yet closed.
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				InputStream stream = new FileInputStream(file) {
					@Override
					public void close() throws IOException {
						open.remove(this);
						super.close();
					}
				};
				open.add(stream);
				return stream;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		// A null region decodes the whole 40 by 30 picture, and a 10 by 10 region decodes just
		// that part; every stream either call opens must be closed by the end.
		assertEquals(40, BitmapUtils.decodeUriRegion(context.getContentResolver(), uri, null, 40, 30).getWidth());
		assertEquals(10, BitmapUtils.decodeUriRegion(context.getContentResolver(), uri, new Rect(0, 0, 10, 10), 40, 30).getWidth());
		assertTrue(open.isEmpty());
	}

	@Test
	public void sizeModeTags() {
		// Mode 0 is original and 5 is 1mp; 6 is past the last mode and throws.
		assertEquals("original", PngSaverService.getSizeModeTag(0));
		assertEquals("1mp", PngSaverService.getSizeModeTag(5));
		throwsFor(() -> PngSaverService.getSizeModeTag(6));
	}
}

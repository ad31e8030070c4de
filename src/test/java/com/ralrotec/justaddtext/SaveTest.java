/*
 * Tests saving a picture. setUp loads a picture with its crop cancelled, and tearDown finishes the
 * harness after every test. Each test drives the Editor through EditorHarness, then uses saved()
 * to read back the one PNG written to the JustAddText folder under the public Pictures directory.
 * Notifications are looked up by the id that the save intent carries in its NotifyId extra.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.ralrotec.justaddtext.scrap.TextScrap;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Saving: the intent Editor starts, PngSaverService as the host runs it, and what follows a save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
	/**
	 * Field initialisers run in order, so the harness must exist before editor is read from it.
	 */
	EditorHarness h = new EditorHarness();
	Editor editor = h.editor;
	File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JustAddText");

	@Before
	public void setUp() throws Exception {
		h.loadAndCancelCrop();
	}

	@After
	public void tearDown() {
		h.finish();
	}

	/**
	 * Expects exactly one file named JAT_, eight digits, an underscore, six digits and .png, so it
	 * can only be called after a save has written to the folder.
	 */
	Bitmap saved() {
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("JAT_\\d{8}_\\d{6}\\.png"));
		return BitmapFactory.decodeFile(files[0].getPath());
	}

	/**
	 * Returns what Robolectric's shadow NotificationManager recorded under this id, or null if
	 * nothing was posted with it.
	 */
	Notification notification(int id) {
		NotificationManager manager = (NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	@Test
	public void saveWritesThePictureWithItsTextAndTheLogo() {
		TextScrap text = h.addText("Saved");
		text.setTextColor(Color.GREEN);
		// A stroke factor of 0 leaves the glyphs plain green with no outline, so the green count
		// below finds them.
		text.setStrokeFactor(0f);
		Intent intent = h.save();
		Bitmap png = saved();
		// With default settings the PNG keeps the loaded picture's 400 by 300 size, with red at
		// the top left and blue at the top right.
		assertEquals(400, png.getWidth());
		assertEquals(300, png.getHeight());
		assertEquals(Color.RED, png.getPixel(100, 20));
		assertEquals(Color.BLUE, png.getPixel(300, 20));
		// Counts green pixels across rows 100 to 199 instead of exact glyph positions, so more
		// than 50 only shows that the text was drawn.
		int greens = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 100; y < 200; y++)
				if (png.getPixel(x, y) == Color.GREEN) greens++;
		assertTrue(greens > 50);
		// Near the bottom-left corner, a red channel strictly between 100 and 200 matches neither
		// picture colour, which shows the logo is there.
		int logo = png.getPixel(2, 297);
		assertTrue(Color.red(logo) < 200 && Color.red(logo) > 100);
		Notification done = notification(intent.getIntExtra("NotifyId", -1));
		assertEquals(editor.getString(R.string.saved_content), done.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void sizeModeAndStretchFromSettingsDecideTheSize() {
		// commit writes the settings synchronously, before save reads them.
		PreferenceManager.getDefaultSharedPreferences(editor).edit()
				.putString("pref_saveSizeMode", "5").putBoolean("pref_stretchToSize", true).commit();
		h.save();
		Bitmap png = saved();
		// With these settings the 400 by 300 picture becomes 1155 by 866, which keeps the 4:3
		// ratio (1155 / 866 is about 1.334).
		assertEquals(1155, png.getWidth());
		assertEquals(866, png.getHeight());
	}

	@Test
	public void rotationAndCropReachTheSavedPicture() {
		shadowOf(editor).clickMenuItem(R.id.menu_crop);
		// Rotate is only clicked once crop mode has chosen an aspect.
		EditorHarness.until(() -> editor.getSelectedAspect() != null);
		h.click(R.id.btnRotate);
		h.click(R.id.btnAcceptCrop);
		h.save();
		Bitmap png = saved();
		// Rotation and crop give 200 by 150, within one pixel. Red, which was on the left, is now
		// at the top, and blue is at the bottom.
		assertEquals(200, png.getWidth(), 1);
		assertEquals(150, png.getHeight(), 1);
		assertEquals(Color.RED, png.getPixel(100, 5));
		assertEquals(Color.BLUE, png.getPixel(100, 145));
	}

	@Test
	public void aSourceThatCannotBeReadGivesTheFailedNotification() {
		// Deleting the source file makes the save's read step fail.
		new File(editor.sourceUri.getPath()).delete();
		Intent intent = h.save();
		// Nothing is written on failure, and the folder may not exist at all, hence the guard.
		assertEquals(0, folder.exists() ? folder.listFiles().length : 0);
		Notification failed = notification(intent.getIntExtra("NotifyId", -1));
		assertNotNull(failed);
		assertEquals(editor.getString(R.string.saveFailed_sourceRead), failed.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void savesOfferTheUpgradeThenTheReviewByTurns() {
		// The first four saves start these activities in this order.
		String[] expected = { ProUpgradeAd.class.getName(), ProUpgradeAd.class.getName(),
				ReviewDialog.class.getName(), ProUpgradeAd.class.getName() };
		for (String activity : expected) {
			shadowOf(editor).clickMenuItem(R.id.menu_save);
			assertEquals(activity, shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		}
		// With the review prompt disabled, two more saves are made. getNextStartedActivity pops
		// starts in order, so the first call drops the fifth save's start and the sixth must be
		// ProUpgradeAd.
		PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("disableReviewPrompt", true).commit();
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		shadowOf(editor).getNextStartedActivity();
		assertEquals(ProUpgradeAd.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}
}

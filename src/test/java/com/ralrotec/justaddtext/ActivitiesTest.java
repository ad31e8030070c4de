/*
 * Drives Editor's menu and start-up into each activity it opens, then checks what those activities
 * show and what they store. Most tests build an EditorHarness, follow the intent Editor started,
 * work the new activity's views, and tear both down in turn. Stored choices are read back through
 * the shared default preferences. The billing helper's paid flag is static, so tearDown resets it
 * to keep later tests on the free path.
 */
package com.ralrotec.justaddtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.inapp.billing.iab.util.BillingHelper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The activities Editor starts: getting started, settings, credits, the upgrade, the purchase check, the review. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {
	/**
	 * Reads the same default preferences the activities write, so assertions see their stored
	 * choices without going through the activities.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		// The paid flag outlives the test because it is static; without this reset, a test that
		// set it would make the next Editor start as pro.
		BillingHelper.setPaid(false);
	}

	/** Starts the activity of the intent that Editor started. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// Takes the intent Editor queued; if nothing was started it is null, and the next line
		// then throws instead of failing an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured intent hands the activity the extras Editor put on it; setup
		// runs it through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void uncheckingShowAgainStopsGettingStarted() {
		EditorHarness h = new EditorHarness();
		// A fresh Editor opens GettingStarted by itself, so no menu click is needed here.
		ActivityController<GettingStarted> help = follow(h.editor, GettingStarted.class);
		((CheckBox) help.get().findViewById(R.id.chkShowAgain)).setChecked(false);
		// The help activity is destroyed before the second Editor is built, so the unchecked box
		// must be stored by then for the next start to skip it.
		help.pause().stop().destroy();
		h.finish();
		EditorHarness again = new EditorHarness();
		// Null means the second start queued no activity at all.
		assertNull(shadowOf(again.editor).getNextStartedActivity());
		again.finish();
	}

	@Test
	public void settingsShowTheSizeModeAndSwitchAnalytics() {
		EditorHarness h = new EditorHarness();
		shadowOf(h.editor).clickMenuItem(R.id.menu_settings);
		ActivityController<Settings> settings = follow(h.editor, Settings.class);
		ListPreference size = (ListPreference) settings.get().findPreference("pref_saveSizeMode");
		// The summary follows the stored value: with nothing stored it shows the default, and
		// setting 0 changes it at once.
		assertEquals("4 megapixels", size.getSummary());
		size.setValue("0");
		assertEquals("Original size", size.getSummary());
		// The fallbacks given here are the opposite of the expected values, so these lines pass
		// only if Settings has already written the defaults into the store.
		assertTrue(prefs.getBoolean("pref_snapToSquareAngles", false));
		assertFalse(prefs.getBoolean("pref_stretchToSize", true));

		((CheckBoxPreference) settings.get().findPreference("pref_analyticsEnabled")).setChecked(false);
		// Clearing the log first makes the empty check see only what the upgrade click logs while
		// analytics is off.
		ShadowLog.clear();
		shadowOf(h.editor).clickMenuItem(R.id.menu_upgrade);
		assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
		((CheckBoxPreference) settings.get().findPreference("pref_analyticsEnabled")).setChecked(true);
		shadowOf(h.editor).clickMenuItem(R.id.menu_upgrade);
		// With analytics back on, the same click logs under the Analytics tag, which shows the
		// switch is read at each event.
		assertFalse(ShadowLog.getLogsForTag("Analytics").isEmpty());
		settings.pause().stop().destroy();
		h.finish();
	}

	@Test
	public void creditsListEachFontInItsOwnFont() {
		EditorHarness h = new EditorHarness();
		shadowOf(h.editor).clickMenuItem(R.id.menu_credits);
		ActivityController<Credits> controller = follow(h.editor, Credits.class);
		Credits credits = controller.get();
		final ViewGroup box = (ViewGroup) credits.findViewById(R.id.fontCreditsBox);
		// The fonts load in the background; the progress bar turning gone is the signal that the
		// list is complete.
		EditorHarness.until(() -> credits.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(3, box.getChildCount());
		assertTrue(((TextView) credits.findViewById(R.id.txtPngjLicense)).getText().toString().contains("Apache"));
		assertTrue(((TextView) credits.findViewById(R.id.txtGoogleLicense)).getText().toString().contains("Apache"));
		// The third row is the decorated font name with an open-font licence and reserved names
		// shown, while the first row hides its reserved names.
		View lobster = box.getChildAt(2);
		assertEquals("* Lobster *", ((TextView) lobster.findViewById(R.id.txtFontName)).getText().toString());
		assertTrue(((TextView) lobster.findViewById(R.id.txtLicense)).getText().toString().contains("Open Font"));
		assertEquals(View.VISIBLE, lobster.findViewById(R.id.txtReservedNames).getVisibility());
		assertEquals(View.GONE, box.getChildAt(0).findViewById(R.id.txtReservedNames).getVisibility());
		Typeface roboto = ((TextView) box.getChildAt(0).findViewById(R.id.txtFontName)).getTypeface();
		// Each name is drawn in its own face, so the first and third rows must differ.
		assertNotEquals(roboto, ((TextView) lobster.findViewById(R.id.txtFontName)).getTypeface());
		// Pausing and resuming starts the load again; waiting until the task is cleared and
		// counting again checks that rows are not added twice.
		controller.pause().resume();
		EditorHarness.until(() -> credits.fontLoadTask == null);
		assertEquals(3, box.getChildCount());
		controller.pause().stop().destroy();
		h.finish();
	}

	/** Opens the upgrade offer from Editor's menu and taps Upgrade. */
	static ActivityController<ProUpgradeAd> upgrade(Editor editor) {
		shadowOf(editor).clickMenuItem(R.id.menu_upgrade);
		ActivityController<ProUpgradeAd> ad = follow(editor, ProUpgradeAd.class);
		// The tap's outcome depends on the paid flag the caller set on BillingHelper before this
		// call.
		ad.get().findViewById(R.id.btnUpgrade).performClick();
		return ad;
	}

	@Test
	public void anUnpaidUpgradeIsCancelledAndCloseCloses() {
		EditorHarness h = new EditorHarness();
		ActivityController<ProUpgradeAd> ad = upgrade(h.editor);
		// Unpaid, the purchase ends in a cancel toast, stores no upgrade, and leaves the offer
		// open until Close is tapped.
		assertEquals(h.editor.getString(R.string.toast_purchaseCancelled), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("iap_proUpgrade", false));
		assertFalse(ad.get().isFinishing());
		ad.get().findViewById(R.id.btnClose).performClick();
		assertTrue(ad.get().isFinishing());
		ad.pause().stop().destroy();
		h.finish();
	}

	@Test
	public void aPaidUpgradeUnlocksProAtTheNextPurchaseCheck() throws Exception {
		EditorHarness h = new EditorHarness();
		// Set before the tap so the purchase succeeds; the success toast, the stored flag and the
		// finishing offer all follow from it.
		BillingHelper.setPaid(true);
		ActivityController<ProUpgradeAd> ad = upgrade(h.editor);
		assertEquals(h.editor.getString(R.string.toast_proPurchased), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("iap_proUpgrade", false));
		assertTrue(ad.get().isFinishing());
		ad.pause().stop().destroy();
		h.finish();

		// A new Editor after the purchase gets the pro content: three fonts and three styles,
		// where the free start below sees two fonts.
		EditorHarness pro = new EditorHarness();
		final Spinner fonts = (Spinner) pro.editor.findViewById(R.id.spnFont);
		EditorHarness.until(() -> fonts.getAdapter() != null && fonts.getAdapter().getCount() == 3);
		EditorHarness.until(() -> ((ViewGroup) pro.editor.findViewById(R.id.stylesContainer)).getChildCount() == 3);
		pro.loadAndCancelCrop();
		final android.graphics.Rect bounds = pro.editor.pictureView.getDisplayBounds();
		EditorHarness.until(() -> pro.frame().getPixel(bounds.left + 2, bounds.top + 2) == Color.RED);
		// Extra frames give a watermark time to draw; the bottom-left pixel staying pure red shows
		// that none is drawn for pro.
		EditorHarness.frames();
		assertEquals(Color.RED, pro.frame().getPixel(bounds.left + 2, bounds.bottom - 2));
		pro.save();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JustAddText").listFiles()[0];
		// Pixel (2, 297) is the bottom-left corner of the 400 by 300 picture, the same corner
		// checked on screen.
		assertEquals(Color.RED, BitmapFactory.decodeFile(saved.getPath()).getPixel(2, 297));

		// A later purchase check that finds no upgrade makes the user free: the next save offers the upgrade
		BillingHelper.setPaid(false);
		// Calling queryPurchases directly runs the purchase check again without restarting Editor.
		pro.editor.queryPurchases();
		shadowOf(pro.editor).clickMenuItem(R.id.menu_save);
		assertEquals(ProUpgradeAd.class.getName(), shadowOf(pro.editor).getNextStartedActivity().getComponent().getClassName());
		pro.finish();
	}

	@Test
	public void thePurchaseCheckOverridesARecordedUpgrade() {
		// The upgrade is recorded before Editor starts, so the start-up check, with the paid flag
		// false, must clear it and offer only the free fonts.
		prefs.edit().putBoolean("iap_proUpgrade", true).commit();
		EditorHarness h = new EditorHarness();
		assertFalse(prefs.getBoolean("iap_proUpgrade", true));
		final Spinner fonts = (Spinner) h.editor.findViewById(R.id.spnFont);
		EditorHarness.until(() -> fonts.getAdapter() != null && fonts.getAdapter().getCount() == 2);
		h.finish();
	}

	ReviewDialog review() {
		// Builds a new dialog each time, since every answer finishes the one it was given to.
		return Robolectric.buildActivity(ReviewDialog.class).setup().get();
	}

	@Test
	public void reviewPromptAnswers() {
		ReviewDialog now = review();
		now.findViewById(R.id.btnReviewNow).performClick();
		Intent store = shadowOf(now).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is a market details URI carrying the app's package id.
		assertEquals(Uri.parse("market://details?id=com.ralrotec.justaddtext"), store.getData());
		assertTrue(prefs.getBoolean("disableReviewPrompt", false) && now.isFinishing());

		// Clearing the preferences undoes the flag set by Review now, so the test can see that
		// Later leaves it unset.
		prefs.edit().clear().commit();
		ReviewDialog later = review();
		later.findViewById(R.id.btnLater).performClick();
		assertTrue(later.isFinishing());
		assertFalse(prefs.getBoolean("disableReviewPrompt", false));
		ReviewDialog never = review();
		never.findViewById(R.id.btnNever).performClick();
		assertTrue(prefs.getBoolean("disableReviewPrompt", false) && never.isFinishing());

		ReviewDialog email = review();
		email.findViewById(R.id.btnEmail).performClick();
		Intent mail = shadowOf(email).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// With activity checks on, starting an intent that has no matching activity fails, so the
		// e-mail answer must handle that failure and show its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ReviewDialog noMail = review();
		noMail.findViewById(R.id.btnEmail).performClick();
		assertEquals(noMail.getString(R.string.review_emailFailed), ShadowToast.getTextOfLatestToast());
	}
}

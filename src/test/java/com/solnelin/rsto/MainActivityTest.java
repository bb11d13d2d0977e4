/*
 * Checks the activity as a whole through AppDriver: both pages at startup, showing and hiding the
 * controls, the about dialog, the settings screen and its effect on resume, and the double back
 * press to exit. JUnit makes a new instance for each test, so every test starts from a freshly
 * built activity.
 */
package com.solnelin.rsto;

import static com.solnelin.rsto.AppDriver.OPTIMIZER;
import static com.solnelin.rsto.AppDriver.TIMER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	AppDriver app = new AppDriver();

	boolean controlsShown() {
		View controls = app.activity.findViewById(R.id.fullscreen_content_controls);
		boolean shown = controls.getTranslationY() == 0;
		// Shown means translation 0 and no system-UI flags on the pager; hidden means flags 6 and
		// the controls moved down by their full height.
		assertEquals(shown ? 0 : 6, app.activity.pager.getSystemUiVisibility());
		if (!shown) {
			assertEquals(controls.getHeight(), controls.getTranslationY(), 0.1f);
		}
		return shown;
	}

	@Test
	public void startShowsBothPagesAndHidesTheControls() {
		assertEquals(" GPS\nINIT", app.text(OPTIMIZER, R.id.fullscreen_content_top));
		assertEquals("W\nA\nI\nT", app.text(OPTIMIZER, R.id.bottomrightlabel));
		assertEquals("----", app.text(TIMER, R.id.fullscreen_content_top));
		assertEquals(72, ((SeekBar) app.activity.findViewById(R.id.seekBar1)).getMax());
		// A non-null request shows that loadAd was called during startup.
		assertNotNull(((AdView) app.activity.findViewById(R.id.adView)).request);
		assertTrue(app.activity.findViewById(R.id.fullscreen_content_controls).getHeight() > 0);
		// The controls hide shortly after start, before the first check.
		app.idle(100);
		assertFalse(controlsShown());
	}

	@Test
	public void tapTogglesTheControlsWhichHideAfterFiveSecondsUnlessTheSliderIsHeld() {
		app.idle(100);
		app.tap(OPTIMIZER);
		assertTrue(controlsShown());
		app.tap(OPTIMIZER);
		assertFalse(controlsShown());

		// Reporting visibility 0 is what the system does when it brings the bars back, and the
		// controls reappear after the 500 ms wait.
		app.activity.pager.dispatchSystemUiVisibilityChanged(0); // the system brings the bars back
		app.idle(500);
		assertTrue(controlsShown());
		app.tap(OPTIMIZER);
		assertFalse(controlsShown());

		app.tap(OPTIMIZER);
		// Controls shown by a tap are still up at 4 s and gone by 5.5 s.
		app.idle(4000);
		assertTrue(controlsShown());
		app.idle(1500);
		assertFalse(controlsShown());

		app.tap(OPTIMIZER);
		OptimizerFragment optimizer = (OptimizerFragment) app.page(OPTIMIZER);
		SeekBar slider = (SeekBar) app.activity.findViewById(R.id.seekBar1);
		// While the slider is held the controls stay up even after 10 s; release starts the
		// five-second wait again.
		optimizer.onStartTrackingTouch(slider);
		app.idle(10000);
		assertTrue(controlsShown());
		optimizer.onStopTrackingTouch(slider);
		app.idle(4000);
		assertTrue(controlsShown());
		app.idle(1500);
		assertFalse(controlsShown());
	}

	@Test
	public void aboutShowsTheDialogWithLinks() {
		shadowOf(app.activity).clickMenuItem(R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Race Sailing Tack Optimizer V1.0.7", shadowOf(dialog).getTitle().toString());
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		assertTrue(((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length > 0);
	}

	@Test
	public void settingsOpenAndApplyOnResume() {
		shadowOf(app.activity).clickMenuItem(R.id.settings);
		Intent started = shadowOf(app.activity).getNextStartedActivity();
		// Opens the settings activity from the intent the menu started and checks that each key
		// the pages read is declared.
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		String[] keys = { "pref_timervalue", "pref_speak", "pref_nohwacc", "pref_contrast", "pref_upsampling", "pref_scalingvalue" };
		for (String key : keys) {
			assertNotNull(key, settings.findPreference(key));
		}

		app.fix(90, 5);
		// Text size before the scaling preference changes.
		float size = app.view(TIMER, R.id.fullscreen_content_top).getTextSize();
		AppDriver.prefs().edit().putString("pref_timervalue", "7").putBoolean("pref_contrast", true).putString("pref_scalingvalue", "50").commit();
		// A full stop and restart makes the pages read the new preferences on resume; the fix that
		// follows redraws them.
		app.controller.pause().stop().restart().start().resume();
		app.fix(90, 5);
		assertEquals("T: 7:00", app.text(TIMER, R.id.bottomleftlabel));
		assertEquals(0xFFFFFFFF, app.view(TIMER, R.id.fullscreen_content_top).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, app.view(OPTIMIZER, R.id.fullscreen_content_top).getCurrentTextColor());
		assertNotEquals(size, app.view(TIMER, R.id.fullscreen_content_top).getTextSize(), 0.1f);

		// Values that are not numbers fall back to the defaults: 5 minutes and the first text
		// size.
		AppDriver.prefs().edit().putString("pref_timervalue", "x").putString("pref_scalingvalue", "y").commit();
		app.controller.pause().resume();
		app.fix(90, 5);
		assertEquals("T: 5:00", app.text(TIMER, R.id.bottomleftlabel));
		assertEquals(size, app.view(TIMER, R.id.fullscreen_content_top).getTextSize(), 0.1f);
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		app.activity.onBackPressed();
		assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast());
		// After 2.5 s the first press no longer counts, so the toast comes again instead of an
		// exit.
		app.idle(2500);
		ShadowToast.reset();
		app.activity.onBackPressed();
		assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(app.activity.isFinishing());
		app.idle(1000);
		// A second press 1 s after the first, within the two-second window, finishes the activity.
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}
}

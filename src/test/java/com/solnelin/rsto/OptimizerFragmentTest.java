/*
 * Drives the optimizer page through AppDriver with GPS fixes and slider moves, and reads the
 * centre display, the corner labels and the text colour. The display shows the heading or tack
 * angle over the speed in knots: 5 m/s gives 9.7. Slider progress sets the mark/wind angle in 5°
 * steps from 0° at progress 1, while progress 0 turns the target off.
 */
package com.solnelin.rsto;

import static com.solnelin.rsto.AppDriver.OPTIMIZER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptimizerFragmentTest {

	AppDriver app;

	void start() {
		app = new AppDriver();
	}

	String top() {
		return app.text(OPTIMIZER, R.id.fullscreen_content_top);
	}

	String labels() {
		return app.text(OPTIMIZER, R.id.topleftlabel) + "|" + app.text(OPTIMIZER, R.id.toprightlabel) + "|"
				+ app.text(OPTIMIZER, R.id.bottomrightlabel);
	}

	int topColor() {
		return app.view(OPTIMIZER, R.id.fullscreen_content_top).getCurrentTextColor();
	}

	/** Moves the slider as a finger does: touch, move to the position, release. */
	void slide(final int progress) {
		SeekBar slider = (SeekBar) app.activity.findViewById(R.id.seekBar1);
		OptimizerFragment optimizer = (OptimizerFragment) app.page(OPTIMIZER);
		optimizer.onStartTrackingTouch(slider);
		slider.setProgress(progress);
		optimizer.onStopTrackingTouch(slider);
	}

	@Test
	public void courseAndSpeedWithoutTargetAndProviderState() {
		start();
		app.fix(90, 5);
		assertEquals(" 90°\n 9.7", top());
		assertEquals("|C\nR\nS|K\nT\nS", labels());
		app.gps(false);
		assertEquals(" GPS\n OFF", top());
		app.gps(true);
		assertEquals(" GPS\n  ON", top());
	}

	@Test
	public void headingIsSmoothedAcrossNorth() {
		start();
		// Headings are smoothed as angles: 359 and 1 give 0, then 359, 1 and 3 count as -1, 1, 3
		// for 1. 350, 340 and 1 count as -10, -20 and 1, a mean of about -9.7, brought back to
		// 350.
		app.fix(359, 5);
		app.fix(1, 5);
		assertEquals("  0°\n 9.7", top());
		app.fix(3, 5);
		assertEquals("  1°\n 9.7", top());

		start();
		app.fix(350, 5);
		app.fix(340, 5);
		app.fix(1, 5);
		assertEquals("350°\n 9.7", top());
	}

	@Test
	public void sliderPreviewsTheMarkAngleAndReleaseBringsTheReadingBack() {
		start();
		app.fix(90, 5);
		SeekBar slider = (SeekBar) app.activity.findViewById(R.id.seekBar1);
		OptimizerFragment optimizer = (OptimizerFragment) app.page(OPTIMIZER);
		optimizer.onStartTrackingTouch(slider);
		// Progress 19 is (19 - 1) * 5 = 90°; while the slider is held fixes don't replace the
		// preview.
		slider.setProgress(19);
		assertEquals(" 90°", top());
		assertEquals("MARK/WIND ANGLE", app.text(OPTIMIZER, R.id.toprightlabel));
		app.fix(10, 5);
		assertEquals(" 90°", top());
		slider.setProgress(0);
		assertEquals(" OFF", top());
		// Progress 72 is the maximum, (72 - 1) * 5 = 355°.
		slider.setProgress(72);
		assertEquals("355°", top());
		optimizer.onStopTrackingTouch(slider);
		app.fix(90, 5);
		assertEquals("|T\nA\nC|V\nM\nG", labels());

		// After a recreate the restored page still follows the slider of the new activity.
		app.recreate();
		((SeekBar) app.activity.findViewById(R.id.seekBar1)).setProgress(19);
		assertEquals(" 90°", top());
	}

	@Test
	public void tackOffsetAndVmgColouredByTack() {
		start();
		slide(1); // mark/wind at 0
		// Speed is shown as its component towards the mark: 9.7 * cos 30° = 8.4, 9.7 * cos 80° =
		// 1.7, and at 150° the size of 9.7 * cos 150° is 8.4.
		app.fix(30, 5);
		assertEquals("+15°\n 8.4", top());
		assertEquals("|T\nA\nC|V\nM\nG", labels());
		assertEquals(Color.rgb(255, 107, 0), topColor()); // port, red

		start();
		slide(1);
		app.fix(330, 5);
		assertEquals("+15°\n 8.4", top());
		assertEquals(Color.rgb(107, 255, 0), topColor()); // starboard, green

		start();
		slide(1);
		app.fix(80, 5);
		assertEquals("-35°\n 1.7", top());

		start();
		slide(1);
		app.fix(150, 5);
		assertEquals(" 30°\n 8.4", top());
		assertEquals(Color.rgb(255, 107, 0), topColor()); // port, red
	}

	@Test
	public void highContrastShowsWhiteTextAndTheRealTack() {
		AppDriver.prefs().edit().putBoolean("pref_contrast", true).commit();
		// Each row is a heading and its tack: 0 for port, 1 for starboard.
		float[][] headingTack = { { 30, 0 }, { 330, 1 }, { 150, 0 }, { 210, 1 } };
		for (float[] c : headingTack) {
			start();
			slide(1);
			app.fix(c[0], 5);
			assertEquals(Color.WHITE, topColor());
			assertEquals("heading " + c[0], c[1] == 0 ? "P\nR\nT" : "S\nT\nB", app.text(OPTIMIZER, R.id.topleftlabel));
		}
	}

	@Test
	public void upsamplingSmoothsSpeedAndRefreshesAfterHalfASecond() {
		AppDriver.prefs().edit().putBoolean("pref_upsampling", true).commit();
		start();
		app.fix(90, 5);
		app.fix(90, 10);
		// 14.6 is the mean of the 9.7 and 19.4 knots of the two fixes.
		assertEquals(" 90°\n14.6", top());
		// The half-second refresh brings the display up to the full 19.4.
		app.idle(500);
		assertEquals(" 90°\n19.4", top());
	}

	@Test
	public void longPressTogglesTheLockThatIgnoresTaps() {
		start();
		app.idle(100);
		app.longPress(OPTIMIZER);
		assertEquals("L\nC\nK", app.text(OPTIMIZER, R.id.bottomleftlabel));
		assertEquals("Screen is locked...", ShadowToast.getTextOfLatestToast());
		app.tap(OPTIMIZER);
		// While locked a tap leaves the system-UI flags at 6, so the controls don't show.
		assertEquals(6, app.activity.pager.getSystemUiVisibility()); // controls stay hidden
		app.longPress(OPTIMIZER);
		assertEquals("", app.text(OPTIMIZER, R.id.bottomleftlabel));
		assertEquals("Screen is unlocked...", ShadowToast.getTextOfLatestToast());
		app.tap(OPTIMIZER);
		assertEquals(0, app.activity.pager.getSystemUiVisibility());
	}

	@Test
	public void tackRule() {
		// isPortTack needs no view, so it is called on a fragment that was never attached. The
		// sign alone does not decide: -200 and 90 are port, while 200 and -300 are starboard.
		OptimizerFragment optimizer = new OptimizerFragment();
		float[] port = { -30, -200, 90, 300, 95 };
		float[] starboard = { 30, 200, -300, -95, 0 };
		for (float a : port) {
			assertTrue("angle " + a, optimizer.isPortTack(a));
		}
		for (float a : starboard) {
			assertFalse("angle " + a, optimizer.isPortTack(a));
		}
	}
}

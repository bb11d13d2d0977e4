/*
 * Builds the app with AppDriver, lets the first second of scheduled work run, then prints the
 * centre display and the four corner labels of both pages. Newlines in the labels are printed as "
 * / " so each place fits on one line. It ends with the slider's position and range and with
 * whether the controls are shown.
 */
package com.solnelin.rsto;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity under Robolectric, its host here, and prints what each page shows.
 * Not a test: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		AppDriver app = new AppDriver();
		// Gives the delayed startup tasks, such as hiding the controls, time to run.
		app.idle(1000);
		String[] names = { "Optimizer", "Race timer" };
		int[] ids = { R.id.fullscreen_content_top, R.id.topleftlabel, R.id.toprightlabel, R.id.bottomleftlabel, R.id.bottomrightlabel };
		String[] places = { "display", "top left", "top right", "bottom left", "bottom right" };
		for (int i = 0; i < 2; i++) {
			System.out.println("== page " + i + ": " + names[i]);
			for (int j = 0; j < ids.length; j++) {
				System.out.println(places[j] + ": " + app.text(i, ids[j]).replace("\n", " / "));
			}
		}
		SeekBar slider = (SeekBar) app.activity.findViewById(R.id.seekBar1);
		System.out.println("== mark/wind slider: " + slider.getProgress() + " of " + slider.getMax());
		// A translation of 0 is the shown position; hidden controls are moved down.
		System.out.println("== controls: " + (app.activity.controlsView.getTranslationY() == 0 ? "shown" : "hidden"));
	}
}

package com.solnelin.rsto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity under Robolectric, its host here, and prints what each page shows.
 * Not a test: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		String[] names = { "Optimizer", "Race timer" };
		for (int i = 0; i < 2; i++) {
			View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
			System.out.println("== page " + i + ": " + names[i]);
			int[] ids = { R.id.fullscreen_content_top, R.id.topleftlabel, R.id.toprightlabel, R.id.bottomleftlabel, R.id.bottomrightlabel };
			String[] places = { "display", "top left", "top right", "bottom left", "bottom right" };
			for (int j = 0; j < ids.length; j++) {
				CharSequence text = ((TextView) page.findViewById(ids[j])).getText();
				System.out.println(places[j] + ": " + text.toString().replace("\n", " / "));
			}
		}
		SeekBar slider = (SeekBar) activity.findViewById(R.id.seekBar1);
		System.out.println("== mark/wind slider: " + slider.getProgress() + " of " + slider.getMax());
		System.out.println("== controls: " + (activity.controlsView.getTranslationY() == 0 ? "shown" : "hidden"));
	}
}

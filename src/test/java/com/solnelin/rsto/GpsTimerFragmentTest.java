/*
 * Drives the race-timer page through AppDriver: GPS fixes, taps, swipes and long presses, with
 * time passed by idling the looper. The tests check the centre display in minutes|seconds, the
 * corner labels and the toasts, and they read the private speech and sound fields by reflection to
 * see what the countdown announced. Preferences are committed before start so the page reads them
 * when it resumes.
 */
package com.solnelin.rsto;

import static com.solnelin.rsto.AppDriver.TIMER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsTimerFragmentTest {

	AppDriver app;
	GpsTimerFragment timer;

	void start() {
		app = new AppDriver();
		app.activity.pager.setCurrentItem(TIMER, false);
		timer = (GpsTimerFragment) app.page(TIMER);
	}

	String top() {
		return app.text(TIMER, R.id.fullscreen_content_top);
	}

	String label(final int id) {
		return app.text(TIMER, id);
	}

	@Test
	public void stoppedTimerShowsTheGpsClock() {
		start();
		Calendar time = Calendar.getInstance();
		// Calendar months count from 0, so 5 is June; only the hour, minute and second are
		// checked.
		time.set(2026, 5, 1, 12, 34, 56);
		app.fix(0, 0, time.getTimeInMillis());
		// A stopped timer shows the GPS clock: minutes|seconds in the centre and the hour in the
		// top-right label.
		assertEquals("34|56", top());
		assertEquals("H: 12", label(R.id.toprightlabel));
		assertEquals("GPS CLOCK", label(R.id.bottomrightlabel));
		assertEquals("T: 5:00", label(R.id.bottomleftlabel));
		app.gps(false);
		assertEquals(" GPS\n OFF", top());
		app.gps(true);
		assertEquals(" GPS\n  ON", top());
		// A listener built on the same fragment reports the provider as temporarily unavailable,
		// which the display shows as WEAK.
		new GpsLocationListener(timer).onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals(" GPS\nWEAK", top());
	}

	@Test
	public void countdownSpeaksAndTurnsToTheOptimizerAtStart() {
		AppDriver.prefs().edit().putBoolean("pref_speak", true).putString("pref_timervalue", "2").commit();
		start();
		app.tap(TIMER);
		assertEquals("Timer started!", ShadowToast.getTextOfLatestToast());
		assertEquals("2|00", top());
		assertEquals("RACE TIMER", label(R.id.bottomrightlabel));
		Calendar time = Calendar.getInstance();
		time.set(2026, 5, 1, 12, 34, 56);
		app.fix(0, 0, time.getTimeInMillis());
		assertEquals("12:34:56", label(R.id.toprightlabel));
		assertEquals("2|00", top());

		List<String> spoken = new ArrayList<String>();
		// One idle of a second per pass, at most 125 passes, for a two-minute countdown; each new
		// spoken text is kept once, even though it stays the last text over several seconds.
		for (int i = 0; i < 125 && timer.timerRunning; i++) {
			String said = shadowOf(timerSpeech()).getLastSpokenText();
			if (said != null && (spoken.isEmpty() || !said.equals(spoken.get(spoken.size() - 1)))) {
				spoken.add(said);
			}
			// After 30 one-second passes, 30 s have gone from the 2:00 start.
			if (i == 30) {
				assertEquals("1|30", top());
			}
			app.idle(1000);
		}
		// The start call is spoken as the timer stops, so it is read after the loop ends.
		spoken.add(shadowOf(timerSpeech()).getLastSpokenText());
		assertEquals(Arrays.asList("2 minutes", "1 minute", "50 seconds", "40 seconds", "30 seconds", "20 seconds", "10", "9", "8",
				"7", "6", "5", "4", "3", "2", "1", "START!"), spoken);
		assertFalse(timer.timerRunning);
		// Reaching zero turns the pager to page 0, the optimizer.
		assertEquals(0, app.activity.pager.getCurrentItem());
	}

	TextToSpeech timerSpeech() {
		try {
			// tts is private, so reflection is the only way to reach the engine the timer speaks
			// through.
			Field field = GpsTimerFragment.class.getDeclaredField("tts");
			field.setAccessible(true);
			return (TextToSpeech) field.get(timer);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void countdownWithoutSpeechPlaysTheSounds() throws Exception {
		AppDriver.prefs().edit().putString("pref_timervalue", "1").commit();
		start();
		app.tap(TIMER);
		// One second more than the one-minute countdown, so the start sound has played.
		app.idle(61000);
		assertFalse(timer.timerRunning);
		Field soundPool = GpsTimerFragment.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((SoundPool) soundPool.get(timer));
		// ShadowSoundPool keeps the plays in a private list.
		Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
		played.setAccessible(true);
		// 1 minute, 50 to 20 seconds, the last 10 seconds, and the start
		assertEquals(1 + 4 + 10 + 1, ((List<?>) played.get(shadow)).size());
	}

	@Test
	public void tapWhileRunningCorrectsToTheNearestMinute() {
		start();
		app.tap(TIMER);
		// 25 s into 5:00 shows 4:35; a tap rounds to the nearest whole minute, 5:00, and after 40
		// s more 4:20 rounds to 4:00.
		app.idle(25000);
		assertEquals("4|35", top());
		app.tap(TIMER);
		assertEquals("Timer corrected!", ShadowToast.getTextOfLatestToast());
		assertEquals("5|00", top());
		app.idle(40000);
		app.tap(TIMER);
		assertEquals("4|00", top());
	}

	@Test
	public void swipesChangeTheRunningCountdownWithinItsLimits() {
		AppDriver.prefs().edit().putString("pref_timervalue", "8").commit();
		start();
		app.tap(TIMER);
		// Each swipe up adds a minute up to 9:59, and each swipe down removes one. Every gesture
		// also idles about 350 ms, so two downs from 9:59 land on 7:58.
		app.swipe(TIMER, true);
		assertEquals("9|00", top());
		app.swipe(TIMER, true);
		assertEquals("9|59", top());
		app.swipe(TIMER, true);
		assertEquals("9|59", top());
		app.swipe(TIMER, false);
		app.swipe(TIMER, false);
		assertEquals("7|58", top());

		app.idle(7 * 60000);
		assertEquals("0|58", top());
		// A swipe down with less than a minute left leaves the countdown as it is.
		app.swipe(TIMER, false);
		assertEquals("0|58", top());
	}

	@Test
	public void swipesChangeTheStoredMinutesWithinOneToNine() {
		AppDriver.prefs().edit().putString("pref_timervalue", "8").commit();
		start();
		// With the timer stopped, swipes change the stored minutes: 8 up to 9, a second up stays
		// at 9, and nine downs stop at 1.
		app.swipe(TIMER, true);
		assertEquals("T: 9:00", label(R.id.bottomleftlabel));
		assertEquals("Timer minutes updated", ShadowToast.getTextOfLatestToast());
		app.swipe(TIMER, true);
		assertEquals("9", AppDriver.prefs().getString("pref_timervalue", null));
		for (int i = 0; i < 9; i++) {
			app.swipe(TIMER, false);
		}
		assertEquals("T: 1:00", label(R.id.bottomleftlabel));
		assertEquals("1", AppDriver.prefs().getString("pref_timervalue", null));
	}

	@Test
	public void longPressStopsTheTimer() {
		start();
		app.tap(TIMER);
		app.idle(3000);
		// The display is checked again after 5 s to show that the countdown has frozen.
		app.longPress(TIMER);
		assertEquals("Timer stopped!", ShadowToast.getTextOfLatestToast());
		assertFalse(timer.timerRunning);
		String shown = top();
		app.idle(5000);
		assertEquals(shown, top());
	}
}

/*
 * Test helper that starts the activity and lets the tests act on it without touching real
 * hardware. Locations go through the shadow LocationManager, time passes only when idle advances
 * the paused main looper, and touches are dispatched straight to a page's frame. Pages are found
 * by the tag the pager adapter gives each fragment, so recreate must refresh activity before page
 * is used again.
 */
package com.solnelin.rsto;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity under Robolectric and works it as a user does: touches, GPS fixes, time.
 */
final class AppDriver {

	/**
	 * Positions of the two pages in the pager.
	 */
	static final int OPTIMIZER = 0;
	static final int TIMER = 1;

	final ActivityController<MainActivity> controller;
	MainActivity activity;
	final LocationManager locationManager;

	AppDriver() {
		// setup() runs create, start, postCreate, resume and makes the window visible, so the
		// pages exist before the first lookup.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		locationManager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Runs whatever the start posted to the main looper without moving the clock.
		idle(0);
	}

	/** A configuration change: the activity is built again and its fragment manager restores the pages. */
	void recreate() {
		controller.recreate();
		activity = controller.get();
		idle(0);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	Fragment page(final int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
		// survives a recreate.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	TextView view(final int position, final int id) {
		return (TextView) page(position).getView().findViewById(id);
	}

	String text(final int position, final int id) {
		return view(position, id).getText().toString();
	}

	void idle(final long millis) {
		// Moves the looper clock forward and runs every task due within that time, such as the
		// pages' delayed refreshes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void fix(final float bearing, final float speed, final long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setBearing(bearing);
		location.setSpeed(speed);
		location.setTime(time);
		// Hands the fix to the listeners registered for GPS, then runs their posted work.
		shadowOf(locationManager).simulateLocation(location);
		idle(0);
	}

	void fix(final float bearing, final float speed) {
		// Wall-clock time, so the fix carries the current hour and minute.
		fix(bearing, speed, System.currentTimeMillis());
	}

	void gps(final boolean enabled) {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		idle(0);
	}

	/** A touch on the page that moves from y to toY, lasts the given time and then rests. */
	void touch(final int position, final float y, final float toY, final long millis) {
		View frame = page(position).getView().findViewById(R.id.cont_frame);
		long down = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Four moves at quarter steps with five equal pauses: a 50 ms tap pauses 10 ms each, and a
		// 1000 ms long press rests 200 ms each while the finger stays down.
		for (int i = 1; i <= 4; i++) {
			idle(millis / 5);
			frame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y + (toY - y) * i / 4, 0));
		}
		idle(millis / 5);
		frame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
		idle(300); // the pressed state ends before the next touch

	}

	void tap(final int position) {
		touch(position, 300, 300, 50);
	}

	void longPress(final int position) {
		touch(position, 300, 300, 1000);
	}

	void swipe(final int position, final boolean up) {
		// Up goes from y 400 to 100, down from 100 to 400, both in 50 ms.
		touch(position, up ? 400 : 100, up ? 100 : 400, 50);
	}
}

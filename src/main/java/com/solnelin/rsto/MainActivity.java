package com.solnelin.rsto;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelin.rsto.util.PageRotator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Full-screen activity that shows and hides its controls with user
 * interaction.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Shows and hides the controls.
	 */
	PageRotator controlsHider;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	MainPagerAdapter pagerAdapter;

	/**
	 * The {@link ViewPager} that shows the optimizer and timer pages.
	 */
	ViewPager pager;

	/**
	 * The view that holds the controls to transition on and off the screen.
	 */
	View controlsView;

	// Whether the controls are hidden automatically after a delay.
	static boolean autoHideEnabled = true;
	
	// Handler that runs the delayed action that hides the controls.
	Handler handler = new Handler();
	/**
	 * hideRunnable must stay this one instance, because scheduleHide removes pending callbacks by
	 * matching this same object.
	 */
	Runnable hideRunnable = new AutoHideTask(this);

	/**
	 * Removing the pending hide before posting keeps at most one hide queued, so every call
	 * restarts the delay rather than adding a second hide.
	 */
	void scheduleHide(int delayMillis) {
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, delayMillis);
	}

	/**
	 * The flag is static and is read by AutoHideTask and ControlsAnimator. A hide is posted even
	 * when disabling, and the task then does nothing because it checks the flag when it runs.
	 */
	public void setAutoHide(boolean enabled) {
		autoHideEnabled = enabled;
		scheduleHide(5000);
	}

	public void showAbout() {
		SpannableString s = new SpannableString("Use this application for finding the best and fastest tack for the top mark and the best VMG sailing downwind.\n" + "\n" + "Touch the screen and see the slider to set the course to the top mark or the wind.\n" + "Drag sideways to switch between optimizer and race timer.\n" + "\n"
				+ "Website: www.tackoptimizer.example\n" + "Feedback: feedback@tackoptimizer.example\n" + "\n" + "Best of luck and happy sailing! __/)");
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// message into links. They only react to taps once the movement method is set after
		// show().
		Linkify.addLinks(s,Linkify.ALL);

		AlertDialog d = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher).setMessage(s).create();

		d.setTitle("Race Sailing Tack Optimizer V1.0.7");
		d.show();

		// Make the textview clickable. Must be called after show()
		((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void openSettings() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);

	}
	
	/**
	 * Toggles the controls.
	 */
	public void toggleControls() {
		controlsHider.toggle();
	}

	private Toast toast;
	private long toastShownAt;

	@Override
	public void onBackPressed() {
		// A second back press exits only within the short toast duration (2 s) after the previous
		// hint. Otherwise a new hint starts that time again.
		if (toast != null && SystemClock.uptimeMillis() - toastShownAt < 2000) {
			super.onBackPressed();
		} else {
			toast = Toast.makeText(this, "Press back again to exit!", Toast.LENGTH_SHORT);
			toast.show();
			toastShownAt = SystemClock.uptimeMillis();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// go fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);
		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// prepare for going to fullscreen (animations)
		controlsView = findViewById(R.id.fullscreen_content_controls);

		// just assign the pager adapter
		pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		// The adapter is set during onCreate, and page 0 looks up seekBar1 in the activity's own
		// layout.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		// set up the hiding of the controls
		controlsHider = PageRotator.create(this, pager, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		controlsHider.setup();
		// animate the controls on visibility changes
		controlsHider.setListener(new ControlsAnimator(this));
		// setup AdMob
		AdView mAdView = (AdView) findViewById(R.id.adView);

		// load the ad
		mAdView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			showAbout();
			break;
		case R.id.settings:
			openSettings();
			break;
		default:

		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	/**
	 * The hide posted 100 ms after creation goes through AutoHideTask, so it does nothing while
	 * auto-hide is disabled.
	 */
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// hide the controls shortly after start
		scheduleHide(100);
	}
	
}

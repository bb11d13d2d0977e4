package com.solnelin.rsto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelin.rsto.util.Smoother;

import java.util.Locale;

public class OptimizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

	private TextView topLine;
	private TextView bottomLine;
	private TextView topRightLabel;
	private TextView centerRightLabel;
	private TextView bottomRightLabel;
	private TextView topLeftLabel;
	private TextView bottomLeftLabel;
	private float heading = 0;
	private float speed = 0;
	/**
	 * -1 means no mark/wind angle: plain course and knots are shown. Values of 0 and above switch
	 * to tack offset and VMG.
	 */
	private int targetAngle = -1;
	private float relativeAngle = 0;
	private float angleOffset = 0;
	private boolean portTack = false;
	/**
	 * While true, location updates do not redraw, so the slider's angle preview stays visible.
	 */
	private boolean touching = false;
	/**
	 * When set, taps no longer toggle the controls; the long press still toggles the lock.
	 */
	boolean locked = false;
	private float widthDp = 0;

	private LocationManager locationManager = null;
	private LocationListener locationListener = null;

	private Smoother headingSmoother = new Smoother();
	private Smoother speedSmoother = new Smoother(2);

	private boolean upsampling = true;
	private int scalingValue = 100;
	private boolean noHwAcc = false;
	private boolean contrast = false;

	Location lastLocation = null;
	private Handler handler = new Handler();
	private Runnable refreshTask = new RefreshTask(this);

	SharedPreferences prefs = null;

	/**
	 * Settings are read again on every resume. A missing or non-numeric scaling value falls back
	 * to 100.
	 */
	private void loadPreferences() {
		// read the settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		upsampling = prefs.getBoolean("pref_upsampling", false);

		try {
			scalingValue = Integer.parseInt(prefs.getString("pref_scalingvalue", "100"));
		} catch (Exception e) {
			scalingValue = 100;
		}
		noHwAcc = prefs.getBoolean("pref_nohwacc", false);
		contrast = prefs.getBoolean("pref_contrast", false);
	}

	/*package*/final void toggleLock() {
		locked = !locked;
		if (locked) {
			bottomLeftLabel.setText("L\nC\nK");
			Toast.makeText(getActivity(), "Screen is locked...", Toast.LENGTH_SHORT).show();
		} else {
			bottomLeftLabel.setText("");
			Toast.makeText(getActivity(), "Screen is unlocked...", Toast.LENGTH_SHORT).show();
		}
	}

	private void updateTopColor() {
		if (contrast)
			topLine.setTextColor((Color.rgb(255, 255, 255)));
		else
			topLine.setTextColor(Color.rgb(255, 255, 0));
	}

	/**
	 * The text size in dp grows with the screen width and the scaling percentage. Example at 360
	 * dp width and scaling 100: up to four characters give 36000/235 ≈ 153, longer texts 36000/356
	 * ≈ 101.
	 */
	public float textScale(final int length) {
		// short texts use a smaller divider than longer ones
		float divider = 235f;
		if (length <= 4) {
			divider = 235.f;
		} else {
			divider = 356.f;
		}

		return widthDp * scalingValue / divider;
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dummy, container, false);
		Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/LCD14.ttf");

		// load preferences
		loadPreferences();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		topLine = (TextView) rootView.findViewById(R.id.fullscreen_content_top);
		bottomLine = (TextView) rootView.findViewById(R.id.fullscreen_content_bottom);
		topRightLabel = (TextView) rootView.findViewById(R.id.toprightlabel);
		centerRightLabel = (TextView) rootView.findViewById(R.id.centerrightlabel);
		bottomRightLabel = (TextView) rootView.findViewById(R.id.bottomrightlabel);
		topLeftLabel = (TextView) rootView.findViewById(R.id.topleftlabel);
		bottomLeftLabel = (TextView) rootView.findViewById(R.id.bottomleftlabel);

		topLine.setTypeface(tf);
		bottomLine.setTypeface(tf);
		topRightLabel.setTypeface(tf);
		centerRightLabel.setTypeface(tf);
		bottomRightLabel.setTypeface(tf);
		topLeftLabel.setTypeface(tf);
		bottomLeftLabel.setTypeface(tf);

		updateTopColor();

		// Dividing by scaledDensity rather than density means a larger system font scale lowers
		// this width, and with it every computed text size.
		widthDp = displaymetrics.widthPixels / displaymetrics.scaledDensity;

		// setLayerType exists only from API 11, so older devices keep the default rendering.
		if (noHwAcc) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				topLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				bottomLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.cont_frame);
		frameLayout.setOnClickListener(new ContentClickListener(this));
		frameLayout.setOnLongClickListener(new ContentLongClickListener(this));

		showText(" GPS\nINIT");
		bottomRightLabel.setText("W\nA\nI\nT");

		// Minimums of 0 ms and 0 m deliver every GPS fix. The manager is set only here, so after
		// onDestroyView() releases it, updates resume only when the view is built again.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GpsListener(this); // Define a listener that
		// responds to location updates

		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		return rootView;
	}

	/**
	 * A null location keeps the stored heading and speed but still redraws, with the course shown
	 * as 0.
	 */
	@SuppressLint("DefaultLocale")
	protected void updateFromLocation(final Location location, final boolean scheduleRefresh) {
		String course = "0";
		if (location != null) {
			lastLocation = location;

			if (location.hasBearing()) {
				heading = location.getBearing();
				// and also smooth the input
				heading = headingSmoother.smooth(heading);
				// without a mark/wind angle, show the plain course
				if (targetAngle == -1) {
					// regular compass
					course = String.format("%.0f", heading);
					if (!contrast)
						topLine.setTextColor(Color.rgb(255, 255, 0));
					else
						topLeftLabel.setText("");
				} else {
					// rel angle compass
					// here corrected heading is input to calculate relative
					// direction to target angle, so no correction after this
					// block
					// equivalent to rotation with heading upwards
					relativeAngle = targetAngle - heading;
					// The tack is decided on the signed difference, before the absolute value
					// drops the sign.
					portTack = isPortTack(relativeAngle);
					relativeAngle = Math.abs(relativeAngle);

					// Within 90° of the target, on either side of north, counts as upwind, and the
					// display shows 45 minus the angle off. Target 0 and heading 30 give +15;
					// heading 350 gives 10 off and +35.
					if (relativeAngle <= 90.f || relativeAngle >= 270.f) {
						if (relativeAngle >= 270.f)
							relativeAngle = Math.abs(relativeAngle - 360f);
						// special, head upwind treatment
						angleOffset = 45f - relativeAngle;
						course = String.format("%.0f", angleOffset);
						if (!course.startsWith("-")) {
							course = "+" + course;
						}
						// depending on the side, color code the top line
						if (portTack) {
							// The faded channel starts at 255 when on the target line and falls
							// towards 0 at 90° off: sqrt(90) ≈ 9.49, and the divisor 9.5 keeps the
							// channel from going negative.
							if (!contrast)
								topLine.setTextColor(Color.rgb(255, (int) (255 - Math.abs(Math.sqrt(45f - angleOffset)) / 9.5 * 255), 0));
							else
								topLeftLabel.setText("P\nR\nT");
						} else {
							if (!contrast)
								topLine.setTextColor(Color.rgb((int) (255 - Math.abs(Math.sqrt(45f - angleOffset)) / 9.5 * 255), 255, 0));
							else
								topLeftLabel.setText("S\nT\nB");
						}
					} else {
						// outside upwind: regular mark/wind compass activated
						relativeAngle = Math.abs(relativeAngle - 180f);

						// Here the angle is measured from the reciprocal of the target, so it lies
						// between 0 and 90. For example, 150 off the target gives 30.
						angleOffset = relativeAngle;
						// depending on the side, color code the top line
						if (portTack) {
							if (!contrast)
								topLine.setTextColor(Color.rgb((int) (255 - Math.abs(Math.sqrt(angleOffset)) / 9.5 * 255), 255, 0));
							else
								topLeftLabel.setText("S\nT\nB");
						} else {
							if (!contrast)
								topLine.setTextColor(Color.rgb(255, (int) (255 - Math.abs(Math.sqrt(angleOffset)) / 9.5 * 255), 0));
							else
								topLeftLabel.setText("P\nR\nT");
						}
						course = String.format("%.0f", angleOffset);
					}
					// Without a bearing in this fix, relativeAngle keeps the value from the last
					// fix that had one, and the VMG below uses it.
					relativeAngle = (float) (relativeAngle / 180 * Math.PI); // set
					// ready for vmg calculations (in radians)
				}
			}

			if (location.hasSpeed()) {
				// Multiplying by 3.6/1.852 converts m/s to knots: 5 m/s ≈ 9.72 kn. At 45° off, the
				// VMG is 9.72 × cos 45° ≈ 6.87.
				if (targetAngle == -1)
					// convert meters per second to knots
					speed = (float) (location.getSpeed() * 3.6 / 1.852);
				else
					// vmg, or projected speed over ground
					speed = (float) (location.getSpeed() * 3.6 / 1.852 * Math.cos(relativeAngle));
				// Heading is always smoothed; speed is smoothed only when upsampling is on.
				if (upsampling) {
					speed = speedSmoother.smooth(speed);
				}
			}
		}

		// if touched, don't update the display!
		if (!touching) {
			// The course is padded to at least three characters, e.g. "-5" becomes " -5". The
			// comma replacement undoes locales whose format uses a decimal comma.
			while (course.length() < 3) {
				course = " " + course;
			}

			// update the display and schedule a refresh
			showText(String.format("%s°\n%4.1f", course, speed).replace(',', '.'));

			// A refresh passes the same location through the smoothers again. It is posted with
			// scheduleRefresh false, so only real fixes ever queue one.
			if (upsampling && scheduleRefresh && lastLocation != null) {
				handler.postDelayed(refreshTask, 500);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	protected void showText(String text) {
		// The length includes the line break: " OFF" (4) uses the larger size, " GPS\nINIT" (9)
		// the smaller.
		float size = textScale(text.length());
		topLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		bottomLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

		// A fixed locale keeps the case mapping independent of the device language.
		text = text.toUpperCase(Locale.ENGLISH);

		// top line: the text itself
		topLine.setText(text);

		// bottom line: a block for every character of the top line
		String layer2 = "";
		// The bottom line puts one full block under each character and keeps the line breaks, so
		// it lines up with the top line at the same size.
		int i;
		for (i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
			case '\n':
				layer2 += "\n";
				break;
			default:
				layer2 += "█";
			}
		}

		bottomLine.setText(layer2);

		if (touching) {
			// only on touch, display the angle
			topRightLabel.setText("MARK/WIND ANGLE");
			bottomRightLabel.setText("");
		} else {
			// With no target and no fix yet, the labels stay unchanged, e.g. the WAIT label.
			if (targetAngle >= 0) {
				topRightLabel.setText("T\nA\nC");
				bottomRightLabel.setText("V\nM\nG");
			} else if (lastLocation != null) {
				topRightLabel.setText("C\nR\nS");
				bottomRightLabel.setText("K\nT\nS");
			}
		}

		// update the label sizes
		topRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale(8) / 3.7f);
		// All labels share textScale(8)/3.7, independent of the shown text: at 360 dp and scaling
		// 100 that is about 101/3.7 ≈ 27.3.
		bottomRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale(8) / 3.7f);
		topLeftLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale(8) / 3.7f);
		bottomLeftLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale(8) / 3.7f);
	}

	/**
	 * The angle is shifted by 180 or 360 until it lies between -90 and 90, and a negative result
	 * means port tack. For example, -30 gives true, 200 becomes 20 and gives false, -200 becomes
	 * -20 and gives true, and exactly 90 becomes -90 and gives true.
	 */
	protected boolean isPortTack(final float angle) {

		float a = angle;
		if (a >= 270) {
			a = a - 360;
		} else if (a >= 90) {
			a = a - 180;
		} else if (a <= -270) {
			a = a + 360;
		} else if (a <= -90) {
			a = a + 180;
		}
		if (a < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Settings are reloaded and, once a fix has come, the display redrawn from the last fix, so
	 * preference changes take effect here. Before that the GPS INIT text stays.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// the fragment listens to the slider of the activity, also when the fragment manager has
		// restored it after a recreation and the pager adapter built none
		((SeekBar) getActivity().findViewById(R.id.seekBar1)).setOnSeekBarChangeListener(this);
		loadPreferences();
		updateTopColor();
		if (lastLocation != null)
			updateFromLocation(lastLocation, false);
	}

	/**
	 * Location updates stop here, and the manager is dropped so a second call does nothing.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (locationManager != null) {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
			locationManager = null;
		}
	}

	/**
	 * Progress 0 switches the target off. Progress p means (p-1)×5 degrees, e.g. 19 gives 90°.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// convert the slider position to 5 degree steps
		String s;
		if (progress == 0) {
			s = " OFF";
			targetAngle = -1;
		} else {
			s = String.format("%3d°", (progress - 1) * 5);
			targetAngle = ((progress - 1) * 5);
		}
		showText(s);

		((MainActivity) getActivity()).setAutoHide(false); // disable auto-hide
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		((MainActivity) getActivity()).setAutoHide(false); // disable auto-hide
		touching = true;
	}

	/**
	 * Re-enabling auto-hide restarts the 5-second countdown. Redrawing with the last fix replaces
	 * the angle preview with the live reading for the new angle and clears the tack label.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		touching = false;

		((MainActivity) getActivity()).setAutoHide(true); // enable auto-hide
		updateFromLocation(lastLocation, false);
		topLeftLabel.setText("");
	}
}

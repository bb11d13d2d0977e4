package com.solnelin.rsto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.SeekBar;

/**
 * Pager adapter for the pager in the main activity.
 * 
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	/*package*/ final MainActivity activity;

	public MainPagerAdapter(final MainActivity activity, final FragmentManager fm) {
		super(fm);

		this.activity = activity;
	}

	/**
	 * Position 0 builds a new optimizer and makes it the slider's only listener, replacing any
	 * earlier one. Every other position yields the timer page.
	 */
	@Override
	public Fragment getItem(final int position) {
		Fragment f;

		if (position == 0) {
			// first page: the optimizer fragment
			final OptimizerFragment of;
			f = of = new OptimizerFragment();
			// the fragment listens to the slider of the activity
			SeekBar t = (SeekBar) activity.findViewById(R.id.seekBar1);
			t.setOnSeekBarChangeListener(of);
		} else {
			// second page: the timer fragment
			f = new GpsTimerFragment();
		}
		return f;
	}

	/**
	 * Only positions 0 and 1 exist, and every position other than 0 yields the timer.
	 */
	@Override
	public int getCount() {
		// we have two pages: the optimizer and the timer
		return 2;
	}
}

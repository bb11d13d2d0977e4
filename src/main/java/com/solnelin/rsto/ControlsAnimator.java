package com.solnelin.rsto;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.solnelin.rsto.util.ControlsListener;

/**
 * Moves the controls of the main activity in and out of the screen when
 * their visibility changes.
 */
/*package*/ class ControlsAnimator implements ControlsListener {

	final MainActivity activity;

	/*package*/ ControlsAnimator(final MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The height of the controls, cached on first use.
	 */
	int controlsHeight;
	int animDuration;

	/**
	 * From API 13 the controls slide down by their own height. Height and duration are cached only
	 * once nonzero, so a height of 0 before layout is read again on the next change.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onControlsVisibilityChanged(final boolean visible) {

		// Below API 13 the animation calls are unavailable, so visibility is toggled directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			// cache the controls height so the animations can use it
			if (controlsHeight == 0) {
				controlsHeight = activity.controlsView.getHeight();
			}

			// get the shortAnimTime from the system resources
			if (animDuration == 0) {
				animDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
			}

			// animate based on the requested visibility
			activity.controlsView.animate().translationY(visible ? 0 : controlsHeight).setDuration(animDuration);
		} else {

			// on older versions, just show or hide
			activity.controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		// when shown, schedule an auto-hide if enabled
		if (visible && MainActivity.autoHideEnabled) {
			// Each time the controls are shown, the 5-second countdown restarts.
			activity.scheduleHide(5000);
		}
	}
}

/*
 * Feeds GPS fixes from the location manager into the optimizer fragment's display, and shows a GPS
 * OFF or GPS ON message when the provider is disabled or enabled.
 */
package com.solnelin.rsto;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/*package*/ class GpsListener implements LocationListener {
	
	final OptimizerFragment fragment;

	/* package */GpsListener(final OptimizerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Fixes that arrive when getActivity() is null or finishing are dropped and schedule no refresh.
	 */
	@Override
	public void onLocationChanged(final Location location) {
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			// Passing true lets the fragment schedule its half-second refresh when upsampling is
			// on.
			fragment.updateFromLocation(location, true);
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
		fragment.showText(" GPS\n OFF");
	}

	@Override
	public void onProviderEnabled(final String provider) {
		fragment.showText(" GPS\n  ON");
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}
}

package com.solnelin.rsto;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * GPS LISTENER.
 * Simply updates the text views when the GPS position output changes.
 *
 */
class GpsLocationListener implements LocationListener {

	final GpsTimerFragment f;
	
	/**
	 * This is the only constructor.
	 * @param f Instance of the GpsTimerFragment to be controlled by this class.
	 */
	GpsLocationListener(GpsTimerFragment f){
		this.f = f;
	}
	
    @Override
	public void onLocationChanged(Location loc) {
    	// loc.getTime() is milliseconds since the epoch; formatting uses the default time zone.
    	Date date = new Date(loc.getTime()); // Get a date object from the GPS information.
    	if(!f.timerRunning){
    		// "mm|ss" is 5 characters, so the display shows the GPS CLOCK label.
    		SimpleDateFormat dateFormat = new SimpleDateFormat("mm|ss",Locale.US);
    		f.displayText(dateFormat.format(date));
    		SimpleDateFormat dateFormatHours = new SimpleDateFormat("HH",Locale.US);
    		f.topRightLabel.setText("H: " + dateFormatHours.format(date));
    	}else{
    		// While the timer runs, the tick runnable owns the main display; only the label shows
    		// the time here.
    		SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss",Locale.US);
    		f.topRightLabel.setText(dateFormatTime.format(date));
    	}
    }

    @Override
	public void onProviderDisabled(String provider) {
    	// Tell user that GPS is not available.
    	f.displayText(" GPS\n OFF");
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Tell user that GPS is available again.
		f.displayText(" GPS\n  ON");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only shown while stopped, so the countdown is never overwritten.
		if (status == LocationProvider.TEMPORARILY_UNAVAILABLE && !f.timerRunning) {
			// Give user information about the GPS status.
        	f.displayText(" GPS\nWEAK");
        }
	}
}

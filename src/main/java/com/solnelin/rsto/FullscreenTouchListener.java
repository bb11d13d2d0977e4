package com.solnelin.rsto;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class handles touch events that are not swipes or long presses. 
 *
 */
class FullscreenTouchListener implements View.OnTouchListener {
	final GpsTimerFragment f;
	
	/**
	 * This is the only constructor.
	 * @param f The fragment used by the application.
	 */
	FullscreenTouchListener(GpsTimerFragment f){
		this.f = f;
	}
	
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
    	
    	// Starts a new or corrects the running timer
        if (!f.gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	// If action is not also a long press, start or correct the timer.
            	if(f.longPressed || ((event.getEventTime() - event.getDownTime()) >= 250)){
            		f.longPressed = false;
            		break;
            	}
        		f.startTimer();
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
    
}

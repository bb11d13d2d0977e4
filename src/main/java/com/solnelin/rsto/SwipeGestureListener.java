package com.solnelin.rsto;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * This class detects and responds to swipes and long presses.
 *
 */
class SwipeGestureListener extends SimpleOnGestureListener {
	final GpsTimerFragment f;
	
	/**
	 * The only constructor for this class.
	 * @param f The fragment to control when this class detects gestures.
	 */
	SwipeGestureListener(GpsTimerFragment f){
		this.f = f;
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        
		boolean result = true;
        
		// Any exception, for example from a null event, falls back to the default handling.
		try {
            // Y grows downward: moving up more than 100 px with vertical speed over 100 adds a
            // minute, moving down subtracts one.
            if (e1.getY() - e2.getY() > 100
                && Math.abs(velocityY)> 100) {
                f.addMinute();
                return result;
            }else if(e2.getY() - e1.getY() > 100 &&
                    Math.abs(velocityY) > 100){
                f.subtractMinute();
                return result;
            }
        } catch (Exception e) {
            // nothing
        }
        result = super.onFling(e1, e2, velocityX, velocityY);
         
        return result;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
    	// Set so the following release is not also taken as a tap that starts the timer.
    	f.longPressed = true;
		f.stopTimer();
    }
}

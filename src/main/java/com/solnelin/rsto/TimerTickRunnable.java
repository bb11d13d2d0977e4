package com.solnelin.rsto;

import android.os.SystemClock;

class TimerTickRunnable implements Runnable{

	final GpsTimerFragment f;
	
	TimerTickRunnable(GpsTimerFragment f){
		this.f = f;
	}
	
	@Override
	public void run() {
		// Ensure that context still is available.
		if(f.getActivity() == null || f.getActivity().isFinishing())
			return;
		
		// Time left computing.
		long currentTime = SystemClock.uptimeMillis();
		long durationMilliseconds = f.timerDurationSeconds*1000;
		// When stopped, the full duration is shown.
		if(f.timerRunning)
			durationMilliseconds -= (currentTime - f.startTime);
		// Rounds to the nearest second, e.g. 59600 ms left gives 60, shown as "1|00".
		int timeLeftSeconds = Math.round(durationMilliseconds/1000f);
		int minutes = timeLeftSeconds/60;
		int seconds = timeLeftSeconds%60;
		
		// Always set the display text, even if the timer is stopped.
		if(seconds < 10){
			// Only seconds are padded, so timer text stays 4 characters.
			f.displayText(minutes+"|0"+seconds);
		}else{
			f.displayText(minutes+"|"+seconds);
		}
		
		if(f.timerRunning){
			StringBuilder b = new StringBuilder();
			
			if(minutes > 0 && seconds == 0){ // Say minutes when in minutes range.
				if(f.speakEnabled){
					b.append(minutes);
					if(minutes > 1)
						b.append(" minutes");
					else
						b.append(" minute");
					f.speak(b.toString());
				}else{
					f.playTick();
				}
			}else if(minutes == 0 && seconds > 10){ // Tell about seconds when in second range.
				if(seconds%10 == 0){
					if(f.speakEnabled){
						b.append(seconds);
						b.append(" seconds");
						f.speak(b.toString());
					}else{
						f.playTick();
					}
				}
			}else if(minutes == 0 && seconds > 0){ // Count down the last ten seconds.
				if(f.speakEnabled){
					b.append(seconds);
					f.speak(b.toString());
				}else{
					f.playTick();
				}
			}else if(minutes == 0 && seconds == 0){
				if(f.speakEnabled){
					f.speak("START!");
				}else{
					f.playStart();
				}
				// The tick posted below still runs once; it shows the full duration because
				// timerRunning is false and does not reschedule.
				f.timerRunning = false;
				
 				((MainActivity)(f.getActivity())).pager.setCurrentItem(0,true);
			}

			// Reschedules ticks for every second.
			/* Computes the proper next time to call the run method,
			 * aligned to whole seconds since the timer start.
			 */
			f.handler.postAtTime(this, Math.round(((float)(currentTime - f.startTime))/1000f)*1000 + f.startTime + 1000);
		}
	}
}

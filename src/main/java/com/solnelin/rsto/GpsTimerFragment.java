/*
 * Runs a full-screen race countdown that doubles as a GPS clock. onCreateView builds the views,
 * font, sound pool, text-to-speech and GPS updates, and hands this fragment to the touch, swipe
 * and location listeners, which read and change its package-visible fields and call its methods.
 * Timer state is timerRunning, startTime and timerDurationSeconds. tickRunnable reads that state
 * on each tick and renders through displayText. While stopped, duration changes are saved to
 * shared preferences and read back by loadPreferences; while running they shift startTime instead.
 * onDestroyView undoes the setup by stopping GPS updates, ticks and speech and releasing the sound
 * pool.
 */
package com.solnelin.rsto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

/**
 * MAIN CONTEXT FOR APPLICATION BEHAVIOUR
 */
public class GpsTimerFragment extends Fragment implements OnInitListener {
	
    /**
     * topText shows the characters; bottomText shows the same layout drawn as solid blocks by
     * displayText.
     */
    private TextView topText;
    private TextView bottomText;
    TextView topRightLabel;
    private TextView centerRightLabel;
    private TextView bottomRightLabel;
    private TextView bottomLeftLabel;
    
    private SoundPool soundPool;
    /**
     * Both ids are assigned in onCreateView; if loading throws, they keep their default of 0.
     */
    int tickSoundId;
    int startSoundId;
    
    // Timer stuffs
    boolean timerRunning = false;
    /**
     * Read from pref_timervalue, which holds minutes; addMinute and subtractMinute keep it between
     * 1 and 9 minutes.
     */
    long timerDurationSeconds; // in seconds
    /**
     * Remaining time is timerDurationSeconds*1000 minus (now - startTime), so moving startTime
     * later adds time and moving it earlier removes time.
     */
    long startTime = 0; // SystemClock milliseconds
    
    /**
     * tickRunnable is posted on this handler, so ticks run on the thread that created the
     * fragment.
     */
    Handler handler = new Handler();
    
    // Preferences
    boolean speakEnabled = true;
    private boolean contrastEnabled = false;
    
    private float screenWidthDp = 0;
    private int scalingPercent = 100;
    
    private boolean hardwareAccelDisabled = false;
    
    public GpsTimerFragment() {
    	
    }
    
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private TextToSpeech tts = null;
    
    /**
     * Set by SwipeGestureListener.onLongPress so the ACTION_UP that ends a long press does not
     * also start the timer; FullscreenTouchListener clears it.
     */
    boolean longPressed = false;
 
    final void playTick() {
        soundPool.play(tickSoundId, 1, 1, 1, 0, 1);
    }
    
    final void playStart() {
        soundPool.play(startSoundId, 1, 1, 1, 0, 1);
    }
    
    // Load current preferences.
    private void loadPreferences(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
 
        int timerMinutes = 5;
    	// A missing or non-numeric value leaves the default of 5 minutes.
    	try {timerMinutes = Integer.parseInt(prefs.getString("pref_timervalue","5"));} catch (Exception e){};
    	timerDurationSeconds = timerMinutes * 60;
        
        // The default here is false, so once preferences are loaded the field initializer no
        // longer matters.
        speakEnabled = prefs.getBoolean("pref_speak",false);
        try {scalingPercent = Integer.parseInt(prefs.getString("pref_scalingvalue","100"));} catch (Exception e){scalingPercent = 100;};
        hardwareAccelDisabled = prefs.getBoolean("pref_nohwacc",false);
        contrastEnabled = prefs.getBoolean("pref_contrast",false);
    }
    
    // Apply high or low contrast, i.e. yellow/black or white/black.
    private void applyTextColor(){
 	   // Only topText is recolored; the block row and labels keep their layout colors.
 	   if(contrastEnabled){
     	   topText.setTextColor(Color.rgb(255, 255, 255));
        }else{
        	topText.setTextColor(Color.rgb(255, 255, 0));
        }
    }
    
    public void startTimer(){
    	if(!timerRunning){
	    	startTime = SystemClock.uptimeMillis();
	    	timerRunning = true;
	    	// Removing before posting keeps a single chain of ticks, so the display never updates
	    	// twice per second.
	    	handler.removeCallbacks(tickRunnable);
	    	handler.post(tickRunnable);
	    	Toast.makeText(getActivity(), "Timer started!", Toast.LENGTH_SHORT).show();
    	}else{
    		// Correct time to multiple of 60 seconds.
    		long currentTime = SystemClock.uptimeMillis();
    		// Snaps elapsed time to the nearest whole minute. For example, 155000 ms elapsed gives
    		// 2.58, which rounds to 3, so startTime becomes now minus 180000 and a 5-minute timer
    		// jumps from 2:25 to 2:00 left. With 20 s elapsed the result rounds to 0, which
    		// restarts the full duration.
    		startTime = currentTime - Math.round((currentTime - startTime)/60000f)*60000;
    		handler.removeCallbacks(tickRunnable);
    		handler.post(tickRunnable);
	    	Toast.makeText(getActivity(), "Timer corrected!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Created when the fragment is constructed; it holds this fragment and is reused for every
     * post.
     */
    private Runnable tickRunnable = new TimerTickRunnable(this);
    
    public void stopTimer(){
    	if(timerRunning){
    		handler.removeCallbacks(tickRunnable);
        	timerRunning = false;
        	// Reloads the saved duration and settings before the next start.
        	loadPreferences();
        	Toast.makeText(getActivity(), "Timer stopped!", Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Add one minute to the timer value.
     */
    public void addMinute(){
    	if(timerRunning){
    		long currentTime = SystemClock.uptimeMillis();
    		// Remaining milliseconds must be under 9:00, so after one added minute the display
    		// stays below 10:00. For example, a 5-minute timer with 1 minute elapsed has 240000 ms
    		// left and goes to 300000.
    		if((timerDurationSeconds*1000 - (currentTime - startTime)) < 540000){ // Only show up to 9:00 minutes.
    			startTime = startTime + 60000;
    			// Reposting redraws at once instead of waiting for the next scheduled tick.
    			handler.removeCallbacks(tickRunnable);
        		handler.post(tickRunnable);
    		}
    	}else{
    		// At 9 minutes the candidate is 10, so nothing is saved.
    		long newDuration = (timerDurationSeconds/60) + 1;
    		if(newDuration < 10){ // Don't allow > 9 minutes.
    				// Save the updated timer value.
    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    				SharedPreferences.Editor editor = prefs.edit();
           		 	editor.putString("pref_timervalue", ""+newDuration);
           		 	// commit writes synchronously, so loadPreferences on the next line reads the
           		 	// new value back into timerDurationSeconds.
           		 	editor.commit();
           		 	loadPreferences();
           		 	bottomLeftLabel.setText("T: " + timerDurationSeconds/60 + ":00");
           		 	Toast.makeText(getActivity(),"Timer minutes updated",Toast.LENGTH_SHORT).show();
    		}
    	}
    }
    
    /**
     * Subtract one minute from the timer value.
     */
    public void subtractMinute(){
    	if(timerRunning){
    		long currentTime = SystemClock.uptimeMillis();
    		// Needs more than 60000 ms left, so the result stays positive. For example, 90 s left
    		// becomes 30 s, while exactly 60 s left is refused.
    		if((timerDurationSeconds*1000 - (currentTime - startTime)) > 60000){ // Don't go less than 1:00.
    			startTime = startTime - 60000;
    			handler.removeCallbacks(tickRunnable);
        		handler.post(tickRunnable);
    		}
    	}else{
    		// At 1 minute the candidate is 0 and is rejected.
    		long newDuration = (timerDurationSeconds/60) - 1;
			if(newDuration > 0){ // Don't allow 0 minutes.
					// Save the updated timer value.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
       		 		editor.putString("pref_timervalue", ""+newDuration);
       		 		editor.commit();
       		 		loadPreferences();
       		 		bottomLeftLabel.setText("T: " + timerDurationSeconds/60 + ":00");
       		 		Toast.makeText(getActivity(),"Timer minutes updated",Toast.LENGTH_SHORT).show();
			}
    	}
    }
    
    // Compute correct text size based on screen width (dp), text length and scaling percentage.
    public float computeTextSize(int messageLength){
    	// Divisor by text length: 5 characters (GPS "mm|ss") gives 300, 4 or fewer (timer "4|59",
    	// "----") gives 235, longer status texts give 356. For example, 360 dp at 100% with 5
    	// characters gives 36000/300 = 120 dp.
    	float SCALINGFACTOR = 0;
    	if(messageLength == 5){
    		SCALINGFACTOR = 300;
    	}else if(messageLength <= 4){
    		SCALINGFACTOR = 235;
    	}else{
    		SCALINGFACTOR = 356;
    	}
    	return (this.screenWidthDp * this.scalingPercent) / SCALINGFACTOR;
    }
 
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_dummy, container, false);
        
        // Create typeface.
        Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/LCD14.ttf");
        
        // Load preferences.
        loadPreferences();
        
        // Get a screen size indicator.
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Create text views.
        topText = (TextView) view.findViewById(R.id.fullscreen_content_top);
        bottomText = (TextView) view.findViewById(R.id.fullscreen_content_bottom);
        topRightLabel = (TextView) view.findViewById(R.id.toprightlabel);
        centerRightLabel = (TextView) view.findViewById(R.id.centerrightlabel);
        bottomRightLabel = (TextView) view.findViewById(R.id.bottomrightlabel);
        bottomLeftLabel = (TextView) view.findViewById(R.id.bottomleftlabel);
        topText.setTypeface(tf);
        bottomText.setTypeface(tf);
        topRightLabel.setTypeface(tf);
        centerRightLabel.setTypeface(tf);
        bottomRightLabel.setTypeface(tf);
        bottomLeftLabel.setTypeface(tf);
        applyTextColor();
        
        // Dividing by scaledDensity rather than density also folds the user's font scale into this
        // width.
        screenWidthDp = metrics.widthPixels/metrics.scaledDensity;
        
        // Turn off hardware acceleration if requested.
        if(hardwareAccelDisabled == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Only the two large texts get software layers.
            topText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            bottomText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Set up listeners for user interaction.
        FrameLayout container_frame = (FrameLayout) view.findViewById(R.id.cont_frame);
        
        // Every touch first goes through gestureDetector inside FullscreenTouchListener; a short
        // tap that is not a gesture starts or corrects the timer.
        container_frame.setOnTouchListener(new FullscreenTouchListener(this));

        /*
         * Initialize the Android's built-in TextToSpeech utility.
         * onInit is called asynchronously when the initialization has finished.
         */
        tts = new TextToSpeech(getActivity(), this);
        
        AssetManager am = getActivity().getAssets();
        
        // ...and initialize the sound pool objects.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        	soundPool = new SoundPool.Builder().build();
        else{
        	// Older devices use the stream-type constructor, limited to one simultaneous stream.
        	soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
        }
        
        // On IOException the trace is printed and setup continues without sounds.
        try {
			tickSoundId = soundPool.load(am.openFd("sounds/beep-08b.wav"), 1);
			startSoundId = soundPool.load(am.openFd("sounds/beep-04.wav"), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
       
        /* 
         * GPS-related stuff.
         */
        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new GpsLocationListener(this);
        // Zero minimum time and distance ask for every GPS fix; GpsLocationListener redraws the
        // clock on each one.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        // The placeholder is 4 characters long, so displayText labels it RACE TIMER until the
        // first fix arrives.
        displayText("----");
                
        return view;
    }

    /**
     * Shared with FullscreenTouchListener; flings and long presses are routed to
     * SwipeGestureListener.
     */
    final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener(this));
    
    @SuppressLint("NewApi")
	protected void speak(String msg){
    	// Code is dependent on which API you target.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		// tts is null after onDestroyView() has run, so speaking is skipped then.
    		if(tts != null)
    			tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null);
    	} else {
       		// QUEUE_FLUSH drops any unfinished utterance, so a new announcement replaces the
       		// previous one.
       		if(tts != null)
       			tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
    	}
    }
    
    // This is the main function for displaying the clock and timer output.
    @SuppressLint("DefaultLocale")
	protected void displayText(String text){
    	float textSize = this.computeTextSize(text.length());
    	topText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    	topText.setText(text);
    	String block = "";
    	// Builds the block row one character at a time. For example, "4|59" becomes four blocks,
    	// and " GPS\n OFF" becomes four blocks, a line break, then four blocks.
    	for(int i = 0; i < text.length(); i++){
    		switch(text.charAt(i)){
    		// Line breaks are kept, every other character becomes a block.
    		case '\n':
    			block += "\n";
    			break;
			default:
				block += "\u2588"; // Block unicode character.
    		}
    	}
    	bottomText.setText(block);
    	
    	// Timer texts are 4 characters ("m|ss", below 10 minutes) and GPS texts are 5 ("mm|ss");
    	// status messages such as " GPS\nWEAK" are 9, so they get the GPS CLOCK label.
    	if(text.length() != 4) // if GPS time/date.
    		bottomRightLabel.setText("GPS CLOCK");
    	else // if race timer.
    		bottomRightLabel.setText("RACE TIMER");
    	
    	bottomLeftLabel.setText("T: " + timerDurationSeconds/60 + ":00");
    	
    	// Labels are sized as an 8-character message divided by 3.7. For example, 360 dp at 100%
    	// gives 36000/356 ≈ 101.1, which divided by 3.7 is about 27.3 dp.
    	float labelSize = this.computeTextSize(8)/3.7f;
    	topRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelSize);
    	bottomRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelSize);
    	bottomLeftLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelSize);
    }
    
    @Override
	public void onResume(){
	   super.onResume();

	   // Applies preference changes made while the fragment was hidden, including the contrast
	   // color.
	   loadPreferences();
	   applyTextColor();
   }
    
    @Override
    public void onDestroyView(){
    	super.onDestroyView();
    	
    	// Stop location updates and release the location manager.
    	if(locationManager != null){
    		if(locationListener != null)
    			locationManager.removeUpdates(locationListener);
    		// Clearing the reference lets a repeated call skip removeUpdates.
    		locationManager = null;
    	}
    	
    	// Stops the tick chain so no tick runs against released views and sounds.
    	handler.removeCallbacks(tickRunnable);
    	// tts is set in onCreateView, so it is present here when the view was created.
    	tts.stop();
    	tts.shutdown();
    	tts = null;
    	// onCreateView builds a new sound pool, so this one is released.
    	soundPool.release();
    }
 
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The language is set only after a successful init; otherwise the engine is left
            // unconfigured.
            tts.setLanguage(Locale.ENGLISH);
        }
    }
    
}

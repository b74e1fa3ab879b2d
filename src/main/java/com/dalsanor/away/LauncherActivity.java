package com.dalsanor.away;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalsanor.away.asynctask.BitmapWorkerTask;

public class LauncherActivity extends Activity implements View.OnClickListener{

    // Set the display time, in milliseconds (or extract it out as a configurable parameter)
    private int SPLASH_DISPLAY_LENGHT = 7000;
    private Runnable mTask;  //runnable that opens the main activity
    private Handler mHandler;  //handler acting as an injection of tasks to the UI Thread (message queue)

    private MediaPlayer mPlayer;

    private boolean shouldPlay;
    static final String PREFERENCE_KEY = "music_introducion";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	setContentView(R.layout.launcher);
    	ImageView mImage = findViewById(R.id.splash_image);

    	if( mImage != null ){
            BitmapWorkerTask process = new BitmapWorkerTask(mImage, LauncherActivity.this);
            process.execute(R.drawable.splash_image);
            mImage.setOnClickListener(this);
    	}
    	// shouldPlay is cached so onClick and onPause only touch mPlayer when playSound was
    	// reached. When it is false, mPlayer is never created.
    	shouldPlay = this.shouldPlaySound();
    	if (this.shouldPlaySound()){
    		this.playSound(R.raw.entrada);
    	}
    	else {
    		SPLASH_DISPLAY_LENGHT = 2000;
    	}
        mHandler = new Handler();
        /* Create the Runnable to be sent to the Looper */
        mTask = new Runnable() {
            @Override
            public void run() {
    	    	/* Create an Intent that will start the Menu-Activity. */
    	    	Intent mainIntent = new Intent(LauncherActivity.this, MainActivity.class);
    	    	LauncherActivity.this.startActivity(mainIntent);
	            LauncherActivity.this.finish();
            }
        };
        mHandler.postDelayed(mTask, SPLASH_DISPLAY_LENGHT);               
    }

	@Override
	public void onClick(View v) {
		// interrompe a execução da música
		if (shouldPlay){
			// A player already released by onPause, or never created, throws here. Those
			// exceptions are ignored so the tap still moves on.
			try {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
			}
			catch (IllegalStateException  e){			 
			}
			catch (NullPointerException e){}
		}
    	Intent mainIntent = new Intent(this, MainActivity.class);
    	this.startActivity(mainIntent);
    	this.finish();
    	// Removing the pending task stops the delayed runnable from opening MainActivity a second
    	// time after a tap.
    	mHandler.removeCallbacks(mTask);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// interrompe a execução da música
		if (shouldPlay){
			try {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
			}
			catch (IllegalStateException  e){			 
			}
			catch (NullPointerException e){}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash, e.g. with back, cancels the pending opening of MainActivity.
		mHandler.removeCallbacks(mTask);
	}

	public void playSound(int soundID){	
		try {
			// MediaPlayer.create returns null when the resource cannot be prepared. start then
			// throws NullPointerException, which is caught, leaving mPlayer null.
			mPlayer = MediaPlayer.create(this, soundID);
			mPlayer.start();
		}
		catch (IllegalStateException  e){			 
		}
		catch (NullPointerException e){}
	}
	
	/**
	 * The default is true, so the intro music plays until the preference is set to false.
	 */
	private boolean shouldPlaySound(){
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(LauncherActivity.this);
		return mPrefs.getBoolean(PREFERENCE_KEY, true);
	}
}

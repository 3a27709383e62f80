/*
 * Shows an animated full-screen splash, then opens SearchNetworkNodesActivity after a fixed wait
 * on a background thread. The wait thread is interrupted in onDestroy, so leaving the splash early
 * cancels the launch.
 */
package com.mellelix.studios.ComDroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class Splash extends Activity 
{
	Handler handler;
	ImageView li1;
	Animation anim,anim1;
	TextView tv1;
	Thread waiting;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Applies the slide animations to the transition into the splash screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_splash);
		handler = new Handler();	
		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate);
		anim1= AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
		tv1=(TextView) findViewById(R.id.tv1);
		li1 = (ImageView) findViewById(R.id.li1);
		// The logo rotates while the text fades out during the wait.
		li1.startAnimation(anim);
		tv1.startAnimation(anim1);
		waiting = new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try {
					// The wait is 3.9 seconds regardless of how long the animations run.
					Thread.sleep(3900);
					Intent it = new Intent(getBaseContext(), SearchNetworkNodesActivity.class);
					startActivity(it);
					// Finishing stops Back from returning to the splash screen. If the sleep is
					// interrupted, as when the splash screen is left, nothing is started.
					finish();
				} 
				catch (InterruptedException e) 
				{
					
					e.printStackTrace();
				}
				
			}
		});
		waiting.start();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Interrupting wakes the sleeping thread, so its catch block runs and no activity is
		// started.
		waiting.interrupt();
	}
}

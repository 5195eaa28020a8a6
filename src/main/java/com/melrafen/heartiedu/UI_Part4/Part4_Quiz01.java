/*
 * Shows this part's quiz intro screen in English or Korean, plays its narration and restarts the
 * shared looping quiz music in Data.bgm, then waits for a horizontal swipe. onCreate sets up the
 * views and sound and arms a 200 ms delay before swipes count. onTouch measures each swipe, and a
 * leftward one opens Part4_Quiz02 and calls finish_activity, which releases the narration player
 * before finishing.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part4_Quiz01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "Part4_Quiz01";
	
	ImageView bg;
	RelativeLayout rl;
	MediaPlayer player;
	
	/**
	 * X coordinate of the last ACTION_DOWN; onTouch subtracts the ACTION_UP position from it to
	 * get the swipe distance.
	 */
	float pressedX;
	/**
	 * Stays false until the delayed handler message runs, so swipes made in the first 200 ms are
	 * consumed but do not navigate.
	 */
	boolean is_finish;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_init);
		
		Log.d(TAG, "onCreate");
		
		rl = (RelativeLayout)findViewById(R.id.quiz_init_layout);
        bg = (ImageView)findViewById(R.id.quiz_init_bg);
        
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);
        
        try
		{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en"))
        	{
				bg.setImageResource(R.drawable.bg_quiz_init_en);
				player = MediaPlayer.create(this, R.raw.quiz_init_en);
        	}
        	else if(Data.language.equals("kr"))
        	{
        		bg.setImageResource(R.drawable.bg_quiz_init_kr);
        		player = MediaPlayer.create(this, R.raw.quiz_init_kr);
        	}
        	// Data.bgm is shared across screens, so the previous track is released before a new
        	// one replaces it, leaving a single background player.
        	if (Data.bgm != null) Data.bgm.release();
        	Data.bgm = MediaPlayer.create(this, R.raw.bgm_quiz);
        	Data.bgm.setLooping(true);
    	    Data.bgm.setVolume(0.05f, 0.05f);
    	    Data.bgm.start();
    	    
			player.start();
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
        
        is_finish = false;
        
        // swiping to the next page is enabled only after a short delay
        Handler handler = new Handler() {

            @Override  
            public void handleMessage(Message msg) {  
                is_finish = true;
            }

        };  

        handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only ACTION_UP assigns deltaX; for ACTION_DOWN and any other action it stays 0 and the
		// method returns false below.
		float deltaX = 0;
        
        switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	        	pressedX = event.getX();
	            Log.i(TAG, pressedX + "");
	            break;
	 
	        case MotionEvent.ACTION_UP:
	            deltaX = pressedX - event.getX();
	            Log.i(TAG, pressedX + " " + deltaX);
		}
        
        // For example, pressed at 500 and lifted at 350 gives deltaX 150, a left swipe that opens
        // the next quiz; lifted at 600 gives -100, which passes the threshold and is consumed but
        // opens nothing.
        if(Math.abs(deltaX) < 100)
        	return false;
        else
        {
        	if(is_finish)
        	{
        		if(deltaX > 0)
        		{
        			Intent intent = new Intent(Part4_Quiz01.this,
    	    				Part4_Quiz02.class);
        			startActivity(intent);
           			overridePendingTransition(R.anim.left_in, R.anim.left_out);
           			finish_activity();
        		}
        			
        	}
        	return true;
        }
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		if(player != null)
		{
			player.release();
			player = null;
		}
	}
	
	protected void finish_activity()
	{
		// Stops and releases the narration and nulls it, so the later onDestroy check skips a
		// second release.
		if(player != null)
		{
			if(player.isPlaying()) 
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null; 
		}

		rl = null;
        
		System.gc();
        finish();
	}
}

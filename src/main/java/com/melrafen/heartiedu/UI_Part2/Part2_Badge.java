/*
 * Shows the badge award screen with a language-specific background and narration, and replaces the
 * shared Data.bgm with looping badge music at low volume. A 200 ms delayed message sets is_finish.
 * After that, a left swipe of at least 100 pixels sets Data.is_play, stops the music and closes
 * the screen through finish_activity without opening another activity.
 */
package com.melrafen.heartiedu.UI_Part2;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part2_Badge extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "Part2_badge";
	
	float pressedX;
	
	boolean is_finish;
	
	MediaPlayer player;
	
	RelativeLayout rl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge_get);
		
		Log.d(TAG, "onCreate");
		
		rl = (RelativeLayout)findViewById(R.id.badge_get_layout);
		
		try
		{
			Log.e(TAG,"--- START PLAYER ---");
			if(Data.language.equals("en")){
				rl.setBackgroundResource(R.drawable.bg_badge_get_en1);
				player = MediaPlayer.create(this, R.raw.badge_en);
			}else if(Data.language.equals("kr")){
				rl.setBackgroundResource(R.drawable.bg_badge_get_kr);
				player = MediaPlayer.create(this, R.raw.badge_kr);
			}	
			// Releases any earlier shared track before replacing it, so Data.bgm holds one looping
			// track; a volume of 0.05 on both channels keeps it under the narration.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_badge);
			Data.bgm.setLooping(true);
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();
			// If the language matched neither branch, player is null here, and the exception is
			// only logged after the music has already started.
			player.start();
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				is_finish = true;
			};
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	public void onClick(View v) {
		
	}

	//좌우 방향 전환
	public boolean onTouch(View v, MotionEvent event) {
		// Events count as consumed by default. Only moves under 100 pixels return false, and that
		// includes every non-UP action, because distance stays 0 for those.
		boolean is_sliding = true;
		
		float distance=0;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				pressedX = event.getX();
				Log.i(TAG,""+pressedX);
				break;
			case MotionEvent.ACTION_UP :
				float releX = event.getX();
				distance = pressedX - releX;
				Log.i(TAG,pressedX + " " + distance);
				break;
		}
		
		if(Math.abs(distance)<100){
			is_sliding=false;
		}else{
			// Right swipes, and swipes made before is_finish is set, are consumed but do nothing.
			// Example: down at x=400 and up at x=250 gives 150 and closes the screen.
			if(is_finish && distance > 0) {
				Data.is_play = true;
				if(Data.bgm.isPlaying()){
					Log.e(TAG,"--- STOP PLAYER ---");
					Data.bgm.stop();
				}
				finish_activity();
			}
		}
		
		return is_sliding;
	}
	
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity() {
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG,"--- STOP PLAYER ---");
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

/*
 * Shows the badge-award screen with a localized background and narration, and swaps the shared
 * background music in Data.bgm for the badge track. After 200 ms a leftward swipe is accepted. It
 * sets Data.is_play, stops the music and finishes without starting another screen.
 */
package com.melrafen.heartiedu.UI_Part3;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part3_Badge extends ParentActivity implements android.view.View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "Part3_badge";

	RelativeLayout rl;

	float pressedX;
	MediaPlayer player;

	boolean is_finish;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge_get);

		Log.d(TAG, "onCreate");
		
		rl = (RelativeLayout) findViewById(R.id.badge_get_layout);

		try
		{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en"))
			{
				rl.setBackgroundResource(R.drawable.bg_badge_get_en1);
				player = MediaPlayer.create(this, R.raw.badge_en);
			}
			else if (Data.language.equals("kr"))
			{
				rl.setBackgroundResource(R.drawable.bg_badge_get_kr);
				player = MediaPlayer.create(this, R.raw.badge_kr);
			}
			
			// The previous screen's music is released before its field is replaced, so only one
			// background player is held.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_badge);
			Data.bgm.setLooping(true);
			// The badge track loops quietly at 5% volume under the narration.
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();
			
			player.start();
		}
		catch (Exception e) 
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);

		Handler handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				is_finish = true;
				return;
			}
		};
		// Until this message arrives 200 ms later, swipes are ignored, so a quick gesture at load
		// cannot end the screen.
		handler.sendEmptyMessageDelayed(0, 200);		
	}

	@Override
	public void onClick(View v)
	{
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float distance = 0;
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			pressedX = event.getX();
			Log.i(TAG, "" + pressedX);
			break;
		case MotionEvent.ACTION_UP:
			distance = pressedX - event.getX();
			Log.i(TAG, "" + pressedX + " " + distance);
			break;
		default:
			break;
		}
		
		// A release under 100 pixels from the press is not a swipe, and since distance is 0 except
		// on ACTION_UP, only a release can finish the screen.
		if (Math.abs(distance) < 100) 
		{
			return false;
		} 
		else if(is_finish)
		{
			// Only a leftward swipe (press x greater than release x) does anything; a rightward
			// one is consumed and ignored.
			if(distance > 0)
			{
				Data.is_play = true;
				if(Data.bgm.isPlaying())
				{
					Log.e(TAG, "--- STOP PLAYER ---");
					Data.bgm.stop();
				}
				finish_activity();
			}
		}
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}

	@Override
	protected void finish_activity()
	{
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

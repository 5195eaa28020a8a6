/*
 * Opens the quiz section with a localized intro image and narration, and replaces the shared
 * background music in Data.bgm with a looping quiz track. Swipes are accepted after 200 ms, and a
 * leftward swipe of at least 100 pixels starts Part3_Quiz02 and finishes this screen through
 * finish_activity. There is no swipe back.
 */
package com.melrafen.heartiedu.UI_Part3;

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

public class Part3_Quiz01 extends ParentActivity implements android.view.View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "Part3_Quiz01";

	RelativeLayout rl;
	ImageView bg;

	float pressedX;
	MediaPlayer player;

	boolean is_finish;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_init);

		Log.d(TAG, "onCreate");
		
		rl = (RelativeLayout) findViewById(R.id.quiz_init_layout);
		
		bg = (ImageView) findViewById(R.id.quiz_init_bg);
		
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
			else if (Data.language.equals("kr"))
			{
				bg.setImageResource(R.drawable.bg_quiz_init_kr);
				player = MediaPlayer.create(this, R.raw.quiz_init_kr);
			}
			
			// Releasing the old Data.bgm before reassigning it keeps only one shared background
			// player alive.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_quiz);
            Data.bgm.setLooping(true);
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();
			
			player.start();
		}
		catch (Exception e) 
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		Handler handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				is_finish = true;
				return;
			}
		};
		// is_finish turns true after 200 ms; before that, swipes are consumed but do nothing.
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
		
		// Distance is non-zero only on ACTION_UP. For example, a press at x=400 released at 250
		// gives 150, which opens the next quiz screen; a release at 330 gives 70, below the
		// 100-pixel threshold.
		if (Math.abs(distance) < 100) 
		{
			return false;
		} 
		else if(is_finish)
		{
			if(distance > 0)
			{
				Intent intent = new Intent(this, Part3_Quiz02.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				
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
		// Only this screen's narration is released here; Data.bgm is left playing into
		// Part3_Quiz02.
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

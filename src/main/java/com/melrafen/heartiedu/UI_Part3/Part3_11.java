/*
 * Shows one step of the CPR lesson: it sets the title and description and plays narration in the
 * language held in Data.language, then shows a blinking next arrow after 500 ms. A horizontal
 * swipe on the layout goes forward to Part3_Quiz01 (only once that arrow is shown) or back to
 * Part3_10, and the cube button pauses and resumes the narration. The delayed handler sets
 * is_finish, which onTouch reads, and both swipe exits go through finish_activity, which cancels
 * the pending message and releases the player before finishing.
 */
package com.melrafen.heartiedu.UI_Part3;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part3_11 extends ParentActivity implements android.view.View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "Part3_11";

	Handler handler;
	RelativeLayout rl;
	ImageView next, cube_btn;
	float pressedX;
	Animation blink;
	MediaPlayer player;
	TextView title, desc;
	Typeface type, type2;

	boolean is_finish;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part3_11);

		Log.d(TAG, "onCreate");
		
		title = (TextView) findViewById(R.id.part3_11_title);
		desc = (TextView) findViewById(R.id.part3_11_description);
		
		next = (ImageView) findViewById(R.id.part3_11_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		
		cube_btn = (ImageView) findViewById(R.id.cube_btn);

		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		try
		{
			Log.e(TAG, "--- START PLAYER ---");
			// Only "en" and "kr" choose text and narration; the try block means a failure creating
			// or starting the player is logged and onCreate carries on.
			if(Data.language.equals("en"))
			{
				title.setText("The Procedure of CPR");
				desc.setText("After opening the airway, do artificial respiration twice.");
				
				player = MediaPlayer.create(this, R.raw.part3_11_en);
			}
			else if (Data.language.equals("kr"))
			{
				title.setText("심폐소생술 방법");
				desc.setText("기도 확보 후 인공호흡을 2회 실시합니다.");
				
				player = MediaPlayer.create(this, R.raw.part3_11_kr);
			}
			player.start();
		}
		catch (Exception e) 
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		rl = (RelativeLayout) findViewById(R.id.part3_11_layout);
		
		// The click listener makes the layout clickable, so the gesture keeps arriving after
		// onTouch returns false for the down event.
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		cube_btn.setOnClickListener(this);		

		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
				return;
			}
		};
		// After 500 ms this marks the screen finished and starts the arrow's blink animation.
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.cube_btn:
		{
			// The player is null if narration setup failed; otherwise each press toggles play and
			// pause, showing cube_icon_gs while paused.
			if(player == null) break;
			if(player.isPlaying())
			{
				player.pause();
				cube_btn.setImageResource(R.drawable.cube_icon_gs);
			}
			else
			{
				player.start();
				cube_btn.setImageResource(R.drawable.cube_icon);
			}
		}
		default:
			break;
		}
		return;	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Distance stays 0 for every action except ACTION_UP, so only a release can navigate.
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
		
		// Moves of under 100 pixels are not swipes. For example, a press at x=500 released at 350
		// gives 150, going forward to the quiz; a release at 620 gives -120, going back.
		if(Math.abs(distance) < 100)
		{
			return false;
		}
		else if(is_finish && distance > 0)
		{
			Intent intent = new Intent(this, Part3_Quiz01.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			// Stops the shared background music, which the quiz screen then releases and replaces.
			if(Data.bgm.isPlaying())
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				Data.bgm.stop();
			}
			
			finish_activity();
		}
		else if(distance < 0)
		{
			Intent intent = new Intent(this, Part3_10.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			
			finish_activity();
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
		// Cancels the reveal message so it cannot run after next and blink are cleared below.
		handler.removeMessages(0);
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
		
		next = null;
		blink = null;
		
		rl = null;
		
		title = null;
		type = null;
		desc = null;
		type2 = null;
		
		System.gc();
		finish();
	}
}

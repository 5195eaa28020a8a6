/*
 * Shows one localized step page of a CPR walkthrough, plays its narration and moves to a
 * neighbouring page on a horizontal swipe. onCreate loads the views, fonts, language-specific text
 * and audio. It then posts a delayed message whose handler sets is_finish and reveals the blinking
 * next arrow; until then only backward swipes navigate. onTouch stores the press position on
 * ACTION_DOWN and measures the swipe on ACTION_UP. finish_activity cancels the pending message,
 * releases the player and closes this page once the target page has been started.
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

public class Part3_07 extends ParentActivity implements View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "Part3_07";
	/**
	 * X of the last ACTION_DOWN on the layout, kept across calls so the later ACTION_UP can
	 * measure the swipe.
	 */
	float pressedX;
	TextView title, desc;
	MediaPlayer player;
	Typeface type, type2;
	Animation blink;
	ImageView next, cube_btn;
	RelativeLayout rl;
	/**
	 * Stays false until the handler message arrives 500 ms after onCreate, so an early left swipe
	 * does nothing.
	 */
	boolean is_finish;
	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part3_07);
		
		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part3_07_title);
		desc = (TextView)findViewById(R.id.part3_07_description);
		next = (ImageView)findViewById(R.id.part3_07_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		try
		{
			Log.e(TAG, "--- START PLAYER ---");
			// Only "en" and "kr" pick a clip. For any other value player stays null,
			// player.start() throws NullPointerException and the catch below logs it, so the texts
			// are not set here and the cube button does nothing.
			if(Data.language.equals("en"))
			{
				title.setText("The Procedure of CPR");
				desc.setText("Rechecking consciousness : Check if his breathing is back.");
				player = MediaPlayer.create(this, R.raw.part3_7_en);
			}
			else if(Data.language.equals("kr"))
			{
				title.setText("심폐소생술 방법");
				desc.setText("의식재확인 단계 : 환자의 호흡이 돌아왔는지 살펴봅니다.");
				player = MediaPlayer.create(this, R.raw.part3_7_kr);
			}
			player.start();
		}
		catch (Exception e)
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		rl = (RelativeLayout)findViewById(R.id.part3_07_layout);
		// The click listener makes the layout clickable. After onTouch returns false on
		// ACTION_DOWN, the view's own touch handling still claims the gesture, so the ACTION_UP
		// carrying the swipe reaches onTouch.
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);
		
		// Built on the main thread inside onCreate, so handleMessage runs there and may change
		// views.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				is_finish = true;
				next.setVisibility(ImageView.VISIBLE);
				next.setAnimation(blink);
			}
		};
        
        // This is the only message sent; finish_activity removes it so handleMessage cannot run
        // after next and blink are cleared.
        handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.cube_btn:
			{
				// Null when creation failed or finish_activity has already released the player.
				if(player == null) break;
				// Pausing greys the cube icon and start() resumes from the paused position with
				// the normal icon.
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
				break;
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Left at 0 for ACTION_DOWN, ACTION_MOVE and any other action, so those fail the threshold
		// and return false.
		float distance = 0;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
	    		pressedX = event.getX();
	    		Log.i(TAG, pressedX + "");
	    		break;
			}
			
			case MotionEvent.ACTION_UP:
			{
	    		// Positive when the finger moved left. For example, down at 500 and up at 350
	    		// gives 150, which opens Part3_08 if is_finish is set; up at 560 gives -60, under
	    		// the 100 pixel threshold, so nothing happens.
	    		distance = pressedX - event.getX();
	    		Log.i(TAG, pressedX + " " + distance);
	    		break;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				break;
			}
		}
		
		if(Math.abs(distance) < 100) return false;
		
		// swipe left opens the next page, swipe right the previous one
		if(is_finish && distance > 0)
		{
			Intent intent = new Intent(this, Part3_08.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			// Runs after startActivity, so the next page is already launched before this one tears
			// down its audio and finishes.
			finish_activity();
		}
		else if(distance < 0)
		{
			Intent intent = new Intent(this, Part3_06.class);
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
		handler.removeMessages(0);
		
		if(player != null)
		{
			if(player.isPlaying())
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				// Stop is applied only while playing, but release runs either way. Nulling the
				// field keeps onClick away from the released instance.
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
		
		// Only a request after dropping the references; the runtime may ignore it.
		System.gc();
		
		finish();
	}
}

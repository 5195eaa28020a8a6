/*
 * Shows the third lesson page, which explains which part of the hand presses the chest. Text and
 * narration are chosen by Data.language, and a frame animation shows the hand. A delayed message
 * sets is_finish and shows the blinking next arrow, which gates the forward swipe to Part4_04. A
 * backward swipe to Part4_02 works at any time. Both paths call finish_activity, which cancels the
 * message and releases the narration before finishing. Data.bgm is not touched here, so its loop
 * continues in both directions.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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

public class Part4_03 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private final static String TAG = "Part4_03";

	MediaPlayer player;
	/**
	 * Frame animation read from the hand view's background after the window gains focus.
	 */
	AnimationDrawable hand_frame;

	float pressedX;
	boolean is_finish;

	TextView title;
	TextView desc;

	ImageView next;
	ImageView hand;
	ImageView cube_btn;
	Animation blink;
	RelativeLayout rl;

	Typeface type;
	Typeface type2;

	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.part4_03);
		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part4_03_title);
		desc = (TextView)findViewById(R.id.part4_03_description);

		next = (ImageView)findViewById(R.id.part4_03_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en"))
			{
				title.setText("Hands only CPR");
				desc.setText("For hands, press the chest with the heel of your palm, the border of your wrist and hand.");
				player = MediaPlayer.create(this, R.raw.part4_3_en);
			}
			else if(Data.language.equals("kr"))
			{
				title.setText("가슴압박 연습");
				desc.setText("손 모양은 손목과 손의 경계, 손꿈치로 힘을 가할 수 있도록 합니다.");
				player = MediaPlayer.create(this, R.raw.part4_3_kr);
			}
			// If Data.language matches neither branch, player is null and this throws into the
			// catch. The page then has no narration and the cube button is inert.
			player.start();
		}catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		rl = (RelativeLayout)findViewById(R.id.part4_03_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);
		
		// Unlock swiping to the next page after a short delay
		handler = new Handler() {
			public void handleMessage(Message msg) {
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			hand = (ImageView)findViewById(R.id.part4_03_hand);
			hand.setBackgroundResource(R.drawable.hoc_hand);
			hand_frame = (AnimationDrawable)hand.getBackground();
			hand_frame.start();
		}
	}

	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.cube_btn:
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
			break;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {		
		// Touches on any other view return false below.
		if(v.getId() == R.id.part4_03_layout) {
			// dx stays 0 except on ACTION_UP. Returning false for ACTION_DOWN lets the clickable
			// layout keep the gesture, so the release is still delivered here.
			float x = 0, dx = 0;
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, ""+pressedX);
				break;
			case MotionEvent.ACTION_UP:
				x = event.getX();
				dx = pressedX - x;
				Log.i(TAG, ""+pressedX+" "+dx);
				break;
			default :
				break;
			}
			
			// Swipe left goes to the next page, swipe right to the previous one
			if(Math.abs(dx) < 100) return false;
			else
			{
				// Example: down at x=700 and up at x=590 gives dx=110, which opens Part4_04 once
				// unlocked. Up at x=610 gives dx=90, which returns false and does nothing.
				if(is_finish && dx > 0) {
					Intent intent = new Intent(this, Part4_04.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);

					finish_activity();
				}
				else if(dx < 0) {
					Intent intent = new Intent(this, Part4_02.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					
					finish_activity();
				}
			}
			return true;
		}
		return false;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		// Covers ends that skip finish_activity; finish_activity nulls player, which prevents a
		// second release.
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	protected void finish_activity() {
		// The unlock handler uses next, so its message is removed before next is cleared.
		handler.removeMessages(0);
		
		if(player != null){
			if(player.isPlaying()){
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
		// The animated view and its drawable are cleared along with the other views.
		hand = null;
		hand_frame = null;
		System.gc();
		finish();
	}
}

/*
 * Shows the fourth lesson page, which explains body posture for chest compression. Text and
 * narration are chosen by Data.language. A delayed message sets is_finish and reveals the blinking
 * next arrow, which unlocks the forward swipe to Part4_05. The backward swipe to Part4_03 works
 * immediately. Each navigation calls finish_activity, which cancels the message and releases the
 * narration player before finishing.
 */
package com.melrafen.heartiedu.UI_Part4;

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

public class Part4_04 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private final static String TAG = "Part4_04";

	/**
	 * Narration player; it stays null for an unmatched language or a failed create, and onClick
	 * and both release paths check for that.
	 */
	MediaPlayer player;

	float pressedX;
	boolean is_finish;

	TextView title;
	TextView desc;

	ImageView next;
	ImageView cube_btn;
	Animation blink;
	RelativeLayout rl;

	Typeface type;
	Typeface type2;

	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.part4_04);
		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part4_04_title);
		desc = (TextView)findViewById(R.id.part4_04_description);

		next = (ImageView)findViewById(R.id.part4_04_next);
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
				desc.setText("Locate your hands to the center and press the chest with your waist and elbow straight.");
				player = MediaPlayer.create(this, R.raw.part4_4_en);
			}
			else if(Data.language.equals("kr"))
			{
				title.setText("가슴압박 연습");
				desc.setText("손꿈치에 위치를 잘 맞춘 후, 허리와 팔꿈치를 쭉펴서 몸의 체중으로 흉부를 누를 수 있도록 합니다.");
				player = MediaPlayer.create(this, R.raw.part4_4_kr);
			}
			// Throws into the catch when player is null, leaving the page silent.
			player.start();
		}catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		rl = (RelativeLayout)findViewById(R.id.part4_04_layout);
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
		// After 500 ms the forward swipe is unlocked and the arrow starts blinking on the thread
		// that ran onCreate.
		handler.sendEmptyMessageDelayed(0, 500);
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
		// Unlike Part4_02 and Part4_03, there is no view id check, so any view using this listener
		// counts toward the swipe; only rl registers it. dx is nonzero only on ACTION_UP.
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
			// Example: down at x=400 and up at x=250 gives dx=150, which moves to Part4_05 after
			// the unlock. Before the unlock, the same swipe is consumed and returns true with no
			// effect.
			if(is_finish && dx > 0) {
				Intent intent = new Intent(this, Part4_05.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				finish_activity();
			}
			else if(dx < 0) {
				Intent intent = new Intent(this, Part4_03.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				
				finish_activity();
			}
		}
		return true;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		// Releases the narration when finish_activity has not already cleared player.
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	protected void finish_activity() {
		// Removes the pending unlock, whose handler uses next, before next is nulled.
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
		System.gc();
		finish();
	}
}

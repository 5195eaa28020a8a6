/*
 * Shows the CPR step-order screen. onCreate sets the title, step description, progress image and
 * narration for Data.language, and 500 ms later a handler message reveals the blinking next arrow
 * and allows forward swipes. A left swipe on the layout opens Part3_03 and a right swipe returns
 * to Part3_01; either path ends in finish_activity, which cancels the pending message, releases
 * the narration and finishes. Data.bgm is not touched on entry, so the music started by Part3_01
 * carries over.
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

/**
 * Part3_02.java
 * 
 * 심폐소생술 시행방법
 * 
 */
public class Part3_02 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "Part3_02"; 
	
	ImageView img;
	ImageView cube_btn;
	ImageView next;
	Animation blink;
	TextView title;
	TextView desc;
	Handler handler;
	RelativeLayout rl;
	MediaPlayer player;
	Typeface type;
	Typeface type2;
	
	/**
	 * Set only by the delayed handler message; it gates forward swipes but not backward ones.
	 */
	boolean is_finish;
	
	/**
	 * X position of the last ACTION_DOWN on the layout, used by onTouch to size the swipe.
	 */
	float pressedX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part3_02);

		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part3_02_title);
		desc = (TextView)findViewById(R.id.part3_02_description);
		
		next = (ImageView)findViewById(R.id.part3_02_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		img = (ImageView)findViewById(R.id.part3_02_cpr_progress);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// A language other than "en" or "kr" leaves player null, so player.start() throws into the
		// catch. The screen then stays silent and keeps the layout's default texts and image.
		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				title.setText("The Procedure of CPR");
				desc.setText("CPR is in order of checking consciousness, asking for help, chest compression and artificial respiration");
				player = MediaPlayer.create(this, R.raw.part3_2_en);
				img.setImageResource(R.drawable.img_cpr_progress_en2);
			} else if(Data.language.equals("kr")) {
				title.setText("\uc2ec\ud3d0\uc18c\uc0dd\uc220 \ubc29\ubc95");
				desc.setText("\uc2ec\ud3d0\uc18c\uc0dd\uc220\uc740 \uc758\uc2dd\ud655\uc778 \u2192 \uad6c\uc870\uc694\uccad \u2192 \uac00\uc2b4\uc555\ubc15 \u2192 \uc778\uacf5\ud638\ud761 \u2192 \uc758\uc2dd\uc7ac\ud655\uc778 \uc21c\uc11c\ub85c \uc2e4\uc2dc\ud569\ub2c8\ub2e4.");
				player = MediaPlayer.create(this, R.raw.part3_2_kr);
				img.setImageResource(R.drawable.img_cpr_progress_kr);
			}
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		
		is_finish = false;
		
		rl = (RelativeLayout)findViewById(R.id.part3_02_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			};
		};
		handler.sendEmptyMessageDelayed(0, 500);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cube_btn:
			if(player == null) break;
			if(player.isPlaying()){
				player.pause();
				cube_btn.setImageResource(R.drawable.cube_icon_gs);
			} else {
				player.start();
				cube_btn.setImageResource(R.drawable.cube_icon);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		float value = 0;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			pressedX = event.getX();

			Log.i(TAG, pressedX + "");
			break;
		case MotionEvent.ACTION_UP:
			value = pressedX - event.getX();
			Log.i(TAG, pressedX + " " + value);

			break;
		case MotionEvent.ACTION_MOVE:
			
			break;
		}
		// a horizontal swipe of at least 100px counts as a page turn
		if(Math.abs(value) < 100){
			consumed = false;
		} else {
			consumed = true;
			if(is_finish && value > 0){
				Intent intent = new Intent(Part3_02.this, Part3_03.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			} else if(value < 0){
				Intent intent = new Intent(Part3_02.this, Part3_01.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				// Stopping the music here silences it during the transition; Part3_01's onCreate
				// then releases this instance and starts a fresh loop.
				if(Data.bgm.isPlaying()){
					Log.e(TAG, "--- STOP PLAYER ---");
					Data.bgm.stop();
				}
				finish_activity();
			}
		}
		return consumed;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}

	@Override
	protected void finish_activity() {
		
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
		img = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		
		
		System.gc();
		finish();
	}

	
}

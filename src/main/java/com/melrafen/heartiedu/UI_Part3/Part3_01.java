/*
 * Shows the CPR procedure intro screen. onCreate sets the title, description, instructor image and
 * narration for Data.language, restarts the looping background music held in Data.bgm, and after
 * half a second reveals a blinking next arrow and allows moving on. A left swipe on the layout
 * then opens Part3_02 and calls finish_activity, which cancels the pending reveal, releases the
 * narration player and finishes this screen. The cube button pauses or resumes the narration.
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
 * Part3_01.java
 * 
 * 심폐소생술 방법 인트로 화면
 * 
 */
public class Part3_01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "Part3_01"; 
	
	ImageView instructor;
	ImageView next;
	ImageView cube_btn;
	Animation blink;
	TextView title;
	TextView desc;
	Handler handler;
	RelativeLayout rl;
	MediaPlayer player;
	Typeface type;
	Typeface type2;
	
	/**
	 * Becomes true only when the delayed handler message runs; until then onTouch ignores forward
	 * swipes.
	 */
	boolean is_finish;
	
	/**
	 * X position of the last ACTION_DOWN on the layout, compared with the ACTION_UP position in
	 * onTouch.
	 */
	float pressedX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part3_01);

		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part3_01_title);
		desc = (TextView)findViewById(R.id.part3_01_description);
		
		next = (ImageView)findViewById(R.id.part3_01_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		instructor = (ImageView)findViewById(R.id.part3_01_instructor);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// If Data.language is neither "en" nor "kr", player stays null and player.start() throws
		// into the catch below. The screen then keeps the layout's default texts and plays no
		// narration, but the background music has already started by that point.
		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				title.setText("The Procedure of CPR");
				desc.setText("Let\u2019s learn the procedure of CPR in detail.");
				instructor.setImageResource(R.drawable.img_instructor_en);
				player = MediaPlayer.create(this, R.raw.part3_1_en);
			} else if(Data.language.equals("kr")) {
				title.setText("\uc2ec\ud3d0\uc18c\uc0dd\uc220 \ubc29\ubc95");
				desc.setText("\uc2ec\ud3d0\uc18c\uc0dd\uc220 \ubc29\ubc95\uc5d0 \ub300\ud574\uc11c \uc790\uc138\ud788 \uc54c\uc544\ubd05\uc2dc\ub2e4.");
				instructor.setImageResource(R.drawable.img_instructor_kr);
				player = MediaPlayer.create(this, R.raw.part3_1_kr);
			}
			// The background music starts here and is kept in Data, so later screens keep it
			// playing; finish_activity leaves it running. Each visit releases and replaces
			// Data.bgm.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_study);
			Data.bgm.setLooping(true);	
			// Both channels are set to 0.05, so the music plays far below the narration, which
			// keeps the player's default volume.
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		
		is_finish = false;
		
		rl = (RelativeLayout)findViewById(R.id.part3_01_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);
		
		// Reveals the blinking next arrow and unlocks forward swipes 500 ms after onCreate.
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
			if(is_finish){
				if(value > 0){
					Intent intent = new Intent(Part3_01.this, Part3_02.class);
					startActivity(intent);
					// overridePendingTransition has to follow startActivity for left_in and
					// left_out to apply to this transition.
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					finish_activity();
				}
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
		
		// Without this, the delayed reveal could run after next and blink are set to null below.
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
		instructor = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		
		
		System.gc();
		finish();
	}

	
}

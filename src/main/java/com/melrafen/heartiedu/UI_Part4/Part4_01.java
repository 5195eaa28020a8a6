/*
 * Shows the first page of the hands-only CPR lesson and starts the shared looping background music
 * in Data.bgm. The title, the description, the narration clip and the instructor image are all
 * chosen by Data.language. onCreate wires the views, starts both players, then posts a delayed
 * message that sets is_finish and shows a blinking next arrow. onTouch measures a horizontal swipe
 * on the layout and, once is_finish is set, opens Part4_02. It then calls finish_activity, which
 * cancels the pending message and releases the narration player before finishing. The cube button
 * pauses and resumes the narration.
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

public class Part4_01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private final static String TAG = "Part4_01";

	/**
	 * Narration for this page. It is null if Data.language matches neither branch or creation
	 * fails, which onClick and both release paths check for.
	 */
	MediaPlayer player;

	/**
	 * X of the last ACTION_DOWN, kept between calls so that ACTION_UP can compute the swipe
	 * distance from it.
	 */
	float pressedX;
	/**
	 * False until the delayed message arrives; only the forward swipe checks it.
	 */
	boolean is_finish;

	TextView title;
	TextView desc;

	ImageView next;
	ImageView instructor;
	ImageView cube_btn;
	Animation blink;
	RelativeLayout rl;

	Typeface type;
	Typeface type2;

	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.part4_01);
		Log.d(TAG, "onCreate");

		title = (TextView)findViewById(R.id.part4_01_title);
		desc = (TextView)findViewById(R.id.part4_01_description);

		next = (ImageView)findViewById(R.id.part4_01_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		instructor = (ImageView)findViewById(R.id.part4_01_instructor);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		try{
			Log.e(TAG, "--- START PLAYER ---");
			// If Data.language is neither "en" nor "kr", player stays null and player.start()
			// throws into the catch, which only logs. The background music has already started by
			// then.
			if(Data.language.equals("en"))
			{
				title.setText("Hands only CPR");
				desc.setText("We are going to learn hands-only CPR in detail. Hands-only CPR is the way of saving a patient with cardiac arrest by just doing chest compression");
				player = MediaPlayer.create(this, R.raw.part4_1_en);
				instructor.setImageResource(R.drawable.img_instructor_en);
			}
			else if(Data.language.equals("kr"))
			{
				title.setText("가슴압박 연습");
				desc.setText("이제, 흉부압박만으로 심정지 환자를 살려내는 방법(hands only CPR)을 자세히 배운 후 따라해 보도록 합니다.");
				player = MediaPlayer.create(this, R.raw.part4_1_kr);
				instructor.setImageResource(R.drawable.img_instructor_kr);
			}
			// Every visit creates a new background player in Data.bgm and releases the one it
			// replaces, so two loops never play at once.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_study);
			Data.bgm.setLooping(true);
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();
			player.start();
		}catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}

		is_finish = false;
		rl = (RelativeLayout)findViewById(R.id.part4_01_layout);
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
		// The no-argument Handler is bound to the thread running onCreate, so handleMessage runs
		// on the same thread as onTouch.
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
		// dx stays 0 for every action except ACTION_UP, so only the release can trigger
		// navigation. Returning false on ACTION_DOWN lets the layout, made clickable by its click
		// listener, take the gesture, so ACTION_UP still reaches this method.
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
		
		// A horizontal swipe of at least 100px to the left moves on
		if(Math.abs(dx) < 100) return false;
		else
		{
			// Example: a touch that goes down at x=600 and up at x=450 gives dx=150, which moves
			// on once unlocked. Going up at x=700 gives dx=-100, which passes the threshold but
			// has no branch here, so the touch is consumed with no effect.
			if(is_finish && dx > 0) {
				Intent intent = new Intent(this, Part4_02.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			}
		}
		return true;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		// Releases the narration if the activity ends by some path other than finish_activity.
		// finish_activity nulls player, so the same player is not released twice.
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	protected void finish_activity() {
		// Cancels the unlock message first, because its handler uses next, which is set to null
		// below.
		handler.removeMessages(0);
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		// These references are dropped before finish(); cube_btn and handler are kept.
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

/*
 * First screen of the CPR principle lesson. It sets the title, the description, the instructor
 * image and a narration clip to match Data.language, and restarts the shared background loop.
 * After half a second it shows a blinking next arrow, and from then on a leftward swipe opens
 * Part2_02. The cube button pauses or resumes the narration. The swipe leaves through
 * finish_activity, which cancels the pending message, releases the narration player and nulls the
 * view fields before finishing.
 */
package com.melrafen.heartiedu.UI_Part2;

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

public class Part2_01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "Part2_01";

	ImageView instructor;
	ImageView next;
	Animation blink;

	RelativeLayout rl;

	float pressedX;
	/**
	 * Gates the forward swipe: it stays false until the handler message posted for 500 ms after
	 * onCreate is handled.
	 */
	boolean is_finish;

	TextView title;
	TextView desc;
	Typeface type;
	Typeface type2;
	MediaPlayer player;

	Handler handler;

	ImageView cube_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part2_01);
		Log.d(TAG, "onCreate");

		title = (TextView) findViewById(R.id.part2_01_title);
		desc = (TextView) findViewById(R.id.part2_01_description);
		next = (ImageView) findViewById(R.id.part2_01_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		instructor = (ImageView) findViewById(R.id.part2_01_instructor);
		cube_btn = (ImageView) findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// A language other than "en" or "kr" leaves player null, so player.start() throws into the
		// catch. The background loop has already started by then, and the cube button does nothing
		// because player is null.
		try {
			Log.e(TAG, "--- START PLAYER ---");
			if (Data.language.equals("en")) {
				title.setText("The principle of CPR");
				desc.setText("CPR is an emergency procedure for saving patients with cardiac arrest.");
				instructor.setImageResource(R.drawable.img_instructor_en);
				player = MediaPlayer.create(this, R.raw.part2_1_en);
			} else if (Data.language.equals("kr")) {
				title.setText("심폐소생술 원리");
				desc.setText("심폐소생술은 심장 활동이 멈춘 심정지 환자에게 실시하는 응급처치 방법입니다.");
				instructor.setImageResource(R.drawable.img_instructor_kr);
				player = MediaPlayer.create(this, R.raw.part2_1_kr);
			}
			
			// Data.bgm is shared across screens and finish_activity never stops it, so the loop
			// keeps playing into Part2_02. Swiping back from Part2_02 stops it, because this line
			// creates a new one; the one it replaces is released first.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_study);
			Data.bgm.setLooping(true);
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();

			player.start();
		} catch (Exception e) { Log.e(TAG, "onCreate : Sound Error"); }

		is_finish = false;

		rl = (RelativeLayout) findViewById(R.id.part2_01_layout);
		// The click listener makes rl clickable, so its own touch handling takes ACTION_DOWN even
		// though onTouch returns false for it. That is how the matching ACTION_UP still reaches
		// onTouch.
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);

		// Only one message (what 0) is ever posted, so msg.what is not checked. Handling it
		// enables the swipe and starts the arrow blinking.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cube_btn:
			if (player == null) break;
			if (player.isPlaying()) {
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
		// gap stays 0 for every action except ACTION_UP, so DOWN and MOVE events fail the
		// threshold check below and return false.
		float gap = 0;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedX = event.getX();
			Log.i(TAG, "" + pressedX);
			break;
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			// Positive when the finger moved left. Pressing at x=500 and lifting at x=350 gives
			// 150, which passes the 100-pixel threshold and goes forward; lifting at x=450 gives
			// 50 and is ignored.
			gap = pressedX - currentX;
			Log.i(TAG, "" + pressedX + " " + gap);
			break;
		}

		if (Math.abs(gap) < 100)
			return false;

		// Rightward swipes, and any swipe before the 500 ms reveal, are consumed by returning true
		// but lead nowhere.
		if (is_finish) {
			if (gap > 0) {
				Intent intent = new Intent(Part2_01.this, Part2_02.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				finish_activity();
			}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity() {
		// Removing the pending reveal message keeps it from running after next and blink are
		// nulled below.
		handler.removeMessages(0);
		if (player != null) {
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		instructor = null;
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

/*
 * Third screen of the CPR principle lesson: language-specific text and narration, plus an
 * interactive heart. When the window first gains focus, it starts a shaking hint image and a
 * blinking frame animation on the circulatory-system view. Each tap on the heart swaps that
 * background between the blinking animation and the compression animation. After 500 ms a blinking
 * next arrow appears and a leftward swipe opens Part2_04. A rightward swipe returns to Part2_02 at
 * any time, and both swipes leave through finish_activity.
 */
package com.melrafen.heartiedu.UI_Part2;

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

public class Part2_03 extends ParentActivity implements View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = "Part2_03";

	ImageView circulatory_system;
	ImageView heart;
	ImageView next;
	Animation blink;

	RelativeLayout rl;

	float pressedX;
	boolean is_finish;
	
	TextView title;
	TextView desc;
	Typeface type;
	Typeface type2;

	MediaPlayer player;
	
	Handler handler;
	
	ImageView touch;
	Animation shake;
	
	AnimationDrawable circulatory_frame;
	
	/**
	 * is_running records which animation-list is on circulatory_system (true for the compression
	 * one). is_start makes the focus-time setup run only once.
	 */
	boolean is_running, is_start;
	
	ImageView cube_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part2_03);
		Log.d(TAG, "onCreate");

		title = (TextView) findViewById(R.id.part2_03_title);
		desc = (TextView) findViewById(R.id.part2_03_description);
		circulatory_system = (ImageView) findViewById(R.id.part2_03_circulatory_system);
		heart = (ImageView) findViewById(R.id.part2_03_heart);
		next = (ImageView) findViewById(R.id.part2_03_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView) findViewById(R.id.cube_btn);
				
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		is_running = false;
		is_start = true;
	
		try {
			Log.e(TAG, "--- START PLAYER ---");
			// Any other language leaves player null, and the start call below throws into the
			// catch.
			if (Data.language.equals("en")) {
				title.setText("The Principle of CPR");
				desc.setText("Chest compression of CPR provides blood to brain by contracting and relaxing a heart.");
				player = MediaPlayer.create(this, R.raw.part2_3_en);
			} else if (Data.language.equals("kr")) {
				title.setText("심폐소생술 원리");
				desc.setText("가슴압박은 심장의 수축과 이완을 도와 혈액을 뇌로 공급하여 산소를 공급함으로써 뇌의 손상 또는 사망을 지연시킵니다.");
				player = MediaPlayer.create(this, R.raw.part2_3_kr);
			}
			
			player.start();
		} catch (Exception e) { Log.e(TAG, "onCreate : Sound Error"); }

		is_finish = false;

		rl = (RelativeLayout) findViewById(R.id.part2_03_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				is_finish = true;

				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
		
		// The heart also gets the touch listener, but onTouch returns false for any view except
		// the layout, so heart taps still reach onClick.
		heart.setOnClickListener(this);
		heart.setOnTouchListener(this);

    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			if (is_start) {
				touch = (ImageView) findViewById(R.id.part2_03_touch);
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				touch.setAnimation(shake);
										
				circulatory_system.setBackgroundResource(R.drawable.circulatory_system_cpr_blink);
				// getBackground returns the AnimationDrawable that was built from the
				// animation-list resource set on the line above.
				circulatory_frame = (AnimationDrawable)circulatory_system.getBackground();
				circulatory_frame.start();
				is_running = false;
				
				is_start = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap stops the current frame animation, loads the other animation-list, starts it
		// and flips is_running.
		if (v.getId() == R.id.part2_03_heart) {
			if (!is_running) {
				circulatory_frame.stop();
				circulatory_system.setBackgroundResource(R.drawable.circulatory_system_cpr);
				circulatory_frame = (AnimationDrawable)circulatory_system.getBackground();
				circulatory_frame.start();
				is_running = true;				
			}
			else {
				circulatory_frame.stop();
				circulatory_system.setBackgroundResource(R.drawable.circulatory_system_cpr_blink);
				circulatory_frame = (AnimationDrawable)circulatory_system.getBackground();
				circulatory_frame.start();	
				is_running = false;
			}
		}
		
		// Heart taps fall through this switch; only cube_btn toggles the narration.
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
		if (v.getId() == R.id.part2_03_layout) {

			float gap = 0;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, "" + pressedX);
				break;
			case MotionEvent.ACTION_UP:
				float currentX = event.getX();
				gap = pressedX - currentX;
				Log.i(TAG, "" + pressedX + " " + gap);
				break;
			}

			if (Math.abs(gap) < 100)
				return false;

			// Going forward needs is_finish; going back works at once. A leftward swipe before 500
			// ms is consumed with no effect.
			if (is_finish && gap > 0) {
				Intent intent = new Intent(Part2_03.this, Part2_04.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				finish_activity();
			}
			else if (gap < 0) {
				Intent intent = new Intent(Part2_03.this, Part2_02.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish_activity();
			}
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity() {
		// Only what=0 is ever posted on this screen. The frame animation is not stopped; its
		// reference is just nulled along with the views before finish.
		handler.removeMessages(0);
		if (player != null) {
			if (player.isPlaying()) {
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
		circulatory_system = null;
		circulatory_frame = null;
		heart = null;
		touch = null;
		shake = null;
		System.gc();
		finish();
	}
}

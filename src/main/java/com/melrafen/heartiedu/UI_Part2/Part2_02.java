/*
 * Second screen of the CPR principle lesson. It shows language-specific text and narration, then
 * alternates two circulatory-system images with a heartbeat sound for about five seconds, driven
 * by delayed handler messages. After 500 ms a blinking next arrow appears, and a leftward swipe
 * then opens Part2_03. A rightward swipe works at any time: it stops the shared background loop
 * and returns to Part2_01. finish_activity cancels every message kind and releases both players
 * before finishing.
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

public class Part2_02 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "Part2_02";

	ImageView circulatory_system;
	ImageView circulatory_system2;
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
	/**
	 * Created on the first animation tick and stopped on the last one; it is released only in
	 * finish_activity.
	 */
	MediaPlayer heartbeat;
	
	Handler handler;

	/**
	 * Counts the handled what=1 ticks. At 0 the heartbeat starts, even values show the first
	 * image, odd values show the second, and 10 ends the sequence.
	 */
	int count;
	
	ImageView cube_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part2_02);
		Log.d(TAG, "onCreate");

		title = (TextView) findViewById(R.id.part2_02_title);
		desc = (TextView) findViewById(R.id.part2_02_description);
		circulatory_system = (ImageView) findViewById(R.id.part2_02_circulatory_system);
		circulatory_system2 = (ImageView) findViewById(R.id.part2_02_circulatory_system2);
		next = (ImageView) findViewById(R.id.part2_02_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView) findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		try {
			Log.e(TAG, "--- START PLAYER ---");
			// Any other language leaves player null. The exception from player.start() is then
			// caught, the screen stays silent, and the cube button does nothing.
			if (Data.language.equals("en")) {
				title.setText("The Principle of CPR");
				desc.setText("CPR is the way of circulating blood manually and providing enough oxygen to brain.");
				player = MediaPlayer.create(this, R.raw.part2_2_en);
			} else if (Data.language.equals("kr")) {
				title.setText("심폐소생술 원리");
				desc.setText("심폐소생술은 정지된 심장을 인공적으로 혈액을 순환시켜 생명 유지에 필요한 산소가 뇌까지 공급될 수 있도록 하는 방법입니다.");
				player = MediaPlayer.create(this, R.raw.part2_2_kr);
			}
			
			player.start();
		} catch (Exception e) { Log.e(TAG, "onCreate : Sound Error"); }

		is_finish = false;

		rl = (RelativeLayout) findViewById(R.id.part2_02_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);

		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// what=0 is posted for 100 ms but its handling does nothing.
				case 0:
					
					break;
				case 1:
					if (count == 0) {
						try {
							Log.e(TAG, "--- START PLAYER ---");
							heartbeat = MediaPlayer.create(Part2_02.this, R.raw.effect_heartbeat2);
							heartbeat.start();
						} catch (Exception e) { Log.e(TAG, "onCreate : Sound Error"); }
					}
					
					if (count % 2 == 0) {
						circulatory_system.setVisibility(View.VISIBLE);
						circulatory_system2.setVisibility(View.INVISIBLE);
					}
					else {
						circulatory_system.setVisibility(View.INVISIBLE);
						circulatory_system2.setVisibility(View.VISIBLE);						
					}
					
					// The final tick (count 10, at 5100 ms) first takes the even branch above and
					// is then overridden here. The heartbeat stops and the first image's
					// background switches to the none variant, leaving a still picture.
					if (count == 10) {
						if (heartbeat != null) heartbeat.stop();
						circulatory_system.setVisibility(View.VISIBLE);
						circulatory_system2.setVisibility(View.INVISIBLE);
						circulatory_system.setBackgroundResource(R.drawable.img_circulatory_system_none);
					}
					count++;
					break;
				case 2:
					is_finish = true;

					next.setVisibility(View.VISIBLE);
					next.setAnimation(blink);
					break;
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 100);
		handler.sendEmptyMessageDelayed(2, 500);
				
		// Schedules eleven what=1 ticks. For i = 0 to 4 they fall at i*1000+100 and i*1000+500 ms
		// (100, 500, 1100, 1500, ... 4100, 4500), and one more follows at 5100 ms. So count runs
		// from 0 to 10 and the images swap about twice a second.
		count = 0;
		for (int i=0; i<5; i++) {
			handler.sendEmptyMessageDelayed(1, (i*1000)+100);
			handler.sendEmptyMessageDelayed(1, (i*1000)+500);
		}
		handler.sendEmptyMessageDelayed(1, 5000+100);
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
		if (v.getId() == R.id.part2_02_layout) {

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

			// Going forward needs is_finish; going back does not. A leftward swipe before 500 ms
			// is consumed with no effect.
			if (is_finish && gap > 0) {
				Intent intent = new Intent(Part2_02.this, Part2_03.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				finish_activity();
			}
			else if (gap < 0) {
				Intent intent = new Intent(Part2_02.this, Part2_01.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				// Stops the shared loop that Part2_01 started. Part2_01 releases and recreates
				// Data.bgm in its onCreate, so the loop starts fresh there.
				if (Data.bgm.isPlaying()) {
					Log.e(TAG, "--- STOP PLAYER ---");
					Data.bgm.stop();
				}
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
		// Every message kind is removed, so no pending tick can touch the heartbeat player or the
		// image views after they are released and nulled below.
		handler.removeMessages(2);
		handler.removeMessages(1);
		handler.removeMessages(0);
		if (player != null) {
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}

		// heartbeat is still null if the screen is left before the first tick at 100 ms.
		if (heartbeat != null) {
			if (heartbeat.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				heartbeat.stop();
			}
			heartbeat.release();
			heartbeat = null;
		}
		
		next = null;
		blink = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		circulatory_system = null;
		circulatory_system2 = null;
		System.gc();
		finish();
	}
}

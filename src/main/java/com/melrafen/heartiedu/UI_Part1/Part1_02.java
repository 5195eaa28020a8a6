/*
 * Shows the cardiac-arrest definition slide and animates a beating heart that then stops. It picks
 * the title, description and narration clip by Data.language. onCreate queues delayed Handler
 * messages: beat messages alternate two heart/blood image pairs and play a heartbeat effect, and
 * after the last beat the still heart and no-circulation images appear. A separate message reveals
 * the blinking next arrow and unlocks forward swiping. onTouch turns a horizontal swipe on the
 * layout into a move to the previous or next slide. finish_activity cancels queued messages and
 * releases both players before finishing.
 */
package com.melrafen.heartiedu.UI_Part1;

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

public class Part1_02 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "Part1_02";
	
	ImageView next, cube_btn;
	RelativeLayout rl;
	Animation blink;
	Handler handler;
	TextView title, desc;
	ImageView blood, heart;
	ImageView blood2, heart2;
	Typeface type, type2;
	
	MediaPlayer player, heartbeat;
	/**
	 * Index of the next beat message, from 0 to 25; even values show the first image pair and odd
	 * values the second.
	 */
	int count;
	/**
	 * Set by message 2 about half a second in; until then a leftward swipe cannot advance.
	 */
	boolean is_finish;
	/**
	 * X of the last ACTION_DOWN on the layout, compared with the ACTION_UP position to measure a
	 * swipe.
	 */
	float pressedX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.part1_02);
		Log.d(TAG, "onCreate");
		
		title = (TextView) findViewById(R.id.part1_02_title);
		desc = (TextView) findViewById(R.id.part1_02_description);
		blood = (ImageView) findViewById(R.id.part1_02_blood);
		heart = (ImageView) findViewById(R.id.part1_02_heart);
		blood2 = (ImageView) findViewById(R.id.part1_02_blood2);
		heart2 = (ImageView) findViewById(R.id.part1_02_heart2);
		next = (ImageView) findViewById(R.id.part1_02_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView) findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// If Data.language is neither "en" nor "kr", or the clip cannot be created, player stays
		// null and start() throws. The catch only logs, so the slide shows without narration and
		// the cube button ignores clicks.
		try {
			Log.e(TAG, "--- START PLAYER ---");
			if (Data.language.equals("en")) {
				title.setText("The Cardiac Arrest");
				desc.setText("Cardiac arrest is the status of a heart which temporarily stops" +
						" because of cardiac dysrhythmia or other heart diseases.");
				desc.setTextSize(25);
				player = MediaPlayer.create(Part1_02.this, R.raw.part1_2_en);
			} else if (Data.language.equals("kr")) {
				title.setText("심정지란?");
				desc.setText("심정지는 심질환 및 부정맥 등의 이유로 일시적으로 " +
						"갑자기 정지된 상태를 말합니다.");
				player = MediaPlayer.create(Part1_02.this, R.raw.part1_2_kr);
			}
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;

		rl = (RelativeLayout) findViewById(R.id.part1_02_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);		
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Each beat message flips between the two image pairs; count 0 also starts the
				// heartbeat effect.
				case 1:
					if(count == 0){
						try {
							Log.e(TAG, "--- START PLAYER ---");
							heartbeat = MediaPlayer.create(Part1_02.this, R.raw.effect_heartbeat2);
							heartbeat.start();
						} catch (Exception e) {
							Log.e(TAG, "onCreate : Sound Error");
						}
					}
					
					if(count % 2 == 0){
						heart.setVisibility(View.VISIBLE);
						heart2.setVisibility(View.INVISIBLE);
						blood.setVisibility(View.VISIBLE);
						blood2.setVisibility(View.INVISIBLE);
					}else{
						heart.setVisibility(View.INVISIBLE);
						heart2.setVisibility(View.VISIBLE);
						blood.setVisibility(View.INVISIBLE);
						blood2.setVisibility(View.VISIBLE);
					}
					
					// Count 25 is the last queued beat and is odd, so the branch above has just
					// shown the second pair. This switches back to the first pair and replaces its
					// backgrounds with the stopped heart and no-circulation drawings.
					if(count == 25){
						if(heartbeat != null) heartbeat.stop();
						heart.setVisibility(View.VISIBLE);
						heart2.setVisibility(View.INVISIBLE);
						blood.setVisibility(View.VISIBLE);
						blood2.setVisibility(View.INVISIBLE);
						
						heart.setBackgroundResource(R.drawable.img_heart_1);
						blood.setBackgroundResource(R.drawable.img_blood_circulation_none);
					}
					count += 1;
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
		// Reveals the next arrow at 500 ms, the same delay as the second beat message.
		handler.sendEmptyMessageDelayed(2, 500);
		
		// Reset before any message runs, because queued messages are handled on this thread only
		// after onCreate returns.
		count = 0;
		// 13 iterations queue 26 beat messages at 100 and 500 ms past each second. Gap 0 gives 100
		// and 500 ms, and gap 12 gives 12100 and 12500 ms, the last of which is count 25.
		for(int gap = 0 ; gap < 13 ; gap ++){
			handler.sendEmptyMessageDelayed(1, gap * 1000 + 100);
			handler.sendEmptyMessageDelayed(1, gap * 1000 + 500);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cube_btn:
			if (player == null) break;
			if(player.isPlaying()){
				player.pause();
				cube_btn.setImageResource(R.drawable.cube_icon_gs);
			}else{
				player.start();
				cube_btn.setImageResource(R.drawable.cube_icon);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false for the down event and for moves, so the layout's own touch handling (it is
		// clickable through the click listener) keeps receiving the gesture.
		boolean result = false;
		float dis = 0;
		switch(v.getId()){
		case R.id.part1_02_heart:
			
			break;
		case R.id.part1_02_layout:
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, "" + pressedX);
				break;
			case MotionEvent.ACTION_UP:
				// Positive when the finger moved left: down at x 500 and up at x 300 gives 200.
				dis = pressedX - event.getX();
				Log.i(TAG, pressedX + " " + dis);
				break;
			}
			// dis is 0 for every event except ACTION_UP, so only a release at least 100 pixels
			// from the press passes. For example, down at 500 and up at 560 (dis -60) is ignored.
			if (Math.abs(dis) < 100) {
				break;
			}

			// A leftward swipe advances only after is_finish is set. A rightward swipe goes back
			// at any time and also stops the Data.bgm player if it is playing.
			if (is_finish && dis > 0) {
				Intent intent = new Intent(Part1_02.this, Part1_03.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			} else if (dis < 0) {
				Intent intent = new Intent(Part1_02.this, Part1_01.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				
				if (Data.bgm.isPlaying()) {
					Log.e(TAG, "--- STOP PLAYER ---");
					Data.bgm.stop();
				}
				finish_activity();		
			}
			result = true;
			break;
		}
		return result;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity() {
		// Pending messages are dropped first because handleMessage dereferences the views nulled
		// below and would fail if one ran after this method.
		handler.removeMessages(2);
		handler.removeMessages(1);
		handler.removeMessages(0);
		
		// Both players are released here, since onDestroy only logs.
		if (player != null) {
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		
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
		desc = null;
		type = null;
		type2 = null;
		blood = null;
		heart = null;
		heart2 = null;
		blood2 = null;
		System.gc();
		finish();
	}
	
}

/*
 * Shows the slide on cardiac-arrest symptoms, with text and narration clip chosen by Data.language
 * and a larger description size for English. onCreate starts the narration and queues one delayed
 * message that reveals the blinking next arrow and permits advancing. onTouch turns a horizontal
 * swipe on the layout into a move to the next or previous slide. finish_activity cancels the
 * message, releases the player and finishes.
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

public class Part1_04 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "Part1_04";
	
	ImageView next, patient, cube_btn;
	RelativeLayout rl;
	Animation blink;
	Handler handler;
	TextView title, desc;
	Typeface type, type2;
	
	/**
	 * Set by the half-second message; before that, leftward swipes are ignored, but rightward ones
	 * still go back.
	 */
	boolean is_finish;
	float pressedX;
	MediaPlayer player;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.part1_04);
		Log.d(TAG, "onCreate");
		
		title = (TextView) findViewById(R.id.part1_04_title);
		desc = (TextView) findViewById(R.id.part1_04_description);
		patient = (ImageView) findViewById(R.id.part1_04_patient);
		next = (ImageView) findViewById(R.id.part1_04_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView) findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// For a language other than "en" or "kr", or a clip that cannot be created, player stays
		// null and start() throws. The catch only logs, so the cube button then does nothing.
		try {
			Log.e(TAG, "--- START PLAYER ---");
			if (Data.language.equals("en")) {
				title.setText("The Cardiac Arrest");
				desc.setText("A patient with cardiac arrest shows symptoms such as unconsciousness, spasm, minimized or abnormal breathing, pupil dilation, no pulse and etc.");
				desc.setTextSize(25);
				player = MediaPlayer.create(Part1_04.this, R.raw.part1_4_en);
			} else if (Data.language.equals("kr")) {
				title.setText("심정지란?");
				desc.setText("심정지 환자는 10초 이내에 의식을 잃으며, " +
					"경련을 일으키거나, 호흡이 없거나 비정상적인 모습을 보입니다.");
				player = MediaPlayer.create(Part1_04.this, R.raw.part1_4_kr);
			}
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;

		rl = (RelativeLayout) findViewById(R.id.part1_04_layout);
		cube_btn.setOnClickListener(this);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any message triggers the reveal; only what code 0 is queued, 500 ms after
				// onCreate.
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
		// Remains false except for a completed swipe, so down and move events pass on to the
		// layout's own handling and the ACTION_UP still reaches this listener.
		boolean result = false;
		float dis = 0;
		switch(v.getId()){
		case R.id.part1_04_layout:
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, "" + pressedX);
				break;
			case MotionEvent.ACTION_UP:
				// Down at x 450 and up at x 250 gives 200, a leftward swipe; up at 520 gives -70,
				// which is under the threshold.
				dis = pressedX - event.getX();
				Log.i(TAG, pressedX + " " + dis);
				break;
			}
	
			// dis stays 0 for every action other than ACTION_UP, so only a release at least 100
			// pixels from the press gets past this check.
			if (Math.abs(dis) < 100) {
				break;
			}
	
			// Going back to Part1_03 leaves the Data.bgm player untouched, unlike the back swipe
			// on Part1_02.
			if (is_finish && dis > 0) {
				Intent intent = new Intent(Part1_04.this, Part1_05.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			} else if (dis < 0) {
				Intent intent = new Intent(Part1_04.this, Part1_03.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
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
		// Must come before next is set to null, since handleMessage uses it.
		handler.removeMessages(0);
		
		if (player != null) {
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		
		// The player is already released above, and onDestroy only logs.
		next = null;
		blink = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		patient = null;
		System.gc();
		finish();
	}
}

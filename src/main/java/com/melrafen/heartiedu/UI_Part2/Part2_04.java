/*
 * Shows a CPR principle screen in English or Korean with narration, an animated circulatory-system
 * image and swipe navigation. onCreate binds the views, picks the text and narration by
 * Data.language, and schedules a 500 ms message that unlocks forward swiping and shows a blinking
 * next arrow. The first window focus starts the blinking frame animation. Tapping the mouse image
 * switches between two frame animations, tapping the cube button pauses or resumes narration, and
 * a horizontal swipe on the layout opens the quiz or the previous screen. Both swipe exits go
 * through finish_activity, which drops the pending message and releases the narration player.
 */
package com.melrafen.heartiedu.UI_Part2;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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

public class Part2_04 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "Part2_04";
	
	Typeface type;
	Typeface type2;
	
	/**
	 * X position recorded on ACTION_DOWN and compared with the ACTION_UP position to measure a
	 * swipe.
	 */
	float pressedX;
	
	/**
	 * Set by the delayed handler message; forward swipes are ignored until it is true.
	 */
	boolean is_finish;
	
	MediaPlayer player;
	ImageView cube_btn;
	
	Animation shake;
	Animation blink;
	
	RelativeLayout rl;
	TextView title;
	TextView desc;
	
	Handler handler;
	
	ImageView circulatory_system;
	AnimationDrawable circulatory_frame;
	
	ImageView mouse;
	/**
	 * True while the non-blinking animation is showing; each click on the mouse image flips it.
	 */
	boolean is_running;
	
	ImageView touch;
	ImageView next;
	/**
	 * True until the first window focus, so the blink animation is set up only once.
	 */
	boolean is_start;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part2_04);
		
		Log.d(TAG, "onCreate");
		
		// UI
		title = (TextView)findViewById(R.id.part2_04_title);
		desc = (TextView)findViewById(R.id.part2_04_description);
		
		circulatory_system = (ImageView)findViewById(R.id.part2_04_circulatory_system);
		
		mouse = (ImageView)findViewById(R.id.part2_04_mouse);
		
		touch = (ImageView)findViewById(R.id.part2_04_touch);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		touch.setAnimation(shake);
		
		next = (ImageView)findViewById(R.id.part2_04_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		// FONTS
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		// SET FONTS
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		is_running = false;
		is_start = true;
		
		try
		{
			Log.e(TAG,"--- START PLAYER ---");
			// If the language matches neither branch, player stays null and player.start() throws;
			// the catch only logs it, so the screen runs without narration.
			if(Data.language.equals("en")){
				title.setText("The Principle of CPR");
				desc.setText("Artificial respiration provides oxygen to lungs by manually blowing air.");
				player = MediaPlayer.create(this, R.raw.part2_4_en);
			}else if(Data.language.equals("kr")){
				title.setText("심폐소생술 원리");
				desc.setText("인공호흡은 인위적으로 산소를 불어넣어 주어 폐에 공기가 들어가도록 합니다.");
				player = MediaPlayer.create(this, R.raw.part2_4_kr);
			}
			player.start();
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		rl = (RelativeLayout)findViewById(R.id.part2_04_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		cube_btn.setOnClickListener(this);
		
		// Runs on the main thread 500 ms after onCreate, marking the screen ready and revealing
		// the blinking next arrow.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			};
		};
		handler.sendEmptyMessageDelayed(0, 500);
		
		mouse.setOnClickListener(this);
		mouse.setOnTouchListener(this);
	}
	
	//window 생길 때
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The background AnimationDrawable is fetched and started on the first focus gain only,
		// because is_start is cleared here and later focus changes do not restart it.
		if(hasFocus && is_start){
			circulatory_system.setBackgroundResource(R.drawable.circulatory_system_ar_blink);
			
			circulatory_frame = (AnimationDrawable)circulatory_system.getBackground();
			circulatory_frame.start();
			
			is_running = false;
			is_start = false;
		}
	}

	//버튼을 누를 때
	public void onClick(View v) {
		if(v.getId() == R.id.part2_04_mouse){
			// Each click stops the current frames, sets the other drawable and fetches the
			// background again, because it is now a different AnimationDrawable. The focus handler
			// must have set circulatory_frame before the first click.
			if(!is_running){
				circulatory_frame.stop();
				circulatory_system.setBackgroundResource(R.drawable.circulatory_system_ar);
				
				circulatory_frame = (AnimationDrawable)circulatory_system.getBackground();
				circulatory_frame.start();
				
				is_running = true;
			}else{
				circulatory_frame.stop();
				circulatory_system.setBackgroundResource(R.drawable.circulatory_system_ar_blink);
				
				circulatory_frame = (AnimationDrawable)circulatory_system.getBackground();
				circulatory_frame.start();
				
				is_running = false;
			}
		}
		
		//MP3파일 재생 및 정지
		switch (v.getId()) {
		case R.id.cube_btn :
			// player is null when creation failed; the grey icon marks paused narration and the
			// plain icon marks playing narration.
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

	//좌우 방향 전환
	public boolean onTouch(View v, MotionEvent event) {
		boolean is_sliding = false;
		
		if(v.getId()==R.id.part2_04_layout){
			// distance stays 0 for every action other than ACTION_UP, so down and move events fall
			// into the under-100 branch and do nothing.
			float distance=0;
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					pressedX = event.getX();
					Log.i(TAG,""+pressedX);
					break;
				case MotionEvent.ACTION_UP :
					float releX = event.getX();
					distance = pressedX - releX;
					Log.i(TAG,pressedX + " " + distance);
					break;
			}
			
			// Example: down at x=500 and up at x=350 gives 150, a left swipe to the quiz. Up at
			// x=620 gives -120, which goes back to Part2_03. Up at x=560 gives -60 and is ignored.
			if(Math.abs(distance)<100){
				
			}else{
				// Only forward navigation waits for is_finish, and only it stops the shared
				// background music.
				if(is_finish && distance > 0) {
					Intent intent = new Intent(Part2_04.this, Part2_Quiz01.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					if(Data.bgm.isPlaying()){
						Log.e(TAG,"--- STOP PLAYER ---");
						Data.bgm.stop();
					}
					finish_activity();
				}else if(distance < 0){
					Intent intent = new Intent(Part2_04.this, Part2_03.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					finish_activity();
				}
				
				// Any long swipe consumes the event. Short moves return false, so the layout's own
				// click handling still runs.
				is_sliding = true;
			}
		}
		
		return is_sliding;
	}
	
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity() {
		//모든 핸들러 삭제
		handler.removeMessages(0);
		
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG,"--- STOP PLAYER ---");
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
		
		mouse = null;
		touch = null;
		shake = null;
		
		System.gc();
		
		finish();
	}
}

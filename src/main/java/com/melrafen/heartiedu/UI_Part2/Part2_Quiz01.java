/*
 * Shows the quiz intro screen with a language-specific background image and narration, and swaps
 * Data.bgm for looping quiz music. After a 200 ms delayed message sets is_finish, a left swipe of
 * at least 100 pixels opens Part2_Quiz02 with a left slide animation. It then finishes this screen
 * and releases the narration player. There is no backward swipe.
 */
package com.melrafen.heartiedu.UI_Part2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part2_Quiz01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "Part2_Quiz01";
	
	float pressedX;
	ImageView bg;
	RelativeLayout rl;
	
	boolean is_finish;
	
	MediaPlayer player;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_init);
		
		Log.d(TAG, "onCreate");
		
		rl = (RelativeLayout)findViewById(R.id.quiz_init_layout);
		bg = (ImageView) findViewById(R.id.quiz_init_bg);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		try
		{
			Log.e(TAG,"--- START PLAYER ---");
			if(Data.language.equals("en")){
				bg.setImageResource(R.drawable.bg_quiz_init_en);
				player = MediaPlayer.create(this, R.raw.quiz_init_en);
			}else if(Data.language.equals("kr")){
				bg.setImageResource(R.drawable.bg_quiz_init_kr);
				player = MediaPlayer.create(this, R.raw.quiz_init_kr);
			}
			// Releases any earlier shared track before replacing it, so only the quiz music loops;
			// 0.05 volume on both channels keeps it below the narration.
			if (Data.bgm != null) Data.bgm.release();
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_quiz);
			Data.bgm.setLooping(true);
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();
			// A language other than "en" or "kr" leaves player null, so this throws after the
			// music has started, and the catch only logs it.
			player.start();
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				is_finish = true;
			};
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	public void onClick(View v) {
		
	}

	//좌우 방향 전환
	public boolean onTouch(View v, MotionEvent event) {
		boolean is_sliding = true;
		
		float distance=0;
		
		// distance is set only on ACTION_UP; for every other action it stays 0 and is treated as a
		// short move.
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
		
		// Example: down at x=600 and up at x=420 gives 180 and opens Part2_Quiz02. Up at x=700
		// gives -100, which is not under 100, so the event is consumed and nothing happens.
		if(Math.abs(distance)<100){
			is_sliding=false;
		}else{
			if(is_finish && distance > 0) {
				Intent intent = new Intent(Part2_Quiz01.this, Part2_Quiz02.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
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
		// Only the narration is stopped and released; Data.bgm keeps playing into the next quiz
		// screen.
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG,"--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		rl = null;
		
		System.gc();
		
		finish();
	}
}

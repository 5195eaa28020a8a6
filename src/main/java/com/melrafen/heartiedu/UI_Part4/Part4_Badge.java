/*
 * Shows the badge-earned screen with a language-specific background and narration, and replaces
 * any previous shared background music with a quiet looping badge track. A handler sets is_finish
 * after 200 ms, and from then on a leftward swipe of at least 100 px sets Data.is_play, stops the
 * background music and closes the screen through finish_activity, which releases the narration
 * player.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part4_Badge extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
	
	RelativeLayout rl;
	
	MediaPlayer player;
	private static final String TAG = "Part4_badge";
	boolean is_finish;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge_get);
		
		Log.d(TAG, "onCreate");
		
		rl = (RelativeLayout) findViewById(R.id.badge_get_layout);
		
		try {
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				rl.setBackgroundResource(R.drawable.bg_badge_get_en1);
				player = MediaPlayer.create(this, R.raw.badge_en);
			} else if(Data.language.equals("kr")){
				rl.setBackgroundResource(R.drawable.bg_badge_get_kr);
				player = MediaPlayer.create(this, R.raw.badge_kr);
			}
			/*배경음악*/
			if (Data.bgm != null) Data.bgm.release();
			// The looping track is left running in Data.bgm after this screen finishes, unless the
			// closing swipe stops it.
			Data.bgm = MediaPlayer.create(this, R.raw.bgm_badge);
			Data.bgm.setLooping(true);
			Data.bgm.setVolume(0.05f, 0.05f);
			Data.bgm.start();
			/*배경음악 끝*/
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		is_finish = false;
		
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		
		// A 200 ms delay before is_finish is set keeps a swipe made right after the screen appears
		// from closing it.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				is_finish = true;
			}
		};
		h.sendEmptyMessageDelayed(0, 200);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	float pressedX;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean ret = false;
		
		float dis = 0;
		
		switch (event.getAction()){
        case MotionEvent.ACTION_DOWN:
            pressedX = event.getX();
            Log.i(TAG, pressedX + "");
            break;
        case MotionEvent.ACTION_UP:
            dis = pressedX - event.getX();
            Log.i(TAG, pressedX + " " +dis);
            break;
    	}
		
		// dis is nonzero only on ACTION_UP and equals start X minus end X, so a positive value
		// over 100 means the finger moved left.
		if(Math.abs(dis) < 100){
			ret = false;
		}else{
			if(is_finish && dis > 0){
				Data.is_play = true;
				if(Data.bgm.isPlaying()){
					Log.e(TAG, "--- STOP PLAYER ---");
					Data.bgm.stop();
				}
				finish_activity();
			}
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	@Override
    protected void finish_activity() {
		// The narration is stopped only if playing, then released and nulled so that onDestroy
		// does not release it a second time.
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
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

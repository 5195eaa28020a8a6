/*
 * Shows the slide on brain damage after four minutes of cardiac arrest, choosing text, picture and
 * narration clip by Data.language. onCreate starts the narration and queues one delayed message
 * whose handler reveals the blinking next arrow and permits advancing. onTouch reads a horizontal
 * swipe on the layout as a move to the next or previous slide. finish_activity cancels the pending
 * message and releases the player before finishing.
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

public class Part1_03 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "Part1_03";
	
	ImageView img, next, cube_btn;
	RelativeLayout rl;
	Animation blink;
	Handler handler;
	TextView title, desc;
	
	Typeface type, type2;
	MediaPlayer player;
	
	/**
	 * Becomes true when the half-second message arrives; only then can a leftward swipe advance.
	 */
	boolean is_finish;
	float pressedX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.part1_03);
		Log.d(TAG, "onCreate");
		
		title = (TextView) findViewById(R.id.part1_03_title);
		desc = (TextView) findViewById(R.id.part1_03_description);
		next = (ImageView) findViewById(R.id.part1_03_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		img = (ImageView) findViewById(R.id.part1_03_4min);
		cube_btn = (ImageView) findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// An unmatched language or a failed clip leaves player null, so start() throws and the
		// catch only logs. The cube button then ignores clicks.
		try {
			Log.e(TAG, "--- START PLAYER ---");
			if (Data.language.equals("en")) {
				title.setText("The Cardiac Arrest");
				desc.setText("As cardiac arrest persists for over four minutes, " +
						"a damage to brain may occur, " +
						"which can lead to death.");
				player = MediaPlayer.create(Part1_03.this, R.raw.part1_3_en);
				img.setImageResource(R.drawable.img_4minutes_en);
			} else if (Data.language.equals("kr")) {
				title.setText("심정지란?");
				desc.setText("심정지가 4분 이상 지속되게 되면 뇌에 손상이 일어나서 " +
						"결국 생명을 잃게 됩니다.");
				player = MediaPlayer.create(Part1_03.this, R.raw.part1_3_kr);
				img.setImageResource(R.drawable.img_4minutes_kr);
			}
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
			
		is_finish = false;
		
		rl = (RelativeLayout) findViewById(R.id.part1_03_layout);

		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Handles any message whatever its what code; only code 0 is sent.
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
		// The view id is not checked, since this listener is attached only to the layout.
		float dis = 0;
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			pressedX = event.getX();
			Log.i(TAG, "" + pressedX);
			break;
		case MotionEvent.ACTION_UP:
			dis = pressedX - event.getX();
			Log.i(TAG, pressedX + " " + dis);
			break;
		}

		// Any event other than an ACTION_UP at least 100 pixels from the down position returns
		// false. That leaves the event to the clickable layout's own handling, so later events of
		// the gesture still arrive.
		if (Math.abs(dis) < 100) {
			return false;
		}

		// dis is pressedX minus the up position, so down at 600 and up at 400 gives 200, which
		// advances once is_finish is set. A negative distance goes back to Part1_02 at any time.
		if (is_finish && dis > 0) {
			Intent intent = new Intent(Part1_03.this, Part1_04.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish_activity();
		} else if (dis < 0) {
			Intent intent = new Intent(Part1_03.this, Part1_02.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			finish_activity();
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
		// Dropping the message first keeps handleMessage from touching next after it is set to
		// null below.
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
		img = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		System.gc();
		finish();
	}
}

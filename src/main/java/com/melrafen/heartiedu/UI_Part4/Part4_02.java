/*
 * Shows the second lesson page, which explains where to press on the chest. Text and narration are
 * chosen by Data.language, and a frame animation shows the correct hand position. Unlike Part4_01,
 * it leaves Data.bgm alone on creation, so the loop started there keeps playing. A delayed message
 * sets is_finish and shows the blinking next arrow; until then only the backward swipe works. A
 * swipe on the layout opens Part4_03 or returns to Part4_01. Both paths go through
 * finish_activity, which cancels the message and releases the narration player before finishing.
 */
package com.melrafen.heartiedu.UI_Part4;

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

public class Part4_02 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private final static String TAG = "Part4_02";

	MediaPlayer player;
	/**
	 * Frame animation taken from correct_position's background; it is set only once the window has
	 * focus.
	 */
	AnimationDrawable cp_frame;

	float pressedX;
	boolean is_finish;

	TextView title;
	TextView desc;

	ImageView next;
	ImageView correct_position;
	ImageView cube_btn;
	Animation blink;
	RelativeLayout rl;

	Typeface type;
	Typeface type2;

	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.part4_02);
		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part4_02_title);
		desc = (TextView)findViewById(R.id.part4_02_description);

		next = (ImageView)findViewById(R.id.part4_02_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en"))
			{
				title.setText("Hands only CPR");
				desc.setText("You should press the center of two nipples on the chest for a patient above 8 years old.");
				player = MediaPlayer.create(this, R.raw.part4_2_en);
			}
			else if(Data.language.equals("kr"))
			{
				title.setText("가슴압박 연습");
				desc.setText("환자(만 8세 이상)의 흉부의 양쪽 젖꼭지 사이 정중앙을 압박해야 합니다.");
				player = MediaPlayer.create(this, R.raw.part4_2_kr);
			}
			// With no matching language, player is null and this call throws into the catch. The
			// page is then silent and the cube button does nothing.
			player.start();
		}catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		is_finish = false;
		rl = (RelativeLayout)findViewById(R.id.part4_02_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);

		// Unlock swiping to the next page after a short delay
		handler = new Handler() {
			public void handleMessage(Message msg) {
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);

		cube_btn.setOnClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			correct_position = (ImageView)findViewById(R.id.part4_02_correct_position);
			correct_position.setBackgroundResource(R.drawable.hoc_correct_position);
			cp_frame = (AnimationDrawable)correct_position.getBackground();
			cp_frame.start();
		}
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
		// Touches on any other view fall through to return false.
		if(v.getId() == R.id.part4_02_layout) {
			// dx is nonzero only on ACTION_UP. Returning false on ACTION_DOWN still lets the
			// clickable layout take the gesture, so the release arrives here.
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
			
			// Swipe left goes to the next page, swipe right to the previous one
			if(Math.abs(dx) < 100) return false;
			else
			{
				// Example: down at x=300 and up at x=500 gives dx=-200, so the backward branch
				// runs even before is_finish is set. Down at x=500 and up at x=350 gives dx=150,
				// which goes forward only after the unlock.
				if(is_finish && dx > 0) {
					Intent intent = new Intent(this, Part4_03.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);

					finish_activity();
				}
				else if(dx < 0)
				{
					Intent intent = new Intent(this, Part4_01.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					
					// Data.bgm must be non-null here; Part4_01 sets it on creation. Part4_01 will
					// release this stopped player and put a new loop in Data.bgm.
					if(Data.bgm.isPlaying()){
						Log.e(TAG, "--- STOP PLAYER ---");
						Data.bgm.stop();
					}
					
					finish_activity();
				}
			}
			return true;
		}
		return false;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		// Releases the narration only if finish_activity has not already done so and cleared
		// player.
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	protected void finish_activity() {
		// Cancels the pending unlock before next is set to null, because the unlock handler uses
		// next.
		handler.removeMessages(0);
		
		if(player != null){
			if(player.isPlaying()){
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
		correct_position = null;
		cp_frame = null;
		System.gc();
		finish();
	}
}

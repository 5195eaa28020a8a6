/*
 * Runs the interactive consciousness-check step as a chain of Handler messages and taps. After 500
 * ms the first message shows a tap hint on the patient, enables patient_click and shows the next
 * arrow. Tapping the patient swaps the image, plays the second narration and, 5 seconds later,
 * enables the shoulder. Each shoulder press plays the call prompt and shakes the hand and body for
 * 2 seconds before the shoulder is enabled again. Swipes on the layout go forward to Part3_04 or
 * back to Part3_02, and finish_activity cancels the pending message, releases the player and
 * finishes.
 */
package com.melrafen.heartiedu.UI_Part3;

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

/**
 * Part3_03.java
 * 
 * 의식확인 단계
 * 
 */
public class Part3_03 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "Part3_03"; 
	
	/**
	 * Tap target over the patient. It gets its click listener only from the first handler message
	 * and loses it after one tap.
	 */
	ImageView patient_click;
	ImageView patient;
	ImageView hand;
	ImageView shoulder;
	ImageView patient_blink;
	/**
	 * touch is the hint shown during the patient-tap stage; touch1 and touch2 are the hints shown
	 * while the shoulder is enabled.
	 */
	ImageView touch;
	ImageView touch1;
	ImageView touch2;
	ImageView next;
	/**
	 * shake1 holds R.anim.shake2 and shake2 holds R.anim.shake3; touch and touch2 both run shake2.
	 */
	Animation shake1;
	Animation shake2;
	Animation body_shake;
	Animation hand_shake;
	Animation blink;
	Animation blink2;
	ImageView cube_btn;
	
	TextView title;
	TextView desc;
	/**
	 * Replaced at each stage. Each new Handler is created only from a callback that its
	 * predecessor's message enabled, so only the current handler can have a pending message, and
	 * that is the one finish_activity removes.
	 */
	Handler handler;
	RelativeLayout rl;
	MediaPlayer player;
	Typeface type;
	Typeface type2;
	
	/**
	 * Set by the first message after 500 ms, so forward swipes work whether or not the patient and
	 * shoulder taps have been done.
	 */
	boolean is_finish;
	
	float pressedX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part3_03);

		Log.d(TAG, "onCreate");
		
		title = (TextView)findViewById(R.id.part3_03_title);
		desc = (TextView)findViewById(R.id.part3_03_description);
		patient_click = (ImageView)findViewById(R.id.part3_03_patient_click);
		patient = (ImageView)findViewById(R.id.part3_03_patient);
		hand = (ImageView)findViewById(R.id.part3_03_hand);
		shoulder = (ImageView)findViewById(R.id.part3_03_shoulder);
		patient_blink = (ImageView)findViewById(R.id.part3_03_patient_blink);
		touch = (ImageView)findViewById(R.id.part3_03_touch);
		touch1 = (ImageView)findViewById(R.id.part3_03_touch1);
		touch2 = (ImageView)findViewById(R.id.part3_03_touch2);
		shake1 = AnimationUtils.loadAnimation(this, R.anim.shake2);
		shake2 = AnimationUtils.loadAnimation(this, R.anim.shake3);
		body_shake = AnimationUtils.loadAnimation(this, R.anim.awareness_body);
		hand_shake = AnimationUtils.loadAnimation(this, R.anim.awareness_hand);
		blink2 = AnimationUtils.loadAnimation(this, R.anim.blink2);
		next = (ImageView)findViewById(R.id.part3_03_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		title.setTypeface(type);
		desc.setTypeface(type2);
		
		// As on the other screens, a language other than "en" or "kr" leaves player null, and the
		// start() call lands in the catch.
		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				title.setText("The Procedure of CPR");
				desc.setText("Checking consciousness : To check if he is conscious, ask \u201cAre you okay?\u201d by tapping his shoulder.");
				player = MediaPlayer.create(this, R.raw.part3_3_1_en);
			} else if(Data.language.equals("kr")) {
				title.setText("\uc2ec\ud3d0\uc18c\uc0dd\uc220 \ubc29\ubc95");
				desc.setText("\uc758\uc2dd\ud655\uc778 \ub2e8\uacc4 : \uc758\uc2dd\uc744 \ud655\uc778\ud558\uae30 \uc704\ud574 \uc5b4\uae68\ub97c \ub450\ub4dc\ub9ac\uba70 \u201c\uad1c\ucc2e\uc73c\uc138\uc694?\u201d \ub77c\uace0 \ub9d0\ud574\ubd05\uc2dc\ub2e4.");
				player = MediaPlayer.create(this, R.raw.part3_3_1_kr);
			}
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		
		
		is_finish = false;
		
		rl = (RelativeLayout)findViewById(R.id.part3_03_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);
		
		// The first stage: it shows the patient hint and the blinking overlay, arms the patient
		// tap and shows the next arrow.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				touch.setVisibility(View.VISIBLE);
				touch.setAnimation(shake2);
				patient_blink.setVisibility(View.VISIBLE);
				patient_blink.setAnimation(blink2);
				patient_click.setOnClickListener(Part3_03.this);
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			};
		};
		handler.sendEmptyMessageDelayed(0, 500);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.part3_03_patient_click:
			patient.setImageResource(R.drawable.img_cpr_awareness_patient_1);
			patient_blink.setImageResource(R.drawable.img_cpr_awareness_patient_1_blink);
			touch.setVisibility(View.INVISIBLE);
			touch.clearAnimation();
			patient_blink.setVisibility(View.INVISIBLE);
			patient_blink.clearAnimation();
			// Removing the listener makes the patient tap a one-shot, so this stage cannot run
			// twice.
			patient_click.setOnClickListener(null);
			
			// The running narration is stopped and released before the second narration is
			// created. When player is null, the release is skipped and create runs directly.
			if(player != null && player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			try{
				Log.e(TAG, "--- START PLAYER ---");
				if (player != null) player.release();
				if(Data.language.equals("en")){
					player = MediaPlayer.create(this, R.raw.part3_3_2_en);
				} else if(Data.language.equals("kr")) {
					player = MediaPlayer.create(this, R.raw.part3_3_2_kr);
				}
				player.start();
			} catch (Exception e) {
				Log.e(TAG, "onCreate : Sound Error");
			}
			// Shows both shoulder hints and enables the shoulder 5 s after the tap in either
			// language. For any other language no message is sent, so the shoulder stays disabled.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					
					touch1.setVisibility(View.VISIBLE);
					touch1.setAnimation(shake1);
					touch2.setVisibility(View.VISIBLE);
					touch2.setAnimation(shake2);
					patient_blink.setVisibility(View.VISIBLE);
					patient_blink.setAnimation(blink2);
					shoulder.setOnClickListener(Part3_03.this);
					shoulder.setOnTouchListener(Part3_03.this);
					
				};
			};
			if(Data.language.equals("en")){
				handler.sendEmptyMessageDelayed(0, 5*1000);
			} else if(Data.language.equals("kr")) {
				handler.sendEmptyMessageDelayed(0, 5*1000);
			}
			
			break;
		}
		switch(v.getId()){
		case R.id.cube_btn:
			if(player == null) break;
			if(player.isPlaying()){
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
		boolean consumed = true;
		int v_id = v.getId();
		if(v_id == R.id.part3_03_shoulder){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				
				if(player != null && player.isPlaying()){
					Log.e(TAG, "--- STOP PLAYER ---");
					player.stop();
				}
				try{
					Log.e(TAG, "--- START PLAYER ---");
					if (player != null) player.release();
					if(Data.language.equals("en")){
						player = MediaPlayer.create(this, R.raw.call_okay_en);
					} else if(Data.language.equals("kr")) {
						player = MediaPlayer.create(this, R.raw.call_okay_kr1);
					}
					player.start();
				} catch (Exception e) {
					Log.e(TAG, "onCreate : Sound Error");
				}
				
				hand.setVisibility(View.VISIBLE);
				hand.setAnimation(hand_shake);
				patient.setAnimation(body_shake);
				touch1.setVisibility(View.INVISIBLE);
				touch1.clearAnimation();
				touch2.setVisibility(View.INVISIBLE);
				touch2.clearAnimation();
				patient_blink.setVisibility(View.INVISIBLE);
				patient_blink.clearAnimation();
				// Detaching both listeners ignores further presses until the 2-second message
				// re-attaches them, so the call prompt and the shake cannot overlap.
				shoulder.setOnClickListener(null);
				shoulder.setOnTouchListener(null);
				
				
				// After 2 s this stops the hand and body shake, brings back the shoulder hints and
				// re-enables the shoulder for another press. It also sets is_finish and shows the
				// next arrow again.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						hand.setVisibility(View.INVISIBLE);
						hand.clearAnimation();
						patient.clearAnimation();
						
						touch1.setVisibility(View.VISIBLE);
						touch1.setAnimation(shake1);
						touch2.setVisibility(View.VISIBLE);
						touch2.setAnimation(shake2);
						patient_blink.setVisibility(View.VISIBLE);
						patient_blink.setAnimation(blink2);
						shoulder.setOnClickListener(Part3_03.this);
						shoulder.setOnTouchListener(Part3_03.this);
						is_finish = true;
						next.setVisibility(View.VISIBLE);
						next.setAnimation(blink);
					};
				};
				handler.sendEmptyMessageDelayed(0, 2*1000);
				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
		} else if(v_id == R.id.part3_03_layout) {
			// value = pressedX - upX. Down at 600 and up at 420 gives 180, which opens Part3_04
			// once is_finish is set. Down at 420 and up at 600 gives -180, which returns to
			// Part3_02 at any time. Data.bgm is left playing on the way back because Part3_02 does
			// not recreate it.
			float value = 0;
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();

				Log.i(TAG, pressedX + "");
				break;
			case MotionEvent.ACTION_UP:
				value = pressedX - event.getX();
				Log.i(TAG, pressedX + " " + value);

				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
			// a horizontal swipe of at least 100px counts as a page turn
			if(Math.abs(value) < 100){
				consumed = false;
			} else {
				consumed = true;
				if(is_finish && value > 0){
					Intent intent = new Intent(Part3_03.this, Part3_04.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					finish_activity();
				} else if(value < 0){
					Intent intent = new Intent(Part3_03.this, Part3_02.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					finish_activity();
				}
			}
		} else {
			consumed = false;
		}
		return consumed;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}

	@Override
	protected void finish_activity() {
		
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
		patient_blink = null;
		blink2 = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		patient = null;
		hand = null;
		shoulder = null;
		touch1 = null;
		touch2 = null;
		shake1 = null;
		shake2 = null;
		body_shake = null;
		hand_shake = null;
		
		System.gc();
		finish();
	}


	
}

/*
 * Presents the CPR "asking for help" step. onCreate fills the title and description from
 * Data.language and starts the matching narration. After 500 ms a Handler message reveals the tap
 * hint, the blinking person and the next arrow, and sets is_finish. Tapping the person replays a
 * call-for-help clip and repeats the reveal after 2000 ms, while cube_btn pauses or resumes
 * whichever clip player holds. A horizontal swipe of at least 100 px on the root layout moves to
 * Part3_05 once is_finish is set, or back to Part3_03 at any time. Each swipe exit goes through
 * finish_activity, which cancels pending messages and releases the player before finish().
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

public class Part3_04 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "Part3_04";

	MediaPlayer player;

	RelativeLayout rl;
	ImageView cube_btn;

	Typeface type, type2;
	TextView title, desc;

	ImageView patient, person, person_blink, touch, next;
	Animation shake, blink, blink2;

	/**
	 * X coordinate stored on ACTION_DOWN and read again on ACTION_UP; it must be a field because
	 * onTouch is called separately for each event.
	 */
	float pressedX;

	/**
	 * Gates only the forward swipe and stays false until the first guide message runs, so swiping
	 * back to Part3_03 works at any time.
	 */
	boolean is_finish; 

	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part3_04);  
		Log.d(TAG , "onCreate");

		title = (TextView)this.findViewById(R.id.part3_04_title);
		desc = (TextView)this.findViewById(R.id.part3_04_description);

		patient = (ImageView)this.findViewById(R.id.part3_04_patient);
		person = (ImageView)this.findViewById(R.id.part3_04_person);
		person_blink = (ImageView)this.findViewById(R.id.part3_04_person_blink);
		touch = (ImageView)this.findViewById(R.id.part3_04_touch);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake3);
		next = (ImageView)this.findViewById(R.id.part3_04_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		blink2 = AnimationUtils.loadAnimation(this, R.anim.blink2);
		cube_btn =  (ImageView)this.findViewById(R.id.cube_btn);		

		type  = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
		type2  = Typeface.createFromAsset(getAssets(),"fonts/SpoqaLight.ttf");
		title.setTypeface(type);
		desc.setTypeface(type2);

		// Any language value other than "en" or "kr" leaves player null, so start() throws and the
		// catch only logs it; title and description then keep whatever the layout set.
		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				title.setText("The Procedure of CPR");
				desc.setText("Asking for help : Ask people nearby to call 911.");
				player = MediaPlayer.create(Part3_04.this, R.raw.part3_4_en);
			}
			else if(Data.language.equals("kr")){
				title.setText("심폐소생술 방법");
				desc.setText("도움요청 단계 : 주변 사람들에게 119 신고 요청을 합니다.");
				player = MediaPlayer.create(Part3_04.this, R.raw.part3_4_kr);
			}
			player.start();

		}
		catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}

		is_finish = false;

		//initialize
		rl = (RelativeLayout)findViewById(R.id.part3_04_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);

		//guide start
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				person.setOnClickListener(Part3_04.this);

				touch.setVisibility(View.VISIBLE);
				touch.setAnimation(shake);
				person_blink.setVisibility(View.VISIBLE);
				person_blink.setAnimation(blink2);
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);	

	}

	/**
	 * One listener serves the person image, cube_btn and the root layout; a layout click matches
	 * neither branch and does nothing.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.part3_04_person){
			touch.setVisibility(View.INVISIBLE);
			touch.clearAnimation();
			person_blink.setVisibility(View.INVISIBLE);
			person_blink.clearAnimation();
			// Clearing the listener keeps repeated taps from restarting the clip while the hints
			// are hidden; the second handler sets it again after 2000 ms.
			person.setOnClickListener(null);

			if (player != null && player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}

			try{
				Log.e(TAG, "--- START PLAYER ---");
				// The old player is released before create() replaces the reference, so only one
				// MediaPlayer is held at a time.
				if (player != null) player.release();
				if(Data.language.equals("en"))
					player = MediaPlayer.create(Part3_04.this, R.raw.call_119_en);
				else if(Data.language.equals("kr"))
					player = MediaPlayer.create(Part3_04.this, R.raw.call_119_kr1);
				player.start();
			}
			catch(Exception e){
				Log.e(TAG, "onCreate : Sound Error");
			}
			
			//guide start
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					touch.setVisibility(View.VISIBLE);
					touch.setAnimation(shake);
					person_blink.setVisibility(View.VISIBLE);
					person_blink.setAnimation(blink2);
					person.setOnClickListener(Part3_04.this);
					is_finish = true;
					next.setVisibility(View.VISIBLE);
					next.setAnimation(blink);
				}
			};
			handler.sendEmptyMessageDelayed(0, 2000);	
		}


		// Also runs after the person branch, but only cube_btn matches; with player null (creation
		// failed or already released) the tap does nothing.
		switch (v.getId() ) {
		case R.id.cube_btn :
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

	/**
	 * Returns false for ACTION_DOWN and for short moves, so the layout keeps its normal touch
	 * handling; only a completed swipe is consumed.
	 */
	public boolean onTouch(View v, MotionEvent event){
		if(v.getId()==R.id.part3_04_layout){
			
			// Stays 0 for ACTION_DOWN and for every action other than ACTION_UP, so those fall
			// into the under-100 return below.
			float handledistance = 0;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				pressedX = event.getX();
				Log.i(TAG, pressedX + "");
				break;
			case MotionEvent.ACTION_UP :
				float currentX = event.getX();
				// A positive value means the finger moved left: pressedX 500 and an up event at
				// 350 give 150, which passes the 100 threshold and goes forward; an up event at
				// 450 gives 50 and is ignored.
				handledistance = pressedX - currentX;
				Log.i(TAG, pressedX + " " + handledistance);
				break;
			}
			
			if (Math.abs(handledistance) < 100) {
				return false;
			}
			
			// A forward swipe before is_finish is set matches neither branch but still returns
			// true, consuming the gesture without navigating.
			if (is_finish && handledistance > 0) {
				//다음 페이지로 이전
				Intent myIntent = new Intent(Part3_04.this, Part3_05.class);
				Part3_04.this.startActivity(myIntent);			
				Part3_04.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				// The next activity is started and the transition set before this call, because
				// finish_activity ends by calling finish().
				finish_activity();
			}
			else if (handledistance < 0) {
				//이전 페이지로 이전
				Intent myIntent = new Intent(Part3_04.this, Part3_03.class);
				Part3_04.this.startActivity(myIntent);			
				Part3_04.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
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
		// Cancelling the pending what=0 message matters because handleMessage would otherwise
		// touch view fields that are nulled below.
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
		person_blink = null;
		blink2 = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		
		patient = null;
		person = null;
		touch = null;
		shake = null;
		System.gc();
		finish();
	}

}

/*
 * Presents the artificial-respiration step. onCreate picks a language-specific frame animation for
 * the patient image and starts it, sets the title and description, and starts the narration. After
 * 500 ms a Handler message shows the blinking next arrow and sets is_finish, which unlocks the
 * forward swipe. Only cube_btn reacts to clicks, pausing or resuming the narration. A swipe of at
 * least 100 px on the root layout goes to Part3_07 or back to Part3_05 through finish_activity,
 * which cancels the pending message, releases the player and ends the activity.
 */
package com.melrafen.heartiedu.UI_Part3;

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

public class Part3_06 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "Part3_06";

	MediaPlayer player;

	RelativeLayout rl;
	ImageView cube_btn;

	Typeface type, type2;
	TextView title, desc;

	ImageView next;
	Animation blink;

	float pressedX;

	boolean is_finish; 

	Handler handler;

	ImageView patient;
	/**
	 * Frame animation taken from the patient image's background; it holds whichever of the two
	 * respiration drawables the language branch chose.
	 */
	AnimationDrawable patient_frame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part3_06);  
		Log.d(TAG , "onCreate");

		title = (TextView)this.findViewById(R.id.part3_06_title);
		desc = (TextView)this.findViewById(R.id.part3_06_description);

		next = (ImageView)this.findViewById(R.id.part3_06_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn =  (ImageView)this.findViewById(R.id.cube_btn);		

		type  = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
		type2  = Typeface.createFromAsset(getAssets(),"fonts/SpoqaLight.ttf");	
		title.setTypeface(type);
		desc.setTypeface(type2);

		patient = (ImageView)this.findViewById(R.id.part3_06_patient);

		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				patient.setBackgroundResource(R.drawable.cpr_respiration2);
				// The cast requires the background to be an AnimationDrawable; a
				// ClassCastException here, like a null player, is caught and only logged, and the
				// rest of the block, including text and sound, is skipped.
				patient_frame = (AnimationDrawable)patient.getBackground();
				patient_frame.start();
				title.setText("The Procedure of CPR");
				desc.setText("Artificial respiration : After opening the airway by grabbing and tilting up the chin, slowly blow air on his mouth.");
				// Only the English text is set to size 25 (scaled sp), while the Korean text keeps
				// the size from the layout.
				desc.setTextSize(25);
				player = MediaPlayer.create(Part3_06.this, R.raw.part3_6_en);
			}
			else if(Data.language.equals("kr")){
				patient.setBackgroundResource(R.drawable.cpr_respiration);
				patient_frame = (AnimationDrawable)patient.getBackground();
				patient_frame.start();
				title.setText("심폐소생술 방법");
				desc.setText("인공호흡 단계 : 아래 턱을 쥐고 위로 젖혀 기도를 확보한 후 환자의 입에 공기를 천천히 불어넣습니다. 2회 반복합니다.");
				player = MediaPlayer.create(Part3_06.this, R.raw.part3_6_kr);
			}
			player.start();

		}
		catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}

		// False until the guide message below runs; only the forward swipe checks it.
		is_finish = false;

		//initialize
		rl = (RelativeLayout)findViewById(R.id.part3_06_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);

		//guide start
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);	

	}

	/**
	 * Only forwards to the superclass, so focus changes have no effect on this page.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}  

	/**
	 * This page has no patient tap; the only click handled is cube_btn, which either pauses the
	 * narration and shows cube_icon_gs or resumes it and shows cube_icon.
	 */
	public void onClick(View v) {

		switch (v.getId() ) {
		case R.id.cube_btn :
			// player is null when creation failed or after finish_activity released it, and then
			// the tap does nothing.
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

	public boolean onTouch(View v, MotionEvent event){
		if(v.getId()==R.id.part3_06_layout){
			
			float handledistance = 0;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				pressedX = event.getX();
				Log.i(TAG, pressedX + "");
				break;
			case MotionEvent.ACTION_UP :
				float currentX = event.getX();
				handledistance = pressedX - currentX;
				Log.i(TAG, pressedX + " " + handledistance);
				break;
			}
			
			// ACTION_DOWN leaves the distance at 0 and returns false here. Only an ACTION_UP at
			// least 100 px from pressedX navigates: 600 down and 450 up give 150, which moves
			// forward once is_finish is true.
			if (Math.abs(handledistance) < 100) {
				return false;
			}
				
			// Before the 500 ms message arrives, a leftward swipe still returns true but starts
			// nothing.
			if (is_finish && handledistance > 0) {
				//다음 페이지로 이전
				Intent myIntent = new Intent(Part3_06.this, Part3_07.class);
				Part3_06.this.startActivity(myIntent);			
				Part3_06.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			}
			else if (handledistance < 0) {
				//이전 페이지로 이전
				Intent myIntent = new Intent(Part3_06.this, Part3_05.class);
				Part3_06.this.startActivity(myIntent);			
				Part3_06.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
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
		// Removes the guide message if the user leaves within 500 ms, so handleMessage never
		// touches next after it is nulled.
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
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		
		patient =null;
		patient_frame = null;
		
		System.gc();
		finish();
	}

}

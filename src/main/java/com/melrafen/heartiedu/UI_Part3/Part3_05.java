/*
 * Presents the chest-compression step. onCreate sets language-specific text and narration, and
 * after 500 ms a message reveals the tap hint, the blinking patient and the next arrow, and sets
 * is_finish. Tapping the patient hides the hints, plays a counting clip and queues 61 Handler
 * messages that swap patient and patient2 every 300 ms, drawing 30 compressions. The last of those
 * messages restores the hints and re-enables the patient listener. cube_btn pauses or resumes the
 * current clip, and a swipe of at least 100 px on the layout goes to Part3_06 when is_finish is
 * set, or back to Part3_04, through finish_activity.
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

public class Part3_05 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{

	private static final String TAG = "Part3_05";

	MediaPlayer player;

	RelativeLayout rl;
	ImageView cube_btn;

	Typeface type, type2;
	TextView title, desc;

	ImageView patient, patient2, patient_blink, touch, next;
	Animation shake, blink, blink2;

	float pressedX;

	/**
	 * Number of compression messages handled so far; it is reset to 0 just before the 61 messages
	 * are queued, and even values show patient while odd values show patient2.
	 */
	int count;
	boolean is_finish; 

	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part3_05);  
		Log.d(TAG , "onCreate");

		title = (TextView)this.findViewById(R.id.part3_05_title);
		desc = (TextView)this.findViewById(R.id.part3_05_description);

		patient = (ImageView)this.findViewById(R.id.part3_05_patient);
		patient2 = (ImageView)this.findViewById(R.id.part3_05_patient2);
		patient_blink = (ImageView)this.findViewById(R.id.part3_05_patient_blink);
		touch = (ImageView)this.findViewById(R.id.part3_05_touch);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake3);
		next = (ImageView)this.findViewById(R.id.part3_05_next);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		blink2 = AnimationUtils.loadAnimation(this, R.anim.blink2);
		cube_btn =  (ImageView)this.findViewById(R.id.cube_btn);		

		type  = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
		type2  = Typeface.createFromAsset(getAssets(),"fonts/SpoqaLight.ttf");
		title.setTypeface(type);
		desc.setTypeface(type2);

		try{
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")){
				title.setText("The Procedure of CPR");
				desc.setText("Chest compression : Strip his top and do chest compression 30 times by pressing the center of his chest.");
				// Only the English text is set to size 25, which TextView.setTextSize(float)
				// treats as scaled sp.
				desc.setTextSize(25);
				player = MediaPlayer.create(Part3_05.this, R.raw.part3_5_en);
			}
			else if(Data.language.equals("kr")){
				title.setText("심폐소생술 방법");
				desc.setText("가슴압박 단계 : 환자의 상의를 벗기고, 가슴의 중앙을 눌러 가슴압박을 30회 실시합니다.");
				player = MediaPlayer.create(Part3_05.this, R.raw.part3_5_kr);
			}
			player.start();

		}
		catch(Exception e){
			Log.e(TAG, "onCreate : Sound Error");
		}

		is_finish = false;

		//initialize
		rl = (RelativeLayout)findViewById(R.id.part3_05_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		cube_btn.setOnClickListener(this);

		//guide start
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				touch.setVisibility(View.VISIBLE);
				touch.setAnimation(shake);
				patient_blink.setVisibility(View.VISIBLE);
				patient_blink.setAnimation(blink2);
				// The patient becomes tappable only here, so the compression sequence cannot start
				// before this first message.
				patient.setOnClickListener(Part3_05.this);
				is_finish = true;
				next.setVisibility(View.VISIBLE);
				next.setAnimation(blink);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);	

	}

	public void onClick(View v) {
		if(v.getId()==R.id.part3_05_patient){
			touch.setVisibility(View.INVISIBLE);
			touch.clearAnimation();
			patient_blink.setVisibility(View.INVISIBLE);
			patient_blink.clearAnimation();

			if (player != null && player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}

			try{
				Log.e(TAG, "--- START PLAYER ---");
				if (player != null) player.release();
				player = MediaPlayer.create(Part3_05.this, R.raw.count_30_1);
				player.start();
			}
			catch(Exception e){
				Log.e(TAG, "onCreate : Sound Error");
			}

			// Disabled while the frames play, so a second tap cannot reset count and queue another
			// overlapping batch; the final frame sets it again.
			patient.setOnClickListener(null);

			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Message 0 (count 0) shows patient, message 1 shows patient2, and so on. Odd
					// counts 1 through 59 give 30 presses, and message 60 is the only one where
					// count/2 equals 30, so it ends the sequence.
					if(count%2==0){
						patient.setVisibility(View.VISIBLE);
						patient2.setVisibility(View.INVISIBLE);
						if(count/2==30){
							touch.setVisibility(View.VISIBLE);
							touch.setAnimation(shake);
							patient.setOnClickListener(Part3_05.this);
							rl.setOnClickListener(Part3_05.this);
							rl.setOnTouchListener(Part3_05.this);
							is_finish = true;
							next.setVisibility(View.VISIBLE);
							next.setAnimation(blink);
							patient_blink.setVisibility(View.VISIBLE);
							patient_blink.setAnimation(blink2);
						}
					}
					else{
						patient.setVisibility(View.INVISIBLE);
						patient2.setVisibility(View.VISIBLE);
					}
					count++;
				}
			};
			// Must be reset before sending, since each message reads count when it arrives.
			count = 0;
			// Delays are 5700 + 300*i for i = 0..60, so the first frame lands 5.7 s after the tap
			// and the last at 5700 + 18000 = 23700 ms.
			for(int i=0; i<61; i++)
				handler.sendEmptyMessageDelayed(0, 300*i+5700);
		}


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
	 * Only ACTION_UP produces a distance; anything under 100 px returns false so normal handling
	 * continues.
	 */
	public boolean onTouch(View v, MotionEvent event){
		if(v.getId()==R.id.part3_05_layout){

			float handledistance = 0;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				pressedX = event.getX();
				Log.i(TAG, pressedX + "");
				break;
			case MotionEvent.ACTION_UP :
				float currentX = event.getX();
				// pressedX 200 and an up event at 420 give -220, a rightward swipe that returns to
				// Part3_04 whether or not is_finish is set.
				handledistance = pressedX - currentX;
				Log.i(TAG, pressedX + " " + handledistance);
				break;
			}
			
			if (Math.abs(handledistance) < 100) {
				return false;
			}
			
			// is_finish was already set by the first guide message, so the forward swipe also
			// works while compression frames are still playing.
			if (is_finish && handledistance > 0) {
				//다음 페이지로 이전
				Intent myIntent = new Intent(Part3_05.this, Part3_06.class);
				Part3_05.this.startActivity(myIntent);			
				Part3_05.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			}
			else if (handledistance < 0) {
				//이전 페이지로 이전
				Intent myIntent = new Intent(Part3_05.this, Part3_04.class);
				Part3_05.this.startActivity(myIntent);			
				Part3_05.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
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
		// All 61 frame messages share what=0, so this single call drops every one not yet
		// delivered before the views they update are nulled.
		handler.removeMessages(0);
		if (player != null) {
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			// Nulling the field makes a later cube_btn tap hit its null check instead of reaching
			// a released player.
			player = null;
		}
		next = null;
		blink = null;
		blink2 =null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		
		patient = null;
		patient_blink = null;
		
		System.gc();
		finish();
	}

}

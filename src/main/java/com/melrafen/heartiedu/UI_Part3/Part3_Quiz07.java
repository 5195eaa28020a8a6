/*
 * Runs an artificial-respiration quiz screen in which the user taps the patient's mouth once and
 * then gives two timed press-and-release breaths on it. The first tap starts a counting sound and
 * arms the touch handling. Each press swaps the patient image and stops the hint animations, and
 * each release restores them and marks the answer wrong if the press lasted under one second.
 * After the second breath the screen shows feedback and a button that goes either to the next quiz
 * or back to this one, and finish_activity releases the players and views before closing.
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
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part3_Quiz07 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG="Part3_Quiz07";
	Typeface type;
	ImageView patient;
	ImageView patient2;
	ImageView patient_blink;
	ImageView mouth;
	ImageView touch;
	
	TextView question;
	ImageView feedback;
	ImageView btn;
	/**
	 * Chooses what the result button does: 0 opens Part3_Quiz08 and 1 restarts this screen;
	 * onTouch sets it when the result is shown.
	 */
	int btn_type;
	
	MediaPlayer player;
	MediaPlayer effect;
	
	Animation shake;
	Animation blink;
	
	/**
	 * Time of the latest ACTION_DOWN on the mouth, read back at ACTION_UP to measure how long the
	 * breath was held.
	 */
	long start_time;
	/**
	 * Starts true and is only ever set false, so a single short breath fails the whole attempt.
	 */
	boolean is_correct;
	/**
	 * Step counter: 0 before the first tap, 1 after it, then raised on each release, so 3 means
	 * two breaths are done.
	 */
	int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_part3_07);
		Log.d(TAG, "onCreate");
		
		is_correct=true;
		
		patient = (ImageView) findViewById(R.id.quiz_part3_07_patient);
		patient2 = (ImageView) findViewById(R.id.quiz_part3_07_patient2);
		patient_blink = (ImageView) findViewById(R.id.quiz_part3_07_patient_blink);
		mouth = (ImageView) findViewById(R.id.quiz_part3_07_mouth);
		touch = (ImageView) findViewById(R.id.quiz_part3_07_touch);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake3);
		blink = AnimationUtils.loadAnimation(this, R.anim.blink2);
		touch.setAnimation(shake);
		patient_blink.setVisibility(View.VISIBLE);
		patient_blink.setAnimation(blink);
		
		btn_type=0;
		count=0;
		btn = (ImageView) findViewById(R.id.quiz_part3_07_btn);
		feedback = (ImageView) findViewById(R.id.quiz_part3_07_feedback);
		question = (TextView) findViewById(R.id.quiz_part3_07_question);

		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		question.setTypeface(type);
		if (Data.language.equals("en"))
			question.setText("Q. Follow the steps of artificial respiration in order.");
		else if (Data.language.equals("kr"))
			question.setText("Q. 인공호흡을 순서에 맞춰 진행해 주세요.");
		
		// Enable the mouth listeners only after a short delay
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				mouth.setOnClickListener(Part3_Quiz07.this);
				mouth.setOnTouchListener(Part3_Quiz07.this);
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onClick(View v) {
		// This branch runs only after onTouch has attached this listener to the button, which
		// happens once the result is shown.
		if (v.getId() == R.id.quiz_part3_07_btn) {
			if (btn_type==0) {
				Intent intent = new Intent(Part3_Quiz07.this, Part3_Quiz08.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			}
			else if (btn_type==1) {
				Intent intent = new Intent(Part3_Quiz07.this, Part3_Quiz07.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			}
		}
		// While count is 0, onTouch returns false for the mouth, so the click still reaches this
		// method; afterwards onTouch consumes mouth events and this branch is not reached again.
		if (count==0 && v.getId() == R.id.quiz_part3_07_mouth) {
			count=1;
			is_correct=true;
			patient.setImageResource(R.drawable.img_quiz_airway);
			try
			{
				Log.e(TAG, "--- START PLAYER ---");
				// If the player cannot be created and create returns null, start throws, and the
				// catch leaves the quiz running without sound.
				player = MediaPlayer.create(this, R.raw.count_respiration);
				player.start();
			}
			catch (Exception e)
			{
				Log.e(TAG, "onCreate : Sound Error");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false for any other view or state lets normal click handling run.
		boolean result = true;
		int v_id = v.getId();
		// For example, after the first tap count is 1; the first breath's release raises it to 2
		// and the second breath's release raises it to 3, which ends the quiz.
		if (count>=1 && v_id == R.id.quiz_part3_07_mouth) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch.setVisibility(View.INVISIBLE);
				touch.clearAnimation();
				patient_blink.setVisibility(View.INVISIBLE);
				patient_blink.clearAnimation();
				patient.setVisibility(View.INVISIBLE);
				patient2.setVisibility(View.VISIBLE);
				start_time = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				touch.setVisibility(View.VISIBLE);
				touch.setAnimation(shake);
				patient_blink.setVisibility(View.VISIBLE);
				patient_blink.setAnimation(blink);
				patient.setVisibility(View.VISIBLE);
				patient2.setVisibility(View.INVISIBLE);
				// A breath held shorter than one second counts as wrong
				if (System.currentTimeMillis()-start_time < 1000)
					is_correct=false;
				// With a 1500 ms and then an 800 ms breath, count reaches 3 with is_correct false,
				// so the fail branch runs.
				count++;
				if (count==3)
				{
					// The counting sound is stopped so it does not play over the result effect.
					if (player != null && player.isPlaying()) 
					{
						Log.e(TAG, "--- STOP PLAYER ---");
						player.stop();
					}
					if (is_correct)
					{
						try
						{
							Log.e(TAG, "--- START PLAYER ---");
							effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
							effect.start();
						}
						catch (Exception e)
						{
							Log.e(TAG, "onCreate : Sound Error");
						}
						// Removing both listeners stops further breaths from raising count past 3
						// or changing the result.
						mouth.setOnClickListener(null);
						mouth.setOnTouchListener(null);
						feedback.setVisibility(View.VISIBLE);
						btn.setVisibility(View.VISIBLE);
						if (Data.language.equals("en")) {
							feedback.setImageResource(R.drawable.img_quiz_answer_good_en);
							btn.setImageResource(R.drawable.btn_quiz_next_en);
						} else if (Data.language.equals("kr")) {
							feedback.setImageResource(R.drawable.img_quiz_answer_good_kr);
							btn.setImageResource(R.drawable.btn_quiz_next_kr);
						}
						btn.setOnClickListener(this);
						btn_type = 0;
					}
					else
					{
						// Same flow as the correct branch, but it uses the fail images and sets
						// the button to restart this activity.
						try
						{
							Log.e(TAG, "--- START PLAYER ---");
							effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
							effect.start();
						}
						catch (Exception e)
						{
							Log.e(TAG, "onCreate : Sound Error");
						}
						mouth.setOnClickListener(null);
						mouth.setOnTouchListener(null);
						feedback.setVisibility(View.VISIBLE);
						if (Data.language.equals("en")) {
							feedback.setImageResource(R.drawable.img_quiz_answer_fail_en);
							btn.setImageResource(R.drawable.btn_quiz_retry_en);
						} else if (Data.language.equals("kr")) {
							feedback.setImageResource(R.drawable.img_quiz_answer_fail_kr);
							btn.setImageResource(R.drawable.btn_quiz_retry_kr);
						}
						btn.setVisibility(View.VISIBLE);
						btn.setOnClickListener(this);
						btn_type=1;
					}
				}
				break;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity()
	{
		// Called from both button paths; it stops and releases both players and clears the view
		// fields before finish, so no sound keeps playing after the screen closes.
		if(player != null)
		{
			if (player.isPlaying()) 
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
				
			}
			player.release();
			player=null;
		}
		if(effect != null)
		{
			if (effect.isPlaying()) 
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect=null;
		}
		type=null;
		patient=null;
		patient2=null;
		mouth=null;
		touch=null;
		shake=null;
		question=null;
		feedback=null;
		btn=null;
		System.gc();
		finish();
	}
	
}

/*
 * Runs a one-tap quiz asking where chest compressions go, in English or Korean. A touch on the
 * correct_position view marks the answer right and shows a circle, and a touch on the patient view
 * marks it wrong. The shared button then acts by btn_type as submit, next or retry. A wrong answer
 * offers a hint that plays narration and shows an image, with a back button returning to the
 * submit state. Listeners are attached 200 ms after onCreate, and finish_activity stops and
 * releases both players before moving on.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part4_Quiz02 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "Part4_Quiz02";
	
	ImageView patient;
	ImageView correct_position;
	ImageView circle;
	TextView question;
	ImageView feedback;
	ImageView back_btn;
	ImageView hint_btn;
	ImageView btn;
	
	/**
	 * Set by onTouch on each ACTION_DOWN: true for the correct_position view, false for the
	 * patient view; read when the submit button is pressed.
	 */
	boolean is_correct;
	boolean is_visible;
	
	Typeface type;
	
	int btn_type; 
	// 0 : submit image, 1 : next image, 2: retry image

	MediaPlayer player;
	/**
	 * Short correct or fail sound, created anew on each submit; player holds the hint narration.
	 */
	MediaPlayer effect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_part4_02);
		
		Log.d(TAG, "onCreate");

		is_correct = false;
		is_visible = false;
	
		patient = (ImageView) findViewById(R.id.quiz_part4_02_patient);
		correct_position = (ImageView) findViewById(R.id.quiz_part4_02_correct_position);
		circle = (ImageView) findViewById(R.id.quiz_part4_02_circle);
		btn = (ImageView) findViewById(R.id.quiz_part4_02_btn); 
		btn_type = 0;
		hint_btn = (ImageView) findViewById(R.id.quiz_part4_02_hint_btn);
		back_btn = (ImageView) findViewById(R.id.quiz_part4_02_back_btn);
		feedback = (ImageView) findViewById(R.id.quiz_part4_02_feedback);
		
		question = (TextView) findViewById(R.id.quiz_part4_02_question);
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		question.setTypeface(type);
		
		if(Data.language.equals("en"))
		{	
			question.setText("Q. Where is the right position for chest compression?");
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr"))
		{
			question.setText("Q. 올바른 흉부 압박의 위치를 선택해주세요.");
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}
		
		// The circle marks a correct selection and stays hidden until correct_position is touched.
		circle.setVisibility(View.INVISIBLE);
		
		// listeners are registered only after a short delay
		Handler handler = new Handler() {

            @Override  
            public void handleMessage(Message msg) {  
            	patient.setOnClickListener(Part4_Quiz02.this);
        		patient.setOnTouchListener(Part4_Quiz02.this);
        		correct_position.setOnClickListener(Part4_Quiz02.this);
                correct_position.setOnTouchListener(Part4_Quiz02.this);
        		btn.setOnClickListener(Part4_Quiz02.this);
            }
        };   
        
        // Until this message runs no view has a listener, so taps in the first 200 ms are ignored;
        // hint_btn and back_btn get theirs only later from onClick.
        handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.quiz_part4_02_btn:
			if(btn_type == 0)
			{
				// If nothing has been touched yet, is_correct is still false from onCreate, so
				// submitting counts as a wrong answer.
				if(is_correct)
				{
					try
					{
						Log.e(TAG, "--- START PLAYER ---");
				        // The previous effect is released first so repeated submits hold only one
				        // effect player.
				        if (effect != null) effect.release();
				        effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
				        effect.start();
					}
					catch(Exception e)
					{
						Log.e(TAG, "onCreate : Sound Error");
					}
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en"))
					{
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						btn.setImageResource(R.drawable.btn_quiz_next_en);
					}
					else if(Data.language.equals("kr"))
					{
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}
					// From here the button advances to Part4_Quiz03; detaching the patient
					// listeners stops touches there from hiding the circle.
					btn_type = 1;
					patient.setOnClickListener(null);
					patient.setOnTouchListener(null);
				}
				else 
				{
					try
					{
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
			            effect.start();
					}
					catch(Exception e)
					{
						Log.e(TAG, "onCreate : Sound Error");
					}
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en"))
					{
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
						btn.setImageResource(R.drawable.btn_quiz_retry_en);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
					}
					else if(Data.language.equals("kr"))
					{
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
						btn.setImageResource(R.drawable.btn_quiz_retry_kr);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
					}
					// Retry state; the hint button becomes visible and clickable only on this
					// path.
					btn_type = 2;
					hint_btn.setVisibility(View.VISIBLE);
					patient.setOnClickListener(null);
					patient.setOnTouchListener(null);
					hint_btn.setOnClickListener(Part4_Quiz02.this);
				}
			}
			else if(btn_type == 1)
			{
				Intent intent = new Intent(Part4_Quiz02.this,
	    				Part4_Quiz03.class);
				startActivity(intent);
       			overridePendingTransition(R.anim.left_in, R.anim.left_out);
       			
       			finish_activity();
			}
			else
			{
				// Retry hides the feedback and hint, restores the submit image and reattaches the
				// patient listeners so a new position can be chosen.
				feedback.setVisibility(View.INVISIBLE);
				if(Data.language.equals("en"))
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
					else if(Data.language.equals("kr"))
						btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				btn_type = 0;
				hint_btn.setVisibility(View.INVISIBLE);
				patient.setOnClickListener(Part4_Quiz02.this);
        		patient.setOnTouchListener(Part4_Quiz02.this);
				hint_btn.setOnClickListener(null);
				circle.setVisibility(View.INVISIBLE);
				is_visible = false;
			}
			break;
		case R.id.quiz_part4_02_hint_btn:
			// While the hint shows, btn and hint_btn are hidden and unclickable, so back_btn is
			// the only button that leaves this state.
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			
			back_btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			back_btn.setOnClickListener(this);
			
			try
			{
				Log.e(TAG, "--- START PLAYER ---");
				// Any earlier narration player is released before the language-specific one is
				// created; the hint image reuses the feedback view.
				if (player != null) player.release();
				if(Data.language.equals("en"))
				{
					player = MediaPlayer.create(this, R.raw.part4_2_en);
					feedback.setImageResource(R.drawable.ss_13_en);
				}
				else if(Data.language.equals("kr"))
				{
					player = MediaPlayer.create(this, R.raw.part4_2_kr);
					feedback.setImageResource(R.drawable.ss_13_kr);
				}
				player.start();
			}
			catch(Exception e)
			{
				Log.e(TAG, "onCreate : Sound Error");
			}
			
			break;
		case R.id.quiz_part4_02_back_btn:
			// Stopping rather than releasing keeps player for release in finish_activity or
			// onDestroy, or before the next hint creates another.
			if(player != null && player.isPlaying()) 
	    	{
	    		Log.e(TAG, "--- STOP PLAYER ---");
	    		player.stop();
	    	}
			btn.setOnClickListener(this);
			back_btn.setOnClickListener(null);
			
			feedback.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.VISIBLE);
			if(Data.language.equals("en"))
				btn.setImageResource(R.drawable.btn_quiz_submit_en);
			else if(Data.language.equals("kr"))
				btn.setImageResource(R.drawable.btn_quiz_submit_kr);
			// Returns to the submit state as the retry branch does, and also restores the btn
			// visibility hidden by the hint.
			btn_type = 0;
			back_btn.setVisibility(View.INVISIBLE);
			patient.setOnClickListener(Part4_Quiz02.this);
    		patient.setOnTouchListener(Part4_Quiz02.this);
			hint_btn.setOnClickListener(null);
			circle.setVisibility(View.INVISIBLE);
			is_visible = false;
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int v_id = v.getId();
		
		// Both branches react only to ACTION_DOWN but return true for every action, consuming the
		// whole gesture.
		if(v_id == R.id.quiz_part4_02_correct_position)
		{
			switch(event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	circle.setVisibility(View.VISIBLE);
	            	is_visible = true;
	            	is_correct = true;
	                break;
			}
			return true;
		}
		else if(v_id == R.id.quiz_part4_02_patient)
		{
			switch(event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	circle.setVisibility(View.INVISIBLE);
	            	is_visible = false;
	            	is_correct = false;
	                break;
			}
			return true;
		}
		return false;
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		if(player != null) 
		{
			player.release();
			player = null;
		}
		if(effect != null) 
		{
			effect.release();
			effect = null;
		}
	}
	
	/**
	 * Stops any playing sound, releases both players and nulls them so onDestroy skips a second
	 * release, then drops view and typeface references before finishing.
	 */
	protected void finish_activity()
	{
		if(player != null) 
		{
			if(player.isPlaying())
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;	
		}
		
		if(effect != null) 
		{
			if(effect.isPlaying())
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect = null;	
		}
		
		type = null;
		patient = null;
		correct_position = null;
		circle = null;
		question = null;
		feedback = null;
		back_btn = null;
		hint_btn = null;
		btn = null;
		
		System.gc();
		finish();
	}
}

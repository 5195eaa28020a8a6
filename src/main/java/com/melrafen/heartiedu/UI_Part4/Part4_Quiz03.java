/*
 * Runs one four-choice quiz screen. The learner picks at most one answer and submits it. On a
 * right answer the button turns into Next; on a wrong one it turns into Retry and a Hint button
 * appears. onCreate fills the texts for the language in Data.language and attaches this activity
 * as click listener after a 200 ms delay. From then on onClick drives everything through btn_type
 * and the four answer_sheet flags, attaching and removing listeners so a view reacts only in the
 * steps that allow it. The MediaPlayer fields are released by finish_activity or onDestroy,
 * whichever runs first, and set to null so the other skips them.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part4_Quiz03 extends ParentActivity implements View.OnClickListener {

	private static final String TAG = "Part4_Quiz03";
	
	/**
	 * Holds the hint narration; each hint tap releases the previous instance before creating a new
	 * one.
	 */
	MediaPlayer player;
	/**
	 * Holds the right or wrong sound, replaced the same way on each submit.
	 */
	MediaPlayer effect;
	ImageView feedback, back_btn;
	ImageView answer1_btn, answer2_btn, answer3_btn, answer4_btn;
	ImageView btn, hint_btn;
	TextView question;
	TextView answer1_txt, answer2_txt, answer3_txt, answer4_txt;
	/**
	 * Selects what btn does: 0 submits the chosen answer, 1 goes on to Part4_Quiz04 after a right
	 * answer, and 2 resets the screen for a retry after a wrong answer.
	 */
	int btn_type;

	/**
	 * One flag per choice; the click handling keeps at most one of them true, and all four are
	 * false when nothing is selected.
	 */
	boolean answer_sheet1;
	boolean answer_sheet2;
	boolean answer_sheet3;
	boolean answer_sheet4;
	
	Typeface type;
	Typeface type2;

	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_multiple_choice);
		Log.d(TAG, "onCreate");
		
		btn = (ImageView) findViewById(R.id.quiz_mc_btn);
		btn_type = 0;
		hint_btn = (ImageView) findViewById(R.id.quiz_mc_hint_btn);
		back_btn = (ImageView) findViewById(R.id.quiz_mc_back_btn);

		
		feedback = (ImageView) findViewById(R.id.quiz_mc_feedback);
		
		question = (TextView) findViewById(R.id.quiz_mc_question);
		answer1_txt = (TextView) findViewById(R.id.quiz_mc_answer1_txt);
		answer2_txt = (TextView) findViewById(R.id.quiz_mc_answer2_txt);
		answer3_txt = (TextView) findViewById(R.id.quiz_mc_answer3_txt);
		answer4_txt = (TextView) findViewById(R.id.quiz_mc_answer4_txt);
		
		answer1_btn = (ImageView) findViewById(R.id.quiz_mc_answer1_btn);
		answer2_btn = (ImageView) findViewById(R.id.quiz_mc_answer2_btn);
		answer3_btn = (ImageView) findViewById(R.id.quiz_mc_answer3_btn);
		answer4_btn = (ImageView) findViewById(R.id.quiz_mc_answer4_btn);

		answer_sheet1 = false; // answer sheet
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;

		// The answer-key fields are not declared in this class, so they come from ParentActivity;
		// only the second choice, 5~6cm, is marked true.
		right_answer1 = false; // Real answer sheet
		right_answer2 = true;
		right_answer3 = false;
		right_answer4 = false;
		
		// The regular weight is used for the question and the light weight for the four choices.
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		question.setTypeface(type);
		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);
		
		// Only "en" and "kr" are handled; any other value leaves the layout's own texts and submit
		// image in place.
		if(Data.language.equals("en"))
		{
			question.setText("Q. At least how deep should you press the chest?");
			answer1_txt.setText("4~5cm");
			answer2_txt.setText("5~6cm");
			answer3_txt.setText("6~7cm");
			answer4_txt.setText("7~8cm");
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr"))
		{
			question.setText("Q. 가슴 압박은 몇 cm로 눌러야 할까요?");
			answer1_txt.setText("4~5cm");
			answer2_txt.setText("5~6cm");
			answer3_txt.setText("6~7cm");
			answer4_txt.setText("7~8cm");
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}

		
		// enable the click listeners after a short delay
		Handler clickDelay = new Handler() {
	         
	         // Wires the four choice images, their labels and btn. hint_btn and back_btn get no
	         // listener here; a wrong answer or a hint tap enables them later.
	         @Override
	         public void handleMessage(Message msg) {
	     		answer1_btn.setOnClickListener(Part4_Quiz03.this);
	     		answer2_btn.setOnClickListener(Part4_Quiz03.this);
	     		answer3_btn.setOnClickListener(Part4_Quiz03.this);
	     		answer4_btn.setOnClickListener(Part4_Quiz03.this);
	     		answer1_txt.setOnClickListener(Part4_Quiz03.this);
	     		answer2_txt.setOnClickListener(Part4_Quiz03.this);
	     		answer3_txt.setOnClickListener(Part4_Quiz03.this);
	     		answer4_txt.setOnClickListener(Part4_Quiz03.this);
	     		btn.setOnClickListener(Part4_Quiz03.this);
	         }
	    };
	    // Until this message is handled, taps land on views with no listener and are ignored.
	    clickDelay.sendEmptyMessageDelayed(0, 200);

	}


	@Override
	public void onClick(View v) {
		
		Intent intent;
		// A choice's image and its label share one case, so tapping either one toggles the same
		// flag.
		switch (v.getId()) {
		case R.id.quiz_mc_answer1_btn:
		case R.id.quiz_mc_answer1_txt:
			// Tapping a selected choice clears it; tapping any other selects it and clears the
			// rest. For example, tapping choice 1 and then choice 3 leaves only answer_sheet3
			// true, and tapping choice 3 again leaves none selected.
			if (answer_sheet1) {

				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet1 = false;

			} else {
				
				
				answer1_btn.setImageResource(R.drawable.img_quiz_selected);
				answer_sheet1 = true;

				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet2 = false;
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet3 = false;
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet4 = false;
			}
			break;
			
		
		case R.id.quiz_mc_answer2_btn:
		case R.id.quiz_mc_answer2_txt:
			// Same toggle as the first choice, applied to choice 2.
			if (answer_sheet2) {

				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet2 = false;

			} else {
				
			
				answer2_btn.setImageResource(R.drawable.img_quiz_selected);
				answer_sheet2 = true;

				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet1 = false;
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet3 = false;
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet4 = false;
			}
			break;

			
		case R.id.quiz_mc_answer3_btn:
		case R.id.quiz_mc_answer3_txt:
			if (answer_sheet3) {

				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet3 = false;

			} else {
				
				
				answer3_btn.setImageResource(R.drawable.img_quiz_selected);
				answer_sheet3 = true;

				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet1 = false;
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet2 = false;
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet4 = false;
			}
			break;

			
			
		case R.id.quiz_mc_answer4_btn:
		case R.id.quiz_mc_answer4_txt:
			if (answer_sheet4) {

				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet4 = false;

			} else {
				
				
				answer4_btn.setImageResource(R.drawable.img_quiz_selected);
				answer_sheet4 = true;

				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet1 = false;
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet2 = false;
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer_sheet3 = false;
			}
			break;

			
		// Leaves the hint view and stops the narration if it is playing. btn gets its listener
		// back because the hint tap removed it. The screen then returns to the submit state with
		// no choice selected, the same reset as Retry, and back_btn is hidden.
		case R.id.quiz_mc_back_btn:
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
			btn_type = 0;
			back_btn.setVisibility(View.INVISIBLE);
			answer1_btn.setOnClickListener(this);
			answer1_txt.setOnClickListener(this);
			answer2_btn.setOnClickListener(this);
			answer2_txt.setOnClickListener(this);
			answer3_btn.setOnClickListener(this);
			answer3_txt.setOnClickListener(this);
			answer4_btn.setOnClickListener(this);
			answer4_txt.setOnClickListener(this);

			
			// hint_btn stays inert and hidden until another wrong answer.
			hint_btn.setOnClickListener(null);
			
			answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
			answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
			answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
			answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

			answer_sheet1 = false; // answer sheet
			answer_sheet2 = false;
			answer_sheet3 = false;
			answer_sheet4 = false;

			break;
		// Shows the hint. btn and hint_btn disappear and only back_btn stays active, so the only
		// way forward is back to a fresh attempt.
		case R.id.quiz_mc_hint_btn:
			
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			back_btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			back_btn.setOnClickListener(this);
			
			// Any exception while creating or starting the narration, such as calling start on a
			// null returned by MediaPlayer.create, is only logged. The screen still stays in the
			// hint state.
			try {
				Log.e(TAG, "--- START PLAYER ---");
				if (player != null) player.release();
				if(Data.language.equals("en")) {
					player = MediaPlayer.create(this, R.raw.part4_5_en);
					// feedback is still visible from the wrong answer; here its wrong-answer image
					// is replaced by the hint picture.
					feedback.setImageResource(R.drawable.ss_14_1_en);
				}
				else if(Data.language.equals("kr")) {
					player = MediaPlayer.create(this, R.raw.part4_5_kr);
					feedback.setImageResource(R.drawable.ss_14_kr);
				}
				player.start();
			} catch (Exception e) {
				Log.e(TAG, "onCreate : Sound Error");
			}
			
			break;
		case R.id.quiz_mc_btn:
			if(btn_type == 0)
			{
				// check_answer_mc receives the four selection flags; submitting with nothing
				// selected passes four falses.
				if (check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3,
						answer_sheet4)) {
					
					try {
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.start();
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						btn.setImageResource(R.drawable.btn_quiz_next_en);
					}
					else if(Data.language.equals("kr")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}
					// Moving to state 1 and removing every choice listener freezes the answer
					// while the feedback is shown.
					btn_type = 1;
					answer1_btn.setOnClickListener(null);
					answer1_txt.setOnClickListener(null);
					answer2_btn.setOnClickListener(null);
					answer2_txt.setOnClickListener(null);
					answer3_btn.setOnClickListener(null);
					answer3_txt.setOnClickListener(null);
					answer4_btn.setOnClickListener(null);
					answer4_txt.setOnClickListener(null);
					// This break leaves the whole switch, so the else branch and the later break
					// are not reached.
					break;
				}
				
				else
				{
					try {
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.start();	//정답 실패 소리 재생
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
						btn.setImageResource(R.drawable.btn_quiz_retry_en);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
					}
					else if(Data.language.equals("kr")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
						btn.setImageResource(R.drawable.btn_quiz_retry_kr);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
					}
					// State 2 is the only state that shows hint_btn and gives it a listener, so a
					// hint can be opened only after a wrong answer.
					btn_type = 2;
					hint_btn.setVisibility(View.VISIBLE);
					answer1_btn.setOnClickListener(null);
					answer1_txt.setOnClickListener(null);
					answer2_btn.setOnClickListener(null);
					answer2_txt.setOnClickListener(null);
					answer3_btn.setOnClickListener(null);
					answer3_txt.setOnClickListener(null);
					answer4_btn.setOnClickListener(null);
					answer4_txt.setOnClickListener(null);
					hint_btn.setOnClickListener(this);
					break;
				}
			}
			else if(btn_type == 1)
			{
				intent = new Intent(this, Part4_Quiz04.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				// The next quiz is started first, then finish_activity releases this screen's
				// sounds and closes it.
				finish_activity();
			}
			else
			{
				// Retry hides the feedback and hint button, re-enables the choices and clears
				// every selection for a new attempt.
				feedback.setVisibility(View.INVISIBLE);
				if(Data.language.equals("en"))
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				else if(Data.language.equals("kr"))
					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				btn_type = 0;
				hint_btn.setVisibility(View.INVISIBLE);
				answer1_btn.setOnClickListener(this);
				answer1_txt.setOnClickListener(this);
				answer2_btn.setOnClickListener(this);
				answer2_txt.setOnClickListener(this);
				answer3_btn.setOnClickListener(this);
				answer3_txt.setOnClickListener(this);
				answer4_btn.setOnClickListener(this);
				answer4_txt.setOnClickListener(this);
				hint_btn.setOnClickListener(null);
				
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

				answer_sheet1 = false; // answer sheet
				answer_sheet2 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Releases only the players that finish_activity has not already released and nulled, so
	 * neither is released twice.
	 */
	@Override
	public void onDestroy() {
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
 * Stops and releases both players, drops the view and font references, requests garbage collection
 * and then calls finish(). After this the activity is meant to be left, since onClick would fail
 * on the nulled views.
 */
@Override
protected void finish_activity() {
	
	// A player is stopped only while it is playing, and it is released in either case.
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
	
	
	question = null;
	answer1_txt = null;
	answer2_txt = null;
	answer3_txt = null;
	answer4_txt = null;

	answer1_btn = null;
	answer2_btn = null;
	answer3_btn = null;
	answer4_btn = null;
	
	type = null;
	type2 = null;
	
	feedback = null;
	back_btn = null;
	hint_btn = null;
	btn = null;
	
	System.gc();
	
	finish();
}

}

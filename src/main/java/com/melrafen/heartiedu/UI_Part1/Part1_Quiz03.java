/*
 * Runs one multiple-choice quiz screen with four options and a single action button whose role
 * changes with state. onCreate fills in the question and options in English or Korean from
 * Data.language, then attaches click listeners after a 200 ms delay; from then on onClick drives
 * everything. btn_type records whether the action button submits (0), moves on to Part1_Quiz04 (1)
 * or retries (2), and the four answer_sheet flags hold the current pick, with at most one of them
 * true. A wrong answer reveals a hint that plays narration, and its back button returns to a fresh
 * submit state; finish_activity stops and releases both MediaPlayers before the screen closes.
 */
package com.melrafen.heartiedu.UI_Part1;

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

public class Part1_Quiz03 extends ParentActivity implements View.OnClickListener {
	private final static String TAG = "Part1_Quiz03";
	
	ImageView hint_btn;
	ImageView back_btn;
	ImageView btn;
	ImageView feedback;
	ImageView answer1_btn;
	ImageView answer2_btn;
	ImageView answer3_btn;
	ImageView answer4_btn;
	
	TextView question;
	TextView answer1_txt;
	TextView answer2_txt;
	TextView answer3_txt;
	TextView answer4_txt;
	
	Typeface type;
	Typeface type2;
	
	/**
	 * Role of the action button: 0 submits the pick, 1 (set after a right answer) opens the next
	 * quiz, and any other value (set to 2 after a wrong answer) resets for a retry.
	 */
	int btn_type;
	
	/**
	 * Selection state for the four options; onClick keeps at most one of them true, and all false
	 * means nothing is picked when submit is pressed.
	 */
	boolean answer_sheet1;
	boolean answer_sheet2;
	boolean answer_sheet3;
	boolean answer_sheet4;
	
	/**
	 * player plays the hint narration and effect plays the right or wrong sound; each is released
	 * before being recreated, and both are released in finish_activity.
	 */
	MediaPlayer player;
	MediaPlayer effect;
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_multiple_choice);
		Log.d(TAG,"onCreate");
		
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
		
		answer_sheet1 = false;
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;
		
		// Only right_answer3 is true, so the third option is the one marked right.
		right_answer1 = false;
		right_answer2 = false;
		right_answer3 = true;
		right_answer4 = false;
		
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		question.setTypeface(type);
		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);
		
		// Any language code other than "en" or "kr" leaves the texts and the button image as the
		// layout defines them.
		if(Data.language.equals("en")){
			question.setText("Q. What is the most important factor that affects the life of a patient with cardiac arrest?");
			answer1_txt.setText("The place where cardiac arrest happens");
			answer2_txt.setText("The level of damage on organs besides brain");
			answer3_txt.setText("The duration with cardiac arrest");
			answer4_txt.setText("The patient's body temperature");
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr")){
			question.setText("Q. 심정지 환자의 생명에 가장 큰 영향을 미치는 요소는 무엇일까요?");
			answer1_txt.setText("심정지가 발생한 장소");
			answer2_txt.setText("뇌 이외 장기기관의 손상정도");
			answer3_txt.setText("심정지가 지속된 시간");
			answer4_txt.setText("환자의 체온");
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}
		
		// Enable the answer and submit buttons after a short delay
		Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				answer1_btn.setOnClickListener(Part1_Quiz03.this);
				answer2_btn.setOnClickListener(Part1_Quiz03.this);
				answer3_btn.setOnClickListener(Part1_Quiz03.this);
				answer4_btn.setOnClickListener(Part1_Quiz03.this);
				
				answer1_txt.setOnClickListener(Part1_Quiz03.this);
				answer2_txt.setOnClickListener(Part1_Quiz03.this);
				answer3_txt.setOnClickListener(Part1_Quiz03.this);
				answer4_txt.setOnClickListener(Part1_Quiz03.this);
				
				btn.setOnClickListener(Part1_Quiz03.this);
			}
		};
		// The Handler is created on the UI thread, so handleMessage runs there. Until it fires
		// after 200 ms, no option, text or button has a listener, and early taps do nothing.
		handler.sendEmptyMessageDelayed(0, 200);
	}
	
	@Override
	public void onClick(View v) {
		// An option's image and its text share one case, so tapping either one toggles the same
		// option.
		switch(v.getId()){
		case R.id.quiz_mc_answer1_btn:
		case R.id.quiz_mc_answer1_txt:
			// Tapping the picked option unpicks it, and tapping another picks it and clears the
			// other three images and flags. The toggle below runs on both paths. For example, with
			// option 1 picked, tapping option 2 sets sheets 1, 3 and 4 to false and flips sheet 2
			// from false to true; tapping option 2 again flips it back to false, leaving no pick.
			if(answer_sheet1){
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
			}
			else{
				answer1_btn.setImageResource(R.drawable.img_quiz_selected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet2 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			answer_sheet1 = !answer_sheet1;
			break;
			
		case R.id.quiz_mc_answer2_btn:
		case R.id.quiz_mc_answer2_txt:
			if(answer_sheet2){
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
			}
			else{
				answer2_btn.setImageResource(R.drawable.img_quiz_selected);
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet1 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			answer_sheet2 = !answer_sheet2;
			break;
			
		case R.id.quiz_mc_answer3_btn:
		case R.id.quiz_mc_answer3_txt:
			if(answer_sheet3){
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
			}
			else{
				answer3_btn.setImageResource(R.drawable.img_quiz_selected);
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet1 = false;
				answer_sheet2 = false;
				answer_sheet4 = false;
			}
			answer_sheet3 = !answer_sheet3;
			break;
			
			
		case R.id.quiz_mc_answer4_btn:
		case R.id.quiz_mc_answer4_txt:
			if(answer_sheet4){
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
			}
			else{
				answer4_btn.setImageResource(R.drawable.img_quiz_selected);
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet1 = false;
				answer_sheet2 = false;
				answer_sheet3 = false;
			}
			answer_sheet4 = !answer_sheet4;
			break;
			
		case R.id.quiz_mc_btn:
			// Submit state: the four flags are passed to check_answer_mc, and its boolean result
			// chooses the right or the wrong path.
			if(btn_type == 0) {
				if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)) {
					try {
						Log.e(TAG,"--- START PLAYER ---");
						// Releasing the previous effect before creating a new one keeps at most
						// one effect player alive across repeated submits. Sound errors are only
						// logged, so the visual feedback below still appears.
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.setVolume(0.66f, 0.66f);
			    		effect.start();
					} catch (Exception e) {
						Log.e(TAG,"onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					
					if(Data.language.equals("en")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						btn.setImageResource(R.drawable.btn_quiz_next_en);
					}
					else if(Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}
					
					// After a right answer the options lose their listeners, so the pick is frozen
					// and the next press of the action button goes to the btn_type 1 branch.
					btn_type = 1;
					
					answer1_btn.setOnClickListener(null);
					answer1_txt.setOnClickListener(null);
					answer2_btn.setOnClickListener(null);
					answer2_txt.setOnClickListener(null);
					answer3_btn.setOnClickListener(null);
					answer3_txt.setOnClickListener(null);
					answer4_btn.setOnClickListener(null);
					answer4_txt.setOnClickListener(null);
					
					
				}
				else {
					try {
						Log.e(TAG,"--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.setVolume(1.0f, 1.0f);
			    		effect.start();
					} catch (Exception e) {
						Log.e(TAG,"onCreate : Sound Error");
					}
					
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")){
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
						btn.setImageResource(R.drawable.btn_quiz_retry_en);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
					}
					else if(Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
						btn.setImageResource(R.drawable.btn_quiz_retry_kr);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
					}
					
					
					// After a wrong answer the options are frozen as well, but the hint button is
					// shown and becomes clickable; the flags keep the wrong pick until a retry
					// clears them.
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
				}
			}
			else if(btn_type == 1) {
				// Next state: starts the following quiz with a slide animation, then
				// finish_activity frees the media and ends this screen.
				Intent intent = new Intent(Part1_Quiz03.this, Part1_Quiz04.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			}
			else {
				// Retry state: hides the feedback and the hint, restores the submit image,
				// reattaches the option listeners and clears all four picks, so the next submit
				// starts with nothing selected.
				feedback.setVisibility(View.INVISIBLE);
				if(Data.language.equals("en")){
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				}
				else if(Data.language.equals("kr")){
					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				}
				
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
				
				answer_sheet1 = false;
				answer_sheet2 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
				
			}
			break;
			
		case R.id.quiz_mc_hint_btn:
			// Hint view: the action and hint buttons are hidden and lose their listeners, so only
			// the back button responds while the narration plays and the feedback image shows the
			// hint picture.
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			back_btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			back_btn.setOnClickListener(this);
			
			try {
				Log.e(TAG,"--- START PLAYER ---");
				// The previous narration player is released before a new one is made, so repeated
				// hint visits do not pile up players; any exception in this block is only logged.
				if (player != null) player.release();
				if(Data.language.equals("en")){
					player = MediaPlayer.create(this, R.raw.part1_3_en);
					feedback.setImageResource(R.drawable.ss_02_en);
				}
				else if(Data.language.equals("kr")){
					player = MediaPlayer.create(this, R.raw.part1_3_kr);
					feedback.setImageResource(R.drawable.ss_02_kr);
				}
	    		player.start();
			} catch (Exception e) {
				Log.e(TAG,"onCreate : Sound Error");
			}
			
			
			break;
			
		case R.id.quiz_mc_back_btn:
			// Narration is stopped only if it is still playing; the player itself stays allocated
			// until the next hint visit or finish_activity.
			if (player != null && player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			
			// Leaving the hint returns to the same fresh submit state as a retry: the action
			// button is visible and clickable, hint and back are hidden, the options have their
			// listeners back and all picks are cleared.
			btn.setOnClickListener(this);
			back_btn.setOnClickListener(null);
			
			feedback.setVisibility(View.INVISIBLE);
			
			btn.setVisibility(View.VISIBLE);
			if(Data.language.equals("en")){
				btn.setImageResource(R.drawable.btn_quiz_submit_en);
			}
			else if(Data.language.equals("kr")){
				btn.setImageResource(R.drawable.btn_quiz_submit_kr);
			}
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
			hint_btn.setOnClickListener(null);
			
			answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
			answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
			answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
			answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
			
			answer_sheet1 = false;
			answer_sheet2 = false;
			answer_sheet3 = false;
			answer_sheet4 = false;
			
			break;
		}
	}
	
	/**
	 * Only logs here; media release happens in finish_activity, which this class calls after
	 * starting Part1_Quiz04.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		
	}
	
	@Override
	protected void finish_activity() {
		// Release sound resources and drop view references before finishing
		if(player != null)
		{
			// Each player is stopped if it is playing, then released and set to null, so no later
			// null check reaches a released player.
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		if(effect != null)
		{
			if (effect.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect = null;
		}
		// Dropping the view and typeface references before finishing lets them be collected.
		// System.gc only requests a collection, and finish then closes the activity.
		question = null;
		answer1_txt = null;
		answer2_txt = null; 
		answer3_txt  = null;
		answer4_txt  = null;
		answer1_btn = null;
		answer2_btn = null;
		answer3_btn = null;
		answer4_btn = null;
		type = null;
		type2 = null;
		feedback = null;
		back_btn  = null;
		hint_btn = null;
		btn = null;
		System.gc();
		finish();
	}
}

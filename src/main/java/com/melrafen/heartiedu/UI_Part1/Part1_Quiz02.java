/*
 * Runs the second multiple-choice question of Part 1 as a single-screen activity with four
 * answers, a main button and a hint. onCreate fills the question and answers in English or Korean
 * from Data.language, then enables taps after a short delay. onClick drives everything after that:
 * answer taps keep at most one choice selected, and the main button moves between submit, next and
 * retry using btn_type. A wrong answer opens a hint with a narration that the back button closes.
 * finish_activity releases both media players and drops view references before finishing.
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

public class Part1_Quiz02 extends ParentActivity implements View.OnClickListener{
	private static final String TAG = "Part1_Quiz02";
	
	/**
	 * Selection flags for the four answers; the answer taps keep at most one of them true, and all
	 * four are passed to check_answer_mc on submit.
	 */
	boolean answer_sheet1;
	boolean answer_sheet2;
	boolean answer_sheet3;
	boolean answer_sheet4;
	
	TextView answer1_txt;
	TextView answer2_txt;
	TextView answer3_txt;
	TextView answer4_txt;
	TextView question;
	
	
	ImageView answer1_btn;
	ImageView answer2_btn;
	ImageView answer3_btn;
	ImageView answer4_btn;
	/**
	 * Shown only after a wrong submission, and it gets a click listener only then; tapping it
	 * opens the narrated hint.
	 */
	ImageView hint_btn;
	/**
	 * Main action button whose image and meaning follow btn_type: submit, next or retry.
	 */
	ImageView btn;
	/**
	 * Shows the right or wrong result image, and later the hint image while the narration plays.
	 */
	ImageView feedback;
	ImageView back_btn;
	
	Typeface type;
	Typeface type2;
	int btn_type;
	
	/**
	 * Hint narration player; it is released when a new hint starts and again in finish_activity.
	 */
	MediaPlayer player;
	/**
	 * Short correct or fail sound; each submission releases the previous one first, so only one
	 * effect player is held at a time.
	 */
	MediaPlayer effect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_multiple_choice);
		
		Log.d(TAG, "onCreate");
		
		// button set
		btn = (ImageView) findViewById(R.id.quiz_mc_btn);
		btn_type = 0; // 0:submit, 1:next, 2:retry
		hint_btn = (ImageView) findViewById(R.id.quiz_mc_hint_btn);
		back_btn = (ImageView) findViewById(R.id.quiz_mc_back_btn);
		feedback = (ImageView) findViewById(R.id.quiz_mc_feedback);
		
		// question, answer set
		question = (TextView) findViewById(R.id.quiz_mc_question);
		answer1_txt = (TextView) findViewById(R.id.quiz_mc_answer1_txt);
		answer2_txt = (TextView) findViewById(R.id.quiz_mc_answer2_txt);
		answer3_txt = (TextView) findViewById(R.id.quiz_mc_answer3_txt);
		answer4_txt = (TextView) findViewById(R.id.quiz_mc_answer4_txt);
		
		answer1_btn = (ImageView) findViewById(R.id.quiz_mc_answer1_btn);
		answer2_btn = (ImageView) findViewById(R.id.quiz_mc_answer2_btn);
		answer3_btn = (ImageView) findViewById(R.id.quiz_mc_answer3_btn);
		answer4_btn = (ImageView) findViewById(R.id.quiz_mc_answer4_btn);
		
		// variable set
		answer_sheet1 = false;
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;
		
		// Sets the inherited right_answer flags so that only the first choice is marked true.
		right_answer1 = true;
		right_answer2 = false;
		right_answer3 = false;
		right_answer4 = false;
		
		// text view set
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		
		question.setTypeface(type);
		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);
		
		// Only "en" and "kr" are handled; any other value leaves the layout's own text and button
		// image.
		if(Data.language.equals("en")){
			question.setText("Q. Which part of our body causes cardiac arrest when it malfunctions?");
			answer1_txt.setText("Heart");
			answer2_txt.setText("Liver");
			answer3_txt.setText("Brain");
			answer4_txt.setText("Legs");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		} else if(Data.language.equals("kr")){
			question.setText("Q. 심정지란 신체 부위 중 어느 부분에 이상이 생겨 발생하나요?");
			answer1_txt.setText("심장");
			answer2_txt.setText("간");
			answer3_txt.setText("뇌");
			answer4_txt.setText("다리");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}
		
		// Listeners are attached only when this message arrives, so taps in the first 200 ms after
		// the screen opens do nothing.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				answer1_btn.setOnClickListener(Part1_Quiz02.this);
				answer2_btn.setOnClickListener(Part1_Quiz02.this);
				answer3_btn.setOnClickListener(Part1_Quiz02.this);
				answer4_btn.setOnClickListener(Part1_Quiz02.this);
				
				answer1_txt.setOnClickListener(Part1_Quiz02.this);
				answer2_txt.setOnClickListener(Part1_Quiz02.this);
				answer3_txt.setOnClickListener(Part1_Quiz02.this);
				answer4_txt.setOnClickListener(Part1_Quiz02.this);
				
				btn.setOnClickListener(Part1_Quiz02.this);
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}// onCreate
	
	@Override
	public void onClick(View v) {
		// Answer images and their text labels share a case, so tapping either one selects the same
		// choice.
		switch(v.getId()){
		case R.id.quiz_mc_btn:{
			if(btn_type == 0){
				// The result depends only on the four selection flags; submitting with nothing
				// selected passes four false values.
				if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)){
					// play effect sound - correct
					try {
						Log.e(TAG, "--- START PLAYER ---");
						// Releasing before create stops earlier players from piling up when submit
						// is pressed several times; any sound failure is only logged and the quiz
						// carries on.
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.setVolume(0.66f, 0.66f);
						effect.start();
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						btn.setImageResource(R.drawable.btn_quiz_next_en);
					} else if(Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}
					
					// The next press of the main button goes to the following quiz instead of
					// checking again.
					btn_type = 1;
					
					// Answer taps are turned off so the choice can't change while the result is
					// shown.
					answer1_btn.setOnClickListener(null);
					answer1_txt.setOnClickListener(null);
					answer2_btn.setOnClickListener(null);
					answer2_txt.setOnClickListener(null);
					answer3_btn.setOnClickListener(null);
					answer3_txt.setOnClickListener(null);
					answer4_btn.setOnClickListener(null);
					answer4_txt.setOnClickListener(null);
				} else{
					// play effect sound - fail
					try {
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.setVolume(1f, 1f);
						effect.start();
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")){
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
						btn.setImageResource(R.drawable.btn_quiz_retry_en);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
					} else if(Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
						btn.setImageResource(R.drawable.btn_quiz_retry_kr);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
					}
					
					// The next press of the main button takes the retry branch, which resets the
					// selection.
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
					// The hint becomes tappable only in the wrong-answer state; the retry and back
					// branches remove this listener again.
					hint_btn.setOnClickListener(this);
				}
			} else if(btn_type == 1){
				Intent intent = new Intent(this, Part1_Quiz03.class);
				startActivity(intent);
				// This must come right after startActivity to apply the slide animation to that
				// transition.
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				// Releases the players and closes this screen, so going back does not return to an
				// answered quiz.
				finish_activity();
			} else{
				// Retry puts the screen back in its submit state: feedback hidden, answer taps
				// enabled, hint off, and all choices cleared.
				feedback.setVisibility(View.INVISIBLE);
				if(Data.language.equals("en")){
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				} else if(Data.language.equals("kr")){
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
		} break;
		case R.id.quiz_mc_answer1_btn:
		case R.id.quiz_mc_answer1_txt:{
			// Tapping a selected answer clears it. Tapping another answer selects it and clears
			// the rest. For example, with answer 1 selected, tapping answer 3 sets flags 1, 2 and
			// 4 false and flag 3 true.
			if(answer_sheet1){
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else{
				answer1_btn.setImageResource(R.drawable.img_quiz_selected);
				
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet2 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			// The toggle runs after the branch, so the flag ends up as the opposite of the value
			// the branch tested.
			answer_sheet1 = !answer_sheet1;
		} break;
		case R.id.quiz_mc_answer2_btn:
		case R.id.quiz_mc_answer2_txt:{
			if(answer_sheet2){
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else{
				answer2_btn.setImageResource(R.drawable.img_quiz_selected);
				
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet1 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			answer_sheet2 = !answer_sheet2;
		} break;
		case R.id.quiz_mc_answer3_btn:
		case R.id.quiz_mc_answer3_txt:{
			if(answer_sheet3){
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else{
				answer3_btn.setImageResource(R.drawable.img_quiz_selected);
				
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet1 = false;
				answer_sheet2 = false;
				answer_sheet4 = false;
			}
			answer_sheet3 = !answer_sheet3;
		} break;
		case R.id.quiz_mc_answer4_btn:
		case R.id.quiz_mc_answer4_txt:{
			if(answer_sheet4){
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else{
				answer4_btn.setImageResource(R.drawable.img_quiz_selected);
				
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				
				answer_sheet1 = false;
				answer_sheet2 = false;
				answer_sheet3 = false;
			}
			answer_sheet4 = !answer_sheet4;
		} break;
		case R.id.quiz_mc_hint_btn:{
			// While the hint plays, only the back button works, so the quiz can't be submitted
			// over the narration.
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			back_btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			back_btn.setOnClickListener(this);
			
			try {
				Log.e(TAG, "--- START PLAYER ---");
				// A player from an earlier hint is released before a new one is made.
				if (player != null) player.release();
				if(Data.language.equals("en")){
					player = MediaPlayer.create(this, R.raw.part1_2_en);
					// The feedback view stays visible from the wrong answer and now shows the hint
					// image.
					feedback.setImageResource(R.drawable.ss_01_en);
				} else if(Data.language.equals("kr")){
					player = MediaPlayer.create(this, R.raw.part1_2_kr);
					feedback.setImageResource(R.drawable.ss_01_kr);
				}
				// Any exception from creating or starting playback is caught below and only
				// logged, so the hint image still appears.
				player.start();
			} catch (Exception e) {
				Log.e(TAG, "onCreate : Sound Error");
			}
		} break;
		case R.id.quiz_mc_back_btn:{
			// Stops the hint narration early if it is still playing. The player is kept until
			// the next hint or finish_activity releases it.
			if(player != null && player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			
			// The main button's listener was removed when the hint opened, so it has to be
			// attached again here.
			btn.setOnClickListener(this);
			back_btn.setOnClickListener(null);
			
			// Apart from showing the main button again, this is the same reset as retry: submit
			// state, no feedback, no selection, answer taps enabled.
			feedback.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.VISIBLE);
			if(Data.language.equals("en")){
				btn.setImageResource(R.drawable.btn_quiz_submit_en);
			} else if(Data.language.equals("kr")){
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
		} break;
		default:{
		} break;
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity() {
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		if(effect != null){
			if(effect.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect = null;
		}
		
		// Dropping the view and typeface references lets them be collected; the views can't be
		// used again after this point.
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
		
		// This only requests a garbage collection, and the activity then closes through finish.
		System.gc();
		finish();
	}
} //Part1_Quiz02

/*
 * Shows one four-option multiple-choice question about infant CPR, in English or Korean depending
 * on Data.language, and runs it as a small state machine in onClick. onCreate fills in the texts
 * and attaches the click listeners after a 200 ms delay. A tap on an option's image or its text
 * toggles a single selection, which is held in the answer_sheet flags. The main button's meaning
 * is held in btn_type: 0 submits the selection, 1 moves on to Part3_Badge after a correct answer,
 * and 2 resets for a retry after a wrong one. A wrong answer also enables a hint screen with
 * narration, left through the back button, and finish_activity releases both MediaPlayers before
 * closing.
 */
package com.melrafen.heartiedu.UI_Part3;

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

public class Part3_Quiz08 extends ParentActivity implements View.OnClickListener{
	private static final String TAG = "Part3_Quiz08";

	TextView question, answer1_txt, answer2_txt, answer3_txt, answer4_txt;
	ImageView answer1_btn, answer2_btn, answer3_btn, answer4_btn;
	/**
	 * At most one of these flags is true at a time, because onClick clears the other three
	 * whenever it sets one.
	 */
	boolean answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4;
	Typeface type, type2;
	ImageView feedback, back_btn, hint_btn, btn;
	/**
	 * Mode of the main button, on which onClick branches: 0 means submit, 1 means next after a
	 * correct answer, and 2 means retry after a wrong answer.
	 */
	int btn_type;
	/**
	 * player carries the hint narration and effect the correct or wrong sound; each is released
	 * before it is replaced, and both are released in finish_activity.
	 */
	MediaPlayer player, effect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_multiple_choice);

		Log.d(TAG, "onCreate");
		
		btn = (ImageView) findViewById(R.id.quiz_mc_btn);
		// The screen starts in submit mode, with the submit image set below.
		btn_type=0; 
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

		/**
		 * Set Answer Case
		 * false : Unselected
		 * true  : Selected
		 */
		answer_sheet1 = false;
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;

		/**
		 * Right Answer
		 * False : Wrong Answer
		 * True  : Right Answer
		 */
		right_answer1 = false;
		// Option 2 is the only one flagged as right; the other three flags stay false.
		right_answer2 = true;
		right_answer3 = false;
		right_answer4 = false;

		// The regular face is used for the question and the light face for the four options.
		type = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");    
		type2 = Typeface.createFromAsset(getAssets(),"fonts/SpoqaLight.ttf");    

		question.setTypeface(type);
		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);

		// Only "en" and "kr" are handled; any other value leaves the layout's own texts and button
		// image in place.
		if(Data.language.equals("en")){

			/** English Version **/
			question.setText("Q. Which ones are right for CPR on infants?");
			answer1_txt.setText("Press 5~6cm deep");
			answer2_txt.setText("Press with the speed of 100 times per minute");
			answer3_txt.setText("Press with the heel of your palm as hard as you can");
			answer4_txt.setText("Do artificial respiration only once");
			btn.setImageResource(R.drawable.btn_quiz_submit_en);

		}else if(Data.language.equals("kr")){

			/** Korean Version **/
			question.setText("Q. 영유아 심폐소생술 방법으로 옳은 무엇인가요?");
			answer1_txt.setText("5~6cm의 깊이로 압박한다.");
			answer2_txt.setText("분당 100회 속도를 유지하며 압박한다.");
			answer3_txt.setText("손꿈치로 몸의 무게를 실어 압박한다.");
			answer4_txt.setText("인공호흡은 1회만 실시한다.");
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);

		}


		// Listeners are attached from this handler 200 ms after onCreate, so taps in that window
		// are ignored. The no-argument Handler binds to the looper of the thread running onCreate,
		// which is the main thread.
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				answer1_btn.setOnClickListener(Part3_Quiz08.this);
				answer2_btn.setOnClickListener(Part3_Quiz08.this);
				answer3_btn.setOnClickListener(Part3_Quiz08.this);
				answer4_btn.setOnClickListener(Part3_Quiz08.this);

				answer1_txt.setOnClickListener(Part3_Quiz08.this);
				answer2_txt.setOnClickListener(Part3_Quiz08.this);
				answer3_txt.setOnClickListener(Part3_Quiz08.this);
				answer4_txt.setOnClickListener(Part3_Quiz08.this);

				btn.setOnClickListener(Part3_Quiz08.this);

			}
		};
		handler.sendEmptyMessageDelayed(0, 200);




	}

	@Override
	public void onClick(View v) {


		// An option image and its text share a case, so tapping either one toggles the same
		// selection.
		switch (v.getId()) {

		/** Check Answer Sheet **/
		case R.id.quiz_mc_answer1_btn:
		case R.id.quiz_mc_answer1_txt:
			// Tapping a selected option unselects it, while tapping another option selects it and
			// clears the rest. For example, with option 1 selected, a tap on option 2 takes the
			// else branch there, clears answer_sheet1 and then flips answer_sheet2 to true.
			if(answer_sheet1){
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);

			}else{
				answer1_btn.setImageResource(R.drawable.img_quiz_selected);
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

				answer_sheet2 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			// The flip comes after the branch, so it turns true into false in the first case and
			// false into true in the second.
			answer_sheet1 = !answer_sheet1;
			break;

		case R.id.quiz_mc_answer2_btn:
		case R.id.quiz_mc_answer2_txt:
			if(answer_sheet2){
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);

			}else{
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

			}else{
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

			}else{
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

			if(btn_type==0){
				// The four selection flags go to check_answer_mc; with nothing selected it
				// receives four false values.
				if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)){
					
					// A sound failure, including create returning null, is only logged, so the
					// feedback image still appears.
					try {
						Log.e(TAG, "--- START PLAYER ---");
						// Releasing the previous effect first keeps a single effect player alive
						// when submit is pressed again after a retry.
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.start(); 

					} catch(Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						btn.setImageResource(R.drawable.btn_quiz_next_en);

					}else if(Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}

					// Mode 1: the next press of the main button leaves for the badge screen.
					btn_type=1;

					// The options are detached so the checked answer cannot change while the
					// result is shown.
					answer1_btn.setOnClickListener(null);
					answer1_txt.setOnClickListener(null);
					answer2_btn.setOnClickListener(null);
					answer2_txt.setOnClickListener(null);
					answer3_btn.setOnClickListener(null);
					answer3_txt.setOnClickListener(null);
					answer4_btn.setOnClickListener(null);
					answer4_txt.setOnClickListener(null);					

				}
				else{
					
					try {
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.start(); 

					} catch(Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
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
					// Mode 2: the next press resets the quiz. This is the only place where the
					// hint button is shown and given a listener.
					btn_type=2; 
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
			else if(btn_type==1){

				// The next press opens the badge screen with a left slide and then closes this
				// one.
				Intent intent = new Intent(this, Part3_Badge.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				// Data.bgm is shared background music and is stopped before leaving;
				// finish_activity then releases this screen's own players.
				if(Data.bgm.isPlaying()){
					Log.e(TAG, "--- STOP PLAYER ---");
					Data.bgm.stop();
				}
				finish_activity();
			}
			else{

				// Retry returns to the state onCreate leaves: submit image, mode 0, all options
				// reattached and unselected, and the hint button hidden and detached.
				feedback.setVisibility(View.INVISIBLE);
				if(Data.language.equals("en"))
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				else if(Data.language.equals("kr"))
					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				btn_type=0;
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

			// The hint hides and detaches the main and hint buttons so that only back_btn
			// responds. It reuses the still-visible feedback view to show the hint image while the
			// narration plays.
			btn.setVisibility(View.INVISIBLE);			
			hint_btn.setVisibility(View.INVISIBLE);			
			back_btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			back_btn.setOnClickListener(this);	
			
			try {
				Log.e(TAG, "--- START PLAYER ---");
				// The previous narration player is released before a new one is created, so
				// repeated hints hold only one.
				if (player != null) player.release();
				if(Data.language.equals("en")){         
					player = MediaPlayer.create(this, R.raw.part3_10_en); 
					feedback.setImageResource(R.drawable.ss_12_en);

				}
				else if(Data.language.equals("kr")){
					player = MediaPlayer.create(this, R.raw.part3_10_kr);  
					feedback.setImageResource(R.drawable.ss_12_kr);
				}
				player.start();	

			} catch(Exception e) {
				Log.e(TAG, "onCreate : Sound Error");
			} 

			break;

		case R.id.quiz_mc_back_btn:

			// Narration is stopped here but not released; release happens on the next hint press
			// or in finish_activity.
			if(player != null && player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}			

			// Back restores the same submit state as a retry, and also shows the main button again
			// after the hint hid it.
			btn.setOnClickListener(this);
			back_btn.setOnClickListener(null);
			
			feedback.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.VISIBLE);			
			if(Data.language.equals("en"))
				btn.setImageResource(R.drawable.btn_quiz_submit_en);
			else if(Data.language.equals("kr"))
				btn.setImageResource(R.drawable.btn_quiz_submit_kr);
			btn_type=0;			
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
	 * Only logs; the players are released in finish_activity, not in this callback.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.e(TAG, "--- ON DESTROY ---");

		
	}

	@Override
	protected void finish_activity() {

		// Each player is stopped only if it is playing, but it is released in either case. The
		// field is then set to null so that a later check sees no player.
		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		
		if(effect != null) {
			if(effect.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect = null;
		}

		// View and typeface references are dropped here, so onClick must not run on this screen
		// after this call.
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

		// System.gc only requests a collection; finish then closes the activity.
		System.gc();
		finish();
	}

}

/*
 * Shows one four-option multiple choice quiz screen, in English or Korean by Data.language, and
 * marks the fourth option as the right answer through the right_answer flags. Taps on an option's
 * image or text toggle a single selection. The main button moves through the states held in
 * btn_type: on a correct submit it becomes "next" and opens Part2_Quiz04, and on a wrong submit it
 * becomes "retry" and a hint button appears. The hint plays a narration clip and shows an image in
 * the feedback view until back is pressed, which returns to the submit state. finish_activity
 * releases both media players and then finishes the screen.
 */
package com.melrafen.heartiedu.UI_Part2;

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

public class Part2_Quiz03 extends ParentActivity implements View.OnClickListener{
	private final static String TAG = "Part2_Quiz03";
	/**
	 * btn is the one shared button whose action depends on btn_type; feedback shows the right or
	 * wrong image and is also reused for the hint image.
	 */
	ImageView btn, hint_btn, back_btn, feedback;
	TextView question, answer1_txt, answer2_txt, answer3_txt, answer4_txt;
	int btn_type;
	/**
	 * player holds the hint narration and effect holds the correct or fail sound; each is released
	 * before it is replaced, and both are released in finish_activity.
	 */
	MediaPlayer player, effect;
	
	//	필드 선언
	Typeface type, type2;
	
	ImageView answer1_btn, answer2_btn, answer3_btn, answer4_btn;
	
	/**
	 * Selection flags, one per option; every click branch keeps at most one of them true.
	 */
	boolean answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.quiz_multiple_choice);
		
		Log.d(TAG, "onCreate");

		//	BUTTON		
		btn = (ImageView)findViewById(R.id.quiz_mc_btn);
		btn_type = 0;	//	0 : submit, 1 : next, 2 : retry
		hint_btn = (ImageView)findViewById(R.id.quiz_mc_hint_btn);
		back_btn = (ImageView)findViewById(R.id.quiz_mc_back_btn);
		feedback = (ImageView)findViewById(R.id.quiz_mc_feedback);
		
		//	QUESTION
		question = (TextView)findViewById(R.id.quiz_mc_question);
		answer1_txt = (TextView)findViewById(R.id.quiz_mc_answer1_txt);
		answer2_txt = (TextView)findViewById(R.id.quiz_mc_answer2_txt);
		answer3_txt = (TextView)findViewById(R.id.quiz_mc_answer3_txt);
		answer4_txt = (TextView)findViewById(R.id.quiz_mc_answer4_txt);
		answer1_btn = (ImageView)findViewById(R.id.quiz_mc_answer1_btn);
		answer2_btn = (ImageView)findViewById(R.id.quiz_mc_answer2_btn);
		answer3_btn = (ImageView)findViewById(R.id.quiz_mc_answer3_btn);
		answer4_btn = (ImageView)findViewById(R.id.quiz_mc_answer4_btn);
	
		
		//  CHECK ANSWER KEY BOOLEAN FIELD INITIALIZE
		answer_sheet1 = false;
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;
		
		//	ANSWER VALUE SETTING
		right_answer1 = false; right_answer2 = false; right_answer3 = false; right_answer4 = true;
		
		//	SET TYPEFACE
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
		question.setTypeface(type);
		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);
		
		//	SET LANGUAGE
		if(Data.language.equals("en")) {
			question.setText("Q. For a patient with cardiac arrest, where should you first aim for chest compression and artificial respiration?");
			
			answer1_txt.setText("Intestine");
			answer2_txt.setText("Kidney");
			answer3_txt.setText("Stomach");
			answer4_txt.setText("Heart");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		} else if (Data.language.equals("kr")) {
			question.setText("Q. 인공호흡과 가슴압박에 대한 일차적인 표적기관은 어디일까요?");
			
			answer1_txt.setText("간장");
			answer2_txt.setText("신장");
			answer3_txt.setText("위장");
			answer4_txt.setText("심장");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}
		
		
		// The no-argument Handler is bound to the thread running onCreate, the main thread, so the
		// listeners are attached there about 200 ms later; taps before then do nothing.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				answer1_btn.setOnClickListener(Part2_Quiz03.this);
				answer2_btn.setOnClickListener(Part2_Quiz03.this);
				answer3_btn.setOnClickListener(Part2_Quiz03.this);
				answer4_btn.setOnClickListener(Part2_Quiz03.this);
				answer1_txt.setOnClickListener(Part2_Quiz03.this);
				answer2_txt.setOnClickListener(Part2_Quiz03.this);
				answer3_txt.setOnClickListener(Part2_Quiz03.this);
				answer4_txt.setOnClickListener(Part2_Quiz03.this);
				btn.setOnClickListener(Part2_Quiz03.this);
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}
	
	@Override
	public void onClick(View v) {
		// Each option has two ids, its image and its text, which share one case so that either
		// toggles the same flag.
		switch(v.getId()){
		case R.id.quiz_mc_answer1_btn :
		case R.id.quiz_mc_answer1_txt :
			// The branch reads the old flag and the line after it flips the flag. Example: option
			// 2 is selected and option 1 is tapped, so option 1 shows selected, options 2 to 4
			// show unselected with their flags false, and flag 1 becomes true. Tapping option 1
			// again only unselects it, leaving nothing selected.
			if(answer_sheet1) {
				answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else {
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

		case R.id.quiz_mc_answer2_btn :
		case R.id.quiz_mc_answer2_txt :
			if(answer_sheet2) {
				answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else {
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
			
		case R.id.quiz_mc_answer3_btn :
		case R.id.quiz_mc_answer3_txt :
			if(answer_sheet3) {
				answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else {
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
			
		case R.id.quiz_mc_answer4_btn :
		case R.id.quiz_mc_answer4_txt :
			if(answer_sheet4) {
				answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
			} else {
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
			//	1. DEFAULT
			if(btn_type ==0){
				// With no option selected, all four flags passed here are false.
				if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)) {
					
					//	SOUND PLAY
					try {
						Log.e(TAG, "--- START PLAYER ---");
						// Releasing the old effect first keeps repeated submits from piling up
						// players. If MediaPlayer.create returns null, start throws, the catch
						// only logs, and the feedback below is still shown.
						if(effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.start();
					} catch(Exception e){
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						btn.setImageResource(R.drawable.btn_quiz_next_en);
					} else if(Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}
					
					// The option listeners are removed so the chosen answer can't change after a
					// correct submit, while btn keeps its listener for "next".
					btn_type = 1;
					
					
					answer1_btn.setOnClickListener(null);
					answer1_txt.setOnClickListener(null);
					answer2_btn.setOnClickListener(null);
					answer2_txt.setOnClickListener(null);
					answer3_btn.setOnClickListener(null);
					answer3_txt.setOnClickListener(null);
					answer4_btn.setOnClickListener(null);
					answer4_txt.setOnClickListener(null);
					
				} else {
					
					//	SOUND PLAY
					try {
						Log.e(TAG, "--- START PLAYER ---");
						if(effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.start();
					} catch(Exception e){
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					feedback.setVisibility(View.VISIBLE);
					if(Data.language.equals("en")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
						btn.setImageResource(R.drawable.btn_quiz_retry_en);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
					} else if (Data.language.equals("kr")){
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
						btn.setImageResource(R.drawable.btn_quiz_retry_kr);
						hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
					}
					// In this state btn means retry, and the hint button is made visible and
					// clickable.
					btn_type = 2;	//	MODIFIED STATE
					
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
			} else if(btn_type ==1){		//	2. WHEN CORRECT
				// The next quiz slides in from the left, and finish_activity then frees the
				// players and closes this screen.
				Intent intent = new Intent(this, Part2_Quiz04.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			} else {						//	2. WHEN WRONG
				// Retry restores the state onCreate sets up: feedback hidden, submit image,
				// options clickable again, hint hidden and disabled, and the selection cleared.
				feedback.setVisibility(View.INVISIBLE);
				if(Data.language.equals("en")) {
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				} else if(Data.language.equals("kr")){
					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				}
				btn_type = 0;	//	MODIFIED STATE
				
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
			// While the hint is shown, only back is clickable. The feedback view is still visible
			// from the wrong-answer state and now shows the hint image.
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			back_btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			back_btn.setOnClickListener(this);
			
			//	SOUND PLAY
			try {
				Log.e(TAG, "--- START PLAYER ---");
				// The previous narration is released before a new one is created, and the clip and
				// image are chosen by language.
				if(player != null) player.release();
				if(Data.language.equals("en")) {
					player = MediaPlayer.create(this, R.raw.part2_2_en);
					feedback.setImageResource(R.drawable.ss_04_en);
				} else if (Data.language.equals("kr")){
					player = MediaPlayer.create(this, R.raw.part2_2_kr);
					feedback.setImageResource(R.drawable.ss_04_kr);
				}
				player.start();
			} catch(Exception e){
				Log.e(TAG, "onCreate : Sound Error");
			}
			break;
		case R.id.quiz_mc_back_btn:
			
			// Back only stops the narration; the player is not released here, so it stays until
			// the next hint replaces it or finish_activity frees it.
			if(player != null && player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			
			btn.setOnClickListener(this);
			back_btn.setOnClickListener(null);
			
			feedback.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.VISIBLE);
			if(Data.language.equals("en")) {
				btn.setImageResource(R.drawable.btn_quiz_submit_en);
			} else if (Data.language.equals("kr")){
				btn.setImageResource(R.drawable.btn_quiz_submit_kr);
			}
			// Back leads to the same submit state as the retry branch, with options clickable
			// again and the selection cleared.
			btn_type = 0;	//	MODIFIED STATE
			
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
	 * Only logs here; the media players are released in finish_activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity(){
		if(player != null){
			if(player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		if(effect != null) {
			if(effect.isPlaying()) {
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
		feedback = null;	back_btn = null;	hint_btn = null;	btn = null;
		
		// System.gc only asks the runtime to collect; finish then closes the activity.
		System.gc();
		finish();
	}

}

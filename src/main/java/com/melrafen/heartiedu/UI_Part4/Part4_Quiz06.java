/*
 * Runs one multiple-choice quiz screen, with text and button images chosen by Data.language and
 * four options of which at most one can be selected at a time. A single main button changes
 * meaning with btn_type: submit (0), go on to Part4_Badge (1) or reset for a retry (2). Submitting
 * hands the four selection flags to check_answer_mc, judged against the right_answer flags set in
 * onCreate. A wrong answer unlocks a hint that plays narration and shows a back button, and back
 * returns to a fresh submit state. Both MediaPlayers are released in finish_activity before
 * leaving, or in onDestroy.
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

public class Part4_Quiz06 extends ParentActivity implements View.OnClickListener{
	private static final String TAG = "Part4_Quiz06";
	
	/**
	 * The player's current choice. Selecting one option clears the other three, so at most one
	 * flag is true, and all false means nothing is chosen.
	 */
	boolean answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4;
	ImageView back_btn, feedback, btn, hint_btn;
	ImageView answer1_btn, answer2_btn, answer3_btn, answer4_btn; 
	TextView answer1_txt, answer2_txt, answer3_txt, answer4_txt;
	TextView question;
	Typeface type, type2;
	/**
	 * What the main button does on its next press: 0 submits, 1 leaves for the badge screen, and
	 * any other value, 2 in practice, takes the reset branch.
	 */
	int btn_type;
	
	/**
	 * player holds the hint narration and effect holds the correct/fail sound. Each is released
	 * before it is replaced, so at most one instance of each is alive.
	 */
	MediaPlayer player;
	MediaPlayer effect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.quiz_multiple_choice);
	    
	    Log.d(TAG, "onCreate");
	    
	    btn						= (ImageView) findViewById(R.id.quiz_mc_btn);
	    btn_type				= 0;
	    hint_btn				= (ImageView) findViewById(R.id.quiz_mc_hint_btn);
	    back_btn				= (ImageView) findViewById(R.id.quiz_mc_back_btn);
	    feedback				= (ImageView) findViewById(R.id.quiz_mc_feedback);
	    question				= (TextView) findViewById(R.id.quiz_mc_question);
	    answer1_txt			 	= (TextView) findViewById(R.id.quiz_mc_answer1_txt);
	    answer2_txt				= (TextView) findViewById(R.id.quiz_mc_answer2_txt);
	    answer3_txt				= (TextView) findViewById(R.id.quiz_mc_answer3_txt);
	    answer4_txt				= (TextView) findViewById(R.id.quiz_mc_answer4_txt);
	    answer1_btn				= (ImageView) findViewById(R.id.quiz_mc_answer1_btn);
	    answer2_btn				= (ImageView) findViewById(R.id.quiz_mc_answer2_btn);
	    answer3_btn				= (ImageView) findViewById(R.id.quiz_mc_answer3_btn);
	    answer4_btn				= (ImageView) findViewById(R.id.quiz_mc_answer4_btn);
	    
	    answer_sheet1 = false;
	    answer_sheet2 = false;
	    answer_sheet3 = false;
	    answer_sheet4 = false;
	    
	    // The answer key compared at submit time: only option four counts as correct here.
	    right_answer1 = false;
		right_answer2 = false;
		right_answer3 = false;
		right_answer4 = true;
	    
	    //MEDIA, FONT
	    type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
	    type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
	    
	    question.setTypeface(type);
	    answer1_txt.setTypeface(type2);
	    answer2_txt.setTypeface(type2);
	    answer3_txt.setTypeface(type2);
	    answer4_txt.setTypeface(type2);
	    
	    
	    //LANGUAGE
	    if(Data.language.equals("en")){	//If the value of language is en
	    	question.setText("Q. Pick incorrect answers for chest compression of CPR.");
		    answer1_txt.setText("Straighten your waist and press the chest with your weight");
		    answer2_txt.setText("Straighten the joints of your arm and wrist");
		    answer3_txt.setText("Keep the time for compression and release same");
		    answer4_txt.setText("Stick the tip of your fingers onto the chest");

			btn.setImageResource(R.drawable.btn_quiz_submit_en);
	    }else if(Data.language.equals("kr")){	//If the value of language is kr
	    	question.setText("Q. 심폐소생술의 흉부압박에 관한 설명으로 옳지 않은 것은 무엇일까요?");
		    answer1_txt.setText("허리를 곧게 펴고 체중을 이용해 누른다.");
		    answer2_txt.setText("주관절 및 손목관절을 곧게 편다.");
		    answer3_txt.setText("압박과 이완 시간이 동일하도록 한다.");
		    answer4_txt.setText("손가락 끝을 흉벽에 밀착시켜야 한다,");

			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
	    }
	    
	    //POST DELAYED
	    Handler handler = new Handler(){
		    public void handleMessage(Message msg) {
		    	answer1_btn.setOnClickListener(Part4_Quiz06.this);
		 	    answer2_btn.setOnClickListener(Part4_Quiz06.this);
		 	    answer3_btn.setOnClickListener(Part4_Quiz06.this);
		 	    answer4_btn.setOnClickListener(Part4_Quiz06.this);
		 	    
		 	    answer1_txt.setOnClickListener(Part4_Quiz06.this);
		 	    answer2_txt.setOnClickListener(Part4_Quiz06.this);
		 	    answer3_txt.setOnClickListener(Part4_Quiz06.this);
		 	    answer4_txt.setOnClickListener(Part4_Quiz06.this);
		 	    
		 	    btn.setOnClickListener(Part4_Quiz06.this);
		    }
		};
		// The message code 0 is never read, because handleMessage reacts to any message.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onClick(View v) {
		// Every clickable view on the screen routes here. An option's text and its circle share
		// one case, so tapping either toggles the same option.
		switch(v.getId()){
		case R.id.quiz_mc_btn:
			if(btn_type == 0){	//If the btn_type is 0, just take a look to see if there are right answers or not.
				//CHECK ANSWER CODE (the right answers are the right_answer1 ~ right_answer4 values set in onCreate.)
				if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)){	//If you get the right answer
					// The previous effect is released before a new one is created. If create
					// returns null, start throws, the catch only logs it, and effect stays null,
					// so later null checks skip it.
					try{
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.start();
					}catch(Exception e){
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					//Turn on the feedback
					feedback.setVisibility(View.VISIBLE);
					
					//Next Process
				    if(Data.language.equals("en")){	//If the value of language is en
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
					    btn.setImageResource(R.drawable.btn_quiz_next_en);
				    }else if(Data.language.equals("kr")){	//If the value of language is kr
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
					    btn.setImageResource(R.drawable.btn_quiz_next_kr);
				    }
					
				    // The options are locked below, so after a correct answer the only thing left
				    // to press is the main button, which now navigates away.
				    btn_type = 1;
				    
				    //And you won't be able to press the buttons
				    answer1_btn.setOnClickListener(null);
				    answer1_txt.setOnClickListener(null);
				    answer2_btn.setOnClickListener(null);
				    answer2_txt.setOnClickListener(null);
				    answer3_btn.setOnClickListener(null);
				    answer3_txt.setOnClickListener(null);
				    answer4_btn.setOnClickListener(null);
				    answer4_txt.setOnClickListener(null);
					
				}else{	//If you get the wrong answer
					try{
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.start();
					}catch(Exception e){
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					//Turn on the feedback
					feedback.setVisibility(View.VISIBLE);
					
					//Next Process
				    if(Data.language.equals("en")){	//If the value of language is en
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
					    btn.setImageResource(R.drawable.btn_quiz_retry_en);
					    hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
				    }else if(Data.language.equals("kr")){	//If the value of language is kr
						feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
					    btn.setImageResource(R.drawable.btn_quiz_retry_kr);
					    hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
				    }
					
				    // The hint listener is attached only on this path, so the hint can be opened
				    // only after a wrong submission.
				    btn_type = 2;
				    hint_btn.setVisibility(View.VISIBLE);
				    
				    //And you won't be able to press the buttons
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
			}else if(btn_type == 1){	//If the btn_type is 1, go to the next page
				// Data.bgm is shared beyond this screen and must be non-null here, since isPlaying
				// is called on it directly. finish_activity comes last because it nulls the views
				// and then finishes.
				Intent intent = new Intent(this, Part4_Badge.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.left_in, R.anim.left_out);

		        if(Data.bgm.isPlaying()){
		        	Log.e(TAG, "--- STOP PLAYER ---");
		        	Data.bgm.stop();
		        }
	        	finish_activity();
			}else{	//Else, try again
				//Reset Everything
				feedback.setVisibility(View.INVISIBLE);
				
			    if(Data.language.equals("en")){	//If the value of language is en
				    btn.setImageResource(R.drawable.btn_quiz_submit_en);
			    }else if(Data.language.equals("kr")){	//If the value of language is kr
				    btn.setImageResource(R.drawable.btn_quiz_submit_kr);
			    }
				
			    btn_type = 0;
			    hint_btn.setVisibility(View.INVISIBLE);
			    
			    //YOU CAN PRESS EVERYTHING
			    answer1_btn.setOnClickListener(this);
			    answer1_txt.setOnClickListener(this);
			    answer2_btn.setOnClickListener(this);
			    answer2_txt.setOnClickListener(this);
			    answer3_btn.setOnClickListener(this);
			    answer3_txt.setOnClickListener(this);
			    answer4_btn.setOnClickListener(this);
			    answer4_txt.setOnClickListener(this);
			    
			    // Without this, the hidden hint button would stay clickable after a retry.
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
		case R.id.quiz_mc_answer1_txt:
		case R.id.quiz_mc_answer1_btn:
			// Toggle with exclusive selection. Example: with option two chosen, tapping option one
			// takes the else branch, which clears two, three and four, and the flip below makes
			// sheet1 true. Tapping option one again shows it unselected and flips it back to
			// false, leaving nothing chosen.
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
			// The flip comes after the if, so the branch tests the value from before the tap.
			answer_sheet1 = !answer_sheet1;
			break;
		case R.id.quiz_mc_answer2_txt:
		case R.id.quiz_mc_answer2_btn:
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
		case R.id.quiz_mc_answer3_txt:
		case R.id.quiz_mc_answer3_btn:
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
		// Same toggle as option one. Option four is the one the key in onCreate marks correct.
		case R.id.quiz_mc_answer4_txt:
		case R.id.quiz_mc_answer4_btn:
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
		// Reached only after a wrong answer, when the options are already locked. Hiding and
		// unhooking the main button and the hint leaves back as the only active control.
		case R.id.quiz_mc_hint_btn:
			//Activate only the back button
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			back_btn.setVisibility(View.VISIBLE);
			
			//YOU CAN'T PRESS ANYTHING
			btn.setOnClickListener(null);
		    hint_btn.setOnClickListener(null);
		    
		    //BUT ONLY THE BACK BUTTON
		    back_btn.setOnClickListener(this);
		    
		    //Play Hint Sound
		    try{
				Log.e(TAG, "--- START PLAYER ---");
				// The feedback view is still visible from the wrong answer and now shows the hint
				// image, which is set before start. Any exception from creating or starting the
				// narration is caught and only logged.
				if (player != null) player.release();
				if(Data.language.equals("en")){	//If the value of language is en
					player = MediaPlayer.create(this, R.raw.part4_3_en);
					feedback.setImageResource(R.drawable.ss_16_en);
			    }else if(Data.language.equals("kr")){	//If the value of language is kr
			    	player = MediaPlayer.create(this, R.raw.part4_3_kr);
					feedback.setImageResource(R.drawable.ss_16_kr);
			    }
				player.start();
			}catch(Exception e){
				Log.e(TAG, "onCreate : Sound Error");
			}
		    
			break;
		// Narration is stopped but not released. Release happens on the next hint press, in
		// finish_activity or in onDestroy.
		case R.id.quiz_mc_back_btn:
			//If the player is playing
			if(player != null && player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			
			//BACK ON ALL
			btn.setOnClickListener(this);
		    back_btn.setOnClickListener(null);
		    
		    //Turn off the feedback
			feedback.setVisibility(View.INVISIBLE);
			
			//Reset Everything
			btn.setVisibility(View.VISIBLE);
			if(Data.language.equals("en")){	//If the value of language is en
			    btn.setImageResource(R.drawable.btn_quiz_submit_en);
		    }else if(Data.language.equals("kr")){	//If the value of language is kr
			    btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		    }
			
		    // From here the reset matches the retry branch, but the main button is also made
		    // visible again, because the hint press hid it.
		    btn_type = 0;
		    back_btn.setVisibility(View.INVISIBLE);
		    
		    //YOU CAN PRESS EVERYTHING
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
	 * Releases whichever players are still held. When finish_activity ran first, both fields are
	 * already null and both checks skip.
	 */
	public void onDestroy() {
		super.onDestroy();
	    Log.e(TAG, "--- ON DESTROY ---");
		if(player != null){
			player.release();
		    player = null;
		}
		if(effect != null){
			effect.release();
		    effect = null;
		}
	}
	
	//Recycle Code
	protected void finish_activity(){
		//Release the Player
		if(player != null){
			// A playing MediaPlayer is stopped before release. Setting the field to null keeps
			// onDestroy from releasing it a second time.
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
		
		//Object Reset 
		question		= null;
		// After these assignments onClick would hit null views, so this method must be the
		// screen's last step, and finish follows directly.
		answer1_txt		= null;
		answer2_txt		= null;
		answer3_txt		= null;
		answer4_txt		= null;
		answer1_btn		= null;
		answer2_btn		= null;
		answer3_btn		= null;
		answer4_btn		= null;
		type			= null;
		type2			= null;
		feedback		= null;
		back_btn		= null;
		hint_btn		= null;
		btn				= null;
        
        // Only a request for garbage collection. The runtime may ignore it, and nothing here
        // depends on it.
        System.gc();
        
        // Ends the activity. onDestroy then runs with both players already null.
        finish();
	}
}

/*
 * Runs a four-choice quiz screen where only one answer can be selected at a time, and a single
 * main button whose role is tracked by btn_type. onCreate binds the views, sets the fonts and the
 * English or Korean text, and after a 200 ms delay makes this activity the click listener for
 * every control. onClick switches on the view id. Choice taps toggle the answer_sheet flags. The
 * main button grades, advances or resets. The hint and back buttons swap in a narrated hint image
 * and then return to the ungraded state. Advancing starts Part3_Quiz04 and then calls
 * finish_activity, which releases both MediaPlayers and drops view references before finishing.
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

/**
 * The activity is its own listener, so every clickable view is routed to the one onClick switch
 * below. Which taps count in each state is controlled by attaching and detaching listeners, not by
 * checks inside the handlers.
 */
public class Part3_Quiz03 extends ParentActivity implements View.OnClickListener{
	
	private static final String TAG = "Part3_Quiz03";
    /**
     * Narration for the hint. The previous instance is released before each new hint tap creates
     * one, the back button only stops it, and finish_activity releases it.
     */
    MediaPlayer player;
    /**
     * Short correct or fail sound. Any previous instance is released before each grading creates a
     * new one, so repeated submits keep at most one alive.
     */
    MediaPlayer effect;
	// UI 선언
	ImageView btn;
	/**
	 * Role of the main button. 0 grades the selection, 1 opens the next quiz, and any other value
	 * (2 after a wrong answer) resets the screen for a retry.
	 */
	int btn_type;
	ImageView hint_btn;
	ImageView back_btn;
	ImageView feedback;
	
	TextView question;
	TextView answer1_txt;
	TextView answer2_txt;
	TextView answer3_txt;
	TextView answer4_txt;
	
	ImageView answer1_btn;
	ImageView answer2_btn;
	ImageView answer3_btn;
	ImageView answer4_btn;
	
	/**
	 * Selection flags for choices 1 to 4. The choice handlers keep at most one of them true, and
	 * all four are false again after deselecting, a retry or the back button.
	 */
	boolean answer_sheet1;
	boolean answer_sheet2;
	boolean answer_sheet3;
	boolean answer_sheet4;
	
	Typeface type;
	Typeface type2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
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
		
		answer_sheet1 = false;
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;
		
		// Only the third flag is set to true here, and the third choice reads 30:2 in both
		// languages.
		right_answer1 = false;
		right_answer2 = false;
		right_answer3 = true;
		right_answer4 = false;
		
		// The Regular face is used for the question and the Light face for the four choice texts.
		type = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(),"fonts/SpoqaLight.ttf");
		
		question.setTypeface(type);
		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);
		
		// The language must be exactly "en" or "kr". Any other value means this code sets no
		// question text, choice texts or button image.
		if(Data.language.equals("en"))
		{
			question.setText("Q. For one set of CPR, what is the ratio of chest compression and artificial respiration?");
			answer1_txt.setText("100:2");
			answer2_txt.setText("100:5");
			answer3_txt.setText("30:2");
			answer4_txt.setText("30:5");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr"))
		{
			question.setText("Q. 흉부압박과 호흡은 어느 비율로 실시하나요?");
			answer1_txt.setText("100:2");
			answer2_txt.setText("100:5");
			answer3_txt.setText("30:2");
			answer4_txt.setText("30:5");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}
		
		// The no-argument Handler is bound to the main thread's looper. The delayed empty message
		// holds back listener registration for 200 ms, so taps in that window after creation are
		// ignored.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				answer1_btn.setOnClickListener(Part3_Quiz03.this);
				answer2_btn.setOnClickListener(Part3_Quiz03.this);
				answer3_btn.setOnClickListener(Part3_Quiz03.this);
				answer4_btn.setOnClickListener(Part3_Quiz03.this);
				
				answer1_txt.setOnClickListener(Part3_Quiz03.this);
				answer2_txt.setOnClickListener(Part3_Quiz03.this);
				answer3_txt.setOnClickListener(Part3_Quiz03.this);
				answer4_txt.setOnClickListener(Part3_Quiz03.this);
				
				btn.setOnClickListener(Part3_Quiz03.this);
			}
		}.sendEmptyMessageDelayed(0, 200L);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
        {
            case R.id.quiz_mc_btn: // 버튼
            	if(btn_type == 0) // 채점하기
            	{
            		// check_answer_mc receives the four selection flags in choice order, so the
            		// argument order must match right_answer1 to right_answer4.
            		if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4))
            		{
            			// MediaPlayer.create returns null when it cannot prepare the sound, and
            			// start then throws. The catch only logs, so the feedback and state
            			// changes below still run without audio.
            			try
                		{
                			Log.e(TAG, "--- START PLAYER ---");
                			if (effect != null) effect.release();
                			effect = MediaPlayer.create(Part3_Quiz03.this, R.raw.effect_quiz_correct);
                			effect.start();
                		}
                		catch(Exception e) // 소리 예외처리
                		{
                			Log.e(TAG, "onCreate : Sound Error");
                		}
                		
                		// 버튼, 피드백, 오디오 변경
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
            			// With btn_type 1, the next main-button tap advances. The choice listeners
            			// are removed below so the graded selection can no longer be changed.
            			btn_type = 1;
            			
            			// 버튼, 오디오 제어
            			answer1_btn.setOnClickListener(null);
            			answer1_txt.setOnClickListener(null);
            			
            			answer2_btn.setOnClickListener(null);
            			answer2_txt.setOnClickListener(null);
            			
            			answer3_btn.setOnClickListener(null);
            			answer3_txt.setOnClickListener(null);
            			
            			answer4_btn.setOnClickListener(null);
            			answer4_txt.setOnClickListener(null);
            		}
            		else
            		{
            			try
                		{
                			Log.e(TAG, "--- START PLAYER ---");
                			if (effect != null) effect.release();
                			effect = MediaPlayer.create(Part3_Quiz03.this, R.raw.effect_quiz_fail);
                			effect.start();
                		}
                		catch(Exception e) // 소리 예외처리
                		{
                			Log.e(TAG, "onCreate : Sound Error");
                		}
            			
                		// 버튼, 피드백, 오디오 변경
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
            			// btn_type 2 sends the next main-button tap to the retry branch. The hint
            			// button is shown and wired only on this wrong-answer path.
            			btn_type = 2;
            			hint_btn.setVisibility(View.VISIBLE);
            			
            			// 버튼, 음성 제어
            			answer1_btn.setOnClickListener(null);
            			answer1_txt.setOnClickListener(null);
            			
            			answer2_btn.setOnClickListener(null);
            			answer2_txt.setOnClickListener(null);
            			
            			answer3_btn.setOnClickListener(null);
            			answer3_txt.setOnClickListener(null);
            			
            			answer4_btn.setOnClickListener(null);
            			answer4_txt.setOnClickListener(null);
            			
            			hint_btn.setOnClickListener(Part3_Quiz03.this);
            		}
            	}
            	else if(btn_type == 1) // 다음
            	{
            		// The next quiz is started first, overridePendingTransition sets the slide
            		// animation for that switch, and only then does finish_activity release
            		// resources and finish this screen.
            		Intent intent = new Intent(Part3_Quiz03.this,  Part3_Quiz04.class);
        			startActivity(intent);
        			overridePendingTransition(R.anim.left_in, R.anim.left_out);
        			finish_activity();
            	}
            	else // 다시하기
            	{
            		// 피드백, 버튼, 오디오 변경
            		feedback.setVisibility(View.INVISIBLE);
            		if(Data.language.equals("en"))
            			btn.setImageResource(R.drawable.btn_quiz_submit_en);
    				else if(Data.language.equals("kr"))
    					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
        			btn_type = 0;
        			hint_btn.setVisibility(View.INVISIBLE);
        			
        			// 버튼, 음성 제어
        			answer1_btn.setOnClickListener(Part3_Quiz03.this);
        			answer1_txt.setOnClickListener(Part3_Quiz03.this);
        			
        			answer2_btn.setOnClickListener(Part3_Quiz03.this);
        			answer2_txt.setOnClickListener(Part3_Quiz03.this);
        			
        			answer3_btn.setOnClickListener(Part3_Quiz03.this);
        			answer3_txt.setOnClickListener(Part3_Quiz03.this);
        			
        			answer4_btn.setOnClickListener(Part3_Quiz03.this);
        			answer4_txt.setOnClickListener(Part3_Quiz03.this);
        			
        			// The hint is reachable only from a wrong answer, so its listener is removed
        			// together with hiding it.
        			hint_btn.setOnClickListener(null);
        			
            		// 버튼 초기화
            		answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                	answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                	answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
                	answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
            		
                	// 정답체크 변수들 초기화
            		answer_sheet1 = false;
            		answer_sheet2 = false;
            		answer_sheet3 = false;
            		answer_sheet4 = false;
            	}
            	break;
            case R.id.quiz_mc_hint_btn:
            	 // 버튼, 음성 제어
        		btn.setVisibility(View.INVISIBLE);
        		hint_btn.setVisibility(View.INVISIBLE);
        		back_btn.setVisibility(View.VISIBLE);
        		btn.setOnClickListener(null);
        		hint_btn.setOnClickListener(null);
        		back_btn.setOnClickListener(Part3_Quiz03.this);
            	// 음성 오류 예외처리
            	try 
            	{
            		// 플레이어 생성
            		Log.e(TAG, "--- START PLAYER ---");
            		// Releasing the previous narration first keeps repeated hint visits from
            		// holding several players.
            		if (player != null) player.release();
            		if(Data.language.equals("en"))
            		{
            			player = MediaPlayer.create(Part3_Quiz03.this, R.raw.part3_2_en);
            			feedback.setImageResource(R.drawable.ss_07_en2);
            		}
            		else if(Data.language.equals("kr"))
            		{
            			player = MediaPlayer.create(Part3_Quiz03.this, R.raw.part3_2_kr);
            			feedback.setImageResource(R.drawable.ss_07_kr);
            		}
            		player.start();
				} 
            	catch (Exception e) // 소리 예외처리
            	{
				
            		Log.e(TAG, "onCreate : Sound Error");
            	}
            	break;
            case R.id.quiz_mc_back_btn:
            	// This only stops playback. The player stays allocated until the next hint tap or
            	// finish_activity releases it.
            	if(player != null && player.isPlaying())
            	{
            		Log.e(TAG, "--- STOP PLAYER ---");
            		player.stop();
            	}
            	
            	// Ends in the same state as the retry branch: btn_type 0, choices rewired,
            	// selection cleared. btn is also re-registered and shown again, because the hint
            	// step hid it and removed its listener.
            	btn.setOnClickListener(Part3_Quiz03.this);
        		back_btn.setOnClickListener(null);
            	feedback.setVisibility(View.INVISIBLE);
            	btn.setVisibility(View.VISIBLE);
            	if(Data.language.equals("en"))
    				btn.setImageResource(R.drawable.btn_quiz_submit_en);
                else if(Data.language.equals("kr"))
                	btn.setImageResource(R.drawable.btn_quiz_submit_kr);
    			btn_type = 0;
            	back_btn.setVisibility(View.INVISIBLE);
            	
            	answer1_btn.setOnClickListener(Part3_Quiz03.this);
    			answer1_txt.setOnClickListener(Part3_Quiz03.this);
    			
    			answer2_btn.setOnClickListener(Part3_Quiz03.this);
    			answer2_txt.setOnClickListener(Part3_Quiz03.this);
    			
    			answer3_btn.setOnClickListener(Part3_Quiz03.this);
    			answer3_txt.setOnClickListener(Part3_Quiz03.this);
    			
    			answer4_btn.setOnClickListener(Part3_Quiz03.this);
    			answer4_txt.setOnClickListener(Part3_Quiz03.this);
    			
    			hint_btn.setOnClickListener(null);
    			
        		// 버튼 초기화
        		answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
            	answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
            	answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
            	answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
        		
            	// 정답체크 변수들 초기화
        		answer_sheet1 = false;
        		answer_sheet2 = false;
        		answer_sheet3 = false;
        		answer_sheet4 = false;
            	break;
            // The text and the image of a choice share one case, so tapping either toggles the
            // same flag. Selecting a choice clears the other three images and flags, and tapping
            // the selected choice only unselects it. Example: with choice 3 selected, tapping
            // choice 1 sets answer_sheet3 false and answer_sheet1 true, and tapping choice 1 again
            // leaves all four false.
            case R.id.quiz_mc_answer1_txt:
            case R.id.quiz_mc_answer1_btn:
            	if(!answer_sheet1)
            	{
            		answer1_btn.setImageResource(R.drawable.img_quiz_selected);
            		
            		// 다른 버튼들과의 동시 선택을 막음
            		answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
            		
            		answer_sheet2 = false;
            		answer_sheet3 = false;
            		answer_sheet4 = false;
            	}
            	else
            	{
            		answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
            	}
            	// The toggle runs after the branch, so the branch tests the flag's value from
            	// before this tap.
            	answer_sheet1 = !answer_sheet1;
            	break;
            // Same exclusive toggle as choice 1, applied to choice 2.
            case R.id.quiz_mc_answer2_txt:
            case R.id.quiz_mc_answer2_btn:
            	if(!answer_sheet2)
            	{
            		answer2_btn.setImageResource(R.drawable.img_quiz_selected);
            		
            		// 다른 버튼들과의 동시 선택을 막음
            		answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
            		
            		answer_sheet1 = false;
            		answer_sheet3 = false;
            		answer_sheet4 = false;
            	}
            	else
            	{
            		answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
            	}
            	answer_sheet2 = !answer_sheet2;
            	break;
            // Same exclusive toggle as choice 1, applied to choice 3.
            case R.id.quiz_mc_answer3_txt:
            case R.id.quiz_mc_answer3_btn:
            	if(!answer_sheet3)
            	{
            		answer3_btn.setImageResource(R.drawable.img_quiz_selected);
            		
            		// 다른 버튼들과의 동시 선택을 막음
            		answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
           
            		answer_sheet1 = false;
            		answer_sheet2 = false;
            		answer_sheet4 = false;
            	}
            	else
            	{
            		answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
            	}
            	answer_sheet3 = !answer_sheet3;
            	break;
            // Same exclusive toggle as choice 1, applied to choice 4.
            case R.id.quiz_mc_answer4_txt:
            case R.id.quiz_mc_answer4_btn:
            	if(!answer_sheet4)
            	{
            		answer4_btn.setImageResource(R.drawable.img_quiz_selected);
            		
            		// 다른 버튼들과의 동시 선택을 막음
            		answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
            		answer3_btn.setImageResource(R.drawable.img_quiz_unselected);

            		answer_sheet1 = false;
            		answer_sheet2 = false;
            		answer_sheet3 = false;
            	}
            	else
            	{
            		answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
            	}
            	answer_sheet4 = !answer_sheet4;
            	break;
        }
	}
	
	/**
	 * The players are not released here. Their release happens in finish_activity and before each
	 * re-creation.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	/**
	 * Each player is stopped if it is playing, then released and set to null, so a repeated call
	 * finds null and skips it. View and typeface references are dropped next. System.gc only
	 * requests a collection before finish() ends the activity.
	 */
	@Override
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

/*
 * Runs a tap exercise in which the user checks the patient by touching the shoulder view. onCreate
 * starts the hint-marker and blink animations and, after 200 ms, makes this activity the
 * shoulder's touch and click listener. The first press plays the shaking animations and a voice
 * clip and removes those listeners. It also schedules a message 2000 ms later that plays the
 * correct sound and shows the feedback and a next button. The next button opens Part3_Quiz05, and
 * finish_activity cancels the pending message and releases both players.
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

public class Part3_Quiz04 extends ParentActivity implements View.OnClickListener, View.OnTouchListener{
	
	private static final String TAG = "Part3_Quiz04";
    MediaPlayer player;
    MediaPlayer effect;
    /**
     * Holds the latest Handler. onTouch replaces the 200 ms one with the 2000 ms one, so the
     * removeMessages(0) in finish_activity targets the feedback message.
     */
    Handler handler;
	// UI 선언
	TextView question;
	ImageView patient;
	ImageView patient_blink;
	ImageView hand;
	ImageView shoulder;
	ImageView touch1;
	ImageView touch2;
	ImageView btn;
	ImageView feedback;
	Typeface type;
	
	Animation shake1;
	Animation shake2;
	Animation blink;
	Animation body_shake;
	Animation hand_shake;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.quiz_part3_04);
		
		Log.d(TAG, "onCreate");
		
		patient = (ImageView) findViewById(R.id.quiz_part3_04_patient);
		patient_blink = (ImageView) findViewById(R.id.quiz_part3_04_patient_blink);
		hand = (ImageView) findViewById(R.id.quiz_part3_04_hand);
		shoulder = (ImageView) findViewById(R.id.quiz_part3_04_shoulder);
		touch1 = (ImageView) findViewById(R.id.quiz_part3_04_touch1);
		touch2 = (ImageView) findViewById(R.id.quiz_part3_04_touch2);
		
		shake1 = AnimationUtils.loadAnimation(this, R.anim.shake2); 
		shake2 = AnimationUtils.loadAnimation(this, R.anim.shake3); 
		blink =AnimationUtils.loadAnimation(this, R.anim.blink2);
		
		// The two markers use different shake animations; both are cleared when the shoulder is
		// pressed.
		touch1.setAnimation(shake1);
		touch2.setAnimation(shake2);
		
		// Animation 시작
		patient_blink.setVisibility(View.VISIBLE);
		patient_blink.setAnimation(blink);
		
		body_shake = AnimationUtils.loadAnimation(this, R.anim.awareness_body);
		hand_shake = AnimationUtils.loadAnimation(this, R.anim.awareness_hand);
		
		btn = (ImageView) findViewById(R.id.quiz_part3_04_btn);
		feedback = (ImageView) findViewById(R.id.quiz_part3_04_feedback);
		question = (TextView) findViewById(R.id.quiz_part3_04_question);
		
		type = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
		
		question.setTypeface(type);
		
		if(Data.language.equals("en"))
			question.setText("Q. Check the awareness of the patient.");
		else if(Data.language.equals("kr"))
		question.setText("Q. 환자의 의식을 확인해 보세요.");
		
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// 리스너 추가
				shoulder.setOnClickListener(Part3_Quiz04.this);
				shoulder.setOnTouchListener(Part3_Quiz04.this);
			}
		};
		
		// Listeners on the shoulder are attached only after 200 ms, so earlier touches are
		// ignored.
		handler.sendEmptyMessageDelayed(0, 200L);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
        {
			case R.id.quiz_part3_04_btn:
				Intent intent = new Intent(Part3_Quiz04.this, Part3_Quiz05.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
				break;
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) 
	{
		// Returning true consumes every event on the shoulder, so its click listener never fires;
		// only ACTION_DOWN does any work.
		switch(v.getId())
		{
			case R.id.quiz_part3_04_shoulder:
				switch(e.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// 손 초기값 변경
						hand.setVisibility(View.VISIBLE);
						hand.setAnimation(hand_shake);
						
						patient.setAnimation(body_shake);
						
						// 터치 표시 애니메이션
						touch1.setVisibility(View.INVISIBLE);
						touch1.clearAnimation();
						touch2.setVisibility(View.INVISIBLE);
						touch2.clearAnimation();
						
						// 눈 깜빡임 애니메이션
						patient_blink.setVisibility(View.INVISIBLE);
						patient_blink.clearAnimation();
						
						// Removing both listeners makes the sequence run once; later touches on
						// the shoulder go unhandled.
						shoulder.setOnClickListener(null);
						shoulder.setOnTouchListener(null);
						// 음성 오류 예외처리
			            	try 
			            	{
			            		// 플레이어 생성
			            		Log.e(TAG, "--- START PLAYER ---");
			            		if(Data.language.equals("en"))
			            			player = MediaPlayer.create(Part3_Quiz04.this, R.raw.call_okay_en);
			            		else if(Data.language.equals("kr"))
			            			player = MediaPlayer.create(Part3_Quiz04.this, R.raw.call_okay_kr1);
			            		// If create returned null for the voice clip, start throws and the
			            		// catch only logs, so the delayed feedback is still scheduled.
			            		player.start();
							} 
			            	catch (Exception ex) // 소리 예외처리
			            	{
							
			            		Log.e(TAG, "onCreate : Sound Error");
			            	}
						
						handler = new Handler()
						{
							@Override
							public void handleMessage(Message msg) 
							{
								// 음성 오류 예외처리
					            try 
					            {
					            	// 플레이어 생성
					            	Log.e(TAG, "--- START PLAYER ---");
					            	effect = MediaPlayer.create(Part3_Quiz04.this, R.raw.effect_quiz_correct);
					            	effect.start();
					            } 
					            catch (Exception ex) // 소리 예외처리
					            {
									
					            	Log.e(TAG, "onCreate : Sound Error");
					            }
								
								feedback.setVisibility(View.VISIBLE);
								btn.setVisibility(View.VISIBLE);
								
								if(Data.language.equals("en"))
								{
									feedback.setImageResource(R.drawable.img_quiz_answer_good_en);
									btn.setImageResource(R.drawable.btn_quiz_next_en);
								}
								else if(Data.language.equals("kr"))
								{
									feedback.setImageResource(R.drawable.img_quiz_answer_good_kr);
									btn.setImageResource(R.drawable.btn_quiz_next_kr);
								}
								
								// btn gets a listener only here, so the next step cannot be
								// reached before this delayed message runs.
								btn.setOnClickListener(Part3_Quiz04.this);
							}
						};
						// The 2000 ms delay lets the shake animations and voice run before the
						// feedback appears.
						handler.sendEmptyMessageDelayed(0, 2000L);
						break;
				}
				return true;
		}
		return false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.e(TAG, "--- ON DESTROY ---");
	}
	
	@Override
	protected void finish_activity()
	{
		// Cancels a feedback message that is still pending so it does not touch views that are set
		// to null below.
		handler.removeMessages(0);
		
		type = null;
		patient = null;
		hand = null;
		shoulder = null;

		touch1 = null;
		touch2 = null;
		shake1 = null;
		shake2 = null;
		body_shake = null;
		hand_shake = null;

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
		blink = null;
		patient_blink = null;
		feedback = null;
		btn = null;

		System.gc();
		finish();
	}
}

/*
 * Runs one multiple-choice quiz screen whose four answers are images the user toggles on and off,
 * then grades them with a single button that changes role. The field btn_type holds that role: 0
 * submits, 1 moves on to Part4_Quiz06, 2 resets for a retry. A wrong answer also reveals a hint
 * button, whose screen plays a narration in the player field until the back button returns to a
 * fresh submit state. The selections live in answer_sheet1 to answer_sheet4 and are cleared on
 * every return to submit; player and effect are released in finish_activity and onDestroy.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.graphics.Color;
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

public class Part4_Quiz05 extends ParentActivity implements View.OnClickListener {

	private static final String TAG = "Part4_Quiz05";
	
	TextView question;
	ImageView answer1, answer2, answer3, answer4;
	/**
	 * Current selection of each answer image, flipped on each tap and passed in answer order to
	 * check_answer_mc on submit; all four start false.
	 */
	boolean answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4;
	Typeface type;

	// submit 버튼 타입, 1(맞음) / 2(틀림) / 0(나머지)
	int btn_type;

	ImageView feedback, back_btn, hint_btn;
	ImageView btn;

	/**
	 * player carries the hint narration and effect the correct or wrong sound; each is released
	 * before being replaced, so at most one instance of each is held.
	 */
	MediaPlayer player, effect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_multiple_choice_img);
		Log.d(TAG, "onCreate");

		btn = (ImageView) findViewById(R.id.quiz_mc_img_btn);
		btn_type = 0;
		hint_btn = (ImageView) findViewById(R.id.quiz_mc_img_hint_btn);
		back_btn = (ImageView) findViewById(R.id.quiz_mc_img_back_btn);
		feedback = (ImageView) findViewById(R.id.quiz_mc_img_feedback);
		question = (TextView) findViewById(R.id.quiz_mc_img_question);
		answer1 = (ImageView) findViewById(R.id.quiz_mc_img_answer1);
		answer2 = (ImageView) findViewById(R.id.quiz_mc_img_answer2);
		answer3 = (ImageView) findViewById(R.id.quiz_mc_img_answer3);
		answer4 = (ImageView) findViewById(R.id.quiz_mc_img_answer4);

		answer_sheet1 = false;
		answer_sheet2 = false;
		answer_sheet3 = false;
		answer_sheet4 = false;

		// right_answer1 is false and right_answer2 to right_answer4 are true. These are set before any listener is attached,
		// so no submit can run before they hold these values.
		right_answer1 = false;
		right_answer2 = true;
		right_answer3 = true;
		right_answer4 = true;

		// 폰트 적용
		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");

		question.setTypeface(type);

		// 언어 설정
		if(Data.language.equals("en")) {
			question.setText("Q. Select all that show a wrong pose for CPR.");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr")) {
			question.setText("Q. 잘못된 자세를 모두 고르세요.");

			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}

		// Listeners are attached by a message handled 200 ms later on this thread's looper, so
		// taps in the first 200 ms after creation reach no handler.
		new Handler() {
			public void handleMessage(android.os.Message msg) {

				answer1.setOnClickListener(Part4_Quiz05.this);
				answer2.setOnClickListener(Part4_Quiz05.this);
				answer3.setOnClickListener(Part4_Quiz05.this);
				answer4.setOnClickListener(Part4_Quiz05.this);

				btn.setOnClickListener(Part4_Quiz05.this);
			};
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	@Override
	public void onClick(View v) {
		// Answer taps toggle a selection and the submit button acts by btn_type; the hint and back
		// buttons have this as listener only while they are shown.
		switch (v.getId()) {
		case R.id.quiz_mc_img_answer1:
			// The background marks the state, tan (184, 161, 118) for unselected and red (157, 41,
			// 30) for selected; the colour is chosen from the old value before the flag flips, so
			// tapping an unselected answer turns it red and sets its flag true.
			if (answer_sheet1) {
				answer1.setBackgroundColor(Color.rgb(184, 161, 118));
			} else {
				answer1.setBackgroundColor(Color.rgb(157, 41, 30));
			}
			answer_sheet1 = !answer_sheet1;
			break;

		case R.id.quiz_mc_img_answer2:
			if (answer_sheet2) {
				answer2.setBackgroundColor(Color.rgb(184, 161, 118));
			} else {
				answer2.setBackgroundColor(Color.rgb(157, 41, 30));
			}
			answer_sheet2 = !answer_sheet2;
			break;

		case R.id.quiz_mc_img_answer3:
			if (answer_sheet3) {
				answer3.setBackgroundColor(Color.rgb(184, 161, 118));
			} else {
				answer3.setBackgroundColor(Color.rgb(157, 41, 30));
			}
			answer_sheet3 = !answer_sheet3;
			break;

		case R.id.quiz_mc_img_answer4:
			if (answer_sheet4) {
				answer4.setBackgroundColor(Color.rgb(184, 161, 118));
			} else {
				answer4.setBackgroundColor(Color.rgb(157, 41, 30));
			}
			answer_sheet4 = !answer_sheet4;
			break;

		case R.id.quiz_mc_img_btn:
			if (btn_type == 0) { // 정답 입력 화면
				// After grading, either way, the answers stop taking taps, so the selection shown
				// stays fixed while the feedback image is up.
				if (check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3,
						answer_sheet4)) { // 맞을 경우
					try {
						Log.e(TAG, "--- START PLAYER ---");
						// Any previous sound is released first, so repeated submits do not leave
						// earlier MediaPlayer instances open; a sound failure only logs, and the
						// feedback still appears.
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
						effect.start();
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}

					feedback.setVisibility(View.VISIBLE);

					// 언어 설정
					if(Data.language.equals("en")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
						
						btn.setImageResource(R.drawable.btn_quiz_next_en);
					}
					else if(Data.language.equals("kr")) {
						feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);

						btn.setImageResource(R.drawable.btn_quiz_next_kr);
					}

					btn_type = 1;

					answer1.setOnClickListener(null);
					answer2.setOnClickListener(null);
					answer3.setOnClickListener(null);
					answer4.setOnClickListener(null);
				} else { // 틀릴 경우
					try {
						Log.e(TAG, "--- START PLAYER ---");
						if (effect != null) effect.release();
						effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
						effect.start();
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}

					feedback.setVisibility(View.VISIBLE);
					
					// 언어 설정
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
					
					btn_type = 2;

					hint_btn.setVisibility(View.VISIBLE);

					answer1.setOnClickListener(null);
					answer2.setOnClickListener(null);
					answer3.setOnClickListener(null);
					answer4.setOnClickListener(null);
					// The hint button becomes tappable only on this wrong-answer path.
					hint_btn.setOnClickListener(this);
				}
			} else if (btn_type == 1) { // 맞았을 때
				// The next quiz slides in, then finish_activity releases both sounds and ends this
				// screen.
				Intent intent = new Intent(this, Part4_Quiz06.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish_activity();
			} else { // 틀렸을 때 RETRY눌렀다
				// Retry returns to the state onCreate leaves, but with the listeners attached at
				// once, every background tan and every flag false, so the next submit grades a
				// fresh selection.
				feedback.setVisibility(View.INVISIBLE);
				
				// 언어 설정
				if(Data.language.equals("en")) {
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				}
				else if(Data.language.equals("kr")) {
					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				}

				btn_type = 0;

				hint_btn.setVisibility(View.INVISIBLE);

				answer1.setOnClickListener(this);
				answer2.setOnClickListener(this);
				answer3.setOnClickListener(this);
				answer4.setOnClickListener(this);
				hint_btn.setOnClickListener(null);

				answer1.setBackgroundColor(Color.rgb(184, 161, 118));
				answer2.setBackgroundColor(Color.rgb(184, 161, 118));
				answer3.setBackgroundColor(Color.rgb(184, 161, 118));
				answer4.setBackgroundColor(Color.rgb(184, 161, 118));

				answer_sheet1 = false;
				answer_sheet2 = false;
				answer_sheet3 = false;
				answer_sheet4 = false;
			}
			break;

		// 틀렸을 때 눌렀다
		case R.id.quiz_mc_img_hint_btn:
			// Submit and hint are hidden and lose their listeners, leaving back as the only way
			// out of the hint; the hint image is shown in the feedback view.
			btn.setVisibility(View.INVISIBLE);
			hint_btn.setVisibility(View.INVISIBLE);
			back_btn.setVisibility(View.VISIBLE);

			btn.setOnClickListener(null);
			hint_btn.setOnClickListener(null);
			
			back_btn.setOnClickListener(this);
			try {
				Log.e(TAG, "--- START PLAYER ---");
				// Any earlier narration player is released before a new one is created.
				if (player != null) player.release();
				// Only "en" and "kr" pick a narration and image.
				if(Data.language.equals("en")) {
					player = MediaPlayer.create(this, R.raw.part4_4_en);
					
					feedback.setImageResource(R.drawable.ss_15_en);
				}
				else if(Data.language.equals("kr")) {
					player = MediaPlayer.create(this, R.raw.part4_4_kr);
					
					feedback.setImageResource(R.drawable.ss_15_kr);
				}
				 
				player.start();
				
			} catch (Exception e) {
				Log.e(TAG, "onCreate : Sound Error");
			}

			// 힌트 뷰가 나온다
			break;

		// tip 눌렀을 때 정지
		case R.id.quiz_mc_img_back_btn:
			// Stops the narration but keeps the player. It is released when the hint opens again,
			// or in finish_activity.
			if (player != null && player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}

			// Back restores the submit state like retry, but also re-attaches the submit listener
			// removed when the hint opened and hides the feedback view that held the hint image.
			btn.setOnClickListener(this);
			back_btn.setOnClickListener(null);
			feedback.setVisibility(View.INVISIBLE);

			btn.setVisibility(View.VISIBLE);
			
			// 언어 설정
			if(Data.language.equals("en")) {
				btn.setImageResource(R.drawable.btn_quiz_submit_en);
			}
			else if(Data.language.equals("kr")) {
				btn.setImageResource(R.drawable.btn_quiz_submit_kr);
			}

			btn_type = 0;

			back_btn.setVisibility(View.INVISIBLE);

			answer1.setOnClickListener(this);
			answer2.setOnClickListener(this);
			answer3.setOnClickListener(this);
			answer4.setOnClickListener(this);
			hint_btn.setOnClickListener(null);

			answer1.setBackgroundColor(Color.rgb(184, 161, 118));
			answer2.setBackgroundColor(Color.rgb(184, 161, 118));
			answer3.setBackgroundColor(Color.rgb(184, 161, 118));
			answer4.setBackgroundColor(Color.rgb(184, 161, 118));

			answer_sheet1 = false;
			answer_sheet2 = false;
			answer_sheet3 = false;
			answer_sheet4 = false;
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases both players if finish_activity has not already done so; that method nulls
		// them, so nothing is released twice.
		super.onDestroy();

		Log.e(TAG, "--- ON DESTROY ---");
		if (player != null) {
			player.release();
			player = null;
		}
		if (effect != null) {
			effect.release();
			effect = null;
		}
	}

	@Override
	protected void finish_activity() {
		// Each player is stopped only while playing, then released and its reference cleared so
		// onDestroy skips it.
		if (player != null) {
			if (player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
		
		if (effect != null) {
			if (effect.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect = null;
		}

		// The click handlers read these fields, so once they are cleared no handler may run;
		// finish() follows directly.
		question = null;
		answer1 = null;
		answer2 = null;
		answer3 = null;
		answer4 = null;
		type = null;
		feedback = null;
		back_btn = null;
		hint_btn = null;
		btn = null;

		System.gc();
		
		finish();
	}
}

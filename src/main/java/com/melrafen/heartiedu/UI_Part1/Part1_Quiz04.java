/*
 * Runs one four-option multiple-choice quiz screen, with English or Korean text chosen from
 * Data.language. onCreate fills the widgets and, after a short delay, registers this activity as
 * the click listener. onClick then moves a small state machine held in btn_type: submit grades the
 * single selected option, a correct answer leads to Part1_Quiz05, and a wrong answer offers retry
 * or a narrated hint. The answer_sheet flags, btn_type and the listener assignments are shared
 * state that every branch must restore together. finish_activity releases both media players
 * before the screen closes.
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

public class Part1_Quiz04 extends ParentActivity implements View.OnClickListener
{
	private static final String TAG = "Part1_Quiz04";

	ImageView back_btn;

	ImageView feedback;
	ImageView hint_btn;
	ImageView btn;
	/**
	 * Only 0, 1 and 2 are used. Submit moves 0 to 1 or 2, retry and back return to 0, and 1 leaves
	 * the screen.
	 */
	int btn_type;

	ImageView answer1_btn;
	ImageView answer2_btn;
	ImageView answer3_btn;
	ImageView answer4_btn;

	TextView question;

	TextView answer1_txt;
	TextView answer2_txt;
	TextView answer3_txt;
	TextView answer4_txt;

	/**
	 * Selection flags for the four options. The toggle logic in onClick keeps at most one of them
	 * true at any time.
	 */
	boolean answer_sheet1;
	boolean answer_sheet2;
	boolean answer_sheet3;
	boolean answer_sheet4;

	Typeface type;
	Typeface type2;

	/**
	 * effect plays the correct or wrong sound and player plays the hint narration. Each is
	 * released before it is recreated, and both are released in finish_activity.
	 */
	MediaPlayer effect;
	MediaPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_multiple_choice);

		Log.d(TAG, "onCreate");

		// #########################################
		// # 1. WIDGETS
		btn = (ImageView) findViewById(R.id.quiz_mc_btn);
		btn_type = 0;// 1-다음문제로, 0-제출하기,답확인하기, 2-다시풀기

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

		// #########################################
		// # 3. WIDGETS SETTINGS
		// 정답 설정 (1번 답이 정답)
		right_answer1 = true;
		right_answer2 = false;
		right_answer3 = false;
		right_answer4 = false;

		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		question.setTypeface(type);

		answer1_txt.setTypeface(type2);
		answer2_txt.setTypeface(type2);
		answer3_txt.setTypeface(type2);
		answer4_txt.setTypeface(type2);

		// #########################################
		// # 4. IMG & OTHERS SETTINGS
		if(Data.language.equals("en"))
		{
			question.setText("Q. Within which minutes should you perform first aid to a patient after cardiac arrest occurs?");

			answer1_txt.setText("4minutes");
			answer2_txt.setText("8minutes");
			answer3_txt.setText("16minutes");
			answer4_txt.setText("32minutes");

			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr"))
		{
			question.setText("Q. 심정지 발생후 몇 분안에 응급처치를 실시해야 환자의 생명에 지장이 없을까요?");

			answer1_txt.setText("4분");
			answer2_txt.setText("8분");
			answer3_txt.setText("16분");
			answer4_txt.setText("32분");
			
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}
		
		// A Handler created in onCreate posts to the main thread. Listeners are attached only
		// after 200 ms, so taps during that window do nothing.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				answer1_btn.setOnClickListener(Part1_Quiz04.this);
				answer2_btn.setOnClickListener(Part1_Quiz04.this);
				answer3_btn.setOnClickListener(Part1_Quiz04.this);
				answer4_btn.setOnClickListener(Part1_Quiz04.this);

				answer1_txt.setOnClickListener(Part1_Quiz04.this);
				answer2_txt.setOnClickListener(Part1_Quiz04.this);
				answer3_txt.setOnClickListener(Part1_Quiz04.this);
				answer4_txt.setOnClickListener(Part1_Quiz04.this);

				btn.setOnClickListener(Part1_Quiz04.this);
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onClick(View v)
	{
		// Each answer's image and its text share one case, so tapping either one toggles the same
		// option.
		switch(v.getId())
		{
			case R.id.quiz_mc_answer1_btn:
			case R.id.quiz_mc_answer1_txt:
			{
				// Tapping the selected option clears it. Tapping any other option selects it and
				// clears the other three, so the choice stays single.
				if(answer_sheet1)
					answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
				else
				{
					answer1_btn.setImageResource(R.drawable.img_quiz_selected);

					answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
					answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
					answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

					answer_sheet2 = false;
					answer_sheet3 = false;
					answer_sheet4 = false;
				}

				// The flip runs after both branches. For example, with option 1 selected, tapping
				// option 3 takes the else branch, clears 1, 2 and 4, and then turns sheet3 from
				// false to true.
				answer_sheet1 = !answer_sheet1;

				break;
			}
			case R.id.quiz_mc_answer2_btn:
			case R.id.quiz_mc_answer2_txt:
			{
				if(answer_sheet2)
					answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
				else
				{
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
			}
			case R.id.quiz_mc_answer3_btn:
			case R.id.quiz_mc_answer3_txt:
			{
				if(answer_sheet3)
					answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
				else
				{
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
			}
			case R.id.quiz_mc_answer4_btn:
			case R.id.quiz_mc_answer4_txt:
			{
				if(answer_sheet4)
					answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
				else
				{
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
			}

			// ###################################################################
			// # BTN: 제출하기, 다시풀기, 다음문제
			// ###################################################################
			case R.id.quiz_mc_btn:
			{
				// #########################################
				// # 0.제출하기, 답확인 하기
				if(btn_type == 0)
				{
					// The four flags go to check_answer_mc in option order, and a true result
					// takes the correct branch. The expected answer is the right_answer values set
					// in onCreate.
					if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4))
					{
						// #############################################
						// # 사운드 재생용 (정답)
						try
						{
							Log.e(TAG, "--- START PLAYER ---");
							// Releasing any earlier effect before creating a new one stops
							// repeated submits from piling up players. A failure to create or
							// start sound is only logged, so grading still goes on.
							if (effect != null) effect.release();
							effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
							effect.setVolume(0.66f, 0.66f);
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
						
						// The screen now waits on the next button. Answer listeners are removed so
						// the graded selection can't change.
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
					else
					{
						// #############################################
						// # 사운드 재생용 (오답)
						try
						{
							Log.e(TAG, "--- START PLAYER ---");
							if (effect != null) effect.release();
							effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
							effect.setVolume(1.0f, 1.0f);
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
						
						// The wrong state shows the hint button and enables its listener. The
						// answers stay locked until retry or back resets them.
						btn_type = 2;
						hint_btn.setVisibility(View.VISIBLE);

						// 모든 답버튼은 더이상 null이다. (선택 불가)
						answer1_btn.setOnClickListener(null);
						answer1_txt.setOnClickListener(null);
						answer2_btn.setOnClickListener(null);
						answer2_txt.setOnClickListener(null);
						answer3_btn.setOnClickListener(null);
						answer3_txt.setOnClickListener(null);
						answer4_btn.setOnClickListener(null);
						answer4_txt.setOnClickListener(null);

						hint_btn.setOnClickListener(Part1_Quiz04.this);
					}
				}
				else if(btn_type == 1)// 다음문제로 !
				{
					// The slide animation has to be set right after startActivity so that it
					// applies to this transition.
					Intent intent = new Intent(this, Part1_Quiz05.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);

					// finish_activity releases both players and then calls finish, so no sound
					// keeps playing on the next screen.
					finish_activity();
				}
				else// N+1 다시풀기
				{
					// Retry puts everything back to the state onCreate leaves: submit image, state
					// 0, hint hidden and disabled, answers enabled and all four flags cleared.
					feedback.setVisibility(View.INVISIBLE);
					if(Data.language.equals("en"))
					{
						btn.setImageResource(R.drawable.btn_quiz_submit_en);
					}
					else if(Data.language.equals("kr"))
					{
						btn.setImageResource(R.drawable.btn_quiz_submit_kr);
					}
					
					btn_type = 0;
					hint_btn.setVisibility(View.INVISIBLE);

					answer1_btn.setOnClickListener(Part1_Quiz04.this);
					answer1_txt.setOnClickListener(Part1_Quiz04.this);
					answer2_btn.setOnClickListener(Part1_Quiz04.this);
					answer2_txt.setOnClickListener(Part1_Quiz04.this);
					answer3_btn.setOnClickListener(Part1_Quiz04.this);
					answer3_txt.setOnClickListener(Part1_Quiz04.this);
					answer4_btn.setOnClickListener(Part1_Quiz04.this);
					answer4_txt.setOnClickListener(Part1_Quiz04.this);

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
			}
			case R.id.quiz_mc_hint_btn:
			{
				// The hint hides and disables both the main button and the hint button, so back is
				// the only way out of this view.
				btn.setVisibility(View.INVISIBLE);
				hint_btn.setVisibility(View.INVISIBLE);
				back_btn.setVisibility(View.VISIBLE);

				btn.setOnClickListener(null);
				hint_btn.setOnClickListener(null);
				back_btn.setOnClickListener(Part1_Quiz04.this);

				try
				{
					Log.e(TAG, "--- START PLAYER ---");
					// Releasing the old player lets a second hint visit start a fresh narration
					// instead of stacking players.
					if (player != null) player.release();
					
					if(Data.language.equals("en"))
					{
						player = MediaPlayer.create(this, R.raw.part1_3_en);
						// The hint image reuses the feedback view, which is still visible from the
						// wrong-answer branch, so no visibility change is needed here.
						feedback.setImageResource(R.drawable.ss_02_en);
					}
					else if(Data.language.equals("kr"))
					{
						player = MediaPlayer.create(this, R.raw.part1_3_kr);
						feedback.setImageResource(R.drawable.ss_02_kr);
					}
					
					// If the language is neither "en" nor "kr", player is still null here. The
					// catch then swallows the exception, so only the sound is skipped.
					player.start();
				}
				catch(Exception e)
				{
					Log.e(TAG, "onCreate : Sound Error");
				}

				break;
			}
			case R.id.quiz_mc_back_btn:
			{
				// Back only stops the narration. The player is released on the next hint or in
				// finish_activity.
				if(player != null && player.isPlaying())
				{
					Log.e(TAG, "--- STOP PLAYER ---");
					player.stop();
				}

				// Back leads to a fresh submit state, not the wrong-answer state, so the hint is
				// disabled again and the selections are cleared.
				btn.setOnClickListener(Part1_Quiz04.this);
				back_btn.setOnClickListener(null);

				feedback.setVisibility(View.INVISIBLE);

				btn.setVisibility(View.VISIBLE);
				if(Data.language.equals("en"))
				{
					btn.setImageResource(R.drawable.btn_quiz_submit_en);
				}
				else if(Data.language.equals("kr"))
				{
					btn.setImageResource(R.drawable.btn_quiz_submit_kr);
				}
				btn_type = 0;

				back_btn.setVisibility(View.INVISIBLE);

				answer1_btn.setOnClickListener(Part1_Quiz04.this);
				answer1_txt.setOnClickListener(Part1_Quiz04.this);
				answer2_btn.setOnClickListener(Part1_Quiz04.this);
				answer2_txt.setOnClickListener(Part1_Quiz04.this);
				answer3_btn.setOnClickListener(Part1_Quiz04.this);
				answer3_txt.setOnClickListener(Part1_Quiz04.this);
				answer4_btn.setOnClickListener(Part1_Quiz04.this);
				answer4_txt.setOnClickListener(Part1_Quiz04.this);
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
		// Each player is stopped only if it is playing and then released and nulled. A screen
		// where no sound ever played passes both checks untouched.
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

		// View and typeface references are dropped before finish. Any click that arrives after
		// this point would hit null fields.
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

		// finish is the last step, after all cleanup has run.
		finish();
	}
}

/*
 * Shows one four-option multiple-choice question on chest compression rate, in English or Korean
 * depending on Data.language, and takes the learner through submit, feedback and then either next
 * or retry. All behavior runs through onClick, which switches on the tapped view's id and on
 * btn_type. Answer taps toggle the four answer_sheet flags so that at most one is true. The main
 * button grades them with check_answer_mc, and a wrong answer opens a hint path with narration.
 * Listeners are attached, removed and reattached as the step changes, so only the controls valid
 * for the current step respond, and finish_activity releases both MediaPlayers and the view
 * references before leaving.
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

public class Part4_Quiz04 extends ParentActivity implements View.OnClickListener
{
    private static final String TAG = "Part4_Quiz04";

    /**
     * player holds the hint narration and effect holds the right or wrong sound. Each is released
     * before it is replaced, and in finish_activity.
     */
    MediaPlayer player, effect;

    /**
     * Each answer has an image (answerN_btn) and a label (answerN_txt) that share one onClick
     * case, so tapping either toggles the same choice. feedback shows the right or wrong image
     * and, on the hint path, is reused for the hint picture.
     */
    ImageView btn, answer1_btn, answer2_btn, answer3_btn, answer4_btn, hint_btn, feedback, back_btn;
    TextView question, answer1_txt, answer2_txt, answer3_txt, answer4_txt;

    Typeface type, type2;

    /**
     * Selection flags for the four options. onClick keeps at most one of them true: selecting an
     * option clears the other three, and tapping the selected option again clears it, leaving none
     * selected.
     */
    boolean answer_sheet1;
    boolean answer_sheet2;
    boolean answer_sheet3;
    boolean answer_sheet4;

    /**
     * Read only by the quiz_mc_btn case of onClick. The wrong-answer branch sets it to 2, and both
     * retry and back from the hint set it to 0.
     */
    int btn_type;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz_multiple_choice);

        Log.d(TAG, "onCreate");

        btn = (ImageView)findViewById(R.id.quiz_mc_btn);
        btn_type = 0; //0 -> Submit 버튼 / 1 -> 정답 후 Next 버튼 / 2 -> 오답 후 Retry 버튼

        hint_btn = (ImageView)findViewById(R.id.quiz_mc_hint_btn);
        back_btn = (ImageView)findViewById(R.id.quiz_mc_back_btn);

        feedback = (ImageView)findViewById(R.id.quiz_mc_feedback);

        question = (TextView)findViewById(R.id.quiz_mc_question);
        answer1_txt = (TextView)findViewById(R.id.quiz_mc_answer1_txt);
        answer2_txt = (TextView)findViewById(R.id.quiz_mc_answer2_txt);
        answer3_txt = (TextView)findViewById(R.id.quiz_mc_answer3_txt);
        answer4_txt = (TextView)findViewById(R.id.quiz_mc_answer4_txt);

        answer1_btn = (ImageView)findViewById(R.id.quiz_mc_answer1_btn);
        answer2_btn = (ImageView)findViewById(R.id.quiz_mc_answer2_btn);
        answer3_btn = (ImageView)findViewById(R.id.quiz_mc_answer3_btn);
        answer4_btn = (ImageView)findViewById(R.id.quiz_mc_answer4_btn);

        // Start with nothing selected, so submitting immediately passes four false flags to
        // check_answer_mc.
        answer_sheet1 = false;
        answer_sheet2 = false;
        answer_sheet3 = false;
        answer_sheet4 = false;

        //right_answer 숫자는 정답을 의미
        right_answer1 = true;
        // Only option one is marked correct, which is the 100-per-minute answer in both languages.
        right_answer2 = false;
        right_answer3 = false;
        right_answer4 = false;

        //Typeface 설정
        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

        question.setTypeface(type);
        answer1_txt.setTypeface(type2);
        answer2_txt.setTypeface(type2);
        answer3_txt.setTypeface(type2);
        answer4_txt.setTypeface(type2);
        //typeface 설정끝

        //화면 글자 설정(언어)
        if(Data.language.equals("en"))
        {
            question.setText("Q. How many times should you press the chest for one minute?");
            answer1_txt.setText("100 times per minutes");
            answer2_txt.setText("60 times per minutes");
            answer3_txt.setText("30 times per minutes");
            answer4_txt.setText("slower is better");

            btn.setImageResource(R.drawable.btn_quiz_submit_en);
        }
        else if(Data.language.equals("kr"))
        {
            question.setText("Q. 가슴 압박의 속도는 1분에 몇회가 적절할까요?");
            answer1_txt.setText("분당 100회");
            answer2_txt.setText("분당 60회");
            answer3_txt.setText("분당 30회");
            answer4_txt.setText("느릴수록 좋다.");

            btn.setImageResource(R.drawable.btn_quiz_submit_kr);
        }

        // Listeners are attached from a message delayed by 200 ms on a Handler created on the main
        // thread, so taps during the first 200 ms after onCreate do nothing.
        new Handler()
        {
			@Override
			public void handleMessage(Message msg) 
			{	 
				answer1_btn.setOnClickListener(Part4_Quiz04.this);
				answer2_btn.setOnClickListener(Part4_Quiz04.this);
				answer3_btn.setOnClickListener(Part4_Quiz04.this);
				answer4_btn.setOnClickListener(Part4_Quiz04.this);

                answer1_txt.setOnClickListener(Part4_Quiz04.this);
                answer2_txt.setOnClickListener(Part4_Quiz04.this);
                answer3_txt.setOnClickListener(Part4_Quiz04.this);
                answer4_txt.setOnClickListener(Part4_Quiz04.this);

				btn.setOnClickListener(Part4_Quiz04.this);
			}
	    }.sendEmptyMessageDelayed(0, 200);
    }
    
    @Override
    public void onClick(View v)
    {
        // Each answer's image id and label id fall through to one shared case.
        switch(v.getId())
        {
            case R.id.quiz_mc_answer1_btn :
            case R.id.quiz_mc_answer1_txt :
                // Example: with option 2 selected, tapping option 1 finds answer_sheet1 false,
                // shows 1 as selected, resets the other images and clears flags 2 to 4; the flip
                // below then sets answer_sheet1 true. Tapping option 1 again takes the else branch
                // and the flip sets it false.
                if(!answer_sheet1)
                {
                    answer1_btn.setImageResource(R.drawable.img_quiz_selected);
                    answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

                    answer_sheet2 = false;
                    answer_sheet3 = false;
                    answer_sheet4 = false;
                }
                else answer1_btn.setImageResource(R.drawable.img_quiz_unselected);

                // The flip comes after the branch in both cases, so the branch tests the state
                // from before this tap.
                answer_sheet1 = !answer_sheet1;
                break;
            case R.id.quiz_mc_answer2_btn :
            case R.id.quiz_mc_answer2_txt :
                if(!answer_sheet2)
                {
                    answer2_btn.setImageResource(R.drawable.img_quiz_selected);
                    answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

                    answer_sheet1 = false;
                    answer_sheet3 = false;
                    answer_sheet4 = false;
                }
                else answer2_btn.setImageResource(R.drawable.img_quiz_unselected);

                answer_sheet2 = !answer_sheet2;
                break;
            case R.id.quiz_mc_answer3_btn :
            case R.id.quiz_mc_answer3_txt :
                if(!answer_sheet3)
                {
                    answer3_btn.setImageResource(R.drawable.img_quiz_selected);
                    answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

                    answer_sheet1 = false;
                    answer_sheet2 = false;
                    answer_sheet4 = false;
                }
                else answer3_btn.setImageResource(R.drawable.img_quiz_unselected);

                answer_sheet3 = !answer_sheet3;
                break;
            case R.id.quiz_mc_answer4_btn :
            case R.id.quiz_mc_answer4_txt :
                if(!answer_sheet4)
                {
                    answer4_btn.setImageResource(R.drawable.img_quiz_selected);
                    answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                    answer3_btn.setImageResource(R.drawable.img_quiz_unselected);

                    answer_sheet1 = false;
                    answer_sheet2 = false;
                    answer_sheet3 = false;
                }
                else answer4_btn.setImageResource(R.drawable.img_quiz_unselected);

                answer_sheet4 = !answer_sheet4;
                break;
            case R.id.quiz_mc_btn :
                // 0 grades the selection and 1 moves to the next screen. The final else handles
                // the remaining value, 2, which only a wrong answer sets.
                if(btn_type == 0)
                {
                    if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4))
                    {
                        //정답 - 사운드 재생
                        try
                        {
                            Log.e(TAG, "--- START PLAYER ---");
                            // The earlier effect is released before a new one is created, so
                            // repeated submits do not pile up players. Any failure in creating or
                            // starting it is only logged, and the visual feedback below still
                            // runs.
                            if (effect != null) effect.release();
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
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

                        btn_type = 1;

                        // Answers are locked after a correct submit and are not reattached on this
                        // path, because the next tap on btn leaves the screen.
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
                        //오답 - 사운드 재생
                        try
                        {
                            Log.e(TAG, "--- START PLAYER ---");
                            if (effect != null) effect.release();
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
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
                            // The hint image is set only here, so the hint button is styled only
                            // after a wrong answer.
                            hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
                        }
                        else if(Data.language.equals("kr"))
                        {
                            feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
                            btn.setImageResource(R.drawable.btn_quiz_retry_kr);
                            hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
                        }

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

                        // The hint button responds only from here until a retry, or the hint tap
                        // itself, removes its listener again.
                        hint_btn.setOnClickListener(this);
                    }
                }
                else if(btn_type == 1)
                {
                    //정답 NEXT 버튼 -> 다음 화면으로
                    Intent intent = new Intent(this, Part4_Quiz05.class);
                    // The transition is overridden right after startActivity. finish_activity then
                    // stops the sounds and calls finish(), so this screen does not stay behind the
                    // next one.
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    finish_activity();
                }
                else//게임 초기화
                {
                    // Retry returns to the submit state. Both the images and the flags are cleared
                    // so that they stay in step, since onClick reads the flags while the learner
                    // sees only the images.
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

                    answer_sheet1 = false;
                    answer_sheet2 = false;
                    answer_sheet3 = false;
                    answer_sheet4 = false;
                }
                break;
            case R.id.quiz_mc_hint_btn :
                // Hint mode hides the main and hint buttons and leaves only back active, so no
                // grading can happen while the narration plays. feedback stays visible from the
                // wrong answer and now shows the hint image.
                btn.setVisibility(View.INVISIBLE);
                hint_btn.setVisibility(View.INVISIBLE);
                back_btn.setVisibility(View.VISIBLE);

                btn.setOnClickListener(null);
                hint_btn.setOnClickListener(null);
                back_btn.setOnClickListener(this);

                try
                {
                    Log.e(TAG, "--- START PLAYER ---");
                    // Any earlier narration is released first, and player is reassigned just below
                    // on the en and kr paths, so a released player is not started again there.
                    if (player != null) player.release();

                    //언어별 힌트 음성과 이미지 설정
                    if(Data.language.equals("en"))
                    {
                        player = MediaPlayer.create(this, R.raw.part4_5_en);
                        feedback.setImageResource(R.drawable.ss_14_1_en);
                    }
                    else if(Data.language.equals("kr"))
                    {
                        player = MediaPlayer.create(this, R.raw.part4_5_kr);
                        feedback.setImageResource(R.drawable.ss_14_kr);
                    }
                    player.start();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "onCreate : Sound Error");
                }
                break;
            case R.id.quiz_mc_back_btn :
                // Back only stops the narration. The player object is kept until the next hint tap
                // replaces it, or until finish_activity or onDestroy releases it.
                if(player != null && player.isPlaying())
                {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }

                // Back leads to the same submit state as a retry, with the selection cleared and
                // the answers reattached. feedback is hidden here because it was holding the hint
                // image.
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
    
    @Override
    public void onDestroy()
    {
        // Sounds and view references are released in finish_activity. A screen destroyed without
        // it (e.g. on rotation) still releases its sounds here.
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
        // After finish_activity both fields are null, so these checks are skipped and nothing is
        // released twice.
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

    @Override
    protected void finish_activity()
    {
        //종료시 음악 종료
        if(player != null)
        {
            // isPlaying guards stop. release then frees the player whether or not it was playing,
            // and the field is nulled so that onDestroy skips it.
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

        // View and font references are dropped only after both players are stopped and released,
        // just before finish().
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

        // System.gc only asks the runtime to collect, and finish() runs regardless of what it
        // does.
        System.gc();
        finish(); //액티비티 종료
    }
}

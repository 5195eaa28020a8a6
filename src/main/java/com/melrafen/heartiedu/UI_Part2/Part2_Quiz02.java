/*
 * Runs a select-all-that-apply CPR quiz screen with four options, in English or Korean depending
 * on Data.language. onCreate fills in the texts and images and sets the answer key. After a 200 ms
 * delay it routes every option and the main button to onClick. onClick is a single state machine:
 * option taps toggle the answer_sheet flags, and the main button submits, advances or retries
 * according to btn_type. After a wrong answer, a hint plays narration until the back button resets
 * the quiz, and finish_activity releases both media players and drops view references before
 * closing.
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

/**
 * The activity is its own click listener, so every tappable view is dispatched through the one
 * onClick switch by view id. Which views have a listener attached at a given moment decides what
 * the user can tap.
 */
public class Part2_Quiz02 extends ParentActivity implements View.OnClickListener {
    private static final String TAG = "Part2_Quiz02";

    //views
    TextView question, answer1_txt, answer2_txt, answer3_txt, answer4_txt;
    /**
     * These are the option indicators. Each shows img_quiz_selected or img_quiz_unselected,
     * swapped by hand in onClick to mirror the matching answer_sheet flag.
     */
    ImageView answer1_btn, answer2_btn, answer3_btn ,answer4_btn;
    /**
     * btn is the shared submit/next/retry button, and its image tracks btn_type. feedback shows
     * the right, wrong or hint image. hint_btn and back_btn only matter after a wrong answer and
     * during the hint.
     */
    ImageView btn, back_btn, hint_btn, feedback;

    //font
    Typeface type; //spoqa regular
    Typeface type2; //spoqa light

    //object
    MediaPlayer player, effect;

    //variables
    int btn_type;
    /**
     * These hold the user's current selection, one flag per option. They are toggled in onClick
     * and cleared on retry or back, and the four values are what check_answer_mc receives on
     * submit.
     */
    boolean answer_sheet1 , answer_sheet2, answer_sheet3, answer_sheet4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_multiple_choice);
        Log.d(TAG, "onCreate");

        //button
        btn = (ImageView) findViewById(R.id.quiz_mc_btn);
        // btn_type is 0 while waiting for a submit, 1 after a correct answer (btn then means next)
        // and 2 after a wrong one (btn then means retry).
        btn_type = 0;
        // hint_btn and back_btn get no listener in onCreate. They only respond once onClick wires
        // them in the wrong-answer and hint paths.
        hint_btn = (ImageView) findViewById(R.id.quiz_mc_hint_btn);
        back_btn= (ImageView) findViewById(R.id.quiz_mc_back_btn);
        feedback = (ImageView) findViewById(R.id.quiz_mc_feedback);

        //text
        question= (TextView) findViewById(R.id.quiz_mc_question);
        answer1_txt = (TextView) findViewById(R.id.quiz_mc_answer1_txt);
        answer2_txt = (TextView) findViewById(R.id.quiz_mc_answer2_txt);
        answer3_txt = (TextView) findViewById(R.id.quiz_mc_answer3_txt);
        answer4_txt = (TextView) findViewById(R.id.quiz_mc_answer4_txt);

        //radio button
        answer1_btn = (ImageView) findViewById(R.id.quiz_mc_answer1_btn);
        answer2_btn = (ImageView) findViewById(R.id.quiz_mc_answer2_btn);
        answer3_btn = (ImageView) findViewById(R.id.quiz_mc_answer3_btn);
        answer4_btn = (ImageView) findViewById(R.id.quiz_mc_answer4_btn);
        // Nothing is selected at start, so submitting straight away passes four false values to
        // check_answer_mc.
        answer_sheet1 = false;
        answer_sheet2 = false;
        answer_sheet3 = false;
        answer_sheet4 = false;

        //set correct answer
        right_answer1 = true;
        // Together with the line above, the key marks options 1 and 3 (no breathing, no pulse) as
        // correct and options 2 and 4 as wrong. These right_answer flags are not declared in this
        // class, so they come from ParentActivity.
        right_answer2 = false;
        right_answer3 = true;
        right_answer4 = false;

        //typeface
        type = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(),"fonts/SpoqaLight.ttf");
        question.setTypeface(type);
        answer1_txt.setTypeface(type2);
        answer2_txt.setTypeface(type2);
        answer3_txt.setTypeface(type2);
        answer4_txt.setTypeface(type2);

        //question
        if(Data.language.equals("en"))
        {
            // Only "en" and "kr" are handled; for any other value the texts and submit image stay
            // as the layout defines them. Data.language must not be null, because equals is called
            // on it here and again in onClick.
            question.setText("Q. To which person should you perform CPR? Select all that apply.");
            answer1_txt.setText("A person with no breathing");
            answer2_txt.setText("A breathing person with seizure");
            answer3_txt.setText("A person with no pulse");
            answer4_txt.setText("A person with stomachache");

            btn.setImageResource(R.drawable.btn_quiz_submit_en );
        }
        else if(Data.language.equals("kr"))
        {
            question.setText("Q. 다음 중 어떤 사람에게 심폐소생술을 시행해야할까요? 모두 골라보세요.");
            answer1_txt.setText("호흡이 멈춘 사람");
            answer2_txt.setText("호흡이 있으나 발작 증상을 보이는 사람");
            answer3_txt.setText("심장 박동이 들리지 않는 사람");
            answer4_txt.setText("복통을 호소하는 사람");
            btn.setImageResource(R.drawable.btn_quiz_submit_kr );
        }

        //button
        new Handler() {
            // The Handler binds to the thread that creates it, here the main thread, so this runs
            // on the UI thread 200 ms after onCreate. Taps during that first moment are ignored
            // because no listener is attached yet.
            @Override
            public void handleMessage(Message msg) {
                //버튼 아이디를 각각 클릭리스너에 연결
                answer1_btn.setOnClickListener(Part2_Quiz02.this);
                answer2_btn.setOnClickListener(Part2_Quiz02.this);
                answer3_btn.setOnClickListener(Part2_Quiz02.this);
                answer4_btn.setOnClickListener(Part2_Quiz02.this);

                answer1_txt.setOnClickListener(Part2_Quiz02.this);
                answer2_txt.setOnClickListener(Part2_Quiz02.this);
                answer3_txt.setOnClickListener(Part2_Quiz02.this);
                answer4_txt.setOnClickListener(Part2_Quiz02.this);
                btn.setOnClickListener(Part2_Quiz02.this);
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * onClick switches on the tapped view's id. Each branch both changes visible state and
     * attaches or detaches listeners, so the set of live controls matches btn_type. For example,
     * after a wrong submit only btn and hint_btn respond.
     */
    @Override
    public void onClick(View v) {
        //버튼 클릭 이벤트 처리용
        switch (v.getId()) {
            // The hint hides the submit and hint buttons and shows back. It detaches btn and
            // hint_btn so only back responds; the options are already detached by the wrong-answer
            // path that reveals the hint.
            case R.id.quiz_mc_hint_btn: //hint button
                btn.setVisibility(View.INVISIBLE);
                hint_btn.setVisibility(View.INVISIBLE);
                back_btn.setVisibility(View.VISIBLE);

                btn.setOnClickListener(null);
                hint_btn.setOnClickListener(null);
                back_btn.setOnClickListener(this);

                try{
                    Log.e(TAG,"--- START PLAYER ---");
                    // Any earlier narration player is released before a new one is created, so
                    // repeated hints never hold several MediaPlayer instances at once.
                    if( player != null ) player.release();
                    if(Data.language.equals("en"))
                    {
                        player = MediaPlayer.create(this, R.raw.part2_2_en);
                        feedback.setImageResource(R.drawable.ss_04_en);
                    }
                    else if(Data.language.equals("kr"))
                    {
                        player = MediaPlayer.create(this, R.raw.part2_2_kr);
                        feedback.setImageResource(R.drawable.ss_04_kr);
                    }

                    // MediaPlayer.create returns null when it cannot build a player. Any exception
                    // from start is caught below, so a sound problem only logs and the feedback
                    // image still changes.
                    player.start();
                }catch(Exception e){
                    Log.e(TAG,"onCreate : Sound Error");
                }


                break;

            // Back leaves the hint and returns to a fresh submit state: options re-enabled, submit
            // image restored, btn_type 0, every selection cleared. Narration is stopped but not
            // released; release happens on the next hint or in finish_activity.
            case R.id.quiz_mc_back_btn: //back button
                if( player != null && player.isPlaying() )
                {
                    Log.e(TAG,"--- STOP PLAYER ---");
                    player.stop();
                }

                btn.setOnClickListener(this);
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

            case R.id.quiz_mc_btn: //제출/다음/재시도 버튼 클릭

                // check_answer_mc judges the four current flags. Both outcomes lock the options by
                // removing their listeners, so the selection cannot change until btn is pressed
                // again.
                if(btn_type == 0) {
                    if(check_answer_mc( answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4))
                    {   //정답
                        try{
                            Log.e(TAG,"--- START PLAYER ---");
                            // The previous effect player is released before a new one is made, so
                            // pressing submit repeatedly does not accumulate players.
                            if( effect != null ) effect.release();
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
                            effect.start();
                        }catch(Exception e){
                            Log.e(TAG,"onCreate : Sound Error");
                        }

                        feedback.setVisibility(View.VISIBLE);
                        // Setting btn_type to 1 makes the next press of btn open the next quiz
                        // instead of re-checking.
                        btn_type = 1;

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
                    {   //오답
                        try{
                            Log.e(TAG,"--- START PLAYER ---");
                            if( effect != null ) effect.release();
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
                            effect.start();
                        }catch(Exception e){
                            Log.e(TAG,"onCreate : Sound Error");
                        }
                        feedback.setVisibility(View.VISIBLE);
                        // Setting btn_type to 2 makes the next press of btn a retry. This is the
                        // only path that shows hint_btn and gives it a listener.
                        btn_type = 2;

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
                else if(btn_type == 1)
                {
                    // After a correct answer, btn starts Part2_Quiz03 with a left slide. It then
                    // closes this screen through finish_activity, which also frees both players.
                    Intent intent=new Intent(Part2_Quiz02.this, Part2_Quiz03.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in,R.anim.left_out);
                    finish_activity();
                }
                else
                {
                    // Retry hides feedback and the hint button, restores the submit image,
                    // re-enables all eight option views and clears every selection. It matches the
                    // back-button reset except that no narration is stopped.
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

            // Each option's indicator and text share one case, so tapping either toggles the same
            // option. The image is chosen from the flag before it flips: an unselected option
            // (false) gets the selected image and then becomes true.
            case R.id.quiz_mc_answer1_btn: //answer 1
            case R.id.quiz_mc_answer1_txt: //answer 1
                if(answer_sheet1)
                    answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                else
                    answer1_btn.setImageResource(R.drawable.img_quiz_selected);

                answer_sheet1 = !answer_sheet1;
                break;

            case R.id.quiz_mc_answer2_btn: //answer 2
            case R.id.quiz_mc_answer2_txt: //answer 2
                if(answer_sheet2)
                    answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                else
                    answer2_btn.setImageResource(R.drawable.img_quiz_selected);

                answer_sheet2 = !answer_sheet2;
                break;

            case R.id.quiz_mc_answer3_btn: //answer 3
            case R.id.quiz_mc_answer3_txt: //answer 3
                if(answer_sheet3)
                    answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
                else
                    answer3_btn.setImageResource(R.drawable.img_quiz_selected);

                answer_sheet3 = !answer_sheet3;
                break;

            case R.id.quiz_mc_answer4_btn: //answer 4
            case R.id.quiz_mc_answer4_txt: //answer 4
                if(answer_sheet4)
                    answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
                else
                    answer4_btn.setImageResource(R.drawable.img_quiz_selected);

                answer_sheet4 = !answer_sheet4;
                break;
        }
    }

    /**
     * Only logs; in this class the media players are freed in finish_activity, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    /**
     * Stops and releases both players when present and nulls them, so later null checks see no
     * player. It then drops the view and font references, requests a garbage collection and
     * finishes the activity.
     */
    @Override
    protected void finish_activity ()
    {
        if( player != null )
        {
            if( player.isPlaying() )
            {
                Log.e(TAG,"--- STOP PLAYER ---");
                player.stop();
            }
            // Release runs even when nothing is playing, since a stopped or finished player still
            // holds its resources.
            player.release();
            player = null;
        }

        if( effect != null )
        {
            if( effect.isPlaying() )
            {
                Log.e(TAG,"--- STOP PLAYER ---");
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

        //font
        type = null;
        type2 = null;

        feedback = null;
        back_btn = null;
        hint_btn = null;
        btn = null;

        // System.gc is only a request to the runtime, and finish follows whether or not a
        // collection happens.
        System.gc();
        this.finish();
    }

}

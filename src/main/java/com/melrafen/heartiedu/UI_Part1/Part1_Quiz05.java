/*
 * Runs a four-option, select-all quiz screen whose question and answers are filled in English or
 * Korean according to Data.language. Tapping an answer's image or its text toggles one of four
 * selection flags. The main button then moves through three modes held in btn_type: submit, next
 * after a correct check, and retry after a wrong one. A wrong answer also reveals a hint button,
 * which plays a spoken hint with an image and shows a back button that returns to a fresh submit
 * state. Two MediaPlayer fields, one for hint narration and one for result sounds, are released
 * before reuse and released again in finish_activity, which the next step calls after launching
 * Part1_Badge.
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

/**
 * Serves as the single click listener for every interactive view, and onClick dispatches on the
 * view id.
 */
public class Part1_Quiz05 extends ParentActivity implements View.OnClickListener {

    private final static String TAG = "Part1_Quiz05";

    /**
     * player holds the spoken hint and effect holds the correct or wrong sound; each is released
     * before a new one is created, so at most one instance of each is kept.
     */
    MediaPlayer player, effect;
    TextView question, answer1_txt, answer2_txt, answer3_txt, answer4_txt;
    /**
     * feedback shows the right or wrong verdict image and is reused for the hint image; btn is the
     * main action button whose meaning follows btn_type; back_btn only gets a listener while a
     * hint is showing.
     */
    ImageView answer1_btn, answer2_btn, answer3_btn, answer4_btn, feedback, back_btn, hint_btn, btn;
    /**
     * Current selection for each of the four options, true when chosen; toggled by taps and
     * cleared on retry or back.
     */
    boolean answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4;
    /**
     * Mode of btn: 0 submits the selection, 1 moves on after a correct answer, 2 resets for a
     * retry after a wrong one.
     */
    int btn_type;
    /**
     * type is applied to the question and type2 to the four answer texts.
     */
    Typeface type, type2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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

        // The right_answer fields are assigned here but not declared in this class, so they come
        // from ParentActivity; the first three options are marked true and the fourth false.
        right_answer1 = true;
        right_answer2 = true;
        right_answer3 = true;
        right_answer4 = false;

        // 글씨체 변경(SpoqaRegular)
        type = Typeface.createFromAsset(this.getAssets(),"fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(this.getAssets(),"fonts/SpoqaLight.ttf");
        question.setTypeface(type);

        answer1_txt.setTypeface(type2);
        answer2_txt.setTypeface(type2);
        answer3_txt.setTypeface(type2);
        answer4_txt.setTypeface(type2);

        // Only "en" and "kr" are handled; for any other value the texts and the btn image keep
        // what the layout set.
        if (Data.language.equals("en")) {
            question.setText("Q. Pick all symptoms with possible cardiac arrest.");
            answer1_txt.setText("Abnormal breathing");
            answer2_txt.setText("No pulse");
            answer3_txt.setText("Unconsciousness");
            answer4_txt.setText("Response from a patient");

            btn.setImageResource(R.drawable.btn_quiz_submit_en);
        }

        else if (Data.language.equals("kr")) {
            question.setText("Q. 심정지로 추정할 수 있는 증상을 모두 고르세요.");
            answer1_txt.setText("호흡에 이상이 있음");
            answer2_txt.setText("맥박이 없음");
            answer3_txt.setText("의식이 없음");
            answer4_txt.setText("환자가 응답을 함");

            btn.setImageResource(R.drawable.btn_quiz_submit_kr);
        }

        // Enable the click listeners after a short delay
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

                answer1_btn.setOnClickListener(Part1_Quiz05.this);
                answer2_btn.setOnClickListener(Part1_Quiz05.this);
                answer3_btn.setOnClickListener(Part1_Quiz05.this);
                answer4_btn.setOnClickListener(Part1_Quiz05.this);
                answer1_txt.setOnClickListener(Part1_Quiz05.this);
                answer2_txt.setOnClickListener(Part1_Quiz05.this);
                answer3_txt.setOnClickListener(Part1_Quiz05.this);
                answer4_txt.setOnClickListener(Part1_Quiz05.this);
                btn.setOnClickListener(Part1_Quiz05.this);
            }
        }.sendEmptyMessageDelayed(0,200);

    }

    @Override
    public void onClick(View v) {
        // An answer's image and its text share one case, so tapping either toggles the same
        // option.
        switch (v.getId()) {

            case R.id.quiz_mc_answer1_btn:
            case R.id.quiz_mc_answer1_txt:
                // The image is chosen from the old flag before it is flipped: a false flag shows
                // the selected image and becomes true, and a second tap shows unselected and
                // returns it to false.
                if (answer_sheet1) {
                    answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                }
                else {
                    answer1_btn.setImageResource(R.drawable.img_quiz_selected);
                }
                answer_sheet1 = !answer_sheet1;
                break;

            case R.id.quiz_mc_answer2_btn:
            case R.id.quiz_mc_answer2_txt:
                if (answer_sheet2) {
                    answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                }
                else {
                    answer2_btn.setImageResource(R.drawable.img_quiz_selected);
                }
                answer_sheet2 = !answer_sheet2;
                break;

            case R.id.quiz_mc_answer3_btn:
            case R.id.quiz_mc_answer3_txt:
                if (answer_sheet3) {
                    answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
                }
                else {
                    answer3_btn.setImageResource(R.drawable.img_quiz_selected);
                }
                answer_sheet3 = !answer_sheet3;
                break;

            case R.id.quiz_mc_answer4_btn:
            case R.id.quiz_mc_answer4_txt:
                if (answer_sheet4) {
                    answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
                }
                else {
                    answer4_btn.setImageResource(R.drawable.img_quiz_selected);
                }
                answer_sheet4 = !answer_sheet4;
                break;

            // This listener is attached only by the hint branch, which is where player is
            // assigned. The player is stopped here and released by the next hint or finish_activity.
            case R.id.quiz_mc_back_btn:
                if(player != null && player.isPlaying()){
                    Log.e(TAG,"--- STOP PLAYER ---");
                    player.stop();
                }
                // Restores btn as the submit button, since the hint step had hidden it and cleared
                // its listener; both are undone before btn_type returns to 0.
                btn.setOnClickListener(this);
                back_btn.setOnClickListener(null);
                feedback.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);

                if (Data.language.equals("en")) {
                    btn.setImageResource(R.drawable.btn_quiz_submit_en);
                }

                else if (Data.language.equals("kr")) {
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
                // hint_btn was already hidden by the hint step, and its listener stays off until
                // another wrong answer sets it again.
                hint_btn.setOnClickListener(null);
                // Selections are cleared both on screen and in the flags, so the next submit
                // starts from nothing; this is the same reset the retry branch performs.
                answer1_btn.setImageResource(R.drawable.img_quiz_unselected);
                answer2_btn.setImageResource(R.drawable.img_quiz_unselected);
                answer3_btn.setImageResource(R.drawable.img_quiz_unselected);
                answer4_btn.setImageResource(R.drawable.img_quiz_unselected);
                answer_sheet1 = false;
                answer_sheet2 = false;
                answer_sheet3 = false;
                answer_sheet4 = false;
                break;

            case R.id.quiz_mc_btn:
                if (btn_type == 0) {

                    // check_answer_mc receives the four current flags, and its boolean result
                    // alone picks the correct or the wrong path.
                    if (check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)) {

                        try {
                            Log.e(TAG,"--- START PLAYER ---");
                            // The previous result sound is released before a new one is created,
                            // so repeated submits do not pile up players. Any failure while
                            // creating or starting the sound is only logged, and the visual
                            // feedback below still runs.
                            if (effect != null) effect.release();
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
                            effect.setVolume(0.66f, 0.66f);
                            effect.start();
                        } catch (Exception e) {
                            Log.e(TAG,"onCreate : Sound Error");
                        }

                        feedback.setVisibility(View.VISIBLE);
                        if (Data.language.equals("en")) {

                            feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
                            btn.setImageResource(R.drawable.btn_quiz_next_en);
                        }
                        else if (Data.language.equals("kr")) {

                            feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
                            btn.setImageResource(R.drawable.btn_quiz_next_kr);
                        }
                        // Answer listeners are removed so the accepted selection cannot change
                        // while the next button is shown; they are not restored because this
                        // screen closes on the next tap.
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
                    else {

                        try {
                            Log.e(TAG,"--- START PLAYER ---");
                            if (effect != null) effect.release();
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
                            // The fail sound plays at full volume, against 0.66 for the correct
                            // sound.
                            effect.setVolume(1f, 1f);
                            effect.start();
                        } catch (Exception e) {
                            Log.e(TAG,"onCreate : Sound Error");
                        }

                        feedback.setVisibility(View.VISIBLE);
                        if (Data.language.equals("en")) {

                            feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
                            btn.setImageResource(R.drawable.btn_quiz_retry_en);
                            hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
                        }
                        else if (Data.language.equals("kr")) {

                            feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
                            btn.setImageResource(R.drawable.btn_quiz_retry_kr);
                            hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
                        }
                        // Mode 2 and the now visible hint button give two ways on: btn resets for
                        // a retry, and hint_btn plays the hint.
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
                        hint_btn.setOnClickListener(this);
                    }
                }
                else if(btn_type == 1) {

                    // The next activity is started before this one finishes. Calling
                    // overridePendingTransition directly after startActivity applies the left_in
                    // and left_out animations to that switch.
                    Intent intent = new Intent(this, Part1_Badge.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in,R.anim.left_out);

                    // The shared background music in Data.bgm is stopped here only when leaving
                    // through the next button. Narration and result sounds are handled by
                    // finish_activity.
                    if (Data.bgm.isPlaying()) {
                        Log.e(TAG,"--- STOP PLAYER ---");
                        Data.bgm.stop();
                    }

                    // finish_activity releases the players, nulls the view fields and ends the
                    // activity, so no view field may be used after this call.
                    finish_activity();
                }
                else {
                    // Retry hides the wrong verdict and the hint button, re-enables the answer
                    // listeners and clears every selection, returning to mode 0.
                    feedback.setVisibility(View.INVISIBLE);
                    if (Data.language.equals("en")) {

                        btn.setImageResource(R.drawable.btn_quiz_submit_en);
                    }
                    else if (Data.language.equals("kr")) {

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

            case R.id.quiz_mc_hint_btn:
                // The hint takes the place of the action buttons: btn and hint_btn are hidden and
                // detached, so only back_btn responds while the hint is up.
                btn.setVisibility(View.INVISIBLE);
                hint_btn.setVisibility(View.INVISIBLE);
                back_btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(null);
                hint_btn.setOnClickListener(null);
                back_btn.setOnClickListener(this);
                try {
                    Log.e(TAG,"--- START PLAYER ---");
                    // Any earlier narration player is released before the new one is created, so a
                    // second hint does not leave the first player allocated.
                    if (player != null) player.release();
                    if (Data.language.equals("en")) {
                        player = MediaPlayer.create(this, R.raw.part1_4_en);
                        // feedback is still visible from the wrong result, so setting its image
                        // swaps the verdict for the hint picture.
                        feedback.setImageResource(R.drawable.ss_03_en);
                    }
                    else if (Data.language.equals("kr")) {
                        player = MediaPlayer.create(this, R.raw.part1_4_kr);
                        feedback.setImageResource(R.drawable.ss_03_kr);
                    }

                    // If the language is neither "en" nor "kr", player stays null or released. A
                    // failure here is caught, and the hint image may still be shown without sound.
                    player.start();
                } catch (Exception e) {
                    Log.e(TAG,"onCreate : Sound Error");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Media players are released in finish_activity or when replaced, not in this callback.
        super.onDestroy();
        Log.e(TAG,"--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        if(player != null){
            if(player.isPlaying()){
                Log.e(TAG,"--- STOP PLAYER ---");
                player.stop();
            }
            player.release();
            player = null;
        }
        if(effect != null){
            if(effect.isPlaying()){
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

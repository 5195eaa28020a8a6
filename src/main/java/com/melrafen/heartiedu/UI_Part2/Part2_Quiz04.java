/*
 * Runs one four-choice quiz screen about a CPR step. It fills the text for the language in
 * Data.language and attaches the click listeners after a short delay. It then moves between three
 * modes held in btn_type: submitting, moving on after a right answer, and retrying after a wrong
 * one. The four answer_sheet flags record the single current choice. Whichever button branch is
 * taken, the answer listeners are detached or reattached so that choices can only change in the
 * submit mode. finish_activity stops and releases both MediaPlayers and clears the view references
 * before finishing, and the move to Part2_Badge calls it.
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

public class Part2_Quiz04 extends ParentActivity implements View.OnClickListener {

    // --------------------------------------------------
    // Parameter
    private static final String TAG = "Part2_Quiz04";

    // --------------------------------------------------
    // UI
    TextView question;
    /**
     * Each answer has a text view and an image button, and a tap on either one toggles the same
     * choice.
     */
    TextView answer1_txt;
    TextView answer2_txt;
    TextView answer3_txt;
    TextView answer4_txt;

    /**
     * The image buttons show the selected or unselected drawable, which is how the current choice
     * is displayed.
     */
    ImageView answer1_btn;
    ImageView answer2_btn;
    ImageView answer3_btn;
    ImageView answer4_btn;

    /**
     * One button serves as submit, next or retry, and btn_type decides which of these a tap means.
     */
    ImageView btn;
    ImageView hint_btn;
    ImageView back_btn;
    /**
     * Shows the right or wrong verdict image, and also the hint image while the hint is open.
     */
    ImageView feedback;

    Typeface type;
    Typeface type2;

    /**
     * 0 means submit, 1 means go to the next screen after a right answer, and 2 means retry after
     * a wrong one.
     */
    int btn_type;

    // check answer sheet
    boolean answer_sheet1;
    boolean answer_sheet2;
    boolean answer_sheet3;
    boolean answer_sheet4;

    // --------------------------------------------------
    // Player
    MediaPlayer player;
    /**
     * effect plays the short right or wrong sound, and player plays the hint narration. Each is
     * released before it is replaced.
     */
    MediaPlayer effect;

    // --------------------------------------------------
    // Activity Create / Destroy
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_multiple_choice);
        Log.d(TAG, "onCreate");

        // The screen starts in submit mode, and the hint and back buttons get no listener here.
        btn = (ImageView)findViewById(R.id.quiz_mc_btn);
        btn_type = 0;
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

        // The four selection flags start cleared. The inherited right_answer flags are set so that
        // only the third is true.
        answer_sheet1 = false;
        answer_sheet2 = false;
        answer_sheet3 = false;
        answer_sheet4 = false;
        // real answer sheet
        right_answer1 = false;
        right_answer2 = false;
        right_answer3 = true;
        right_answer4 = false;

        // Regular weight is used for the question and Light weight for the four answers.
        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

        question.setTypeface(type);
        answer1_txt.setTypeface(type2);
        answer2_txt.setTypeface(type2);
        answer3_txt.setTypeface(type2);
        answer4_txt.setTypeface(type2);

        // language setting
        if(Data.language.equals("en")) {
            // With "en" every text and the submit image are set in English. A language that is
            // neither "en" nor "kr" leaves the layout defaults in place.
            question.setText("Q. In CPR procedure, what is the way of contracting and relaxing a stopped heart manually?");
            answer1_txt.setText("Checking consciousness");
            answer2_txt.setText("Asking for help");
            answer3_txt.setText("Chest compression");
            answer4_txt.setText("Artificial respiration");
            btn.setImageResource(R.drawable.btn_quiz_submit_en);
        } else if(Data.language.equals("kr")) {
            // The "kr" branch sets the same views from escaped string literals and uses the kr
            // submit image.
            question.setText("Q. \uC815\uC9C0\uB41C \uC2EC\uC7A5\uC744 \uC778\uACF5\uC801\uC73C\uB85C \uC218\uCD95 \uC774\uC644 \uC2DC\uD0A4\uAE30 \uC704\uD55C \uBC29\uBC95\uC740 \uBB34\uC5C7\uC77C\uAE4C\uC694?");
            answer1_txt.setText("\uC758\uC2DD\uD655\uC778");
            answer2_txt.setText("\uB3C4\uC6C0\uC694\uCCAD");
            answer3_txt.setText("\uAC00\uC2B4\uC555\uBC15");
            answer4_txt.setText("\uC778\uACF5\uD638\uD761");
            btn.setImageResource(R.drawable.btn_quiz_submit_kr);
        }

        // The Handler is created on the main thread, so handleMessage runs there about 200 ms
        // later. Only then are all nine listeners attached, so taps in the first 200 ms do
        // nothing.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                answer1_btn.setOnClickListener(Part2_Quiz04.this);
                answer2_btn.setOnClickListener(Part2_Quiz04.this);
                answer3_btn.setOnClickListener(Part2_Quiz04.this);
                answer4_btn.setOnClickListener(Part2_Quiz04.this);
                answer1_txt.setOnClickListener(Part2_Quiz04.this);
                answer2_txt.setOnClickListener(Part2_Quiz04.this);
                answer3_txt.setOnClickListener(Part2_Quiz04.this);
                answer4_txt.setOnClickListener(Part2_Quiz04.this);
                btn.setOnClickListener(Part2_Quiz04.this);
            }

        }.sendEmptyMessageDelayed(0, 200);
    }

    // --------------------------------------------------
    // View.OnClickListener
    @Override
    public void onClick(View v) {
        // The answer cases keep at most one selection flag true, and the button cases move between
        // the btn_type modes.
        switch(v.getId()) {

            case R.id.quiz_mc_answer1_btn:
            case R.id.quiz_mc_answer1_txt:
                // The choice toggles. If it is already set, only its own image is cleared before
                // the flip below turns it off. Otherwise it is selected and the other three are
                // cleared. For example, tapping 1, then 3, then 3 again leaves every flag false.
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
                // The flip happens after the branch, so the branch has to test the old value.
                answer_sheet1 = !answer_sheet1;
                break;

            // Same toggle as the first answer, with the second choice kept and the others cleared.
            case R.id.quiz_mc_answer2_btn:
            case R.id.quiz_mc_answer2_txt:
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

            // Same toggle for the third choice.
            case R.id.quiz_mc_answer3_btn:
            case R.id.quiz_mc_answer3_txt:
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

            // Same toggle for the fourth choice.
            case R.id.quiz_mc_answer4_btn:
            case R.id.quiz_mc_answer4_txt:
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

            // This is the shared button, and its meaning depends on btn_type.
            case R.id.quiz_mc_btn :
                // check answer
                if(btn_type == 0) {
                    // The four selection flags go to the inherited check_answer_mc, and a true
                    // result takes the right-answer branch. Submitting with nothing selected
                    // passes four false values.
                    if(check_answer_mc(answer_sheet1, answer_sheet2, answer_sheet3, answer_sheet4)) {
                        try {
                            Log.e(TAG, "--- START PLAYER ---");
                            // A new effect player is created on every submission. The one it
                            // replaces is released first.
                            if(effect != null) effect.release();
                            // MediaPlayer.create returns null when it fails, so start would then
                            // throw. The catch keeps the feedback updates below running after a
                            // sound failure.
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
                            effect.start();
                        } catch(Exception e) {
                            Log.e(TAG, "onCreate : Sound Error");
                        }

                        // The feedback and the button image are set per language, and btn_type
                        // becomes 1, so the next tap leaves for the badge screen.
                        feedback.setVisibility(View.VISIBLE);

                        if(Data.language.equals("en")) {
                            feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
                            btn.setImageResource(R.drawable.btn_quiz_next_en);
                        } else if(Data.language.equals("kr")) {
                            feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
                            btn.setImageResource(R.drawable.btn_quiz_next_kr);
                        }
                        btn_type = 1;


                        // The answer views lose their listeners, so the graded choice cannot
                        // change while the result is shown.
                        answer1_btn.setOnClickListener(null);
                        answer1_txt.setOnClickListener(null);
                        answer2_btn.setOnClickListener(null);
                        answer2_txt.setOnClickListener(null);
                        answer3_btn.setOnClickListener(null);
                        answer3_txt.setOnClickListener(null);
                        answer4_btn.setOnClickListener(null);
                        answer4_txt.setOnClickListener(null);
                    } else {
                        try {
                            Log.e(TAG, "--- START PLAYER ---");
                            if(effect != null) effect.release();
                            // The wrong branch follows the correct one but plays the fail sound,
                            // and the feedback view stays visible for the hint later.
                            effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
                            effect.start();
                        } catch(Exception e) {
                            Log.e(TAG, "onCreate : Sound Error");
                        }
                        feedback.setVisibility(View.VISIBLE);
                        if(Data.language.equals("en")) {
                            feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
                            btn.setImageResource(R.drawable.btn_quiz_retry_en);
                            hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
                        } else if(Data.language.equals("kr")) {
                            feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
                            btn.setImageResource(R.drawable.btn_quiz_retry_kr);
                            hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
                        }

                        // btn_type 2 makes the next tap on the shared button a retry. The hint
                        // button is made visible, and it only gets a listener at the end of this
                        // branch.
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
                        // This is the only place where the hint button becomes clickable, so the
                        // hint is only offered after a wrong answer.
                        hint_btn.setOnClickListener(this);
                    }
                }
                // next activity
                else if(btn_type == 1) {
                    // Part2_Badge is started with a left slide. The shared background music in
                    // Data.bgm is stopped only if it is playing.
                    Intent intent = new Intent(this, Part2_Badge.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    if(Data.bgm.isPlaying()) {
                        Log.e(TAG, "--- STOP PLAYER ---");
                        Data.bgm.stop();
                    }
                    // finish_activity releases the players, clears the views and finishes, so this
                    // screen is not returned to.
                    this.finish_activity();
                }
                // retry
                else {
                    // Retry hides the verdict and the hint button, puts back the submit image and
                    // mode, and reattaches the answer listeners.
                    feedback.setVisibility(View.INVISIBLE);
                    if(Data.language.equals("en")) {
                        btn.setImageResource(R.drawable.btn_quiz_submit_en);
                    } else if(Data.language.equals("kr")) {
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

                    // The choices are cleared as well, so a retry always starts with nothing
                    // selected.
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
                // The hint hides the shared and hint buttons, and their listeners are removed.
                // Only back stays active while the narration plays.
                btn.setVisibility(View.INVISIBLE);
                hint_btn.setVisibility(View.INVISIBLE);
                back_btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(null);
                hint_btn.setOnClickListener(null);
                back_btn.setOnClickListener(this);

                try {
                    Log.e(TAG, "--- START PLAYER ---");
                    // A previous hint player is released before a new one is created, so repeated
                    // hints do not pile up players.
                    if(player != null) player.release();
                    if(Data.language.equals("en")) {
                        player = MediaPlayer.create(this, R.raw.part2_3_en);
                        feedback.setImageResource(R.drawable.ss_05_en);
                    } else if(Data.language.equals("kr")) {
                        player = MediaPlayer.create(this, R.raw.part2_3_kr);
                        feedback.setImageResource(R.drawable.ss_05_kr);
                    }
                    // The feedback view is still visible from the wrong verdict and now shows the
                    // hint image. A failed create or start is caught and only logged.
                    player.start();
                } catch (Exception e) {
                    Log.e(TAG, "onCreate : Sound Error");
                }
                break;

            case R.id.quiz_mc_back_btn :
                // Back stops the hint audio but does not release it. Release happens when the
                // next hint replaces it or in finish_activity.
                if(player != null && player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                // Back gives the shared button its listener again and restores it as submit. This
                // skips the retry step and goes straight to a fresh attempt.
                btn.setOnClickListener(this);
                back_btn.setOnClickListener(null);
                feedback.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);
                if(Data.language.equals("en")) {
                    btn.setImageResource(R.drawable.btn_quiz_submit_en);
                } else if(Data.language.equals("kr")) {
                    btn.setImageResource(R.drawable.btn_quiz_submit_kr);
                }
                // The mode returns to 0, and the hint stays hidden and unclickable until the next
                // wrong answer.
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

                // Like retry, back clears all four choices.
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

    // --------------------------------------------------
    // Destroy View
    @Override
    public void onDestroy() {
        // Only logging happens here. The players are released in finish_activity, not on destroy.
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        // Each player is stopped if it is playing, then released and set to null, so a second call
        // skips it.
        if(player != null) {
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

        // The views and typefaces are cleared before finish, so a click handled after this point
        // would find these fields null.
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
        // A garbage collection is requested, and then finish closes the activity.
        System.gc();
        finish();
    }
}

/*
 * Runs a timed chest-compression drill that counts presses only when they follow the previous
 * release at the target pace. One Handler drives the round: message 0 starts the counting audio at
 * 200 ms, message 1 arms the chest and starts the clock at 5700 ms, and message 2 ends the round
 * at 25500 ms. onTouch swaps the patient image while pressed and, on each release, updates count
 * and the on-screen counter; reaching 30 ends the round early by cancelling message 2. The button
 * then opens Part3_Quiz07 on a pass or a fresh copy of this screen on a fail, and finish_activity
 * cancels all three messages and releases both MediaPlayers.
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

public class Part3_Quiz06 extends ParentActivity implements View.OnClickListener, View.OnTouchListener  {
  private static final String TAG = "Part3_Quiz06";
  TextView question;
  TextView counter;
  ImageView feedback, btn, patient, patient2, patient_blink;
  ImageView chest;
  ImageView touch;
  Animation shake, blink;
  /**
   * count is the number of accepted compressions (0 to 30); btn_type selects the button's target,
   * 0 for the next quiz and 1 for a retry.
   */
  int count, btn_type;
  /**
   * Timestamp of the last release, or of the moment the chest was armed before the first press;
   * each release measures its interval from it.
   */
  long time;
  Typeface type, type2;
  Handler handler;
  MediaPlayer player, effect;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.quiz_part3_06);
    Log.d(TAG, "onCreate");


    patient = (ImageView) findViewById(R.id.quiz_part3_06_patient);
    patient2 = (ImageView) findViewById(R.id.quiz_part3_06_patient2);
    patient_blink = (ImageView) findViewById(R.id.quiz_part3_06_patient_blink);
    chest = (ImageView) findViewById(R.id.quiz_part3_06_chest);
    touch = (ImageView) findViewById(R.id.quiz_part3_06_touch);


    shake = AnimationUtils.loadAnimation(this, R.anim.shake3);
    blink = AnimationUtils.loadAnimation(this, R.anim.blink2);
    touch.setAnimation(shake);
    patient_blink.setVisibility(View.VISIBLE);
    patient_blink.setAnimation(blink);
    count = 0;
    btn_type = 0;


    btn = (ImageView) findViewById(R.id.quiz_part3_06_btn);
    feedback = (ImageView) findViewById(R.id.quiz_part3_06_feedback);

    question = (TextView) findViewById(R.id.quiz_part3_06_question);
    counter = (TextView) findViewById(R.id.quiz_part3_06_count);
    type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
    type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
    question.setTypeface(type);
    counter.setTypeface(type2);

    if(Data.language.equals("en"))
      question.setText("Q. Do chest compression 30 times, keeping the speed of 100 times per minute.");
    else if(Data.language.equals("kr"))
      question.setText("Q. 분당 100회 속도를 유지하며 흉부압박을 30회 실시해주세요.");


    // A single Handler keyed on msg.what sequences the round, so cancelling by number in
    // finish_activity or onTouch targets one stage.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            try {
              Log.e(TAG, "--- START PLAYER ---");
              player = MediaPlayer.create(Part3_Quiz06.this, R.raw.count_30_1);
              player.start();
            } catch (Exception e) {
              Log.e(TAG, "onCreate : Sound Error");
            }

            break;	// case 0:
          case 1:
            // Message 1 sets time, so the first release measures its interval from arming; that
            // first interval is never checked because the first press always counts.
            chest.setOnClickListener(Part3_Quiz06.this);
            chest.setOnTouchListener(Part3_Quiz06.this);
            time = System.currentTimeMillis();
            break;
          case 2:
            // The round has timed out: the chest stays armed for 19.8 s, from 5700 ms to 25500 ms,
            // and is disarmed here before the score is judged.
            chest.setOnClickListener(null);
            chest.setOnTouchListener(null);

            // Fewer than 21 accepted presses fails the round; for example, 20 shows the fail image
            // and a Retry button, while 21 through 29 still pass with Next.
            if(count<21) {
              try {
                Log.e(TAG, "--- START PLAYER ---");
                effect = MediaPlayer.create(Part3_Quiz06.this, R.raw.effect_quiz_fail);
                effect.start();
              } catch (Exception e) {
                Log.e(TAG, "onCreate : Sound Error");
              }

              feedback.setVisibility(View.VISIBLE);
              if(Data.language.equals("en")) {
                feedback.setImageResource(R.drawable.img_quiz_answer_fail_en);
                btn.setImageResource(R.drawable.btn_quiz_retry_en);
              } else if(Data.language.equals("kr")) {
                feedback.setImageResource(R.drawable.img_quiz_answer_fail_kr);
                btn.setImageResource(R.drawable.btn_quiz_retry_kr);
              }
              btn.setVisibility(View.VISIBLE);
              btn.setOnClickListener(Part3_Quiz06.this);
              // btn_type 1 makes the button reopen this same activity, giving a new instance with
              // count reset to 0.
              btn_type = 1;
            } else {
              try {
                Log.e(TAG, "--- START PLAYER ---");
                effect = MediaPlayer.create(Part3_Quiz06.this, R.raw.effect_quiz_correct);
                effect.start();
              } catch (Exception e) {
                Log.e(TAG, "onCreate : Sound Error");
              }

              feedback.setVisibility(View.VISIBLE);
              btn.setVisibility(View.VISIBLE);
              if (Data.language.equals("en")) {
                feedback.setImageResource(R.drawable.img_quiz_answer_good_en);
                btn.setImageResource(R.drawable.btn_quiz_next_en);
              } else if (Data.language.equals("kr")) {
                feedback.setImageResource(R.drawable.img_quiz_answer_good_kr);
                btn.setImageResource(R.drawable.btn_quiz_next_kr);
              }
              btn.setOnClickListener(Part3_Quiz06.this);
              btn_type = 0;
            }

            break;	// case 2:
        }
      }
    };
    handler.sendEmptyMessageDelayed(0, 200);
    // At 600 ms per press, 30 presses take about 17.4 s after the first, which fits inside the
    // 19.8 s that the chest stays armed.
    handler.sendEmptyMessageDelayed(1, 5700);
    handler.sendEmptyMessageDelayed(2, 25500);
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    if(v.getId()==R.id.quiz_part3_06_btn) {
      // The two checks are separate ifs, but finish_activity leaves btn_type unchanged, so only
      // one of them runs per click.
      if(btn_type==0) {
        intent = new Intent(Part3_Quiz06.this, Part3_Quiz07.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish_activity();
      }
      if(btn_type==1) {
        intent = new Intent(Part3_Quiz06.this, Part3_Quiz06.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish_activity();
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean ret = false;
    int v_id = v.getId();

    // The count check stops scoring once 30 is reached even before the listeners are removed, and
    // true is returned so the chest's click listener never fires.
    if (count<30 && v_id == R.id.quiz_part3_06_chest) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touch.setVisibility(View.INVISIBLE);
          touch.clearAnimation();
          patient_blink.setVisibility(View.INVISIBLE);
          patient_blink.clearAnimation();
          // patient2 is the pressed pose; it stays shown only while the finger is down and is
          // swapped back on release.
          patient.setVisibility(View.INVISIBLE);
          patient2.setVisibility(View.VISIBLE);

          break;	// case MotionEvent.ACTION_DOWN:

        case MotionEvent.ACTION_UP:
          touch.setVisibility(View.VISIBLE);
          touch.setAnimation(shake);
          patient_blink.setVisibility(View.VISIBLE);
          patient_blink.setAnimation(blink);
          patient.setVisibility(View.VISIBLE);
          patient2.setVisibility(View.INVISIBLE);

          // The interval runs release to release. For example, a release at 620 ms after the
          // previous one is counted, but one at 450 ms is not, and the clock still resets, so the
          // next interval is measured from that missed release.
          long cycle = System.currentTimeMillis() - time;
          time = System.currentTimeMillis();

          // after the first press, only presses 500-700 ms apart are counted
          if(count==0) {
            count++;
          } else if (cycle >= 500 && cycle<=700) {
            count++;
          }

          // A single-digit count is padded with a leading zero, so 7 shows as "07 / 30" and 12 as
          // "12 / 30".
          if(count<10)
            counter.setText("0"+count+" / 30");
          else
            counter.setText(count+" / 30");

          if (count==30) {
            // The counting audio is cut off so the correct-answer sound plays on its own.
            if(player != null && player.isPlaying()) {
              Log.e(TAG, "--- STOP PLAYER ---");
              player.stop();
            }

            // Removing message 2 keeps the timeout from judging the round again and replacing this
            // success screen; btn_type is still 0 from onCreate, so Next leads to Part3_Quiz07.
            handler.removeMessages(2);

            try {
              Log.e(TAG, "--- START PLAYER ---");
              effect = MediaPlayer.create(Part3_Quiz06.this, R.raw.effect_quiz_correct);
              effect.start();
            } catch (Exception e) {
              Log.e(TAG, "onCreate : Sound Error");
            }

            feedback.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            if(Data.language.equals("en")) {
              feedback.setImageResource(R.drawable.img_quiz_answer_good_en);
              btn.setImageResource(R.drawable.btn_quiz_next_en);
            } else if (Data.language.equals("kr")) {
              feedback.setImageResource(R.drawable.img_quiz_answer_good_kr);
              btn.setImageResource(R.drawable.btn_quiz_next_kr);
            }
            btn.setOnClickListener(Part3_Quiz06.this);
            chest.setOnClickListener(null);
            chest.setOnTouchListener(null);
          }

          break;	// case MotionEvent.ACTION_UP:
      }
      ret = true;

    }	// if (count<30 && v_id == R.id.quiz_part3_06_chest) {

    return ret;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e(TAG, "--- ON DESTROY ---");
  }

  @Override
  protected void finish_activity() {
    // All three stage messages are cancelled so none can fire after the views and players below
    // are set to null.
    handler.removeMessages(2);
    handler.removeMessages(1);
    handler.removeMessages(0);

    type=null;
    type2=null;
    patient=null;
    patient2=null;
    chest=null;
    patient_blink=null;
    blink=null;
    touch=null;
    shake=null;
    // Each player is stopped only if still playing, then released whenever it exists, and its
    // field is cleared.
    if(player!=null) {
      if(player.isPlaying()) {
        Log.e(TAG, "--- STOP PLAYER ---");
        player.stop();
      }
      player.release();
      player = null;
    }
    if(effect!=null) {
      if(effect.isPlaying()) {
        Log.e(TAG, "--- STOP PLAYER ---");
        effect.stop();
      }
      effect.release();
      effect = null;
    }
    question=null;
    feedback=null;
    btn=null;

    System.gc();

    finish();
  }

}

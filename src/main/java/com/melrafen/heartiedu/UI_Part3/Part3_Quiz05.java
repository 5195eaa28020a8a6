/*
 * Runs the tutorial step where the learner touches a bystander figure to ask for an emergency
 * call, then moves on to the next quiz screen. onCreate sets up a hint animation and a localized
 * question, and 200 ms later arms the bystander's listeners. One press on the bystander disarms
 * it, plays a localized voice clip and, 2000 ms later, shows the correct-answer image and a Next
 * button. Next opens Part3_Quiz06 and calls finish_activity, which cancels the pending message,
 * releases both MediaPlayers and drops view references before finishing.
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

public class Part3_Quiz05 extends ParentActivity implements View.OnClickListener, View.OnTouchListener  {
  private static final String TAG = "Part3_Quiz05";
  TextView question;
  ImageView feedback, btn, patient, person, person_blink;
  ImageView touch;
  Animation shake, blink;
  Typeface type;
  /**
   * Reassigned in onTouch, so finish_activity cancels message 0 only on whichever Handler is
   * current at that point.
   */
  Handler handler;
  /**
   * player holds the localized voice clip and effect the answer sound; finish_activity stops and
   * releases whichever of them exists.
   */
  MediaPlayer player, effect;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.quiz_part3_05);
    Log.d(TAG, "onCreate");


    patient = (ImageView) findViewById(R.id.quiz_part3_05_patient);
    person = (ImageView) findViewById(R.id.quiz_part3_05_person);
    person_blink = (ImageView) findViewById(R.id.quiz_part3_05_person_blink);
    touch = (ImageView) findViewById(R.id.quiz_part3_05_touch);

    shake = AnimationUtils.loadAnimation(this, R.anim.shake3);
    blink = AnimationUtils.loadAnimation(this, R.anim.blink2);
    // The shaking hint marks where to press, and the blinking overlay highlights the bystander;
    // both are hidden on the first press.
    touch.setAnimation(shake);
    person_blink.setVisibility(View.VISIBLE);
    person_blink.setAnimation(blink);

    btn = (ImageView) findViewById(R.id.quiz_part3_05_btn);
    feedback = (ImageView) findViewById(R.id.quiz_part3_05_feedback);

    question = (TextView) findViewById(R.id.quiz_part3_05_question);
    type= Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
    question.setTypeface(type);

    // Only "en" and "kr" are matched, so any other Data.language leaves the layout's own question
    // text in place.
    if(Data.language.equals("en"))
      question.setText("Q. Ask people nearby to call 911.");
    else if(Data.language.equals("kr"))
      question.setText("Q. 주변 사람에게 119 요청을 부탁해 보세요.");


    // Listeners are attached through a delayed message rather than directly, so presses in the
    // first 200 ms after the screen opens are ignored.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        person.setOnClickListener(Part3_Quiz05.this);
        person.setOnTouchListener(Part3_Quiz05.this);
      }
    };
    handler.sendEmptyMessageDelayed(0, 200);
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    // Only the Next button is handled here; the bystander's click listener is set but clicks on it
    // fall through this check.
    if(v.getId()==R.id.quiz_part3_05_btn) {
      intent = new Intent(Part3_Quiz05.this, Part3_Quiz06.class);
      startActivity(intent);
      overridePendingTransition(R.anim.left_in, R.anim.left_out);
      // The next activity is started first, then this one releases its players and finishes, so
      // the left-slide transition runs between the two.
      finish_activity();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean ret = false;
    int v_id = v.getId();

    // Returning true for every action on the bystander consumes the whole gesture, so its click
    // listener never receives a click.
    if (v_id == R.id.quiz_part3_05_person) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touch.setVisibility(View.INVISIBLE);
          touch.clearAnimation();
          person_blink.setVisibility(View.INVISIBLE);
          person_blink.clearAnimation();
          // Removing both listeners makes the answer one-shot: later presses on the bystander
          // reach neither onTouch nor onClick.
          person.setOnClickListener(null);
          person.setOnTouchListener(null);

          try {
            Log.e(TAG, "--- START PLAYER ---");
            // The voice clip matches the language chosen for the question text; any failure
            // creating or starting it is only logged.
            if(Data.language.equals("en"))
              player = MediaPlayer.create(Part3_Quiz05.this, R.raw.call_119_en);
            else if(Data.language.equals("kr"))
              player = MediaPlayer.create(Part3_Quiz05.this, R.raw.call_119_kr1);

            player.start();
          } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
          }

          // The earlier Handler has no message left to deliver here, because its single message is
          // what attached this touch listener.
          handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
              try {
                Log.e(TAG, "--- START PLAYER ---");
                effect = MediaPlayer.create(Part3_Quiz05.this, R.raw.effect_quiz_correct);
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
              btn.setOnClickListener(Part3_Quiz05.this);
            }
          };
          // Feedback and Next appear 2000 ms after the press regardless of how long the voice clip
          // runs.
          handler.sendEmptyMessageDelayed(0, 2000);

          break;	// case MotionEvent.ACTION_DOWN:
      }
      ret = true;
    } // if (v_id == R.id.quiz_part3_05_person) {

    return ret;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e(TAG, "--- ON DESTROY ---");
  }

  @Override
  protected void finish_activity() {
    // Cancelling message 0 keeps the delayed feedback from running after the fields below are set
    // to null.
    handler.removeMessages(0);

    type=null;
    patient=null;
    person=null;
    person_blink=null;
    touch=null;
    shake=null;
    blink=null;
    // A player is stopped only while it is still playing, but it is released whenever it exists,
    // so a finished clip is freed too.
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

/*
 * Shows the quiz intro screen: Data.language selects the background image and narration, and the
 * shared Data.bgm is replaced with a quiet looping quiz track. A local Handler sets is_finish
 * after 200 ms. From then on, a leftward swipe of at least 100 px opens Part1_Quiz02 with a slide
 * animation and then finish_activity releases the narration. Data.bgm is never stopped in this
 * class, so the quiz track carries on into the next screen.
 */
package com.melrafen.heartiedu.UI_Part1;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part1_Quiz01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "Part1_Quiz01";
    MediaPlayer player;
    float pressedX;
    RelativeLayout rl;
    ImageView bg;
    boolean is_finish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_init);
        Log.d(TAG, "onCreate");

        rl = (RelativeLayout) findViewById(R.id.quiz_init_layout);
        bg = (ImageView) findViewById(R.id.quiz_init_bg);

        // The listeners are set before the audio block, so swiping still works if audio setup
        // throws.
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);

        try{
            Log.e(TAG, "--- START PLAYER ---");
            // 언어에 따라 음성 변경
            if(Data.language.equals("en")){
                bg.setImageResource(R.drawable.bg_quiz_init_en);
                player = MediaPlayer.create(Part1_Quiz01.this, R.raw.quiz_init_en);
            } else if (Data.language.equals("kr")){
                bg.setImageResource(R.drawable.bg_quiz_init_kr);
                player = MediaPlayer.create(Part1_Quiz01.this, R.raw.quiz_init_kr);
            }

            // Data.bgm is released and reassigned here; Part1_05 has already stopped its
            // track before coming here.
            if (Data.bgm != null) Data.bgm.release();
            // Loops at 5% volume on both channels so the narration stays audible over it.
            Data.bgm = MediaPlayer.create(Part1_Quiz01.this, R.raw.bgm_quiz);
            Data.bgm.setLooping(true);
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();

            // If neither language matched, player is null and this throws after the quiz track has
            // already started; the catch only logs it.
            player.start();
        }catch(Exception e){
            Log.e(TAG , "onCreate : Sound Error");
        }

        is_finish = false;

        // is_finish starts false and this local handler sets it once, 200 ms after onCreate, so a
        // swipe made right after the screen opens is ignored.
        Handler handler = new Handler(){
            public void handleMessage(Message msg){
                is_finish = true;
            }
        };
        handler.sendEmptyMessageDelayed(0, 200);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dis = 0;

        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            pressedX = event.getX();
            Log.i(TAG, "" + pressedX);
            break;
        case MotionEvent.ACTION_UP:
            // Positive when the finger moves left, e.g. down at 700 and up at 500 gives 200, which
            // opens the next quiz screen.
            dis = pressedX - event.getX();
            Log.i(TAG, pressedX + " " + dis );
            break;
        }

        // ACTION_DOWN and swipes shorter than 100 px return false and fall through to the empty
        // click listener.
        if(Math.abs(dis) < 100) return false;
        else{
            // Rightward swipes have no branch here, so this screen can only move forward.
            if(is_finish && dis > 0)
            {
                Intent i = new Intent(Part1_Quiz01.this, Part1_Quiz02.class);
                startActivity(i);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

                finish_activity();
            }
        }
        // Any swipe of 100 px or more is consumed, whether or not it navigates.
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        // Releases only the narration player; Data.bgm is left running for the next quiz screen.
        if(player != null) {
            if(player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            player.release();
            player = null;
        }

        rl = null;

        // A request to the runtime only; finish() ends the activity whatever the collector does.
        System.gc();
        finish();
    }
}

/*
 * Shows the badge screen: Data.language chooses the background image and narration, and the shared
 * Data.bgm is replaced with a quiet looping badge track. A local Handler sets is_finish 200 ms
 * after onCreate, and only after that does a leftward swipe of 100 px or more end the screen. That
 * swipe sets Data.is_play, stops and releases Data.bgm, and calls finish_activity, which releases
 * the narration and finishes without starting another activity.
 */
package com.melrafen.heartiedu.UI_Part1;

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

public class Part1_Badge extends ParentActivity implements View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "Part1_badge";
    MediaPlayer player;

    float pressedX;

    ImageView bg;
    RelativeLayout rl;

    /**
     * Set by the handler 200 ms after onCreate; leftward swipes made before that are ignored.
     */
    boolean is_finish;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badge_get);
        Log.d(TAG, "onCreate");

        rl = (RelativeLayout) findViewById(R.id.badge_get_layout);
        bg = (ImageView) findViewById(R.id.badge_get_bg);

        try{
            Log.e(TAG, "--- START PLAYER ---");

            if(Data.language.equals("en")){
                bg.setImageResource(R.drawable.bg_badge_get_en1);
                player = MediaPlayer.create(Part1_Badge.this, R.raw.badge_en);
            } else if (Data.language.equals("kr")){
                bg.setImageResource(R.drawable.bg_badge_get_kr);
                player = MediaPlayer.create(Part1_Badge.this, R.raw.badge_kr);
            }

            // The previous screen's shared track is released before the reference is replaced, so
            // its native player does not stay allocated.
            if (Data.bgm != null) Data.bgm.release();
            Data.bgm = MediaPlayer.create(Part1_Badge.this, R.raw.bgm_badge);
            Data.bgm.setLooping(true);
            // Both channels play at 5% of full volume, so the loop stays under the narration.
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();

            // Started after the background track; if the language matched neither branch, player
            // is null, this throws, and the catch logs it while the badge track keeps playing.
            player.start();
        }catch(Exception e){
            Log.e(TAG , "onCreate : Sound Error");
        }

        is_finish = false;

        // The empty click listener makes the layout clickable, so it keeps receiving the rest of a
        // gesture after onTouch returns false on ACTION_DOWN.
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);

        // Held only in a local variable, so finish_activity cannot cancel it; a late message only
        // sets is_finish.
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

        // No view id check is needed because this listener is attached only to rl.
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            pressedX = event.getX();
            Log.i(TAG, "" + pressedX);
            break;
        case MotionEvent.ACTION_UP:
            dis = pressedX - event.getX();
            Log.i(TAG, pressedX + " " + dis );
            break;
        }

        // ACTION_DOWN and short swipes under 100 px leave the event unhandled here.
        if(Math.abs(dis) < 100) return false;
        else{
            if(is_finish && dis > 0)
            {
                Data.is_play = true;

                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                // Data.bgm is released but not set to null, so the next screen that replaces it
                // must not call any method other than release on it.
                Data.bgm.release();

                finish_activity();
            }
        }
        // Rightward swipes and early leftward swipes of 100 px or more are consumed without any
        // action.
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        if(player != null) {
            if(player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            player.release();
            player = null;
        }

        // Only rl is cleared; bg is left set.
        rl = null;

        System.gc();
        finish();
    }
}

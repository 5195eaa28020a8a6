/*
 * Badge award screen. It sets the localized badge background, plays the badge narration and
 * replaces the shared background track with a looped badge tune at 5% volume. After a 200 ms
 * delayed message, a left swipe on the layout sets Data.is_play, stops the shared track and closes
 * the screen. There is no backward swipe.
 */
package com.melrafen.heartiedu.UI_Part5;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part5_Badge extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "Part5_badge";

    RelativeLayout rl;

    MediaPlayer player;
    boolean is_finish;
    float pressedX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.badge_get);

        Log.d(TAG, "onCreate");

        // 뷰 객체 참조
        rl = (RelativeLayout) findViewById(R.id.badge_get_layout);

        // 음성 set
        try {
            Log.e(TAG, "--- START PLAYER ---");
            if (Data.language.equals("en")) {
                rl.setBackgroundResource(R.drawable.bg_badge_get_en1);
                player = MediaPlayer.create(this, R.raw.badge_en);
            }
            else if (Data.language.equals("kr")) {
                rl.setBackgroundResource(R.drawable.bg_badge_get_kr);
                player = MediaPlayer.create(this, R.raw.badge_kr);
            }
            // Releases the track left by an earlier screen, such as the one Part5_02 stopped,
            // before a new one takes the shared slot.
            if (Data.bgm != null) Data.bgm.release();
            Data.bgm = MediaPlayer.create(this, R.raw.bgm_badge);
            Data.bgm.setLooping(true);
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }

        is_finish = false;

        // 리스너 등록
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);

        // Kept local because finish_activity never cancels it. Its message only sets a boolean, so
        // running after finish changes no view.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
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
        boolean consumed = false;
        float distanceX = 0;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedX = event.getX();
                Log.i(TAG, pressedX+"");
                break;
            case MotionEvent.ACTION_UP:
                distanceX = pressedX - event.getX();
                Log.i(TAG, pressedX+" "+distanceX);
                break;
        }
        // Example: down at 600 and up at 450 gives 150, which closes the screen once is_finish is
        // true. Down at 450 and up at 600 gives -150, which is consumed but triggers no action.
        if(Math.abs(distanceX) < 100) {
            consumed = false;
        } else {
            consumed = true;
            if (is_finish && distanceX > 0) {
                // Written to the shared Data object before the screen closes. This screen never
                // reads it back.
                Data.is_play = true;
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                finish_activity();
            }
        }
        return consumed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        if (player != null) {
            if (player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            player.release();
            player = null;
        }

        rl = null;
        System.gc();

        finish();
    }
}

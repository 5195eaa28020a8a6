/*
 * Shows a short transition screen whose title, description and narration clip depend on
 * Data.language, then moves on to Part4_07 without user input. The move is driven by a delayed
 * handler message timed to the clip's duration, so the next screen opens once the narration ends.
 * finish_activity cancels that message and releases the player before finishing, so a clip that is
 * still playing is stopped first. If no player could be created, the start call throws inside the
 * try, the catch logs it, and the delay falls back to 500 ms.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part4_06 extends ParentActivity {
    private static final String TAG = "Part4_06";
    boolean is_finish;
    TextView title, desc;
    Typeface type, type2;
    RelativeLayout rl;
    ImageView cube_btn;
    float pressedX;
    Handler handler;
    MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part4_06);
        Log.d(TAG, "onCreate");

        title = (TextView) findViewById(R.id.part4_06_title);
        desc = (TextView) findViewById(R.id.part4_06_description);
        cube_btn = (ImageView) findViewById(R.id.cube_btn);

        //set fonts
        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
        title.setTypeface(type);
        desc.setTypeface(type2);

        try {
            Log.e(TAG, "--- START PLAYER ---");
            if (Data.language.equals("en")) {
                title.setText("Hands only CPR");
                desc.setText("It is time for practice.");
                player = MediaPlayer.create(this, R.raw.part4_6_en);
            } else if (Data.language.equals("kr")) {
                title.setText("가슴압박 연습");
                desc.setText("함께 따라 해봅시다.");
                player = MediaPlayer.create(this, R.raw.part4_6_kr);
            }
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }

        is_finish = false;

        // Once the narration has played (after 500 ms when there is none), this opens Part4_07 and
        // calls finish_activity.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Intent intent = new Intent(Part4_06.this, Part4_07.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish_activity();
            }
        };
        // getDuration is in milliseconds. For a clip of 4200 ms the message fires 4200 ms later,
        // about when playback ends.
        handler.sendEmptyMessageDelayed(0, player != null ? player.getDuration() : 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
        // The player is already null when finish_activity ran first, which avoids a second
        // release.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void finish_activity() {
        // Removes the auto-advance message if the screen finishes before it fires, so Part4_07 is
        // not opened twice.
        handler.removeMessages(0);
        if (player != null) {
            if (player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            player.release();
            player = null;
        }
        // Clears the view and font references before requesting garbage collection and finishing.
        rl = null;
        title = null;
        type = null;
        desc = null;
        type2 = null;
        System.gc();
        finish();
    }
}

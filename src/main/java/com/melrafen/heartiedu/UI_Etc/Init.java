/*
 * Splash step that plays the logo sound, then after one second opens Program_logo with a fade and
 * finishes itself.
 */
package com.melrafen.heartiedu.UI_Etc;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Init extends ParentActivity {

    private static final String TAG = "Init";

    MediaPlayer player;

    /* Creation, initialization, and destruction */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);

        // MediaPlayer.create returns null when the sound cannot be prepared; the catch turns that
        // failure into a log line, so the splash still advances.
        try {
            Log.d(TAG, "onCreate : startSound");
            player = MediaPlayer.create(this, R.raw.logo);
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                startActivity(new Intent(Init.this, Program_logo.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                player = null;
                finish_activity();
            }
        };
        // The empty message fires the handler once, 1000 ms after onCreate.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Back only logs, so the splash cannot be left early.
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        System.gc();
        finish();
    }

}

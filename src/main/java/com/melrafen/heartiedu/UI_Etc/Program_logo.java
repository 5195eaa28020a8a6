/*
 * Splash screen: it cycles three stacked background images and, after three seconds, opens Login
 * with a fade and finishes itself. Back is swallowed, so the splash cannot be skipped.
 */
package com.melrafen.heartiedu.UI_Etc;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Program_logo extends ParentActivity
{

    private static final String TAG = "program_logo";
    ImageView[] bg;
    int count;
    MediaPlayer player;

    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_logo);
        bg = new ImageView[3];
        bg[0] = (ImageView) findViewById(R.id.init_bg1);
        bg[1] = (ImageView) findViewById(R.id.init_bg2);
        bg[2] = (ImageView) findViewById(R.id.init_bg3);

        // Only bg[0] starts visible; count holds the index of the image shown.
        count = 0;
        bg[0].setVisibility(View.VISIBLE);
        bg[1].setVisibility(View.INVISIBLE);
        bg[2].setVisibility(View.INVISIBLE);

        // cycles the three background images
        Handler h = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Each tick advances to the next image modulo 3 and shows only that one. The 14
                // ticks run 1, 2, 0, … and end on index 2 (14 % 3).
                count = (count + 1) % 3;
                for (int i = 0; i < 3; i++)
                    bg[i].setVisibility(View.INVISIBLE);
                bg[count].setVisibility(View.VISIBLE);
            }
        };

        // Ticks are queued at 200 ms steps from 200 to 2800 ms, all before the 3000 ms switch to
        // Login.
        for (int i = 1; i < 15; i++)
            h.sendEmptyMessageDelayed(0, i * 200);

        Handler loginHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                startActivity(new Intent(Program_logo.this, Login.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                player = null;
                finish_activity();
            }
        };/*loginHandler*/
        loginHandler.sendEmptyMessageDelayed(0, 3000);

    }/*onCreate*/

    @Override
    public void onBackPressed() {
        // Not calling super keeps back from closing the splash.
        Log.d(TAG, "onBackPressed");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        System.gc();
        finish();
    }

}/*class*/

/*
 * First page of part 1: it shows a title, description and instructor image in the session
 * language, plays a narration clip, and swaps the shared background music for looping study music.
 * Half a second after creation a blinking next arrow appears and is_finish is set; from then on, a
 * leftward swipe of at least 100 px opens Part1_02. The cube button pauses and resumes the
 * narration. finish_activity drops the pending message and releases the narration player, leaving
 * Data.bgm playing.
 */
package com.melrafen.heartiedu.UI_Part1;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part1_01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener
{
    private static final String TAG = "Part1_01";

    /**
     * Becomes true 500 ms after onCreate and gates navigation in onTouch.
     */
    boolean is_finish;
    /**
     * X of the last ACTION_DOWN, kept across events so that ACTION_UP can compute the swipe
     * distance.
     */
    float pressedX;

    MediaPlayer player;

    Handler handler;

    TextView title, desc;
    ImageView next, instructor, cube_btn;
    RelativeLayout rl;

    Animation blink;

    Typeface type, type2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part1_01);
        Log.d(TAG, "onCreate");

        title = (TextView) findViewById(R.id.part1_01_title);
        desc = (TextView) findViewById(R.id.part1_01_description);
        instructor = (ImageView) findViewById(R.id.part1_01_instructor);
        next = (ImageView) findViewById(R.id.part1_01_next);
        blink = AnimationUtils.loadAnimation(this, R.anim.blink);

        cube_btn = (ImageView) findViewById(R.id.cube_btn);

        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
        title.setTypeface(type);
        desc.setTypeface(type2);

        // With a language other than "en" or "kr", the texts keep the layout defaults and player
        // stays null. player.start() then throws into the catch after the study music has started,
        // and the cube button does nothing because of its null check.
        try {
            Log.e(TAG, "--- START PLAYER ---");
            if (Data.language.equals("en")) {
                title.setText("The Cardiac Arrest");
                desc.setText("Let’s learn the definition of cardiac arrest and its symptom.");
                instructor.setImageResource(R.drawable.img_instructor_en);
                player = MediaPlayer.create(Part1_01.this, R.raw.part1_1_en);
            } else if (Data.language.equals("kr")) {
                title.setText("심정지란?");
                desc.setText("심정지의 개념과 그 증상에 대해서 알아보도록 할까요?");
                instructor.setImageResource(R.drawable.img_instructor_kr);
                player = MediaPlayer.create(Part1_01.this, R.raw.part1_1_kr);
            }
            // Whatever menu music Data.bgm still holds is released before the shared field gets
            // the study track, so only one background player is held.
            if (Data.bgm != null) Data.bgm.release();
            Data.bgm = MediaPlayer.create(Part1_01.this, R.raw.bgm_study);
            Data.bgm.setLooping(true);
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }

        is_finish = false;

        rl = (RelativeLayout) findViewById(R.id.part1_01_layout);
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);

        cube_btn.setOnClickListener(this);

        // The message shows the arrow and enables swipe navigation.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                is_finish = true;
                next.setVisibility(View.VISIBLE);
                next.setAnimation(blink);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }//onCreate

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Toggles the narration: pausing swaps in cube_icon_gs and resuming restores
            // cube_icon. A clip that has played to its end reports not playing, so a tap starts it
            // again.
            case R.id.cube_btn:
                if (player == null) break;
                if(player.isPlaying())
                {
                    player.pause();
                    cube_btn.setImageResource(R.drawable.cube_icon_gs);
                }
                else
                {
                    player.start();
                    cube_btn.setImageResource(R.drawable.cube_icon);
                }
                break;
        }//switch
    }//onClick

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        float dis;
        switch (event.getAction())
        {
            // Down only records the start X. With dis 0 it falls through to the layout's own
            // handling, as every move event does through the default branch.
            case MotionEvent.ACTION_DOWN:
                pressedX = event.getX();
                Log.i(TAG, pressedX + "");
                dis = 0.0f;
                break;
            case MotionEvent.ACTION_UP:                                // swipe distance, positive when moving left
                dis = pressedX - event.getX();
                Log.i(TAG, "" + pressedX + " " + dis);
                break;
            default:
                dis = 0;
        }
        // Moves shorter than 100 px return false, so the layout's own click handling still runs.
        // Because rl has a click listener, it keeps receiving the gesture and ACTION_UP still
        // arrives here. For example, pressing at 600 and releasing at 450 gives dis 150 and opens
        // the next page.
        if(Math.abs(dis) < 100.0f)
            return false;
        else
        {
            // Long swipes are consumed even before the arrow appears. A rightward swipe (negative
            // dis) is consumed without navigating.
            if (is_finish)
            {
                if(dis > 0.0f)
                {
                    // The left-in/left-out transition matches a leftward swipe, and
                    // finish_activity closes this page so back does not return to it.
                    Intent intent = new Intent(this, Part1_02.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    finish_activity();
                }
            }
            return true;
        }

    }//onTouch

    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");

    }//onDestroy

    @Override
    protected void finish_activity()
    {
        // Drops the pending arrow message so it cannot reach the views nulled below.
        handler.removeMessages(0);
        // Only the narration player is released; Data.bgm is not touched, so the study music keeps
        // playing past this page.
        if (player != null)
        {
            if (player.isPlaying())
            {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            player.release();
            player = null;
        }

        next = null;
        blink = null;
        instructor = null;
        rl = null;

        title = null;
        type = null;
        desc = null;
        type2 = null;

        System.gc();
        finish();
    }//finish_activity
}//part1_01

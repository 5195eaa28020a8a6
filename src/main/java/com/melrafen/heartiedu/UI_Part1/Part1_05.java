/*
 * Shows one localized slide of the lesson: Data.language picks the title, description text and
 * narration clip, which starts playing at once. A Handler started in onCreate runs the patient
 * frame animation after 100 ms, and after 500 ms it shows a blinking next arrow and sets
 * is_finish, which unlocks the forward swipe. The cube button pauses and resumes the narration. A
 * horizontal swipe of at least 100 px on the layout goes forward to Part1_Quiz01 (only once
 * is_finish is set) or back to Part1_04, and each route ends in finish_activity, which releases
 * the narration and finishes the activity.
 */
package com.melrafen.heartiedu.UI_Part1;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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

public class Part1_05 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "Part1_05";

	MediaPlayer player;
	Handler handler;
	/**
	 * X position of the last ACTION_DOWN, kept between touch events so ACTION_UP can measure the
	 * swipe distance.
	 */
	float pressedX;

	RelativeLayout rl;
	ImageView patient;
	ImageView next;
    TextView title;
    TextView desc;
    ImageView cube_btn;
	
	AnimationDrawable patient_frame;
    Animation blink;

    Typeface type, type2;

	/**
	 * False until handler message 1 runs, 500 ms after onCreate; until then a forward swipe is
	 * ignored.
	 */
	boolean is_finish;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part1_05);
		Log.d(TAG, "onCreate");

        title = (TextView) findViewById(R.id.part1_05_title);
        desc = (TextView) findViewById(R.id.part1_05_description);

		next = (ImageView) findViewById(R.id.part1_05_next);
        blink = AnimationUtils.loadAnimation(Part1_05.this, R.anim.blink);

        cube_btn = (ImageView)findViewById(R.id.cube_btn);

        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

        title.setTypeface(type);
        desc.setTypeface(type2);

		try{
            Log.e(TAG, "--- START PLAYER ---");

            // If the language is neither "en" nor "kr", player stays null, player.start() throws,
            // and the catch only logs it; onClick's null check then makes the cube button do
            // nothing.
            if(Data.language.equals("en")){
                title.setText("The Cardiac Arrest");
                desc.setText("Cardiac arrest frequently occurs in our daily life and it tends to happen more often at home than in the public places.");
                desc.setTextSize(25);
                player = MediaPlayer.create(Part1_05.this, R.raw.part1_5_en);
            } else if (Data.language.equals("kr")){
                title.setText("심정지란?");
                desc.setText("심정지는 일상생활에서도 자주 발생하며, 공공장소보다 가정에서 가장 많은 발병을 보입니다.");
                player = MediaPlayer.create(Part1_05.this, R.raw.part1_5_kr);
            }
            player.start();
        }catch(Exception e){
            Log.e(TAG , "onCreate : Sound Error");
        }

        is_finish = false;

        rl = (RelativeLayout) findViewById(R.id.part1_05_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);

        cube_btn.setOnClickListener(this);

		// Created on the main thread, so both delayed steps run on the UI thread and can touch
		// views directly.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					patient = (ImageView) findViewById(R.id.part1_05_patient);
					patient.setBackgroundResource(R.drawable.scenario_patients);
					// The cast requires scenario_patients to be an animation-list drawable; any
					// other drawable type throws ClassCastException here.
					patient_frame = (AnimationDrawable) patient.getBackground();
					patient_frame.start();
					break;
				case 1:
					is_finish = true;
                    next.setVisibility(View.VISIBLE);
                    next.setAnimation(blink);
                    break;
				}
			}
		};

		// Message 0 at 100 ms starts the animation before message 1 at 500 ms shows the arrow and
		// unlocks the forward swipe.
		handler.sendEmptyMessageDelayed(0, 100);
		handler.sendEmptyMessageDelayed(1, 500);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cube_btn:
                if (player == null) break;
                // The icon follows the player state: the cube_icon_gs image while paused,
                // cube_icon while playing.
                if(player.isPlaying()) {
                    player.pause();
                    cube_btn.setImageResource(R.drawable.cube_icon_gs);
                }
                else {
                    player.start();
                    cube_btn.setImageResource(R.drawable.cube_icon);
                }
                break;
        }
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		float dis = 0;
		switch(v.getId()){
		case R.id.part1_05_layout:

			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, "" + pressedX);
				break;
			case MotionEvent.ACTION_UP:
				// Positive for a leftward swipe and negative for a rightward one, e.g. down at 600
				// and up at 450 gives 150, while down at 300 and up at 500 gives -200.
				dis = pressedX - event.getX();
				Log.i(TAG, pressedX + " " + dis );
				break;
			}

			// ACTION_DOWN always leaves dis at 0, so it returns false here. The click listener
			// keeps the layout clickable, so the rest of the gesture still reaches this listener.
			if(Math.abs(dis) < 100) return false;
			else{
				// A leftward swipe made before is_finish is set falls through both branches and is
				// consumed with no navigation.
				if(is_finish && dis > 0){
					Intent i = new Intent(Part1_05.this, Part1_Quiz01.class);
					startActivity(i);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);

					// Data.bgm is shared across screens; it is stopped here because Part1_Quiz01
					// releases it and starts its own track.
					if(Data.bgm.isPlaying()) {
						Log.e(TAG, "--- STOP PLAYER ---");
						Data.bgm.stop();
					}

					finish_activity();
				}
				else if (dis < 0){
					Intent i = new Intent(Part1_05.this, Part1_04.class);
					startActivity(i);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					finish_activity();
				}
			}
			
			// Swipes of 100 px or more are consumed even when they lead nowhere.
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
	}

    @Override
    protected void finish_activity() {
        // Pending handler messages are dropped so neither delayed step runs on views that are
        // nulled below.
        handler.removeMessages(1);
        handler.removeMessages(0);

        if (player != null) {
            if (player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }

            // After release the player cannot be reused, so it is set to null to keep onClick's
            // null check valid.
            player.release();
            player = null;
        }

        next = null;
        blink = null;
        rl = null;
        title = null;
        type = null;
        desc = null;
        type2 = null;
        patient = null;
        patient_frame = null;

        // Only a request to the runtime; finish() below is what ends the activity.
        System.gc();
        finish();
    }
}

/*
 * Shows a chest-compression lesson screen, with title, description and narration audio chosen by
 * Data.language, plus a frame animation of the compression. The narration is started in onCreate,
 * and a 500 ms delayed handler message then reveals a blinking next arrow and sets is_finish. A
 * horizontal swipe on the root layout goes back to Part4_04 at any time, but forward to Part4_06
 * only once is_finish is set. Both paths go through finish_activity, which cancels the pending
 * message and releases the player before finishing, so onDestroy only releases a player that is
 * still held.
 */
package com.melrafen.heartiedu.UI_Part4;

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

public class Part4_05 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "Part4_05";
    /**
     * Becomes true only when the delayed handler message fires, and gates the forward swipe.
     */
    boolean is_finish;
    /**
     * X coordinate recorded on ACTION_DOWN, compared with the ACTION_UP position to measure the
     * swipe.
     */
    float pressedX;
    TextView title, desc;
    Typeface type, type2;
    RelativeLayout rl;
    ImageView next;
    ImageView position;
    ImageView cube_btn;
    Handler handler;
    Animation blink;
    MediaPlayer player;
    AnimationDrawable position_frame;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.part4_05);
		Log.d(TAG, "onCreate");

        title = (TextView) findViewById(R.id.part4_05_title);
        desc = (TextView) findViewById(R.id.part4_05_description);
        next = (ImageView) findViewById(R.id.part4_05_next);
        blink = AnimationUtils.loadAnimation(this, R.anim.blink);
        cube_btn = (ImageView) findViewById(R.id.cube_btn);

        //set fonts
        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
        title.setTypeface(type);
        desc.setTypeface(type2);

        // If Data.language is neither "en" nor "kr", player stays null, so the start call throws
        // and the catch only logs it; the cube button then does nothing.
        try {
			Log.e(TAG, "--- START PLAYER ---");
			if(Data.language.equals("en")) {
				title.setText("Hands only CPR");
				desc.setText("You should press the chest about 5cm~6cm deep and 100 times per mintue. After pressing the chest, you should release it completely.");
				desc.setTextSize(25);
				player = MediaPlayer.create(this, R.raw.part4_5_en);
			} else if(Data.language.equals("kr")){
				title.setText("가슴압박 연습");
				desc.setText("분당 최소 100회 및 5cm~6cm 깊이로 가슴을 눌러줘야 합니다. 그리고 압박 후에는 완전히 이완시켜주어야 합니다.");
				player = MediaPlayer.create(this, R.raw.part4_5_kr);
			}
	        player.start();
        } catch (Exception e) {Log.e(TAG, "onCreate : Sound Error");}

        is_finish = false;

        rl = (RelativeLayout) findViewById(R.id.part4_05_layout);
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);

        cube_btn.setOnClickListener(this);

        // Runs once, 500 ms after creation, to show the next arrow with the blink animation loaded
        // above and to allow forward navigation.
        handler = new Handler() {
            public void handleMessage(Message msg) {
            	is_finish = true;
                next.setVisibility(View.VISIBLE);
            	next.setAnimation(blink);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starting the AnimationDrawable is deferred until the window has focus, because the
		// drawable cannot run before the view is attached. Each regain of focus sets the
		// background again and restarts the animation.
		if (hasFocus) {
			position = (ImageView) findViewById(R.id.part4_05_position);
			position.setBackgroundResource(R.drawable.hoc_compression);
			position_frame = (AnimationDrawable) position.getBackground();
			position_frame.start();
		}
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.cube_btn:
                // Guards against a player that failed to be created in onCreate.
                if(player == null) break;
                // Toggles the narration, swapping the icon so that the greyed one marks the paused
                // state.
                if(player.isPlaying()) {
                    player.pause();
                    cube_btn.setImageResource(R.drawable.cube_icon_gs);
                } else {
                    player.start();
                    cube_btn.setImageResource(R.drawable.cube_icon);
                }
                break;
        }
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false for events that are not a finished swipe, so they are not reported as
		// consumed.
		boolean isTouched = false;
		switch(v.getId()) {
		case R.id.part4_05_layout:
			// Reset on every event, so only ACTION_UP can produce a non-zero distance; ACTION_DOWN
			// and moves fall into the early break below.
			float moveX = 0;
			
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, "" + pressedX);
				break;
			case MotionEvent.ACTION_UP:
				// Positive means the finger moved left. For example, pressing at 500 and releasing
				// at 350 gives 150.
				moveX = pressedX - event.getX();
				Log.i(TAG, pressedX + " " + moveX);
				break;
			}
			//Left move
			if(Math.abs(moveX) < 100) break;
			// A leftward swipe such as 150 opens Part4_06 only after is_finish is set. Before that
			// it matches neither branch and nothing happens, though the event is still consumed.
			if(is_finish && moveX > 0) {
				Intent intent = new Intent(Part4_05.this, Part4_06.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish_activity();
			}
			//Right move
			else if(moveX < 0) {
				Intent intent = new Intent(Part4_05.this, Part4_04.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
                finish_activity();
			}
			isTouched = true;
			break;
		}
		return isTouched;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		// Only releases the player if finish_activity has not already released it and set it to
		// null.
		if(player != null) {
			player.release();
			player = null;
		}
	}
	
	@Override
	protected void finish_activity() {
        // Cancels the pending reveal message so it cannot touch views after the screen is
        // finishing.
        handler.removeMessages(0);
		if(player != null) {
			if(player.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}
        // Drops view, font and animation references before requesting garbage collection and
        // finishing.
        next = null;
        blink = null;
        rl = null;
        title = null;
        type = null;
        desc = null;
        type2 = null;
        position = null;
        position_frame = null;
        System.gc();
		finish();
	}
}

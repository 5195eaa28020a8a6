/*
 * Opening screen of the scenario-practice part. It picks the title, description, narration clip
 * and instructor image by Data.language, then starts the narration and a looped shared background
 * track. It then waits for a horizontal swipe on the layout. A 500 ms delayed message unlocks the
 * forward swipe and reveals the blinking next arrow. A left swipe opens Part5_02 and a right swipe
 * only closes the screen. Both paths go through finish_activity, which releases the narration and
 * drops view references before finish().
 */
package com.melrafen.heartiedu.UI_Part5;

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

public class Part5_01 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "Part5_01";

    RelativeLayout rl;
    TextView title;
    TextView desc;
    Typeface type;
    Typeface type2;
    ImageView next;
    Animation blink;
    ImageView instructor;
    ImageView cube_btn;

    MediaPlayer player;
    /**
     * Set true by the delayed message. Until then a forward swipe is ignored, though a backward
     * swipe still closes the screen.
     */
    boolean is_finish;
    /**
     * X of the last ACTION_DOWN, kept between touch events so that ACTION_UP can measure the drag.
     */
    float pressedX;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.part5_01);

        Log.d(TAG, "onCreate");

        // 뷰 객체 참조
        title = (TextView) findViewById(R.id.part5_01_title);
        desc = (TextView) findViewById(R.id.part5_01_description);
        next = (ImageView) findViewById(R.id.part5_01_next);
        blink = AnimationUtils.loadAnimation(this, R.anim.blink);
        instructor = (ImageView) findViewById(R.id.part5_01_instructor);
        cube_btn = (ImageView) findViewById(R.id.cube_btn);

        // 폰트 set
        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
        title.setTypeface(type);
        desc.setTypeface(type2);

        // 음성 set
        try {
            Log.e(TAG, "--- START PLAYER ---");
            // Only "en" and "kr" set a narration clip. With any other language player stays null,
            // player.start() below throws inside this try and the catch logs it, and the cube
            // button's null check then skips playback.
            if (Data.language.equals("en")) {
                title.setText("Practices through scenarios");
                desc.setText("Then, let\u2019s practice CPR under various scenarios.");
                player = MediaPlayer.create(this, R.raw.part5_1_en);
                instructor.setImageResource(R.drawable.img_instructor_en);
            }
            else if (Data.language.equals("kr")) {
                title.setText("상황별 연습");
                desc.setText("이제 실제 발생 가능한 상황 속에서 실전 연습을 해보도록 하겠습니다.");
                player = MediaPlayer.create(this, R.raw.part5_1_kr);
                instructor.setImageResource(R.drawable.img_instructor_kr);
            }
            // Shared background music, looped at 5% volume. finish_activity does not stop it, so
            // it keeps playing after this screen closes. Part5_02 stops it when a scenario is
            // picked. One left from an earlier visit is released first.
            if (Data.bgm != null) Data.bgm.release();
            Data.bgm = MediaPlayer.create(this, R.raw.bgm_study);
            Data.bgm.setLooping(true);
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }

        is_finish = false;

        // 리스너 등록
        rl = (RelativeLayout) findViewById(R.id.part5_01_layout);
        rl.setOnClickListener(this);
        rl.setOnTouchListener(this);
        cube_btn.setOnClickListener(this);

        // Created on the main thread, so handleMessage runs there and may touch views directly.
        // finish_activity removes message 0 first, so this does not run against the nulled next
        // and blink fields.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cube_btn:
                // The cube button toggles the narration and swaps its icon: grey while paused,
                // normal while playing.
                if (player == null) break;
                if (player.isPlaying()) {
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
        boolean consumed = false;
        // Stays 0 for every action except ACTION_UP, so only lifting the finger can trigger
        // navigation.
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
        // Drags under 100 px are not consumed, which leaves the event to the layout. Example: down
        // at 500 and up at 350 gives 150, a left swipe that opens Part5_02 once is_finish is true.
        // Down at 300 and up at 420 gives -120, which closes the screen.
        if(Math.abs(distanceX) < 100) {
            consumed = false;
        } else {
            consumed = true;
            if (is_finish && distanceX > 0) {
                Intent intent = new Intent(this, Part5_02.class);
                startActivity(intent);
                // Placed right after startActivity so that it replaces the default transition for
                // this launch.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish_activity();
            }
            else if(distanceX < 0){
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
        // Cancels the pending unlock so the handler cannot touch next or blink after they are set
        // to null below.
        handler.removeMessages(0);
        if (player != null) {
            if (player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            // Frees the native player. Setting the field to null makes the cube button's null
            // check skip it if a click still arrives.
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
    }
}

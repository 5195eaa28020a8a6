/*
 * Scenario menu of the practice part. It shows the localized title and prompt, starts the
 * narration for Data.language, and offers home, park and class buttons. Each scenario button
 * records its choice in Data.currentScenario, stops the shared background track, opens Part5_03
 * and closes this screen through finish_activity. The scenario buttons get their listener only
 * after a 200 ms delayed message. The cube button that pauses and resumes narration is active at
 * once.
 */
package com.melrafen.heartiedu.UI_Part5;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part5_02 extends ParentActivity implements View.OnClickListener {
    private static final String TAG = "Part5_02";

    ImageView home_btn;
    ImageView park_btn;
    ImageView class_btn;

    TextView title;
    TextView desc;
    Typeface type;
    Typeface type2;
    ImageView cube_btn;

    MediaPlayer player;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.part5_02);

        Log.d(TAG, "onCreate");

        // 뷰 객체 참조
        title = (TextView) findViewById(R.id.part5_02_title);
        desc = (TextView) findViewById(R.id.part5_02_description);
        home_btn = (ImageView) findViewById(R.id.part5_02_home_btn);
        park_btn = (ImageView) findViewById(R.id.part5_02_park_btn);
        class_btn = (ImageView) findViewById(R.id.part5_02_class_btn);
        cube_btn = (ImageView) findViewById(R.id.cube_btn);

        // 폰트 set
        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
        title.setTypeface(type);
        desc.setTypeface(type2);

        // 음성 set
        try {
            Log.e(TAG, "--- START PLAYER ---");
            // Only "en" and "kr" create a narration clip. Any other value leaves player null, so
            // the start call throws and the catch below logs it.
            if (Data.language.equals("en")) {
                title.setText("Practices through scenarios");
                desc.setText("Choose a scenario you want to practice.");
                player = MediaPlayer.create(this, R.raw.part5_2_en);
            }
            else if (Data.language.equals("kr")) {
                title.setText("상황별 연습");
                desc.setText("심정지 상황을 선택해주세요.");
                player = MediaPlayer.create(this, R.raw.part5_2_kr);
            }
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }

        // Attaches the scenario listeners only after the delay, so taps in the first 200 ms after
        // the screen appears do nothing.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                home_btn.setOnClickListener(Part5_02.this);
                park_btn.setOnClickListener(Part5_02.this);
                class_btn.setOnClickListener(Part5_02.this);
            }
        };
        handler.sendEmptyMessageDelayed(0, 200);
        // Registered at once, unlike the scenario buttons, so narration can be paused from the
        // start.
        cube_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A second tap that arrives after a scenario was picked finds the screen finishing.
        if (isFinishing()) return;
        // Built for every click, including the cube button, but only the three scenario cases
        // start it.
        Intent intent = new Intent(this, Part5_03.class);
        switch (v.getId()) {
            case R.id.cube_btn:
                if (player == null) break;
                if (player.isPlaying()) {
                    player.pause();
                    cube_btn.setImageResource(R.drawable.cube_icon_gs);
                } else {
                    player.start();
                    cube_btn.setImageResource(R.drawable.cube_icon);
                }
                break;
            case R.id.part5_02_home_btn:
                // The intent carries no extras, so the choice travels only through this shared
                // field.
                Data.currentScenario = Data.Scenario.HOME;
                // The shared track is stopped but not released. Part5_01 and Part5_Badge release
                // whatever Data.bgm holds before they create a new one.
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                // startActivity comes before finish_activity, so the next screen is launched while
                // this one is still alive.
                startActivity(intent);
                finish_activity();
                break;
            case R.id.part5_02_park_btn:
                Data.currentScenario = Data.Scenario.PARK;
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                startActivity(intent);
                finish_activity();
                break;
            case R.id.part5_02_class_btn:
                Data.currentScenario = Data.Scenario.CLASS;
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                startActivity(intent);
                finish_activity();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    protected void finish_activity() {
        // Removes the pending listener message so it cannot run against the button fields set to
        // null below.
        handler.removeMessages(0);
        if (player != null) {
            if (player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }
            // Frees the native player. The null assignment makes the cube button's null check skip
            // it afterwards.
            player.release();
            player = null;
        }

        home_btn = null;
        park_btn = null;
        class_btn = null;
        title = null;
        type = null;
        desc = null;
        type2 = null;
        System.gc();

        finish();
    }
}

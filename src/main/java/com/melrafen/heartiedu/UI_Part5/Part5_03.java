/*
 * Runs a swipe-driven CPR scenario screen. Each long enough left swipe advances `step` through
 * awareness, emergency, CPR practice, recovery and exit, and at each stage the background follows
 * `Data.currentScenario` and the narration follows `Data.language`. Timed messages on `handler`
 * re-enable swiping after each stage, flip the two CPR frames during compressions, and stage the
 * recovery scene and sounds. During compressions the gauge is fed in one of two ways: in NOBLE
 * mode by chest touches timed locally, and in BLE mode by 0x06 packets that `classifyData` reads
 * from the kit. Codes sent with `codeWrite` are resent by `Data.kitResendTimer` until a 0x03 or
 * 0x05 reply stops it, and `finish_activity` cancels pending work, releases the three players held
 * here and finishes.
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

import com.melrafen.heartiedu.ACSUtility;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.SH_Timer;
import com.melrafen.heartiedu.UI_Etc.CheckConnect;
import com.ssomai.android.scalablelayout.ScalableLayout;

/**
 * Registered as both listeners: `onClick` serves `cube_btn`, and `onTouch` serves the root layout
 * swipe and the chest area.
 */
public class Part5_03 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "Part5_03";

    Handler handler;
    RelativeLayout rl;
    TextView title;
    ImageView bg;
    ImageView bg2;
    Typeface type;
    Typeface type2;
    Animation blink;
    /**
     * Stage that the next left swipe runs in `onTouch`; starts at 0 in `onCreate` and is
     * incremented after each stage runs, so stages run strictly in order.
     */
    int step;
    /**
     * 0 until `handler`'s first message 1 sets it to 1; chest touches and 0x06 packets change the
     * gauge only when it is 1.
     */
    int state;
    /**
     * X of the last ACTION_DOWN on the root layout, subtracted from the ACTION_UP X to get the
     * swipe distance.
     */
    float pressedX;
    ImageView next;
    ImageView chest;
    ImageView touch;
    Animation shake;


    ScalableLayout gaugeSc;
    TextView comboTxt;
    TextView goodTxt;
    TextView totalTxt;
    ImageView rateBarBg;
    ImageView rateBarArrow;
    TextView rateTxt;

    ImageView depthBar;
    ImageView depthBarBase;
    ImageView depthRecoilCircle;
    TextView depthRecoilTxt;
    ImageView depthDepthCircle;
    TextView depthDepthTxt;

    ImageView cube_btn;
    /**
     * Reset to 0 at the CPR stage. Each message 1 increments it and its parity picks `bg` or
     * `bg2`; in NOBLE mode each chest release also increments it, which is why Total shows
     * `count-1`.
     */
    int count;
    /**
     * Wall-clock time of the previous chest release, in milliseconds, used as the start of the
     * next compression cycle.
     */
    long compStartTime;

    MediaPlayer player;
    MediaPlayer crowd;
    MediaPlayer ambulance;

    /**
     * Local tallies for NOBLE mode only; in BLE mode the kit's own success and combo values are
     * shown instead.
     */
    int goodCount;
    int comboCount;
    Handler handler2;

    boolean is_start;

    /**
     * Only `didClosePort` and `didPackageReceived` act; the other callbacks are empty.
     */
    private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {

        @Override
        public void heartbeatDebug() {

        }

        @Override
        public void utilReadyForUse() {

        }

        @Override
        public void didFoundPort(com.melrafen.heartiedu.ACSUtility.blePort newPort) {
        }

        @Override
        public void didFinishedEnumPorts() {
        }

        @Override
        public void didOpenPort(com.melrafen.heartiedu.ACSUtility.blePort port, Boolean bSuccess) {
        }

        @Override
        public void didClosePort(com.melrafen.heartiedu.ACSUtility.blePort port) {
            // Losing the port opens CheckConnect with request code 1, and that result makes
            // `onActivityResult` restart this screen.
            Intent intent = new Intent(Part5_03.this, CheckConnect.class);
            startActivityForResult(intent, 1);
        }

        @Override
        public void didPackageReceived(com.melrafen.heartiedu.ACSUtility.blePort port, byte[] inBuffer) {
            // Packets that pass dataValidationCheck reach classifyData, as in Part4_07.
            if(dataValidationCheck(inBuffer)) {
                classifyData(inBuffer);
            }
        }
    };

    /**
     * SH_Timer.TICK comes from kitResendTimer. It stops the timer and resends lastSendDataType, and
     * codeWrite starts the timer again, so the code keeps repeating until classifyData sees 0x03
     * or 0x05.
     */
    final Handler resendTimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SH_Timer.TICK:
                        Log.e("resend_time_handler", "resend closed");
                        // `finish_activity` nulls the shared timer, so a tick that is already
                        // queued may find it null.
                        if (Data.kitResendTimer != null) {
                            Data.kitResendTimer.stop();
                        }

                        codeWrite(lastSendDataType);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Code most recently passed to `codeWrite`; `resendTimeHandler` sends it again on each tick.
     */
    int lastSendDataType;

    /**
     * Binds views, resets the gauge, picks the opening background and narration, builds `handler`,
     * and in BLE mode hooks the kit callback and queues the first code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part5_03);
        Log.d(TAG, "onCreate");


        title = (TextView)findViewById(R.id.part5_03_title);
        bg = (ImageView)findViewById(R.id.part5_03_bg);
        bg2 = (ImageView)findViewById(R.id.part5_03_bg2);
        next = (ImageView)findViewById(R.id.part5_03_next);
        blink = AnimationUtils.loadAnimation(this, R.anim.blink);
        cube_btn = (ImageView) findViewById(R.id.cube_btn);

        type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");
        title.setTypeface(type);

        gaugeSc = (ScalableLayout)findViewById(R.id.gauge_sc);
        comboTxt = (TextView)findViewById(R.id.combo_txt);
        goodTxt = (TextView)findViewById(R.id.good_txt);
        totalTxt = (TextView)findViewById(R.id.total_txt);
        rateBarBg = (ImageView)findViewById(R.id.rate_bar_bg);
        rateBarArrow = (ImageView)findViewById(R.id.rate_bar_arrow);
        rateTxt = (TextView)findViewById(R.id.rate_txt);
        depthBar = (ImageView)findViewById(R.id.depth_bar);
        depthBarBase = (ImageView)findViewById(R.id.depth_bar_base);
        depthRecoilCircle = (ImageView)findViewById(R.id.depth_recoil_circle);
        depthRecoilTxt = (TextView)findViewById(R.id.depth_recoil_txt);
        depthDepthCircle = (ImageView)findViewById(R.id.depth_depth_circle);
        depthDepthTxt = (TextView)findViewById(R.id.depth_depth_txt);

        chest = (ImageView)findViewById(R.id.chest);
        touch = (ImageView)findViewById(R.id.touch);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake3);
        touch.setVisibility(View.INVISIBLE);

        comboTxt.setTypeface(type);
        goodTxt.setTypeface(type);
        totalTxt.setTypeface(type);
        rateTxt.setTypeface(type);
        depthRecoilTxt.setTypeface(type);
        depthDepthTxt.setTypeface(type);

        comboTxt.setText(String.format("%d Combo", 0));
        goodTxt.setText(String.format("Good %d", 0));
        totalTxt.setText(String.format("Total %d", 0));
        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_init);
        // -105 matches the lowest rate the arrow can show: with the rate clamped to 40, (40 - 110)
        // * 3 / 2 = -105.
        rateBarArrow.setRotation(-105);

        depthBar.setBackgroundResource(R.drawable.img_depth_bar_red);

        // The depth bar is removed and re-added with a last size argument of 0 so it starts empty.
        // The base is added after it, so it comes later in the child order, the same order
        // `classifyData` keeps.
        gaugeSc.removeView(depthBar);
        gaugeSc.removeView(depthBarBase);

        gaugeSc.addView(depthBar, 413, 27, 52, 0);
        gaugeSc.addView(depthBarBase, 410, 24, 58, 356);

        depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
        depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_init);

        // The gauge stays hidden until the first message 1 of the CPR stage.
        gaugeSc.setVisibility(View.INVISIBLE);

        step = 0;
        if (Data.language.equals("en")) {
            title.setText("Practices through scenarios");
            rateTxt.setText("Rate");
            depthRecoilTxt.setText("Recoil");
            depthDepthTxt.setText("Depth");
        }
        else if (Data.language.equals("kr")) {
            title.setText("상황별 연습");
            rateTxt.setText("속도");
            depthRecoilTxt.setText("이완");
            depthDepthTxt.setText("깊이");
        }

        // HOME plays only the narration; PARK and the remaining scenarios also loop the crowd
        // effect at 0.3 volume under it, until the CPR stage stops it.
        if(Data.currentScenario == Data.Scenario.HOME) {
            bg.setBackgroundResource(R.drawable.img_scenario_home_1_patient);

            try {
                Log.e(TAG, "--- START PLAYER ---");

                if (Data.language.equals("en")) {
                    player = MediaPlayer.create(this, R.raw.part5_3_0_1_en);
                }
                else if (Data.language.equals("kr")) {
                    player = MediaPlayer.create(this, R.raw.part5_3_0_1_kr);
                }

                // With a language other than "en" or "kr", `player` stays null; `start()` then
                // throws, and the catch below logs it.
                player.start();
            } catch (Exception e) {
                // Unable to play for some reason
                Log.e(TAG, "onCreate : Sound Error");
            }
        }
        else if(Data.currentScenario == Data.Scenario.PARK) {
            bg.setBackgroundResource(R.drawable.img_scenario_park_1_patient);

            try {
                Log.e(TAG, "--- START PLAYER ---");

                crowd = MediaPlayer.create(this, R.raw.effect_crowd);
                crowd.setLooping(true);
                crowd.setVolume(0.3f, 0.3f);
                crowd.start();

                if (Data.language.equals("en")) {
                    player = MediaPlayer.create(this, R.raw.part5_3_0_3_en);
                }
                else if (Data.language.equals("kr")) {
                    player = MediaPlayer.create(this, R.raw.part5_3_0_3_kr);
                }

                player.start();
            } catch (Exception e) {
                // Unable to play for some reason
                Log.e(TAG, "onCreate : Sound Error");
            }
        }
        else {
            bg.setBackgroundResource(R.drawable.img_scenario_class_1_patient);

            try {
                Log.e(TAG, "--- START PLAYER ---");

                crowd = MediaPlayer.create(this, R.raw.effect_crowd);
                crowd.setLooping(true);
                crowd.setVolume(0.3f, 0.3f);
                crowd.start();

                if (Data.language.equals("en")) {
                    player = MediaPlayer.create(this, R.raw.part5_3_0_2_en);
                }
                else if (Data.language.equals("kr")) {
                    player = MediaPlayer.create(this, R.raw.part5_3_0_2_kr);
                }

                player.start();
            } catch (Exception e) {
                // Unable to play for some reason
                Log.e(TAG, "onCreate : Sound Error");
            }
        }

        rl = (RelativeLayout)findViewById(R.id.part5_03_layout);



        // Message codes: 0 re-enables swiping, 1 is a CPR frame tick, 2 sets `is_start`, 3 and 4
        // stage the recovery scene, and 5 sends the first code to the kit.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        // A click listener makes `rl` clickable, so its own touch handling
                        // consumes ACTION_DOWN after `onTouch` returns false, and the ACTION_UP
                        // that measures the swipe still reaches `onTouch`.
                        rl.setOnClickListener(Part5_03.this);
                        rl.setOnTouchListener(Part5_03.this);
                        next.setVisibility(View.VISIBLE);
                        next.setAnimation(blink);
                        break;
                    case 1:
                        touch.setAnimation(shake);
                        touch.setVisibility(View.VISIBLE);
                        gaugeSc.setVisibility(View.VISIBLE);

                        // Even counts show `bg` and odd counts show `bg2`, so ticks 300 ms apart
                        // alternate the two CPR frames: count 0 gives `bg`, 1 gives `bg2`, 2 gives
                        // `bg` again.
                        if(count%2==0) {
                            bg.setVisibility(View.VISIBLE);
                            bg2.setVisibility(View.INVISIBLE);
                        }
                        else {
                            bg.setVisibility(View.INVISIBLE);
                            bg2.setVisibility(View.VISIBLE);
                        }

                        count++;
                        // From here on, chest touches in NOBLE mode and 0x06 packets in BLE mode
                        // update the gauge.
                        state = 1;
                        break;

                    case 2:
                        try {
                            Log.e(TAG, "--- START PLAYER ---");
                            is_start = true;
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }
                        break;

                    case 3:
                        // Arrives 5200 ms into the recovery stage: it swaps to the second recovery
                        // image and starts the siren, which is stopped at stage 4 or in
                        // `finish_activity`.
                        if(Data.currentScenario == Data.Scenario.HOME) {
                            bg.setBackgroundResource(R.drawable.img_scenario_home_5_recovery_2);
                        }
                        else if(Data.currentScenario == Data.Scenario.PARK) {
                            bg.setBackgroundResource(R.drawable.img_scenario_park_5_recovery_2);
                        }
                        else {
                            bg.setBackgroundResource(R.drawable.img_scenario_class_5_recovery_2);
                        }

                        try {
                            Log.e(TAG, "--- START PLAYER ---");

                            ambulance = MediaPlayer.create(Part5_03.this, R.raw.effect_ambulance);
                            ambulance.setVolume(0.5f, 0.5f);
                            ambulance.start();

                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }
                        break;

                    case 4:
                        try {
                            Log.e(TAG, "--- START PLAYER ---");

                            // The previous narration is released before the next is created, so
                            // only one narration player is alive at a time; every stage follows
                            // the same pattern.
                            if (player != null) player.release();
                            if (Data.language.equals("en")) {
                                player = MediaPlayer.create(Part5_03.this, R.raw.part5_3_4_1_2_en);
                            }
                            else if (Data.language.equals("kr")) {
                                player = MediaPlayer.create(Part5_03.this, R.raw.part5_3_4_1_2_kr);
                            }

                            player.start();
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }
                        break;

                    case 5:
                        // Queued 250 ms after `onCreate` in BLE mode; by then the resend timer
                        // exists, so `codeWrite` starts it.
                        codeWrite(0x02);
                        break;
                }
            }
        };

        // Swiping stays off for 6000 ms at the start of the opening narration.
        handler.sendEmptyMessageDelayed(0, 6000);
        state = 0;
        cube_btn.setOnClickListener(this);

        chest.setOnTouchListener(this);

        if (Data.mode == Data.MODE.BLE) {
            Data.HeartiSense_Bluetooth.set_userCallback(userCallback);

            // Message 5 is queued before the timer is created, but it runs 250 ms later, so
            // `codeWrite` already finds `Data.kitResendTimer` set.
            handler.sendEmptyMessageDelayed(5, 250);

            // Ticks go to `resendTimeHandler`, which resends `lastSendDataType`.
            Data.kitResendTimer = new SH_Timer(resendTimeHandler, 1.0);

            if(!Data.HeartiSense_Bluetooth.get_is_connected()) {
                Intent intent = new Intent(Part5_03.this, CheckConnect.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);

        // Any result for request 1, whatever `resultCode` is, launches a fresh Part5_03 and
        // finishes this one. The scenario restarts at step 0 and the BLE setup runs again.
        switch (requestCode) {
            case 1 :

                Intent intent = new Intent(Part5_03.this, Part5_03.class);
                startActivity(intent);

                finish_activity();
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.cube_btn:
                // `player` is null if narration creation failed; the button then does nothing.
                if(player == null) break;
                // Pausing and resuming affect only the current narration; the icon shows which of
                // the two states it is in.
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

    /**
     * Two sources arrive here: swipes on the root layout advance the scenario, and chest presses
     * in NOBLE mode are scored as compressions.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int v_id = v.getId();
        if(v_id==R.id.part5_03_layout) {

            // `distance` stays 0 for ACTION_DOWN and for other actions, so those return false at
            // the threshold check; only ACTION_UP can advance a stage.
            float distance = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedX = event.getX();
                    Log.i(TAG, pressedX + "");
                    break;

                case MotionEvent.ACTION_UP:
                    distance = pressedX - event.getX();
                    Log.i(TAG, pressedX + " " + distance);
                    break;

                default:
                    break;
            }

            // Moves shorter than 100 px either way are ignored, and a right swipe (distance <=
            // -100) reaches `return true` without acting. Example: down at 600 and up at 450 gives
            // a distance of 150, which advances.
            if (Math.abs(distance) < 100)
                return false;

            else if (distance > 0) {

                // Listeners are removed so that a second swipe cannot run another stage before
                // message 0 re-enables them.
                rl.setOnClickListener(null);
                rl.setOnTouchListener(null);
                next.setVisibility(View.INVISIBLE);
                next.clearAnimation();

                switch(step) {
                    case 0:
                        if(Data.currentScenario == Data.Scenario.HOME) {
                            bg.setBackgroundResource(R.drawable.img_scenario_home_2_awareness);
                        }
                        else if(Data.currentScenario == Data.Scenario.PARK) {
                            bg.setBackgroundResource(R.drawable.img_scenario_park_2_awareness);
                        }
                        else {
                            bg.setBackgroundResource(R.drawable.img_scenario_class_2_awareness);
                        }

                        try {
                            Log.e(TAG, "--- START PLAYER ---");

                            if (player != null) player.release();
                            if (Data.language.equals("en")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_1_en);
                            }
                            else if (Data.language.equals("kr")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_1_kr);
                            }

                            player.start();
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }

                        // Swiping comes back 7000 ms after the awareness stage starts.
                        handler.sendEmptyMessageDelayed(0, 7000);
                        break;

                    case 1:
                        if(Data.currentScenario == Data.Scenario.HOME) {
                            bg.setBackgroundResource(R.drawable.img_scenario_home_3_emergency);
                        }
                        else if(Data.currentScenario == Data.Scenario.PARK) {
                            bg.setBackgroundResource(R.drawable.img_scenario_park_3_emergency);
                        }
                        else {
                            bg.setBackgroundResource(R.drawable.img_scenario_class_3_emergency);
                        }

                        try {
                            Log.e(TAG, "--- START PLAYER ---");

                            if (player != null) player.release();
                            if (Data.language.equals("en")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_2_en);
                            }
                            else if (Data.language.equals("kr")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_2_kr);
                            }

                            player.start();
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }

                        // The emergency stage keeps swiping off for 9000 ms.
                        handler.sendEmptyMessageDelayed(0, 9000);
                        break;

                    case 2:
                        // Only PARK and the other non-HOME scenarios started the crowd loop, so
                        // only they stop it here.
                        if(Data.currentScenario != Data.Scenario.HOME) {
                            if (crowd != null && crowd.isPlaying()) {
                                Log.e(TAG, "--- STOP PLAYER ---");
                                crowd.stop();
                            }
                        }

                        if(Data.currentScenario == Data.Scenario.HOME) {
                            bg.setBackgroundResource(R.drawable.img_scenario_home_4_cpr1);
                            bg2.setBackgroundResource(R.drawable.img_scenario_home_4_cpr2);
                        }
                        else if(Data.currentScenario == Data.Scenario.PARK) {
                            bg.setBackgroundResource(R.drawable.img_scenario_park_4_cpr1);
                            bg2.setBackgroundResource(R.drawable.img_scenario_park_4_cpr2);
                        }
                        else {
                            bg.setBackgroundResource(R.drawable.img_scenario_class_4_cpr1);
                            bg2.setBackgroundResource(R.drawable.img_scenario_class_4_cpr2);
                        }

                        try {
                            Log.e(TAG, "--- START PLAYER ---");

                            if (player != null) player.release();
                            if (Data.language.equals("en")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_3_en);
                            }
                            else if (Data.language.equals("kr")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_3_kr);
                            }

                            player.start();
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }

                        // Message 2 arrives 250 ms into the CPR stage and sets `is_start`.
                        handler.sendEmptyMessageDelayed(2, 250);
                        count=0;
                        goodCount=0;
                        comboCount=0;

                        // NOBLE mode queues one frame tick, which shows the gauge, sets `state` to
                        // 1 and leaves `count` at 1 for chest timing. BLE mode queues 201 ticks at
                        // 500 + i*300 ms; the last lands at 500 + 200*300 = 60500 ms, so the
                        // frames flip for about a minute unless stage 3 removes them.
                        int countNum = 1;
                        if(Data.mode == Data.MODE.BLE) {
                            countNum = 201;
                        }

                        for(int i=0; i<countNum; i++) {
                            handler.sendEmptyMessageDelayed(1, 500 + (i*300));	//300ms
                        }

                        // Swiping returns after 3000 ms, so the CPR stage can be left early; stage
                        // 3 then cancels the remaining ticks.
                        handler.sendEmptyMessageDelayed(0, 3000);
                        break;

                    case 3:
                        // Removing pending message 1 stops the frame flipping. `bg` is forced
                        // visible because the last tick may have left `bg2` showing.
                        handler.removeMessages(1);
                        bg2.setVisibility(View.INVISIBLE);
                        bg.setVisibility(View.VISIBLE);

                        if(Data.currentScenario == Data.Scenario.HOME) {
                            bg.setBackgroundResource(R.drawable.img_scenario_home_5_recovery_1);
                        }
                        else if(Data.currentScenario == Data.Scenario.PARK) {
                            bg.setBackgroundResource(R.drawable.img_scenario_park_5_recovery_1);
                        }
                        else {
                            bg.setBackgroundResource(R.drawable.img_scenario_class_5_recovery_1);
                        }

                        try {
                            Log.e(TAG, "--- START PLAYER ---");

                            if (player != null) player.release();
                            if (Data.language.equals("en")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_4_1_1_en);
                            }
                            else if (Data.language.equals("kr")) {
                                player = MediaPlayer.create(this, R.raw.part5_3_4_1_1_kr);
                            }

                            player.start();
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }

                        // The Korean narration gets a longer wait before swiping returns. With any
                        // other language, no message 0 is queued here and swiping stays off.
                        if (Data.language.equals("en")) {
                            handler.sendEmptyMessageDelayed(0, 12000);
                        }
                        else if (Data.language.equals("kr")) {
                            handler.sendEmptyMessageDelayed(0, 14000);
                        }

                        // Messages 3 and 4 land 500 ms apart: first the scene and siren change,
                        // then case 4 replaces the narration.
                        handler.sendEmptyMessageDelayed(3, 5200);
                        handler.sendEmptyMessageDelayed(4, 5700);
                        break;

                    case 4:
                        if(ambulance != null && ambulance.isPlaying()) {
                            Log.e(TAG, "--- STOP PLAYER ---");
                            ambulance.stop();
                        }

                        // Stage 4 stops the siren and moves on to the badge screen.
                        Intent intent = new Intent(this, Part5_Badge.class);
                        startActivity(intent);
                        finish_activity();
                        break;

                    case 5:
                        // `Data.bgm` lives outside this screen. Stage 5 stops it, opens Part5_02,
                        // then assigns and starts a new looping `bgm_study` at 0.05 volume;
                        // `finish_activity` does not touch it.
                        if(Data.bgm.isPlaying()) {
                            Log.e(TAG, "--- STOP PLAYER ---");
                            Data.bgm.stop();
                        }

                        intent = new Intent(this, Part5_02.class);
                        startActivity(intent);
                        finish_activity();

                        try {
                            Log.e(TAG, "--- START PLAYER ---");
                            Data.bgm = MediaPlayer.create(this, R.raw.bgm_study);
                            Data.bgm.setLooping(true);
                            Data.bgm.setVolume(0.05f, 0.05f);
                            Data.bgm.start();
                        } catch (Exception e) {
                            // Unable to play for some reason
                            Log.e(TAG, "onCreate : Sound Error");
                        }
                        break;
                }

                // Incremented after the stage's case, so each swipe runs exactly one stage.
                step++;
            }
        }

        else if(Data.mode == Data.MODE.NOBLE && v_id == R.id.chest && state==1) {
            // Chest input counts only in NOBLE mode and only once `state` is 1. Pressing shows
            // `bg2` and releasing shows `bg`, so the frames follow the finger.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, pressedX + " 1");
                    bg.setVisibility(View.INVISIBLE);
                    bg2.setVisibility(View.VISIBLE);
                    break;

                case MotionEvent.ACTION_UP:
                    Log.i(TAG, pressedX + " 2");
                    bg.setVisibility(View.VISIBLE);
                    bg2.setVisibility(View.INVISIBLE);
                    long cycle;
                    long curTime = System.currentTimeMillis();
                    // On the first release `count` is 1, left by the single frame tick, and there
                    // is no earlier release to time against. A fixed 550 ms cycle is used, which
                    // scores 60/0.55 ≈ 109 per minute, inside the good band.
                    if(count == 1) {
                        cycle = 550;
                    }
                    else {
                        cycle = (curTime - compStartTime);
                    }
                    // Each release becomes the start of the next cycle, so cycles are measured
                    // release to release.
                    compStartTime = curTime;

                    count++;
                    // Compressions per minute from the cycle: 500 ms gives 120 (good, combo
                    // grows), 400 ms gives 150 (fast) and 750 ms gives 80 (slow); slow and fast
                    // both reset the combo. A cycle of 0 gives float infinity, which counts as
                    // fast and clamps to 180.
                    float rate = 60.f/(cycle/1000.f);
                    if(rate==0) {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_init);
                    }
                    else if(rate<100) {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_slow);
                        comboCount=0;
                    }
                    else if(rate<=120) {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_good);
                        comboCount++;
                        goodCount++;
                    }
                    else {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_fast);
                        comboCount=0;
                    }

                    // Clamping to 40..180 keeps the arrow within -105..105 degrees: 110 gives a
                    // rotation of 0, and 120 gives 15.
                    rate = Math.max(40, rate);
                    rate = Math.min(180, rate);
                    rateBarArrow.setRotation((rate - 110)*3/2);

                    comboTxt.setText(String.format("%d Combo", comboCount));
                    goodTxt.setText(String.format("Good %d", goodCount));
                    // `count` started at 1 and has already been incremented for this release, so
                    // `count-1` is the number of releases so far.
                    totalTxt.setText(String.format("Total %d", count-1));

                    break;

                default:
                    break;
            }
        }

        // Returning true consumes the event for the chest and for swipes that passed the
        // threshold.
        return true;
    }

    /**
     * Builds a five-byte packet 0x02, 0x04, type, 0x03 with the fifth byte left at 0, writes it to
     * the kit, records `type` for resending and starts the resend timer. Only BLE paths reach it:
     * message 5, resends and `finish_activity`.
     */
    void codeWrite(int type) {
        Log.d(TAG,"Send\t\tStart code");
        byte[] MsgPacket = new byte[5];
        MsgPacket[0] = 0x02;
        MsgPacket[1] = 0x04;
        MsgPacket[2] = (byte) type;
        MsgPacket[3] = 0x03;

        Data.HeartiSense_Bluetooth.writePort(MsgPacket);

        lastSendDataType = type;

        // The timer is null once `finish_activity` has run, so no resend is armed after that.
        if (Data.kitResendTimer != null) {
            Data.kitResendTimer.start();
        }
    }

    /**
     * Dispatches on the byte at index 2, read unsigned. 0x03 and 0x05 stop resending, 0x06 updates
     * the gauge, and any other code is ignored.
     */
    void classifyData(byte[] datas) {
        int code = datas[2] & 0xff;

        switch (code) {
            case 0x03:
                if (Data.kitResendTimer != null) {
                    Data.kitResendTimer.stop();
                }

                break;

            case 0x05:
                if (Data.kitResendTimer != null) {
                    Data.kitResendTimer.stop();
                }

                break;

            case 0x06:
                // Packets are ignored until `state` is 1, so the gauge moves only after the CPR
                // stage's first frame tick.
                if (state == 1) {
                    int rate = 0, depth = 0, count = 0, success = 0, combo = 0;
                    int isRecoil = 0, isDepth = 0;

                    // Payload bytes 3 to 9 are read unsigned, each 0..255. The kit's count,
                    // success and combo are shown directly, while `goodCount` and `comboCount`
                    // stay unused on this path.
                    depth = (datas[3] & 0xff);
                    count = (datas[4] & 0xff);
                    success = (datas[5] & 0xff);
                    combo = (datas[6] & 0xff);
                    rate = (datas[7] & 0xff);
                    isRecoil = (datas[8] & 0xff);
                    isDepth = (datas[9] & 0xff);

                    comboTxt.setText(String.format("%d Combo", combo));
                    goodTxt.setText(String.format("Good %d", success));
                    totalTxt.setText(String.format("Total %d", count));

                    if (rate == 0) {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_init);
                    } else if (rate < 100) {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_slow);
                    } else if (rate <= 120) {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_good);
                    } else {
                        rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_fast);
                    }

                    // Same clamp and mapping as in the chest path, but in integer math: 100 gives
                    // -15, and 121 gives 33 / 2 = 16.
                    rate = Math.max(40, rate);
                    rate = Math.min(180, rate);
                    rateBarArrow.setRotation((rate - 110) * 3 / 2);


                    // `depth * 5` maps the clamped 0..70 to 0..350 for the bar's last size
                    // argument, just under the base's 356. For example, 55 gives 275 and a green
                    // bar, and 48 gives 240 and a red one.
                    depth = Math.max(0, depth);
                    depth = Math.min(70, depth);

                    // The bar is re-added to apply its new size, and the base is re-added after it
                    // to keep the same child order as in `onCreate`.
                    gaugeSc.removeView(depthBar);
                    gaugeSc.removeView(depthBarBase);

                    gaugeSc.addView(depthBar, 413, 27, 52, depth * 5);
                    gaugeSc.addView(depthBarBase, 410, 24, 58, 356);

                    if (depth < 50) {
                        depthBar.setBackgroundResource(R.drawable.img_depth_bar_red);
                    } else {
                        depthBar.setBackgroundResource(R.drawable.img_depth_bar_green);
                    }

                    // The raw rate byte is checked because the clamped `rate` is at least 40. A
                    // packet with rate 0 resets both circles to their initial look whatever the
                    // recoil and depth flags say.
                    if ((datas[7] & 0xff) == 0) {
                        depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
                    } else if (isRecoil == 1) {
                        depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_good);
                    } else {
                        depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_bad);
                    }

                    if ((datas[7] & 0xff) == 0) {
                        depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
                    }
                    else if (isDepth == 1) {
                        depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_good);
                    } else {
                        depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_bad);
                    }
                }

                break;
        }

    }

    /**
     * Only logs. Players, messages and the timer are cleaned up in `finish_activity`, which this
     * class calls before each of its own exits.
     */
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "--- ON DESTROY ---");
    }

    protected void finish_activity(){
        // Pending messages 0 to 4 are removed first, so no delayed stage touches the views or
        // players after they are released and nulled below.
        handler.removeMessages(4);
        handler.removeMessages(3);
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(0);

        if (Data.mode == Data.MODE.BLE) {
            // Sending 0x04 starts the resend timer inside `codeWrite`, so the stop and null below
            // must come after it, or the code would keep being resent.
            codeWrite(0x04);
        }

        if (Data.kitResendTimer != null) {
            Data.kitResendTimer.stop();
        }
        // Nulling the shared timer makes any later tick in `resendTimeHandler`, and any later
        // `codeWrite`, skip it.
        Data.kitResendTimer = null;

        next = null;
        blink = null;

        rl = null;

        // Each player is stopped if playing, then released and nulled, so a later null check sees
        // it gone.
        if(crowd != null) {
            if (crowd.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                crowd.stop();
            }

            crowd.release();
            crowd = null;
        }

        if(ambulance != null) {
            if (ambulance.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                ambulance.stop();
            }

            ambulance.release();
            ambulance = null;
        }

        if(player != null) {
            if (player.isPlaying()) {
                Log.e(TAG, "--- STOP PLAYER ---");
                player.stop();
            }

            player.release();
            player = null;
        }

        bg = null;
        bg2 = null;

        title = null;
        type = null;
        System.gc();

        finish();
    }

}

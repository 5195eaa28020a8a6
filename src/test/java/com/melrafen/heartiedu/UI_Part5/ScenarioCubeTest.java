/*
 * Runs the Part 5 scenario with a CprCube in BLE mode. The scene must start measuring on the cube,
 * keep resending until the cube answers, show the cube's presses on its compression gauge and send
 * STOP when it closes. A second test opens the scene with the link already down and follows the
 * CheckConnect round trip to a fresh scene in touch mode. forward is the one step helper: it
 * waits, then swipes the scene layout on.
 */
package com.melrafen.heartiedu.UI_Part5;

import static com.melrafen.heartiedu.CourseDriver.bg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Etc.CheckConnect;
import com.ssomai.android.scalablelayout.ScalableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import cprcube.CprCube;

/** The Part 5 scenario with the stand-in cube (BLE mode). */
@RunWith(RobolectricTestRunner.class)
public class ScenarioCubeTest {

    static final byte[] MEASURE = { 2, 4, 2, 3, 0 }, STOP = { 2, 4, 4, 3, 0 };

    CprCube cube;

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        // Robolectric's stand-in for endless view animations moves the clock; real ones do not.
        ShadowView.setUseRealViewAnimations(true);
        cube = new CprCube("00:11:22:33:44:88");
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
    }


    /**
     * Callers pass a wait a little over the step's own delay, such as 7100 for a 7 s step, so that
     * the swipe lands after the step has opened.
     */
    static void forward(Part5_03 scene, long wait) {
        AppDriver.idle(wait);
        AppDriver.swipe(scene, R.id.part5_03_layout, 200);
    }

    @Test
    public void compressionStepShowsTheCubeOnTheGaugeAndLeavingSendsStop() {
        Activity main = AppDriver.connectedMain(cube);
        AppDriver.tap(main, R.id.main_badge_5);
        Activity intro = AppDriver.next(main);
        AppDriver.idle(600);
        AppDriver.swipe(intro, R.id.part5_01_layout, 200);
        Activity choice = AppDriver.next(intro);
        AppDriver.idle(300);
        AppDriver.tap(choice, R.id.part5_02_park_btn);
        assertEquals(Data.Scenario.PARK, Data.currentScenario);
        // Cleared and silenced just before the scene opens, so the first entry is the scene's
        // MEASURE and every later one a resend.
        cube.received.clear();
        cube.silent = true;
        Part5_03 scene = (Part5_03) AppDriver.next(choice);

        AppDriver.idle(300);
        assertArrayEquals(MEASURE, cube.received.get(0));
        AppDriver.idle(1000);
        assertEquals("resent while the cube is silent", 2, cube.received.size());
        cube.silent = false;
        AppDriver.idle(1000);
        AppDriver.idle(2000);
        // Exactly one packet went out after the cube spoke again, and none in the next 2 s.
        assertEquals("the ACK stops the resend", 3, cube.received.size());

        // The 4.3 s already spent (300 + 1000 + 1000 + 2000) plus 2000 passes the first step's 6 s
        // delay. 7100 and 9100 then clear the next two steps and reach the CPR picture.
        forward(scene, 2000);
        forward(scene, 7100);
        forward(scene, 9100);
        assertEquals(R.drawable.img_scenario_park_4_cpr1, bg(scene.bg));
        AppDriver.idle(600);
        assertEquals(View.VISIBLE, scene.gaugeSc.getVisibility());
        // Presses about 545 ms apart read as good, near 110 a minute, and the asserted bar height
        // of 300 is five times the 60 pressed.
        cube.press(60, true);
        AppDriver.idle(545);
        cube.press(60, true);
        AppDriver.idle(10);
        assertEquals("1 Combo", scene.comboTxt.getText().toString());
        assertEquals("Good 1", scene.goodTxt.getText().toString());
        assertEquals("Total 2", scene.totalTxt.getText().toString());
        assertEquals(R.drawable.img_rate_bar_good, bg(scene.rateBarBg));
        assertEquals(R.drawable.img_depth_bar_green, bg(scene.depthBar));
        assertEquals(300f, ((ScalableLayout.LayoutParams) scene.depthBar.getLayoutParams()).getScale_Height(), 0.01);
        assertEquals(R.drawable.img_depth_circle_good, bg(scene.depthDepthCircle));

        // 3000 ms clears the compression step's wait and 12100 the recovery step's 12 s. After
        // that the scene finishes, Part5_Badge opens and the last packet must be STOP.
        forward(scene, 3000);
        assertEquals(R.drawable.img_scenario_park_5_recovery_1, bg(scene.bg));
        forward(scene, 12100);
        assertTrue(AppDriver.next(scene) instanceof Part5_Badge);
        assertArrayEquals(STOP, cube.received.get(cube.received.size() - 1));
    }

    @Test
    public void withoutTheCubeCheckConnectOpensAndTheSceneOpensAfresh() {
        AppDriver.connectedMain(cube);
        cube.dropLink();
        AppDriver.idle(10);
        // The scene's pictures follow Data.currentScenario, so it is set to HOME before the scene
        // opens.
        Data.currentScenario = Data.Scenario.HOME;
        Part5_03 scene = AppDriver.start(Part5_03.class);
        ShadowActivity.IntentForResult check = shadowOf(scene).getNextStartedActivityForResult();
        assertEquals(CheckConnect.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(1, check.requestCode);
        // Pops the same launch from the plain started queue, so that next(scene) returns the
        // restarted scene.
        shadowOf(scene).getNextStartedActivity();
        CheckConnect ignore = (CheckConnect) AppDriver.start(check.intent);
        // Continue leaves the cube behind and sets Data.mode to NOBLE. The cancelled result makes
        // the scene finish and reopen, now on the HOME patient picture.
        AppDriver.tap(ignore, R.id.continue_btn);
        shadowOf(scene).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(scene.isFinishing());
        Part5_03 fresh = (Part5_03) AppDriver.next(scene);
        assertEquals(Data.MODE.NOBLE, Data.mode);
        assertEquals(R.drawable.img_scenario_home_1_patient, bg(fresh.bg));
    }
}

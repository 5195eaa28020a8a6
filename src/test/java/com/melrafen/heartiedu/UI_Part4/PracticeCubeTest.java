/*
 * Drives the Part 4 compression practice screen with a CprCube in BLE mode, checking both the
 * packets the screen sends to the cube and how the cube's presses move its gauge. toPractice walks
 * from Main through the course pages to Part4_07. checkConnectRequest takes the CheckConnect
 * launch that a page makes when the link drops. Every test starts from AppDriver.freshProcess, and
 * real view animations stay on only for the length of a test.
 */
package com.melrafen.heartiedu.UI_Part4;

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

/** Compression practice on Part4_07 with the stand-in cube (BLE mode). */
@RunWith(RobolectricTestRunner.class)
public class PracticeCubeTest {

    /**
     * The packets expected first after the practice page opens and last after it is left, compared
     * byte for byte with entries of the cube's received list.
     */
    static final byte[] MEASURE = { 2, 4, 2, 3, 0 }, STOP = { 2, 4, 4, 3, 0 };

    CprCube cube;

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        // Robolectric's stand-in for endless view animations moves the clock; real ones do not.
        ShadowView.setUseRealViewAnimations(true);
        cube = new CprCube("00:11:22:33:44:77");
    }

    @After
    public void tearDown() {
        // Switched back off so that later test classes run with Robolectric's default again.
        ShadowView.setUseRealViewAnimations(false);
    }


    /** Main → badge 4 → Part4_01 … Part4_05 by swipes; Part4_06 moves on by itself. */
    static Part4_07 toPractice(Activity main) {
        AppDriver.tap(main, R.id.main_badge_4);
        Activity page = AppDriver.next(main);
        int[] roots = { R.id.part4_01_layout, R.id.part4_02_layout, R.id.part4_03_layout, R.id.part4_04_layout, R.id.part4_05_layout };
        // Each page is given 600 ms before a swipe on its root layout, and next then returns the
        // activity that swipe started.
        for (int root : roots) {
            AppDriver.idle(600);
            AppDriver.swipe(page, root, 200);
            page = AppDriver.next(page);
        }
        // Part4_06 leaves by itself when its player ends, so the clock is moved on by the player's
        // whole duration.
        AppDriver.idle(((Part4_06) page).player.getDuration());
        return (Part4_07) AppDriver.next(page);
    }

    @Test
    public void cubeValuesMoveTheGaugeAndLeavingSendsStop() {
        Activity main = AppDriver.connectedMain(cube);
        // Clearing here leaves only the practice page's own packets; a silent cube gives no
        // answer, so the page keeps resending.
        cube.received.clear();
        cube.silent = true;
        Part4_07 practice = toPractice(main);
        AppDriver.idle(300);
        assertArrayEquals(MEASURE, cube.received.get(0));
        AppDriver.idle(1000);
        // One resend after a further second of silence makes two packets.
        assertEquals("resent while the cube is silent", 2, cube.received.size());
        cube.silent = false;
        AppDriver.idle(1000);
        AppDriver.idle(2000);
        // Only one more packet went out after the cube answered again, and none in the following
        // two seconds, so the count stays at three.
        assertEquals("the ACK stops the resend", 3, cube.received.size());

        // A single press only counts toward Total; the rate bar and both circles keep their
        // initial drawables.
        cube.press(55, true);
        AppDriver.idle(10);
        assertEquals("Total 1", practice.totalTxt.getText().toString());
        assertEquals(R.drawable.img_rate_bar_init, bg(practice.rateBarBg));
        assertEquals(R.drawable.img_depth_circle_init, bg(practice.depthRecoilCircle));
        assertEquals(R.drawable.img_depth_circle_init, bg(practice.depthDepthCircle));

        // 535 ms plus the 10 ms above makes a gap of about 545 ms, roughly 60000 / 545 ≈ 110 a
        // minute. The arrow shows this as 0 degrees within 3, and the bar marks it good. The
        // asserted depth bar height of 275 is five times the 55 pressed.
        AppDriver.idle(535);
        cube.press(55, true);
        AppDriver.idle(10);
        assertEquals("1 Combo", practice.comboTxt.getText().toString());
        assertEquals("Good 1", practice.goodTxt.getText().toString());
        assertEquals("Total 2", practice.totalTxt.getText().toString());
        assertEquals(R.drawable.img_rate_bar_good, bg(practice.rateBarBg));
        assertEquals("about 110 a minute", 0f, practice.rateBarArrow.getRotation(), 3);
        assertEquals(R.drawable.img_depth_bar_green, bg(practice.depthBar));
        assertEquals(275f, ((ScalableLayout.LayoutParams) practice.depthBar.getLayoutParams()).getScale_Height(), 0.01);
        assertEquals(R.drawable.img_depth_circle_good, bg(practice.depthRecoilCircle));
        assertEquals(R.drawable.img_depth_circle_good, bg(practice.depthDepthCircle));

        // 390 ms plus 10 ms is a 400 ms gap, about 150 a minute, so the bar turns fast and the
        // combo falls to 0. The press with 40 and false turns the depth bar red and both circles
        // bad.
        AppDriver.idle(390);
        cube.press(40, false);
        AppDriver.idle(10);
        assertEquals("0 Combo", practice.comboTxt.getText().toString());
        assertEquals(R.drawable.img_rate_bar_fast, bg(practice.rateBarBg));
        assertEquals(R.drawable.img_depth_bar_red, bg(practice.depthBar));
        assertEquals(R.drawable.img_depth_circle_bad, bg(practice.depthRecoilCircle));
        assertEquals(R.drawable.img_depth_circle_bad, bg(practice.depthDepthCircle));

        AppDriver.swipe(practice, R.id.part4_07_layout, 200);
        assertTrue(AppDriver.next(practice) instanceof Part4_Quiz01);
        assertArrayEquals(STOP, cube.received.get(cube.received.size() - 1));
    }

    /**
     * Asserts that the page launched CheckConnect for a result with request code 1. It then pops
     * the same launch from the plain started-activity queue, so that a later next finds the page's
     * following start.
     */
    static ShadowActivity.IntentForResult checkConnectRequest(Activity page) {
        ShadowActivity.IntentForResult check = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CheckConnect.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(1, check.requestCode);
        shadowOf(page).getNextStartedActivity();
        return check;
    }

    @Test
    public void withoutTheCubeCheckConnectOpensAndThePageOpensAfresh() {
        Activity main = AppDriver.connectedMain(cube);
        Part4_07 practice = toPractice(main);
        cube.dropLink();
        AppDriver.idle(10);
        ShadowActivity.IntentForResult check = checkConnectRequest(practice);

        CheckConnect search = (CheckConnect) AppDriver.start(check.intent);
        // The search finds the cube again and the user chooses to wait, so CheckConnect finishes.
        // Handing the page RESULT_CANCELED then makes it finish and start a new Part4_07.
        AppDriver.pickCube(search, R.id.search_btn, cube);
        AppDriver.answer("Wait to connect", android.content.DialogInterface.BUTTON_POSITIVE);
        AppDriver.idle(100);
        assertTrue(search.isFinishing());
        shadowOf(practice).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(practice.isFinishing());
        // Cleared before the new page runs, so that its first packet sits at index 0.
        cube.received.clear();
        Part4_07 fresh = (Part4_07) AppDriver.next(practice);
        AppDriver.idle(300);
        assertArrayEquals("the fresh page starts measuring again", MEASURE, cube.received.get(0));

        // A second drop checks both the reopened page and a Part4_07 started while the link is
        // already down. Choosing continue in CheckConnect switches Data.mode to NOBLE, and the
        // cancelled result still reopens Part4_07.
        cube.dropLink();
        AppDriver.idle(10);
        checkConnectRequest(fresh);
        Part4_07 entered = AppDriver.start(Part4_07.class);
        check = checkConnectRequest(entered);
        CheckConnect ignore = (CheckConnect) AppDriver.start(check.intent);
        AppDriver.tap(ignore, R.id.continue_btn);
        assertEquals(Data.MODE.NOBLE, Data.mode);
        shadowOf(entered).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(entered.isFinishing());
        assertTrue(AppDriver.next(entered) instanceof Part4_07);
    }
}

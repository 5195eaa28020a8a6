/*
 * Plays the Part 5 scenario in touch mode with no cube: from Main through Part5_01 and the
 * scenario choice on Part5_02, to the timed steps of Part5_03 and the badge page. Part5_03 opens
 * each step only after a delay, and then a swipe with a positive distance moves on. In its
 * compression step, touches on the chest feed the same gauge that value packets reach through
 * classifyData. release times chest releases against the screen's compStartTime, and pic finds the
 * picture expected for a scenario and step by its resource name.
 */
package com.melrafen.heartiedu.UI_Part5;

import static com.melrafen.heartiedu.AppDriver.idle;
import static com.melrafen.heartiedu.AppDriver.next;
import static com.melrafen.heartiedu.AppDriver.swipe;
import static com.melrafen.heartiedu.AppDriver.tap;
import static com.melrafen.heartiedu.CourseDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Etc.Main;
import com.ssomai.android.scalablelayout.ScalableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Part 5 scenario in touch mode. The screens' package is instrumented so that their
 * System.currentTimeMillis() follows the test clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melrafen.heartiedu.UI_Part5")
public class ScenarioTest {

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        // English selects the _en resources that the tests check, such as the instructor and badge
        // drawables, and NOBLE is the touch mode.
        Data.language = "en";
        Data.mode = Data.MODE.NOBLE;
        // Every sound lasts a minute here: the host's looping player spins at the end of a loop
        // (the crowd loop of PARK and CLASS), so no loop may end within a test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @Test
    public void scenarioByTouchFromMainToBadgeForHomeAndPark() {
        // @Before runs once per test method, so each round calls setUp itself to begin again from
        // a fresh process.
        for (Data.Scenario scenario : new Data.Scenario[] {Data.Scenario.PARK, Data.Scenario.HOME}) {
            setUp();
            // The lower-case enum name, park or home, is the scenario part of pic's resource
            // names.
            String s = scenario.name().toLowerCase();
            Main main = AppDriver.start(Main.class);
            tap(main, R.id.main_badge_5);
            Part5_01 p1 = (Part5_01) next(main);
            assertEquals(R.drawable.img_instructor_en, shadowOf(((android.widget.ImageView) p1.findViewById(R.id.part5_01_instructor)).getDrawable()).getCreatedFromResId());
            idle(500);
            assertEquals(View.VISIBLE, p1.findViewById(R.id.part5_01_next).getVisibility());
            swipe(p1, R.id.part5_01_layout, 150);
            Part5_02 p2 = (Part5_02) next(p1);
            idle(200);
            tap(p2, scenario == Data.Scenario.HOME ? R.id.part5_02_home_btn : R.id.part5_02_park_btn);
            assertEquals(scenario, Data.currentScenario);
            assertTrue(p2.isFinishing());

            Part5_03 p3 = (Part5_03) next(p2);
            assertEquals(pic(p3, s, "1_patient"), bg(p3.bg));
            // Only PARK's scene plays the crowd loop at first, and by the compression step it has
            // stopped.
            assertEquals(scenario == Data.Scenario.PARK, p3.crowd != null && p3.crowd.isPlaying());
            assertEquals(View.INVISIBLE, p3.findViewById(R.id.part5_03_next).getVisibility());
            // The first step's arrow stays invisible until its 6 s have passed.
            idle(6000);
            assertEquals(View.VISIBLE, p3.findViewById(R.id.part5_03_next).getVisibility());
            swipe(p3, R.id.part5_03_layout, 150);
            assertEquals(pic(p3, s, "2_awareness"), bg(p3.bg));
            assertEquals(View.INVISIBLE, p3.findViewById(R.id.part5_03_next).getVisibility());
            idle(7000);
            swipe(p3, R.id.part5_03_layout, 150);
            assertEquals(pic(p3, s, "3_emergency"), bg(p3.bg));
            idle(9000);
            swipe(p3, R.id.part5_03_layout, 150);
            assertEquals(pic(p3, s, "4_cpr1"), bg(p3.bg));
            assertEquals(pic(p3, s, "4_cpr2"), bg(p3.bg2));
            assertFalse(p3.crowd != null && p3.crowd.isPlaying());

            // Compressions on the chest: pressing shows the second picture, releasing counts.
            idle(500);
            assertEquals(View.VISIBLE, p3.findViewById(R.id.gauge_sc).getVisibility());
            assertEquals(View.VISIBLE, p3.findViewById(R.id.touch).getVisibility());
            View chest = p3.findViewById(R.id.chest);
            // Pressing shows bg2 and hides bg. The up event 100 ms later restores bg and counts a
            // first compression, which already reads as good with a combo of 1.
            long t = SystemClock.uptimeMillis();
            chest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(View.VISIBLE, p3.bg2.getVisibility());
            assertEquals(View.INVISIBLE, p3.bg.getVisibility());
            chest.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(View.VISIBLE, p3.bg.getVisibility());
            assertGauge(p3, R.drawable.img_rate_bar_good, "1 Combo", "Good 1", "Total 1");
            // 550 ms after the first release is a good gap, so the combo reaches 2.
            release(p3, 550);
            assertGauge(p3, R.drawable.img_rate_bar_good, "2 Combo", "Good 2", "Total 2");

            // Together with the 500 and 550 ms above, 2500 ms more passes the compression step's 3
            // s delay.
            idle(2500);
            swipe(p3, R.id.part5_03_layout, 150);
            assertEquals(pic(p3, s, "5_recovery_1"), bg(p3.bg));
            assertEquals(View.INVISIBLE, p3.bg2.getVisibility());
            // 5200 ms into recovery the picture switches to recovery_2 and the ambulance plays.
            // 6800 ms more completes the step's 12 s, and the swipe then closes the scene and
            // leaves the ambulance player null.
            idle(5200);
            assertEquals(pic(p3, s, "5_recovery_2"), bg(p3.bg));
            assertTrue(p3.ambulance.isPlaying());
            idle(6800);
            swipe(p3, R.id.part5_03_layout, 150);
            assertTrue(p3.isFinishing());
            assertNull(p3.ambulance);

            Part5_Badge badge = (Part5_Badge) next(p3);
            assertEquals(R.drawable.bg_badge_get_en1, bg(badge.findViewById(R.id.badge_get_layout)));
            idle(200);
            swipe(badge, R.id.badge_get_layout, 150);
            assertTrue(badge.isFinishing());
            // Main's focus callback is called by hand; it must leave Data.bgm playing.
            main.onWindowFocusChanged(true);
            assertTrue(Data.bgm.isPlaying());
            Data.bgm.stop(); // the next round starts as a fresh process
        }
    }

    /** A scenario button tapped twice opens one scenario; coming back to Part5_01 frees the music it left playing. */
    @Test
    public void doubleTapOpensOneScenarioAndReturningFreesTheOldMusic() {
        Main main = AppDriver.start(Main.class);
        tap(main, R.id.main_badge_5);
        Part5_01 p1 = (Part5_01) next(main);
        // Part5_01's music is held in Data.bgm. Leaving backwards and reopening must release it,
        // which ShadowMediaPlayer reports as END.
        MediaPlayer first = Data.bgm;
        // A negative swipe goes back and finishes Part5_01.
        swipe(p1, R.id.part5_01_layout, -150);
        assertTrue(p1.isFinishing());
        tap(main, R.id.main_badge_5);
        p1 = (Part5_01) next(main);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        idle(500);
        swipe(p1, R.id.part5_01_layout, 150);
        Part5_02 p2 = (Part5_02) next(p1);
        idle(200);
        tap(p2, R.id.part5_02_park_btn);
        // The second tap comes after PARK was already chosen. The scenario stays PARK and only one
        // Part5_03 is started, so the queue is empty after next.
        tap(p2, R.id.part5_02_home_btn);
        assertEquals(Data.Scenario.PARK, Data.currentScenario);
        assertTrue(next(p2) instanceof Part5_03);
        assertNull(shadowOf(p2).getNextStartedActivity());
    }

    /** Sounds that failed to load leave every page, its cube button and the scenario's steps working. */
    @Test
    public void pagesWhoseSoundsFailedStillWork() {
        for (int raw : new int[] {R.raw.part5_1_en, R.raw.part5_2_en, R.raw.effect_crowd, R.raw.effect_ambulance, R.raw.badge_en})
            AppDriver.failSound(raw);
        Part5_01 p1 = AppDriver.start(Part5_01.class);
        tap(p1, R.id.cube_btn);
        idle(500);
        swipe(p1, R.id.part5_01_layout, 150);
        Part5_02 p2 = (Part5_02) next(p1);
        tap(p2, R.id.cube_btn);
        idle(200);
        tap(p2, R.id.part5_02_park_btn);
        Part5_03 p3 = (Part5_03) next(p2);
        tap(p3, R.id.cube_btn);
        // These waits match Part5_03's English step delays of 6, 7, 9, 3 and 12 s.
        for (int wait : new int[] {6000, 7000, 9000, 3000, 12000}) {
            idle(wait);
            swipe(p3, R.id.part5_03_layout, 150);
        }
        Part5_Badge badge = (Part5_Badge) next(p3);
        idle(200);
        swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());
    }

    /**
     * Part5_03's steps in order, each open only once its arrow shows (6, 7, 9, 3 and, in Korean,
     * 14 s); right swipes and swipes that start on the chest do nothing; the pictures follow
     * Data.currentScenario (here CLASS).
     */
    @Test
    public void stepsOpenOnlyAfterTheirWaitWithTheScenarioPictures() {
        // Korean lengthens the recovery step to 14 s.
        Data.language = "kr";
        Data.currentScenario = Data.Scenario.CLASS;
        Part5_03 p3 = AppDriver.start(Part5_03.class);
        String[] pics = {"1_patient", "2_awareness", "3_emergency", "4_cpr1", "5_recovery_1"};
        int[] waits = {6000, 7000, 9000, 3000, 14000};
        assertEquals(pic(p3, "class", pics[0]), bg(p3.bg));
        // Each round tries a swipe 100 ms early, then a right swipe and a swipe from the chest;
        // only the left swipe after the full wait moves p3.step on by one.
        for (int step = 0; step < waits.length; step++) {
            idle(waits[step] - 100); // the host's redraws move its clock a little, hence the margin
            if (step == 4) {
                assertEquals(pic(p3, "class", "5_recovery_2"), bg(p3.bg));
            }
            swipe(p3, R.id.part5_03_layout, 150);
            assertEquals(step, p3.step);
            idle(100);
            swipe(p3, R.id.part5_03_layout, -150);
            swipe(p3.findViewById(R.id.chest), 150);
            assertEquals(step, p3.step);
            swipe(p3, R.id.part5_03_layout, 150);
            assertEquals(step + 1, p3.step);
            // The last swipe moves past pics and ends the screen instead of showing a picture.
            if (step + 1 < pics.length) {
                assertEquals(pic(p3, "class", pics[step + 1]), bg(p3.bg));
            }
            // After leaving the compression step, bg2 still carries the cpr2 picture.
            if (step == 3) {
                assertEquals(pic(p3, "class", "4_cpr2"), bg(p3.bg2));
            }
        }
        assertTrue(p3.isFinishing());
        assertTrue(next(p3) instanceof Part5_Badge);
    }

    /** The compression gauge of Part5_03: touch rate bounds, and value packets given to classifyData. */
    @Test
    public void compressionGaugeRules() {
        Data.currentScenario = Data.Scenario.HOME;
        Part5_03 p3 = AppDriver.start(Part5_03.class);
        // Delays of 6, 7 and 9 s lead to the compression step.
        for (int wait : new int[] {6000, 7000, 9000}) {
            idle(wait);
            swipe(p3, R.id.part5_03_layout, 150);
        }
        p3.classifyData(packet(55, 10, 8, 3, 110, 1, 1)); // before the gauge starts: dropped
        assertEquals("Total 0", text(p3, R.id.total_txt));

        // After 500 ms the gauge has started, so touches count from here on.
        idle(500);
        // Within the 3 s before the arrow blinks again (its frames move the host clock on).
        release(p3, 550); // the first release counts as 550 ms
        assertGauge(p3, R.drawable.img_rate_bar_good, "1 Combo", "Good 1", "Total 1");
        // These gaps mark the good band: 500 and 550 ms are good, 499 ms is fast and 601 ms slow.
        // A gap that is not good resets the combo to 0, while Good keeps its count.
        release(p3, 601);
        assertGauge(p3, R.drawable.img_rate_bar_slow, "0 Combo", "Good 1", "Total 2");
        release(p3, 499);
        assertGauge(p3, R.drawable.img_rate_bar_fast, "0 Combo", "Good 1", "Total 3");
        release(p3, 500);
        assertGauge(p3, R.drawable.img_rate_bar_good, "1 Combo", "Good 2", "Total 4");

        ScalableLayout gauge = p3.findViewById(R.id.gauge_sc);
        // A packet replaces the counts outright: its second, third and fourth values become Total
        // 10, Good 8 and 3 Combo, instead of adding to the four touches. A rate of 110 sets the
        // arrow to 0 degrees, and the first value of 55 gives a depth bar 275 high.
        p3.classifyData(packet(55, 10, 8, 3, 110, 1, 1));
        assertGauge(p3, R.drawable.img_rate_bar_good, "3 Combo", "Good 8", "Total 10");
        assertEquals(0f, p3.findViewById(R.id.rate_bar_arrow).getRotation(), 0);
        assertEquals(275f, ((ScalableLayout.LayoutParams) p3.findViewById(R.id.depth_bar).getLayoutParams()).getScale_Height(), 0);
        // depth_bar_base must be the gauge's last child, which ViewGroup draws last, over the bar.
        assertEquals(p3.findViewById(R.id.depth_bar_base), gauge.getChildAt(gauge.getChildCount() - 1));
        assertEquals(R.drawable.img_depth_bar_green, bg(p3.findViewById(R.id.depth_bar)));
        assertEquals(R.drawable.img_depth_circle_good, bg(p3.findViewById(R.id.depth_recoil_circle)));
        assertEquals(R.drawable.img_depth_circle_good, bg(p3.findViewById(R.id.depth_depth_circle)));
        // A rate of 130 turns the arrow to 30 degrees and reads as fast. Zeros in the last two
        // values give a red bar and bad circles, and a combo of 0 ends the streak.
        p3.classifyData(packet(30, 11, 8, 0, 130, 0, 0));
        assertGauge(p3, R.drawable.img_rate_bar_fast, "0 Combo", "Good 8", "Total 11");
        assertEquals(30f, p3.findViewById(R.id.rate_bar_arrow).getRotation(), 0);
        assertEquals(R.drawable.img_depth_bar_red, bg(p3.findViewById(R.id.depth_bar)));
        assertEquals(R.drawable.img_depth_circle_bad, bg(p3.findViewById(R.id.depth_recoil_circle)));
        assertEquals(R.drawable.img_depth_circle_bad, bg(p3.findViewById(R.id.depth_depth_circle)));
        p3.classifyData(packet(0, 0, 0, 0, 0, 1, 1)); // rate 0: the initial look again
        assertEquals(R.drawable.img_rate_bar_init, bg(p3.findViewById(R.id.rate_bar_bg)));
        assertEquals(-105f, p3.findViewById(R.id.rate_bar_arrow).getRotation(), 0);
        assertEquals(R.drawable.img_depth_circle_init, bg(p3.findViewById(R.id.depth_recoil_circle)));
        assertEquals(R.drawable.img_depth_circle_init, bg(p3.findViewById(R.id.depth_depth_circle)));
    }

    /**
     * Presses the chest and lets go gapMs after the screen's previous release. The host moves its
     * clock on for the redraw that each touch causes, so that step is measured on the press and
     * left out of the wait.
     */
    private static void release(Part5_03 p3, long gapMs) {
        View chest = p3.findViewById(R.id.chest);
        long t = SystemClock.uptimeMillis();
        chest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long redraw = SystemClock.uptimeMillis() - t;
        // Worked example: previous release at 10000 and a gap of 550. The press leaves the clock
        // at 10050 after a 30 ms redraw, so wait = 10000 + 550 − 10050 − 30 = 470. The up goes out
        // at 10520, and its own redraw brings the counted gap to about 550. With no release yet,
        // compStartTime is 0 and a fixed 50 ms is held.
        long wait = p3.compStartTime == 0 ? 50 : p3.compStartTime + gapMs - SystemClock.uptimeMillis() - redraw;
        // A negative wait means the gap had already passed before this call. A wait above gapMs
        // would mean compStartTime lies ahead of the clock.
        assertTrue("wait " + wait, wait >= 0 && wait <= gapMs);
        idle(wait);
        // The up keeps the down's downTime t, so the two events make one gesture.
        chest.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
    }

    private static int pic(Activity a, String scenario, String step) {
        // Looks up img_scenario_<scenario>_<step> by name; for example, park and 4_cpr1 give
        // img_scenario_park_4_cpr1. getIdentifier returns 0 for a name it cannot find, which fails
        // the equality checks against real drawables.
        return a.getResources().getIdentifier("img_scenario_" + scenario + "_" + step, "drawable", a.getPackageName());
    }




}

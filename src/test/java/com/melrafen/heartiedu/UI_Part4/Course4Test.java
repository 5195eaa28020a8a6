/*
 * Runs course 4, hands-only CPR, from Main: badge 4, lesson pages 1–5 by swipe once their arrows
 * show, and Part4_06, which moves on by itself when its narration ends. It then covers the
 * Part4_07 compression practice, the five quizzes and the badge, and ends back on Main. Part4_07
 * is checked both by touch, where the time between releases drives the rate bar, arrow angle and
 * counters, and by value packets passed to classifyData. Other tests cover failed sounds, the end
 * of Part4_06's narration and a rotated page releasing its player.
 */
package com.melrafen.heartiedu.UI_Part4;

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
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Etc.Main;
import com.ssomai.android.scalablelayout.ScalableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Course 4 (hands-only CPR) and its compression practice, in touch mode. The screens' package is
 * instrumented so that their System.currentTimeMillis() follows the test clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melrafen.heartiedu.UI_Part4")
public class Course4Test {

    @Before
    public void setUp() {
        // Clears state left by earlier tests before the language and mode are set, so every screen
        // built afterwards reads these values.
        AppDriver.freshProcess();
        Data.language = "en";
        Data.mode = Data.MODE.NOBLE;
    }

    @Test
    public void course4FromMainThroughLessonQuizzesAndBadgeBackToMain() {
        Main main = AppDriver.start(Main.class);
        Part4_07 p7 = walkToPart4_07(main);
        idle(500);
        swipe(p7, R.id.part4_07_layout, 150);
        // Leaving the practice page stops the course music before the quiz intro opens.
        assertFalse(Data.bgm.isPlaying());

        Part4_Quiz01 q1 = (Part4_Quiz01) next(p7);
        assertEquals(R.drawable.bg_quiz_init_en, src(q1, R.id.quiz_init_bg));
        idle(200);
        swipe(q1, R.id.quiz_init_layout, 150);

        // Quiz 2: a tap beside the chest is wrong; Retry; a tap on the chest centre is right.
        Part4_Quiz02 q2 = (Part4_Quiz02) next(q1);
        idle(200);
        // A point at 10 % across and 80 % down the patient is off the target, so no circle shows
        // and the submit is graded wrong.
        touchAt(q2, R.id.quiz_part4_02_patient, 0.1f, 0.8f);
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.quiz_part4_02_circle).getVisibility());
        tap(q2, R.id.quiz_part4_02_btn);
        assertEquals(R.drawable.img_quiz_answer_wrong_en, src(q2, R.id.quiz_part4_02_feedback));
        assertEquals(R.drawable.btn_quiz_retry_en, src(q2, R.id.quiz_part4_02_btn));
        assertEquals(View.VISIBLE, q2.findViewById(R.id.quiz_part4_02_hint_btn).getVisibility());
        tap(q2, R.id.quiz_part4_02_btn);
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.quiz_part4_02_feedback).getVisibility());
        // The centre of the correct-position view shows the circle; the answer is then graded
        // right.
        touchAt(q2, R.id.quiz_part4_02_correct_position, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, q2.findViewById(R.id.quiz_part4_02_circle).getVisibility());
        Activity q3 = submitRightAndGoOn(q2, R.id.quiz_part4_02_btn, R.id.quiz_part4_02_feedback);

        idle(200);
        // Tapping an answer's text selects it just as its button does; the button image shows the
        // selected state.
        tap(q3, R.id.quiz_mc_answer2_txt);
        assertEquals(R.drawable.img_quiz_selected, src(q3, R.id.quiz_mc_answer2_btn));
        Activity q4 = submitRightAndGoOn(q3, R.id.quiz_mc_btn, R.id.quiz_mc_feedback);
        assertTrue(q4 instanceof Part4_Quiz04);

        idle(200);
        tap(q4, R.id.quiz_mc_answer1_btn);
        Activity q5 = submitRightAndGoOn(q4, R.id.quiz_mc_btn, R.id.quiz_mc_feedback);
        assertTrue(q5 instanceof Part4_Quiz05);

        // Quiz 5: the three wrong poses (pictures 2, 3, 4) are chosen by touching the pictures.
        idle(200);
        // Pictures 2, 3 and 4 are the answers to pick; each is chosen by a touch routed through
        // the window.
        for (int id : new int[] {R.id.quiz_mc_img_answer2, R.id.quiz_mc_img_answer3, R.id.quiz_mc_img_answer4}) {
            touchAt(q5, id, 0.5f, 0.5f);
        }
        // A chosen picture's background colour differs from that of an unchosen one, here picture
        // 3 against picture 1.
        assertEquals(0xFF9D291E, ((android.graphics.drawable.ColorDrawable) q5.findViewById(R.id.quiz_mc_img_answer3).getBackground()).getColor());
        assertEquals(0xFFB8A176, ((android.graphics.drawable.ColorDrawable) q5.findViewById(R.id.quiz_mc_img_answer1).getBackground()).getColor());
        Activity q6 = submitRightAndGoOn(q5, R.id.quiz_mc_img_btn, R.id.quiz_mc_img_feedback);
        assertTrue(q6 instanceof Part4_Quiz06);

        idle(200);
        tap(q6, R.id.quiz_mc_answer4_txt);
        Part4_Badge badge = (Part4_Badge) submitRightAndGoOn(q6, R.id.quiz_mc_btn, R.id.quiz_mc_feedback);
        assertEquals(R.drawable.bg_badge_get_en1, bg(badge.findViewById(R.id.badge_get_layout)));
        assertTrue(badge.player.isPlaying());
        idle(200);
        swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());

        // Back on Main, the menu music starts again.
        main.onWindowFocusChanged(true);
        assertTrue(Data.bgm.isPlaying());
        assertFalse(Data.is_play);
    }

    @Test
    public void compressionByTouchGivesRateBarArrowAndCounts() {
        Part4_07 p7 = walkToPart4_07(AppDriver.start(Main.class));
        View chest = p7.findViewById(R.id.chest);
        assertEquals(View.INVISIBLE, p7.findViewById(R.id.gauge_sc).getVisibility());
        assertEquals(R.drawable.img_rate_bar_init, bg(p7.findViewById(R.id.rate_bar_bg)));
        // Before 400 ms the practice is not started, so the press changes nothing.
        AppDriver.press(chest, 100); // before the start: nothing counts
        assertEquals("Total 0", text(p7, R.id.total_txt));

        idle(400);
        assertEquals(View.VISIBLE, p7.findViewById(R.id.gauge_sc).getVisibility());
        assertEquals(View.VISIBLE, p7.findViewById(R.id.touch).getVisibility());
        long t = SystemClock.uptimeMillis();
        chest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, p7.findViewById(R.id.part4_07_position2).getVisibility());
        assertEquals(View.INVISIBLE, p7.findViewById(R.id.part4_07_position).getVisibility());
        idle(100);
        chest.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, p7.findViewById(R.id.part4_07_position).getVisibility());
        assertGauge(p7, R.drawable.img_rate_bar_good, "1 Combo", "Good 1", "Total 1");
        // The first release counts as 550 ms, so the rate is 60 / 0.55 ≈ 109.1 per minute. The
        // arrow turns (rate − 110) × 3 / 2 ≈ −1.36 degrees. The same rule gives 80 per minute →
        // −45 and 150 → 60.
        assertEquals((60f / 0.55f - 110) * 3 / 2, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0.01);

        release(p7, 550);
        assertGauge(p7, R.drawable.img_rate_bar_good, "2 Combo", "Good 2", "Total 2");
        // One slow or fast release resets the combo to 0 but leaves Good unchanged; Total counts
        // every release.
        release(p7, 750); // slow: 80 per minute
        assertGauge(p7, R.drawable.img_rate_bar_slow, "0 Combo", "Good 2", "Total 3");
        assertEquals(-45f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0.01);
        release(p7, 550);
        assertGauge(p7, R.drawable.img_rate_bar_good, "1 Combo", "Good 3", "Total 4");
        release(p7, 400); // fast: 150 per minute
        assertGauge(p7, R.drawable.img_rate_bar_fast, "0 Combo", "Good 3", "Total 5");
        assertEquals(60f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0.01);
    }

    /** The touch rate bounds: 120 per minute (500 ms) and just over 100 (599 ms) are good, just outside is not. */
    @Test
    public void touchRateBoundsDecideGoodAndCombo() {
        Part4_07 p7 = AppDriver.start(Part4_07.class);
        idle(500);
        // No release has been recorded yet (compStartTime is 0), so the helper waits 50 ms and the
        // gap passed in is ignored.
        release(p7, 600); // first release counts as 550 ms
        release(p7, 599);
        assertGauge(p7, R.drawable.img_rate_bar_good, "2 Combo", "Good 2", "Total 2");
        release(p7, 500);
        assertGauge(p7, R.drawable.img_rate_bar_good, "3 Combo", "Good 3", "Total 3");
        release(p7, 601);
        assertGauge(p7, R.drawable.img_rate_bar_slow, "0 Combo", "Good 3", "Total 4");
        release(p7, 500);
        release(p7, 499);
        // 500 ms is good (Good 4, combo 1), then 499 ms is fast, which resets the combo. 60 /
        // 0.499 ≈ 120.24 per minute gives (120.24 − 110) × 1.5 ≈ 15.36 degrees.
        assertGauge(p7, R.drawable.img_rate_bar_fast, "0 Combo", "Good 4", "Total 6");
        assertEquals(15.36f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0.01);
        // The arrow is clamped to ±105 degrees, which matches rates 40 and 180 under the same
        // rule.
        release(p7, 200); // 300 per minute: the arrow stops at 180
        assertEquals(105f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0.01);
        release(p7, 2000); // 30 per minute: the arrow stops at 40
        assertEquals(-105f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0.01);
        assertGauge(p7, R.drawable.img_rate_bar_slow, "0 Combo", "Good 4", "Total 8");
    }

    /** The value packet 02 0B 06 depth total good combo rate recoil depthOK 03 on the gauge. */
    @Test
    public void valuePacketShowsRateDepthAndCircles() {
        Part4_07 p7 = AppDriver.start(Part4_07.class);
        ScalableLayout gauge = p7.findViewById(R.id.gauge_sc);
        // Like a touch, a packet that comes before the start is dropped, and the gauge keeps its
        // initial look.
        p7.classifyData(packet(55, 10, 8, 3, 110, 1, 1)); // before the start: dropped
        assertEquals("Total 0", text(p7, R.id.total_txt));
        assertEquals(0f, barHeight(p7), 0);
        assertEquals(R.drawable.img_depth_circle_init, bg(p7.findViewById(R.id.depth_recoil_circle)));

        idle(500);
        // In packet order: depth 55, total 10, good 8, combo 3, rate 110, recoil 1, depth OK 1.
        // Rate 110 puts the arrow at 0. The bar height is 5 × depth = 275, and the bar is green.
        p7.classifyData(packet(55, 10, 8, 3, 110, 1, 1));
        assertGauge(p7, R.drawable.img_rate_bar_good, "3 Combo", "Good 8", "Total 10");
        assertEquals(0f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0);
        assertEquals(275f, barHeight(p7), 0);
        assertEquals(R.drawable.img_depth_bar_green, bg(p7.findViewById(R.id.depth_bar)));
        // depth_bar_base is moved to the last child of the gauge, which draws it above the bar.
        assertEquals(p7.findViewById(R.id.depth_bar_base), gauge.getChildAt(gauge.getChildCount() - 1));
        assertEquals(R.drawable.img_depth_circle_good, bg(p7.findViewById(R.id.depth_recoil_circle)));
        assertEquals(R.drawable.img_depth_circle_good, bg(p7.findViewById(R.id.depth_depth_circle)));

        // Rate 99 is slow, depth 49 makes the bar red and its height 245, and recoil 0 turns only
        // the recoil circle bad.
        p7.classifyData(packet(49, 11, 8, 0, 99, 0, 1));
        assertGauge(p7, R.drawable.img_rate_bar_slow, "0 Combo", "Good 8", "Total 11");
        assertEquals(-16f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0);
        assertEquals(245f, barHeight(p7), 0);
        assertEquals(R.drawable.img_depth_bar_red, bg(p7.findViewById(R.id.depth_bar)));
        assertEquals(R.drawable.img_depth_circle_bad, bg(p7.findViewById(R.id.depth_recoil_circle)));
        assertEquals(R.drawable.img_depth_circle_good, bg(p7.findViewById(R.id.depth_depth_circle)));

        // Rate 121 is fast, depth 200 stops the bar at 350 rather than 1000, and depth OK 0 turns
        // the depth circle bad. The packet after it shows 120 as good and 50 as green.
        p7.classifyData(packet(200, 12, 8, 0, 121, 1, 0));
        assertEquals(R.drawable.img_rate_bar_fast, bg(p7.findViewById(R.id.rate_bar_bg)));
        assertEquals(350f, barHeight(p7), 0);
        assertEquals(R.drawable.img_depth_circle_bad, bg(p7.findViewById(R.id.depth_depth_circle)));
        p7.classifyData(packet(50, 13, 9, 1, 120, 1, 1));
        assertEquals(R.drawable.img_rate_bar_good, bg(p7.findViewById(R.id.rate_bar_bg)));
        assertEquals(R.drawable.img_depth_bar_green, bg(p7.findViewById(R.id.depth_bar)));
        // Rate 250 takes the arrow to its +105 limit, as 300 per minute does by touch.
        p7.classifyData(packet(0, 13, 9, 1, 250, 1, 1));
        assertEquals(105f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0);

        // Rate 0 is the cube's first packet: bar, arrow and both circles go back to their initial look.
        p7.classifyData(packet(0, 0, 0, 0, 0, 1, 0));
        assertEquals(R.drawable.img_rate_bar_init, bg(p7.findViewById(R.id.rate_bar_bg)));
        assertEquals(-105f, p7.findViewById(R.id.rate_bar_arrow).getRotation(), 0);
        assertEquals(R.drawable.img_depth_circle_init, bg(p7.findViewById(R.id.depth_recoil_circle)));
        assertEquals(R.drawable.img_depth_circle_init, bg(p7.findViewById(R.id.depth_depth_circle)));
    }

    /** Sounds the host cannot load: every page, cube button, hint and back still works without them. */
    @Test
    public void pagesAndHintsWhoseSoundFailedStillWork() {
        // Every narration, the quiz intro and the badge clip fail to load, so each of those
        // players is null.
        for (int raw : new int[] {R.raw.part4_1_en, R.raw.part4_2_en, R.raw.part4_3_en, R.raw.part4_4_en,
                R.raw.part4_5_en, R.raw.part4_6_en, R.raw.part4_7_en, R.raw.quiz_init_en, R.raw.badge_en}) {
            AppDriver.failSound(raw);
        }
        Main main = AppDriver.start(Main.class);
        tap(main, R.id.main_badge_4);
        Activity page = next(main);
        for (int layout : new int[] {R.id.part4_01_layout, R.id.part4_02_layout, R.id.part4_03_layout,
                R.id.part4_04_layout, R.id.part4_05_layout}) {
            tap(page, R.id.cube_btn);
            idle(500);
            swipe(page, layout, 150);
            assertTrue(page.isFinishing());
            page = next(page);
        }
        // With its narration failed, Part4_06 finishes within 500 ms; the loop's last swipe opened
        // it.
        idle(500); // Part4_06 has no narration to wait for
        assertTrue(page.isFinishing());
        Part4_07 p7 = (Part4_07) next(page);
        tap(p7, R.id.cube_btn);
        idle(500);
        swipe(p7, R.id.part4_07_layout, 150);
        Activity q1 = next(p7);
        idle(200);
        swipe(q1, R.id.quiz_init_layout, 150);

        Activity q2 = next(q1);
        // The same hint-and-back sequence for each quiz kind; the answers given are then the right
        // ones from the main course test.
        hintAndBack(q2, R.id.quiz_part4_02_btn, R.id.quiz_part4_02_hint_btn, R.id.quiz_part4_02_back_btn);
        touchAt(q2, R.id.quiz_part4_02_correct_position, 0.5f, 0.5f);
        Activity q3 = submitRightAndGoOn(q2, R.id.quiz_part4_02_btn, R.id.quiz_part4_02_feedback);
        hintAndBack(q3, R.id.quiz_mc_btn, R.id.quiz_mc_hint_btn, R.id.quiz_mc_back_btn);
        Activity q4 = answer(q3, 2);
        hintAndBack(q4, R.id.quiz_mc_btn, R.id.quiz_mc_hint_btn, R.id.quiz_mc_back_btn);
        Activity q5 = answer(q4, 1);
        hintAndBack(q5, R.id.quiz_mc_img_btn, R.id.quiz_mc_img_hint_btn, R.id.quiz_mc_img_back_btn);
        for (int id : new int[] {R.id.quiz_mc_img_answer2, R.id.quiz_mc_img_answer3, R.id.quiz_mc_img_answer4}) {
            touchAt(q5, id, 0.5f, 0.5f);
        }
        Activity q6 = submitRightAndGoOn(q5, R.id.quiz_mc_img_btn, R.id.quiz_mc_img_feedback);
        hintAndBack(q6, R.id.quiz_mc_btn, R.id.quiz_mc_hint_btn, R.id.quiz_mc_back_btn);
        Activity badge = answer(q6, 4);
        idle(200);
        swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());
    }

    /** Part4_06 moves on by itself once its narration has played, not before. */
    @Test
    public void transitionPageLetsItsNarrationFinish() {
        Part4_06 p6 = AppDriver.start(Part4_06.class);
        MediaPlayer narration = p6.player;
        // The narration must already be playing when the screen opens.
        assertPlaying(narration, R.raw.part4_6_en);
        idle(500);
        assertFalse(p6.isFinishing());
        assertTrue(narration.isPlaying());
        // Together with the 500 ms before, this waits out the whole clip; only then does the page
        // finish and open the practice page.
        idle(narration.getDuration() - 500);
        assertTrue(p6.isFinishing());
        assertTrue(next(p6) instanceof Part4_07);
    }

    /** Turning the device rebuilds Part4_01; the old screen lets go of its narration. */
    @Test
    public void turnedLessonPageLetsGoOfItsNarration() {
        ActivityController<Part4_01> screen = Robolectric.buildActivity(Part4_01.class).setup();
        MediaPlayer narration = screen.get().player;
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change builds a new Part4_01; the old instance's player must end up
        // released (END) while the new one plays the same clip.
        screen.configurationChange(turned);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(narration).getState());
        assertPlaying(screen.get().player, R.raw.part4_1_en);
    }

    /** Main, badge 4, then the lesson pages by swipe up to the practice page. */
    private static Part4_07 walkToPart4_07(Main main) {
        tap(main, R.id.main_badge_4);
        Part4_01 p1 = (Part4_01) next(main);
        // Checks the title text and the English instructor image, then that the course music
        // started.
        assertEquals("Hands only CPR", text(p1, R.id.part4_01_title));
        assertEquals(R.drawable.img_instructor_en, src(p1, R.id.part4_01_instructor));
        assertTrue(Data.bgm.isPlaying());
        swipe(p1, R.id.part4_01_layout, 150); // too early: the arrow is not there yet
        assertNull(shadowOf(p1).peekNextStartedActivity());
        int[] layouts = {R.id.part4_01_layout, R.id.part4_02_layout, R.id.part4_03_layout, R.id.part4_04_layout, R.id.part4_05_layout};
        int[] nexts = {R.id.part4_01_next, R.id.part4_02_next, R.id.part4_03_next, R.id.part4_04_next, R.id.part4_05_next};
        // For each page, the view whose frame animation must be running, or 0 where the page has
        // none (pages 1 and 4).
        int[] anims = {0, R.id.part4_02_correct_position, R.id.part4_03_hand, 0, R.id.part4_05_position};
        Activity page = p1;
        for (int i = 0; i < layouts.length; i++) {
            if (anims[i] != 0) {
                assertTrue(((AnimationDrawable) page.findViewById(anims[i]).getBackground()).isRunning());
            }
            assertEquals(View.INVISIBLE, page.findViewById(nexts[i]).getVisibility());
            idle(500);
            assertEquals(View.VISIBLE, page.findViewById(nexts[i]).getVisibility());
            swipe(page, layouts[i], 150);
            assertTrue(page.isFinishing());
            page = next(page);
        }
        Part4_06 p6 = (Part4_06) page;
        // Waits out Part4_06's narration, which moves it on to the practice page.
        idle(p6.player.getDuration());
        assertTrue(p6.isFinishing());
        return (Part4_07) next(p6);
    }

    /**
     * The first tap submits and must show the right verdict and turn the button into Next; the
     * second tap goes on, and the quiz finishes.
     */
    private static Activity submitRightAndGoOn(Activity quiz, int btn, int feedback) {
        tap(quiz, btn);
        assertEquals(View.VISIBLE, quiz.findViewById(feedback).getVisibility());
        assertEquals(R.drawable.img_quiz_answer_right_en, src(quiz, feedback));
        assertEquals(R.drawable.btn_quiz_next_en, src(quiz, btn));
        tap(quiz, btn);
        assertTrue(quiz.isFinishing());
        return next(quiz);
    }

    /** A wrong (empty) submit, then Hint and Back: the quiz takes an answer again. */
    private static void hintAndBack(Activity q, int btn, int hint, int back) {
        // Waits out the quiz's 200 ms input delay; then an empty submit is graded wrong, which
        // offers the hint.
        idle(200);
        tap(q, btn);
        tap(q, hint);
        assertEquals(View.VISIBLE, q.findViewById(back).getVisibility());
        tap(q, back);
        // After Back the button shows Submit again, so the same screen can take the next answer.
        assertEquals(View.VISIBLE, q.findViewById(btn).getVisibility());
        assertEquals(R.drawable.btn_quiz_submit_en, src(q, btn));
    }

    /**
     * Presses the chest and lets go gapMs after the screen's previous release. The host moves its
     * clock on for the redraw that each touch causes, so that step is measured on the press and
     * left out of the wait.
     */
    private static void release(Part4_07 p7, long gapMs) {
        View chest = p7.findViewById(R.id.chest);
        long t = SystemClock.uptimeMillis();
        chest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The time that the down event cost the clock; the up event is expected to cost the same,
        // so it is taken off the wait.
        long redraw = SystemClock.uptimeMillis() - t;
        // For example, with compStartTime 1000, gap 550 and a clock of 1016 after the down event
        // (redraw 16), the wait is 1000 + 550 − 1016 − 16 = 518. The up event then lands at 1550.
        long wait = p7.compStartTime == 0 ? 50 : p7.compStartTime + gapMs - SystemClock.uptimeMillis() - redraw;
        // A negative wait or one longer than the gap means the clock and the last release no
        // longer line up, and the wanted gap cannot be made.
        assertTrue("wait " + wait, wait >= 0 && wait <= gapMs);
        idle(wait);
        chest.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
    }

    /** A touch at a point of the view (fractions of its size), found by the window as a finger would. */
    private static void touchAt(Activity a, int id, float fx, float fy) {
        View v = a.findViewById(id);
        int[] p = new int[2];
        // Window coordinates are used so that the decor view's own hit test picks the view,
        // including any view that covers it.
        v.getLocationInWindow(p);
        // A zero width means layout has not run, and the computed point would miss.
        assertTrue(v.getWidth() > 0);
        float x = p[0] + v.getWidth() * fx, y = p[1] + v.getHeight() * fy;
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }



    private static float barHeight(Activity a) {
        // The depth bar's height is its ScalableLayout scale height, the value the screen sets
        // from the packet depth.
        return ((ScalableLayout.LayoutParams) a.findViewById(R.id.depth_bar).getLayoutParams()).getScale_Height();
    }


    private static int src(Activity a, int id) {
        // The resource id that the ImageView's current drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

}

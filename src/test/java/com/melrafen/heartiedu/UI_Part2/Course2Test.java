/*
 * Walks course 2 from the second badge on Main through its lesson pages, with their heartbeat and
 * circulation animations, then the quizzes and the badge screen, and back to Main. It also pins
 * down this course's quiz answers, hints and failed-sound handling. The last test shows that
 * reopening or recreating a screen with music stops the earlier Data.bgm, so a single loop plays.
 * The helper toggles checks a tap target flipping an animated background, and bg reads which
 * drawable resource a view's background came from.
 */
package com.melrafen.heartiedu.UI_Part2;

import static com.melrafen.heartiedu.CourseDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Etc.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Course2Test {


    @Before
    public void setUp() {
        AppDriver.freshProcess();
        Data.language = "en";
        Data.mode = Data.MODE.NOBLE;
    }

    @Test
    public void course2RunsFromBadge2ThroughPagesQuizzesAndBadgeBackToMain() {
        // Main is kept as a controller so focus can be given before the badge tap, taken away
        // after it, and given back once the badge screen finishes.
        ActivityController<Main> mainCtl = Robolectric.buildActivity(Main.class).setup();
        mainCtl.windowFocusChanged(true);
        AppDriver.tap(mainCtl.get(), R.id.main_badge_2);
        mainCtl.windowFocusChanged(false);
        Part2_01 p1 = (Part2_01) AppDriver.next(mainCtl.get());
        assertEquals(R.drawable.img_instructor_en, src(p1, R.id.part2_01_instructor));
        assertPlaying(p1.player, R.raw.part2_1_en);
        assertPlaying(Data.bgm, R.raw.bgm_study);
        // The cube button pauses narration and greys its icon; a second tap resumes both.
        AppDriver.tap(p1, R.id.cube_btn);
        assertFalse(p1.player.isPlaying());
        assertEquals(R.drawable.cube_icon_gs, src(p1, R.id.cube_btn));
        AppDriver.tap(p1, R.id.cube_btn);
        assertTrue(p1.player.isPlaying());
        assertEquals(R.drawable.cube_icon, src(p1, R.id.cube_btn));

        Part2_02 p2 = (Part2_02) forward(p1, R.id.part2_01_layout, R.id.part2_01_next);
        ready(p2, R.id.part2_02_layout, R.id.part2_02_next);
        AppDriver.idle(4600);                                      // the heartbeat ends at 5.1 s
        // Once the heartbeat ends, the circulation picture shows its none image and the second
        // layer is hidden.
        assertEquals(R.drawable.img_circulatory_system_none, bg(p2, R.id.part2_02_circulatory_system));
        assertEquals(View.INVISIBLE, p2.findViewById(R.id.part2_02_circulatory_system2).getVisibility());
        Part2_03 p3 = (Part2_03) go(p2, R.id.part2_02_layout);
        // Swiping back finishes page 3; going forward again from the restarted page 2 gives a
        // fresh page 3.
        AppDriver.swipe(p3, R.id.part2_03_layout, -150);
        assertTrue(p3.isFinishing());
        p3 = (Part2_03) forward(AppDriver.next(p3), R.id.part2_02_layout, R.id.part2_02_next);
        toggles(p3, R.id.part2_03_circulatory_system, R.id.part2_03_heart,
                R.drawable.circulatory_system_cpr_blink, R.drawable.circulatory_system_cpr);
        // Opening pages 3 and 4 lets the host run their endless shake hint for about a second, so
        // their arrow is already out; the 0.5 s gate is checked on pages 1 and 2.
        assertEquals(View.VISIBLE, p3.findViewById(R.id.part2_03_next).getVisibility());
        Part2_04 p4 = (Part2_04) go(p3, R.id.part2_03_layout);
        toggles(p4, R.id.part2_04_circulatory_system, R.id.part2_04_mouse,
                R.drawable.circulatory_system_ar_blink, R.drawable.circulatory_system_ar);
        assertEquals(View.VISIBLE, p4.findViewById(R.id.part2_04_next).getVisibility());
        Part2_Quiz01 q1 = (Part2_Quiz01) go(p4, R.id.part2_04_layout);

        assertEquals(R.drawable.bg_quiz_init_en, src(q1, R.id.quiz_init_bg));
        assertPlaying(Data.bgm, R.raw.bgm_quiz);
        AppDriver.idle(200);
        Part2_Quiz02 q2 = (Part2_Quiz02) go(q1, R.id.quiz_init_layout);
        AppDriver.idle(200);
        pick(q2, 1);                                               // 3 is needed as well
        AppDriver.tap(q2, R.id.quiz_mc_btn);
        assertEquals(R.drawable.img_quiz_answer_wrong_en, src(q2, R.id.quiz_mc_feedback));
        assertEquals(R.drawable.btn_quiz_retry_en, src(q2, R.id.quiz_mc_btn));
        assertEquals(View.VISIBLE, q2.findViewById(R.id.quiz_mc_hint_btn).getVisibility());
        AppDriver.tap(q2, R.id.quiz_mc_hint_btn);
        assertEquals(R.drawable.ss_04_en, src(q2, R.id.quiz_mc_feedback));
        assertPlaying(q2.player, R.raw.part2_2_en);
        AppDriver.tap(q2, R.id.quiz_mc_back_btn);
        assertFalse(q2.player.isPlaying());
        // Back from the hint clears the earlier pick as well.
        assertEquals(R.drawable.img_quiz_unselected, src(q2, ANS[0]));

        // Quiz02 to Quiz04 are answered 1-3, 4 and 3; the last right answer gives Part2_Badge.
        Part2_Badge badge = (Part2_Badge) answer(answer(answer(q2, 1, 3), 4), 3);
        // Course 2's badge art is the layout background, not an image source as in course 1.
        assertEquals(R.drawable.bg_badge_get_en1, bg(badge, R.id.badge_get_layout));
        assertPlaying(badge.player, R.raw.badge_en);
        assertPlaying(Data.bgm, R.raw.bgm_badge);
        AppDriver.idle(200);
        // The badge screen ignores swipes for its first 200 ms, so the wait comes first.
        AppDriver.swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());
        assertNull(shadowOf(badge).peekNextStartedActivity());
        // Nothing new starts and the badge music stops, so the Main underneath is what shows next.
        assertFalse(Data.bgm.isPlaying());

        // The refocused Main restarts its select_mode voice and the menu music.
        mainCtl.windowFocusChanged(true);
        assertPlaying((MediaPlayer) field(mainCtl.get(), "player"), R.raw.select_mode_en);
        assertPlaying(Data.bgm, R.raw.bgm_menu);
    }

    @Test
    public void multiChoiceQuizTogglesAndNeedsExactlyOneAndThree() {
        Part2_Quiz02 q = AppDriver.start(Part2_Quiz02.class);
        AppDriver.idle(200);
        pick(q, 1);
        AppDriver.tap(q, R.id.quiz_mc_answer3_txt);
        // Multi-choice: 1 and 3, the latter picked by its text, stay on together, and picking 3
        // again turns off only 3.
        assertSelected(q, true, false, true, false);
        pick(q, 3);
        assertSelected(q, true, false, false, false);
        int[][] wrong = {{}, {1, 2, 3}, {1, 3, 4}, {3}};           // after Retry the picks start empty
        for (int[] set : wrong) {
            pick(q, set);
            AppDriver.tap(q, R.id.quiz_mc_btn);
            assertEquals(2, q.btn_type);
            // Each wrong set is followed by Retry, so the next set is built from empty picks.
            AppDriver.tap(q, R.id.quiz_mc_btn);
            assertSelected(q, false, false, false, false);
        }
        pick(q, 1, 3);
        AppDriver.tap(q, R.id.quiz_mc_btn);
        assertEquals(1, q.btn_type);

        Part2_Quiz03 single = AppDriver.start(Part2_Quiz03.class);  // right: 4 alone
        AppDriver.idle(200);
        // Single choice: picking 4 after 1 replaces it, so only 4 is selected and Submit counts as
        // right.
        pick(single, 1, 4);
        assertSelected(single, false, false, false, true);
        AppDriver.tap(single, R.id.quiz_mc_btn);
        assertEquals(1, single.btn_type);
    }

    @Test
    public void eachHintShowsItsPageAndNarration() {
        Object[][] hints = {{Part2_Quiz02.class, R.drawable.ss_04_en, R.raw.part2_2_en},
                {Part2_Quiz03.class, R.drawable.ss_04_en, R.raw.part2_2_en},
                {Part2_Quiz04.class, R.drawable.ss_05_en, R.raw.part2_3_en}};
        // Submitting nothing is wrong and brings up the hint; Quiz02 and Quiz03 share one hint.
        for (Object[] h : hints) {
            @SuppressWarnings("unchecked")
            Activity a = AppDriver.start((Class<? extends Activity>) h[0]);
            AppDriver.idle(200);
            AppDriver.tap(a, R.id.quiz_mc_btn);
            AppDriver.tap(a, R.id.quiz_mc_hint_btn);
            assertEquals(View.VISIBLE, a.findViewById(R.id.quiz_mc_feedback).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.quiz_mc_back_btn).getVisibility());
            assertEquals(h[1], src(a, R.id.quiz_mc_feedback));
            assertPlaying((MediaPlayer) field(a, "player"), (Integer) h[2]);
            AppDriver.tap(a, R.id.quiz_mc_back_btn);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.quiz_mc_feedback).getVisibility());
            assertEquals(R.drawable.btn_quiz_submit_en, src(a, R.id.quiz_mc_btn));
        }
    }

    @Test
    public void pagesAndHintsWhoseSoundFailedStillWork() {
        // The course's narrations, the heartbeat effect, and the quiz intro and badge sounds are
        // made to fail before any page is built.
        int[] failed = {R.raw.part2_1_en, R.raw.part2_2_en, R.raw.part2_3_en, R.raw.part2_4_en,
                R.raw.effect_heartbeat2, R.raw.quiz_init_en, R.raw.badge_en};
        for (int raw : failed) AppDriver.failSound(raw);
        Activity p = AppDriver.start(Part2_01.class);
        int[] pages = {R.id.part2_01_layout, R.id.part2_02_layout, R.id.part2_03_layout, R.id.part2_04_layout};
        for (int page : pages) {
            AppDriver.tap(p, R.id.cube_btn);                       // no narration to pause
            AppDriver.idle(5200);                                  // the heartbeat ends on Part2_02
            p = go(p, page);
        }
        AppDriver.idle(200);
        p = go(p, R.id.quiz_init_layout);
        // Each quiz opens its hint, backs out, then takes the walk-through's answers 1-3, 4 and 3.
        p = hintBackThenAnswer(p, new int[] {1, 3}, new int[] {4}, new int[] {3});
        AppDriver.idle(200);
        AppDriver.swipe(p, R.id.badge_get_layout, 150);
        assertTrue(p.isFinishing());
    }

    @Test
    public void aPageOpenedAgainPlaysOneMusicLoop() {
        Part2_01 p1 = AppDriver.start(Part2_01.class);
        // study holds the first page's music player so its state can be checked after the page is
        // reopened.
        MediaPlayer study = Data.bgm;
        Activity p2 = forward(p1, R.id.part2_01_layout, R.id.part2_01_next);
        AppDriver.swipe(p2, R.id.part2_02_layout, -150);           // back to the first page
        AppDriver.next(p2);
        // END is the MediaPlayer state after release, so reopening Part2_01 released the earlier
        // study loop instead of leaving it playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(study).getState());
        // Each of these screens starts its own music; after recreation the old player must be
        // stopped and Data.bgm must point at a new one that is playing.
        Class<?>[] screens = {Part2_01.class, Part2_Quiz01.class, Part2_Badge.class};
        for (Class<?> c : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity((Class<? extends Activity>) c).setup();
            MediaPlayer first = Data.bgm;
            ctl.recreate();                                        // the device is turned
            assertFalse(c.getSimpleName(), first.isPlaying());
            assertTrue(Data.bgm.isPlaying());
        }
    }

    // --- helpers ---

    /** The tap target switches the circulation animation from its blinking form to the running one and back. */
    private static void toggles(Activity page, int picture, int target, int blinking, int running) {
        View v = page.findViewById(picture);
        assertEquals(blinking, bg(page, picture));
        // The blinking form must already be running as an AnimationDrawable, and so must the
        // running form after the tap.
        assertTrue(((AnimationDrawable) v.getBackground()).isRunning());
        AppDriver.tap(page, target);
        assertEquals(running, bg(page, picture));
        assertTrue(((AnimationDrawable) v.getBackground()).isRunning());
        AppDriver.tap(page, target);
        assertEquals(blinking, bg(page, picture));
    }









    /**
     * Reads the resource id that a view's background drawable was created from, through its
     * Robolectric shadow.
     */
    private static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

}

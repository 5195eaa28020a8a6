/*
 * Plays through course 1 the way a learner would: from the first badge on Main across the lesson
 * pages, the quiz intro, four multiple-choice quizzes and the badge screen, then back to Main. The
 * narrower tests start single screens to pin down the rules. Swipes under 100 pixels are ignored,
 * and quiz and badge screens ignore input for their first 200 ms. Single-choice picks replace each
 * other while multi-choice picks toggle, and btn_type moves between Submit, right and wrong.
 * Screens share Data.bgm, Data.is_play, language and mode, and failed sounds must not stop the
 * course.
 */
package com.melrafen.heartiedu.UI_Part1;

import static com.melrafen.heartiedu.CourseDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Course1Test {

    /**
     * Main's controller from openCourse, kept so backToMain and focusMain can give that same Main
     * focus again when the course ends.
     */
    private ActivityController<Main> mainCtl;

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        // Tests start as if English had been chosen and learn pressed without the cube.
        Data.language = "en";
        Data.mode = Data.MODE.NOBLE;
    }

    @Test
    public void course1RunsFromBadge1ThroughPagesQuizzesAndBadgeBackToMain() {
        Part1_01 p1 = (Part1_01) openCourse(R.id.main_badge_1);
        assertEquals("The Cardiac Arrest", ((TextView) p1.findViewById(R.id.part1_01_title)).getText().toString());
        assertEquals(R.drawable.img_instructor_en, src(p1, R.id.part1_01_instructor));
        assertPlaying(p1.player, R.raw.part1_1_en);
        assertPlaying(Data.bgm, R.raw.bgm_study);
        // The cube button pauses the narration and greys its icon, and a second tap resumes both.
        AppDriver.tap(p1, R.id.cube_btn);
        assertFalse(p1.player.isPlaying());
        assertEquals(R.drawable.cube_icon_gs, src(p1, R.id.cube_btn));
        AppDriver.tap(p1, R.id.cube_btn);
        assertTrue(p1.player.isPlaying());
        assertEquals(R.drawable.cube_icon, src(p1, R.id.cube_btn));

        Activity p2 = forward(p1, R.id.part1_01_layout, R.id.part1_01_next);
        Part1_03 p3 = (Part1_03) forward(p2, R.id.part1_02_layout, R.id.part1_02_next);
        assertEquals(R.drawable.img_4minutes_en, src(p3, R.id.part1_03_4min));
        // A negative swipe goes back: p3 finishes and Part1_02 is started fresh, so the walk
        // forward resumes from a new page 2.
        AppDriver.swipe(p3, R.id.part1_03_layout, -150);
        assertTrue(p3.isFinishing());
        p2 = AppDriver.next(p3);
        assertTrue(p2 instanceof Part1_02);
        // Two forwards from the new page 2 reach Part1_04, and one more reaches Part1_05.
        Activity p4 = forward(forward(p2, R.id.part1_02_layout, R.id.part1_02_next), R.id.part1_03_layout, R.id.part1_03_next);
        Part1_05 p5 = (Part1_05) forward(p4, R.id.part1_04_layout, R.id.part1_04_next);
        ready(p5, R.id.part1_05_layout, R.id.part1_05_next);
        View patient = p5.findViewById(R.id.part1_05_patient);
        assertEquals(R.drawable.scenario_patients, shadowOf(patient.getBackground()).getCreatedFromResId());
        // The patient animation must already be running, not just set as the background.
        assertTrue(((AnimationDrawable) patient.getBackground()).isRunning());
        Part1_Quiz01 q1 = (Part1_Quiz01) go(p5, R.id.part1_05_layout);

        // The quiz intro switches the shared Data.bgm over to the quiz music.
        assertEquals(R.drawable.bg_quiz_init_en, src(q1, R.id.quiz_init_bg));
        assertPlaying(Data.bgm, R.raw.bgm_quiz);
        // Quiz screens ignore swipes and picks for their first 200 ms, so every quiz step waits
        // that long first.
        AppDriver.idle(200);
        Part1_Quiz02 q2 = (Part1_Quiz02) go(q1, R.id.quiz_init_layout);

        AppDriver.idle(200);
        // Choice 2 is wrong here; the walk below answers this quiz with 1.
        pick(q2, 2);
        AppDriver.tap(q2, R.id.quiz_mc_btn);
        assertWrongShown(q2);
        AppDriver.tap(q2, R.id.quiz_mc_btn);                       // Retry
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.quiz_mc_feedback).getVisibility());
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.quiz_mc_hint_btn).getVisibility());
        // ANS is zero-based, so ANS[1] is choice 2, the pick that Retry has cleared.
        assertEquals(R.drawable.img_quiz_unselected, src(q2, ANS[1]));
        assertEquals(R.drawable.btn_quiz_submit_en, src(q2, R.id.quiz_mc_btn));
        pick(q2, 2);
        AppDriver.tap(q2, R.id.quiz_mc_btn);
        // After a second wrong answer, the hint shows page art ss_01_en with its narration, and
        // the hint's back button stops that narration.
        AppDriver.tap(q2, R.id.quiz_mc_hint_btn);
        assertEquals(R.drawable.ss_01_en, src(q2, R.id.quiz_mc_feedback));
        assertEquals(View.VISIBLE, q2.findViewById(R.id.quiz_mc_feedback).getVisibility());
        assertPlaying(q2.player, R.raw.part1_2_en);
        AppDriver.tap(q2, R.id.quiz_mc_back_btn);
        assertFalse(q2.player.isPlaying());

        // Nested answer calls solve Quiz02 through Quiz05 with 1, 3, 1 and 1-2-3; the last right
        // answer gives Part1_Badge.
        Activity badge = answer(answer(answer(answer(q2, 1), 3), 1), 1, 2, 3);
        assertEquals(R.drawable.bg_badge_get_en1, src(badge, R.id.badge_get_bg));
        assertPlaying(((Part1_Badge) badge).player, R.raw.badge_en);
        assertPlaying(Data.bgm, R.raw.bgm_badge);
        backToMain(badge);
    }

    @Test
    public void backOnALessonPageAsksAndOnlyYesReturnsToMain() {
        Part1_01 p1 = (Part1_01) openCourse(R.id.main_badge_1);
        // Back on a lesson page opens a dialog instead of leaving.
        p1.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Back to main", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(p1.isFinishing());
        assertTrue(p1.player.isPlaying());

        p1.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        assertTrue(p1.isFinishing());
        // Yes finishes the page without starting any screen, leaving the Main beneath it.
        // Data.is_play is set and the music stopped until Main regains focus.
        assertNull(shadowOf(p1).peekNextStartedActivity());
        assertTrue(Data.is_play);
        assertFalse(Data.bgm.isPlaying());
        focusMain();
    }

    @Test
    public void swipesNeedHundredPixelsForwardOnlyAfterTheGateBackAtOnce() {
        Part1_03 p3 = AppDriver.start(Part1_03.class);
        AppDriver.idle(500);
        // Both swipes are one pixel short of the 100 pixel threshold, so p3 stays although its 500
        // ms have passed.
        AppDriver.swipe(p3, R.id.part1_03_layout, 99);
        AppDriver.swipe(p3, R.id.part1_03_layout, -99);
        assertFalse(p3.isFinishing());
        Part1_04 p4 = AppDriver.start(Part1_04.class);
        AppDriver.swipe(p4, R.id.part1_04_layout, -150);           // back works before the arrow
        assertTrue(AppDriver.next(p4) instanceof Part1_03);

        Part1_01 p1 = AppDriver.start(Part1_01.class);
        AppDriver.idle(500);
        AppDriver.swipe(p1, R.id.part1_01_layout, -150);           // the first page has no previous one
        assertFalse(p1.isFinishing());

        Part1_Quiz01 q1 = AppDriver.start(Part1_Quiz01.class);
        AppDriver.swipe(q1, R.id.quiz_init_layout, 150);           // before 200 ms
        AppDriver.idle(200);
        AppDriver.swipe(q1, R.id.quiz_init_layout, -150);          // a right swipe never leaves
        assertFalse(q1.isFinishing());
        Part1_Badge b = AppDriver.start(Part1_Badge.class);
        // The badge screen also ignores a forward swipe made before its 200 ms, unlike backToMain,
        // which waits first.
        AppDriver.swipe(b, R.id.badge_get_layout, 150);
        assertFalse(b.isFinishing());
    }

    @Test
    public void submitNeedsAllFourChoicesToMatch() {
        Part1_Quiz05 q = AppDriver.start(Part1_Quiz05.class);      // right: 1, 2 and 3
        AppDriver.idle(200);
        // The wrong sets cover the empty, subset, superset and overlapping cases of the answer
        // 1-2-3.
        int[][] wrong = {{}, {1, 2}, {1, 2, 3, 4}, {2, 3, 4}};
        for (int[] set : wrong) {
            pick(q, set);
            AppDriver.tap(q, R.id.quiz_mc_btn);
            // btn_type 2 marks a wrong answer, 1 a right one, and 0 the Submit state that Retry
            // and the hint's back button return to.
            assertEquals(2, q.btn_type);
            assertEquals(R.drawable.img_quiz_answer_wrong_en, src(q, R.id.quiz_mc_feedback));
            // This second tap is Retry, which clears the picks before the next set.
            AppDriver.tap(q, R.id.quiz_mc_btn);
        }
        pick(q, 1, 2, 3);
        AppDriver.tap(q, R.id.quiz_mc_btn);
        assertEquals(1, q.btn_type);
        assertEquals(R.drawable.img_quiz_answer_right_en, src(q, R.id.quiz_mc_feedback));

        Part1_Quiz03 q3 = AppDriver.start(Part1_Quiz03.class);     // right: 3 alone
        AppDriver.idle(200);
        pick(q3, 1);
        AppDriver.tap(q3, R.id.quiz_mc_btn);
        assertEquals(2, q3.btn_type);
        AppDriver.tap(q3, R.id.quiz_mc_btn);
        pick(q3, 3);
        AppDriver.tap(q3, R.id.quiz_mc_btn);
        assertEquals(1, q3.btn_type);
    }

    @Test
    public void singleChoiceDeselectsOthersWhileMultiChoiceToggles() {
        Part1_Quiz02 single = AppDriver.start(Part1_Quiz02.class);
        pick(single, 1);                                           // no listener in the first 200 ms
        assertEquals(R.drawable.img_quiz_unselected, src(single, ANS[0]));
        AppDriver.idle(200);
        pick(single, 1);
        AppDriver.tap(single, R.id.quiz_mc_answer3_txt);           // the text picks as well
        // Picking 3 by its text replaced 1, and answer_sheet1 agrees with the image.
        assertSelected(single, false, false, true, false);
        assertFalse(single.answer_sheet1);
        pick(single, 3);
        assertSelected(single, false, false, false, false);
        assertFalse(single.answer_sheet3);

        Part1_Quiz05 multi = AppDriver.start(Part1_Quiz05.class);
        AppDriver.idle(200);
        // Multi-choice picks toggle independently: 1, 2 and 4 stay on together, and picking 1
        // again turns off just 1.
        pick(multi, 1);
        AppDriver.tap(multi, R.id.quiz_mc_answer2_txt);
        pick(multi, 4);
        assertSelected(multi, true, true, false, true);
        pick(multi, 1);
        assertSelected(multi, false, true, false, true);
        AppDriver.tap(multi, R.id.quiz_mc_btn);                    // submitting locks the choices
        pick(multi, 1);
        assertSelected(multi, false, true, false, true);
    }

    @Test
    public void retryHintAndBackStates() {
        Part1_Quiz04 q = AppDriver.start(Part1_Quiz04.class);
        AppDriver.idle(200);
        pick(q, 2);
        AppDriver.tap(q, R.id.quiz_mc_btn);
        assertWrongShown(q);
        AppDriver.tap(q, R.id.quiz_mc_btn);                        // Retry
        assertEquals(0, q.btn_type);
        assertFalse(q.answer_sheet2);
        AppDriver.tap(q, R.id.quiz_mc_hint_btn);                   // hint is off again
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_back_btn).getVisibility());

        AppDriver.tap(q, R.id.quiz_mc_btn);                        // nothing picked is wrong too
        AppDriver.tap(q, R.id.quiz_mc_hint_btn);
        // With the hint open, Submit/Retry and the hint button are hidden and only the back button
        // shows.
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_btn).getVisibility());
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_hint_btn).getVisibility());
        assertEquals(View.VISIBLE, q.findViewById(R.id.quiz_mc_back_btn).getVisibility());
        AppDriver.tap(q, R.id.quiz_mc_btn);                        // hidden Retry does nothing
        assertEquals(2, q.btn_type);
        // Back from the hint stops the narration and returns to Submit rather than Retry, as the
        // button art confirms.
        AppDriver.tap(q, R.id.quiz_mc_back_btn);
        assertFalse(q.player.isPlaying());
        assertEquals(0, q.btn_type);
        assertEquals(View.VISIBLE, q.findViewById(R.id.quiz_mc_btn).getVisibility());
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_feedback).getVisibility());
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_back_btn).getVisibility());
        assertEquals(R.drawable.btn_quiz_submit_en, src(q, R.id.quiz_mc_btn));
        pick(q, 1);                                                // choices are open again
        assertSelected(q, true, false, false, false);

        // each hint shows the page its question comes from and plays that page's narration
        Object[][] hints = {{Part1_Quiz02.class, R.drawable.ss_01_en, R.raw.part1_2_en},
                {Part1_Quiz03.class, R.drawable.ss_02_en, R.raw.part1_3_en},
                {Part1_Quiz04.class, R.drawable.ss_02_en, R.raw.part1_3_en},
                {Part1_Quiz05.class, R.drawable.ss_03_en, R.raw.part1_4_en}};
        // Submitting with nothing picked is wrong, which is the quickest way to bring up each
        // quiz's hint; Quiz03 and Quiz04 share one hint.
        for (Object[] h : hints) {
            @SuppressWarnings("unchecked")
            Activity a = AppDriver.start((Class<? extends Activity>) h[0]);
            AppDriver.idle(200);
            AppDriver.tap(a, R.id.quiz_mc_btn);
            AppDriver.tap(a, R.id.quiz_mc_hint_btn);
            assertEquals(h[1], src(a, R.id.quiz_mc_feedback));
            assertPlaying((MediaPlayer) field(a, "player"), (Integer) h[2]);
        }
    }

    @Test
    public void pagesAndHintsWhoseSoundFailedStillWork() {
        // The course's narrations, the heartbeat effect, and the quiz intro and badge sounds are
        // made to fail before the first page is built.
        int[] failed = {R.raw.part1_1_en, R.raw.part1_2_en, R.raw.part1_3_en, R.raw.part1_4_en, R.raw.part1_5_en,
                R.raw.effect_heartbeat2, R.raw.quiz_init_en, R.raw.badge_en};
        for (int raw : failed) AppDriver.failSound(raw);
        Activity p = AppDriver.start(Part1_01.class);
        int[][] pages = {{R.id.part1_01_layout, R.id.part1_01_next}, {R.id.part1_02_layout, R.id.part1_02_next},
                {R.id.part1_03_layout, R.id.part1_03_next}, {R.id.part1_04_layout, R.id.part1_04_next}};
        // Each pass taps the cube, waits out the page's timed effects and moves on with go.
        for (int[] page : pages) {
            AppDriver.tap(p, R.id.cube_btn);                       // no narration to pause
            AppDriver.idle(13000);                                 // the heart stops on Part1_02
            p = go(p, page[0]);
        }
        p = forward(p, R.id.part1_05_layout, R.id.part1_05_next);
        AppDriver.idle(200);
        p = go(p, R.id.quiz_init_layout);
        // Each quiz opens its hint and backs out of it, then gets the same answers as the full
        // walk.
        p = hintBackThenAnswer(p, new int[] {1}, new int[] {3}, new int[] {1}, new int[] {1, 2, 3});
        AppDriver.idle(200);
        // The badge screen still finishes on a forward swipe after its 200 ms, even with its sound
        // failed.
        AppDriver.swipe(p, R.id.badge_get_layout, 150);
        assertTrue(p.isFinishing());
    }

    // --- helpers ---

    private Activity openCourse(int badge) {
        // Main gets focus before the tap and loses it after, as when a course covers it; its menu
        // music must stop at that point.
        mainCtl = Robolectric.buildActivity(Main.class).setup();
        mainCtl.windowFocusChanged(true);
        AppDriver.tap(mainCtl.get(), badge);
        mainCtl.windowFocusChanged(false);
        assertFalse(Data.bgm.isPlaying());
        return AppDriver.next(mainCtl.get());
    }

    private void backToMain(Activity badge) {
        // Waits out the badge screen's 200 ms, then a forward swipe finishes it without starting
        // anything, returning to the Main under it.
        AppDriver.idle(200);
        AppDriver.swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());
        assertNull(shadowOf(badge).peekNextStartedActivity());
        // Data.is_play stays true until Main regains focus, and focusMain then shows it cleared.
        assertTrue(Data.is_play);
        assertFalse(Data.bgm.isPlaying());
        focusMain();
    }

    private void focusMain() {
        // Regaining focus makes Main play its select_mode voice and menu music and clear
        // Data.is_play.
        mainCtl.windowFocusChanged(true);
        assertPlaying((MediaPlayer) field(mainCtl.get(), "player"), R.raw.select_mode_en);
        assertPlaying(Data.bgm, R.raw.bgm_menu);
        assertFalse(Data.is_play);
    }





    private static void assertWrongShown(Activity q) {
        // Checks the full wrong state: feedback shown with the wrong art, the button turned to
        // Retry, the hint button shown, and the picks locked so that choice 4 stays unselected.
        assertEquals(View.VISIBLE, q.findViewById(R.id.quiz_mc_feedback).getVisibility());
        assertEquals(R.drawable.img_quiz_answer_wrong_en, src(q, R.id.quiz_mc_feedback));
        assertEquals(R.drawable.btn_quiz_retry_en, src(q, R.id.quiz_mc_btn));
        assertEquals(View.VISIBLE, q.findViewById(R.id.quiz_mc_hint_btn).getVisibility());
        assertEquals(R.drawable.btn_quiz_hint_en, src(q, R.id.quiz_mc_hint_btn));
        pick(q, 4);                                                // choices are locked
        assertEquals(R.drawable.img_quiz_unselected, src(q, ANS[3]));
    }





}

/*
 * Runs course 3 as a user would from Main: badge 3, then the eleven lesson pages by swipe, the
 * quiz screens and the badge. Along the way it checks the narration players, the next arrows, the
 * frame animations and the music held in Data.bgm. Other tests start single quiz screens to pin
 * their grading rules: the drag order of Quiz02, the release window of Quiz06 and the breath
 * length of Quiz07. They also check that failed or replaced sounds break nothing. Time moves only
 * through idle() and the ticks of touch events, so every timing assertion depends on the waits
 * before it. The helpers at the end build touch and drag events and hand them to the views or to
 * their listeners.
 */
package com.melrafen.heartiedu.UI_Part3;

import static com.melrafen.heartiedu.AppDriver.idle;
import static com.melrafen.heartiedu.AppDriver.next;
import static com.melrafen.heartiedu.AppDriver.press;
import static com.melrafen.heartiedu.AppDriver.start;
import static com.melrafen.heartiedu.AppDriver.swipe;
import static com.melrafen.heartiedu.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Etc.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/** Course 3 as a user runs it from Main, then the rules its quizzes grade by. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melrafen.heartiedu.UI_Part3")
public class Part3CourseTest {

    /**
     * PAGES and NEXTS are parallel: index i holds the layout that is swiped on lesson page i+1 and
     * that page's next arrow. Both walking tests index them the same way, so a page added to one
     * array must be added to the other at the same place.
     */
    static final int[] PAGES = {R.id.part3_01_layout, R.id.part3_02_layout, R.id.part3_03_layout, R.id.part3_04_layout,
            R.id.part3_05_layout, R.id.part3_06_layout, R.id.part3_07_layout, R.id.part3_08_layout,
            R.id.part3_09_layout, R.id.part3_10_layout, R.id.part3_11_layout};
    static final int[] NEXTS = {R.id.part3_01_next, R.id.part3_02_next, R.id.part3_03_next, R.id.part3_04_next,
            R.id.part3_05_next, R.id.part3_06_next, R.id.part3_07_next, R.id.part3_08_next,
            R.id.part3_09_next, R.id.part3_10_next, R.id.part3_11_next};

    /** Host set-up. The quizzes time presses with System.currentTimeMillis, so their package is
     *  instrumented (@Config) to read Robolectric's clock, which idle() advances. Robolectric's
     *  stand-in view animations move that clock on by a whole blink or shake cycle each time a screen
     *  starts one, so the real ones are used. */
    @Before
    public void setUp() {
        // Runs before any screen is built, so that state left in Data by an earlier test is not
        // seen; English is then chosen, which is why every expected drawable is an _en one.
        AppDriver.freshProcess();
        // The flag is static on ShadowView, so tearDown turns it off again to keep it from
        // reaching other test classes.
        ShadowView.setUseRealViewAnimations(true);
        Data.language = "en";
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void lessonPagesSwipeFromMainWithNarrationAndFrameAnimations() {
        // Badge 3 on Main opens the course; next(main) gives the screen that the tap started.
        Main main = start(Main.class);
        tap(main, R.id.main_badge_3);
        Activity page = next(main);
        // The player playing at the start of the course; by the end of the lessons it must be
        // stopped and Data.bgm must point to another player that is playing.
        MediaPlayer study = Data.bgm;
        assertTrue(study.isPlaying());
        for (int i = 0; i < 11; i++) {
            // Screens are named Part3_01 to Part3_11; for example i = 0 gives "Part3_" + "01".
            assertEquals("Part3_" + String.format("%02d", i + 1), page.getClass().getSimpleName());
            // Read by reflection because page is only known as an Activity here.
            MediaPlayer voice = ReflectionHelpers.getField(page, "player");
            assertTrue(voice.isPlaying());
            View arrow = page.findViewById(NEXTS[i]);
            assertEquals(View.INVISIBLE, arrow.getVisibility());
            // The arrow is still hidden, so a full-length swipe must start nothing.
            swipe(page, PAGES[i], 150);                       // too early: nothing opens
            assertNull(shadowOf(page).peekNextStartedActivity());
            // On page 5 a backward swipe works while the arrow is still hidden. Coming forward
            // again gives a new Part3_05 instance, so voice and arrow are read again from that
            // instance; the old references would belong to a finished screen.
            if (i == 4) {                                      // back works before the arrow shows
                swipe(page, PAGES[i], -150);
                Activity back = next(page);
                assertTrue(back instanceof Part3_04);
                idle(500);
                swipe(back, R.id.part3_04_layout, 150);
                page = next(back);
                voice = ReflectionHelpers.getField(page, "player");
                arrow = page.findViewById(NEXTS[i]);
            }
            // The test relies on the arrow showing within 500 ms of host time after the page (or
            // its new instance) opened.
            idle(500);
            assertEquals(View.VISIBLE, arrow.getVisibility());
            // The cube button toggles the narration and swaps its own image between cube_icon_gs
            // (paused) and cube_icon (playing).
            if (i == 0) {                                      // cube button pauses and resumes the voice
                ImageView cube = page.findViewById(R.id.cube_btn);
                tap(page, R.id.cube_btn);
                assertFalse(voice.isPlaying());
                assertEquals(R.drawable.cube_icon_gs, shadowOf(cube.getDrawable()).getCreatedFromResId());
                tap(page, R.id.cube_btn);
                assertTrue(voice.isPlaying());
                assertEquals(R.drawable.cube_icon, shadowOf(cube.getDrawable()).getCreatedFromResId());
            }
            // Pages 3, 6, 9 and 10 get extra checks. Page 3 needs its own interaction sequence;
            // the other three show a two-frame patient animation.
            if (i == 2) checkAwareness((Part3_03) page);
            if (i == 5) checkFrames(page, R.id.part3_06_patient, R.drawable.cpr_respiration2);
            if (i == 8) checkFrames(page, R.id.part3_09_patient, R.drawable.cpr_point_baby);
            if (i == 9) checkFrames(page, R.id.part3_10_patient, R.drawable.cpr_compression_baby);
            // A swipe of 50 falls short of what the page accepts, while 150 passes, so this must
            // also leave nothing started.
            swipe(page, PAGES[i], 50);                        // too short
            assertNull(shadowOf(page).peekNextStartedActivity());
            swipe(page, PAGES[i], 150);
            // The page finishes itself as it opens the next one, so the course never stacks
            // screens.
            assertTrue(page.isFinishing());
            page = next(page);
        }
        // After page 11 the quiz intro opens, and the study music has been swapped for the quiz
        // music in Data.bgm.
        assertTrue(page instanceof Part3_Quiz01);
        assertFalse(study.isPlaying());
        assertTrue(Data.bgm.isPlaying());
    }

    /**
     * Page 3 in order: the touch hint is showing, a tap on the patient changes its image, and
     * after 5 s a second hint (touch1) appears. A 100 ms shoulder press then shows the hand and
     * plays a clip, and 2 s later the hand is hidden again.
     */
    private static void checkAwareness(Part3_03 p) {
        ImageView patient = p.findViewById(R.id.part3_03_patient);
        assertEquals(View.VISIBLE, p.findViewById(R.id.part3_03_touch).getVisibility());
        tap(p, R.id.part3_03_patient_click);
        assertEquals(R.drawable.img_cpr_awareness_patient_1, shadowOf(patient.getDrawable()).getCreatedFromResId());
        idle(5000);
        assertEquals(View.VISIBLE, p.findViewById(R.id.part3_03_touch1).getVisibility());
        press(p.findViewById(R.id.part3_03_shoulder), 100);
        assertEquals(View.VISIBLE, p.findViewById(R.id.part3_03_hand).getVisibility());
        assertTrue(p.player.isPlaying());
        idle(2000);
        assertEquals(View.INVISIBLE, p.findViewById(R.id.part3_03_hand).getVisibility());
    }

    /**
     * The background must be the given animation resource, running, with exactly two frames. The
     * test expects them to swap every 300 ms: after one step the other frame shows, and after two
     * steps the first is back.
     */
    private static void checkFrames(Activity a, int id, int animation) {
        View patient = a.findViewById(id);
        AnimationDrawable frames = (AnimationDrawable) patient.getBackground();
        assertEquals(animation, shadowOf(frames).getCreatedFromResId());
        assertTrue(frames.isRunning());
        assertEquals(2, frames.getNumberOfFrames());
        android.graphics.drawable.Drawable shown = frames.getCurrent();
        idle(300);
        assertNotSame(shown, frames.getCurrent());                    // the frames take turns
        idle(300);
        assertSame(shown, frames.getCurrent());
    }

    /**
     * Walks the lesson pages quickly (500 ms so each arrow shows, then a swipe), then answers
     * every quiz and ends on the badge and Main.
     */
    @Test
    public void quizzesAndBadgeFromMain() {
        Main main = start(Main.class);
        tap(main, R.id.main_badge_3);
        Activity page = next(main);
        for (int id : PAGES) {
            idle(500);
            swipe(page, id, 150);
            page = next(page);
        }
        Part3_Quiz01 intro = (Part3_Quiz01) page;
        ImageView bg = intro.findViewById(R.id.quiz_init_bg);
        assertEquals(R.drawable.bg_quiz_init_en, shadowOf(bg.getDrawable()).getCreatedFromResId());
        MediaPlayer quizMusic = Data.bgm;
        // Quiz screens ignore input during their first 200 ms, so every quiz waits this long
        // before the first touch or swipe.
        idle(200);
        swipe(intro, R.id.quiz_init_layout, 150);

        // Quiz02: a wrong order, retry, then the right order
        Part3_Quiz02 q2 = (Part3_Quiz02) next(intro);
        idle(200);
        int[] boxes = {R.id.quiz_part3_02_box_1, R.id.quiz_part3_02_box_2, R.id.quiz_part3_02_box_3,
                R.id.quiz_part3_02_box_4, R.id.quiz_part3_02_box_5};
        int[] imgs = {R.id.quiz_part3_02_img_1, R.id.quiz_part3_02_img_2, R.id.quiz_part3_02_img_3,
                R.id.quiz_part3_02_img_4, R.id.quiz_part3_02_img_5};
        // Putting img_i in box_i is the wrong order, but each drop is still accepted: img_3 now
        // sits in box_3.
        for (int i = 0; i < 5; i++) drag(q2, imgs[i], boxes[i]);
        assertSame(q2.findViewById(boxes[2]), q2.findViewById(imgs[2]).getParent());
        tap(q2, R.id.quiz_part3_02_btn);
        assertImage(q2, R.id.quiz_part3_02_feedback, R.drawable.img_quiz_answer_wrong_en);
        assertImage(q2, R.id.quiz_part3_02_btn, R.drawable.btn_quiz_retry_en);
        assertEquals(View.VISIBLE, q2.findViewById(R.id.quiz_part3_02_hint_btn).getVisibility());
        // Retry hides the verdict and sends every placed item back to its own slot; img_3's slot
        // is box_8.
        tap(q2, R.id.quiz_part3_02_btn);
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.quiz_part3_02_feedback).getVisibility());
        assertSame(q2.findViewById(R.id.quiz_part3_02_box_8), q2.findViewById(imgs[2]).getParent());
        int[] right = {1, 4, 0, 3, 2};   // step 1..5 images are img_2, img_5, img_1, img_4, img_3
        for (int i = 0; i < 5; i++) drag(q2, imgs[right[i]], boxes[i]);
        tap(q2, R.id.quiz_part3_02_btn);
        assertImage(q2, R.id.quiz_part3_02_feedback, R.drawable.img_quiz_answer_right_en);
        tap(q2, R.id.quiz_part3_02_btn);

        // Quiz03: 100:2 is wrong, the hint shows, then 30:2
        Part3_Quiz03 q3 = (Part3_Quiz03) next(q2);
        // Answer 1 is wrong and the text of answer 3 is right; tapping the text selects that
        // answer just as the button does.
        multipleChoice(q3, R.id.quiz_mc_answer1_btn, R.id.quiz_mc_answer3_txt, R.drawable.ss_07_en2);

        // Quiz04: press the shoulder
        Part3_Quiz04 q4 = (Part3_Quiz04) next(q3);
        idle(200);
        // The verdict (good) shows only after the 2 s that follow the press, not at the press
        // itself.
        press(q4.findViewById(R.id.quiz_part3_04_shoulder), 100);
        assertEquals(View.VISIBLE, q4.findViewById(R.id.quiz_part3_04_hand).getVisibility());
        assertTrue(q4.player.isPlaying());
        idle(2000);
        assertImage(q4, R.id.quiz_part3_04_feedback, R.drawable.img_quiz_answer_good_en);
        tap(q4, R.id.quiz_part3_04_btn);

        // Quiz05: press the person
        Part3_Quiz05 q5 = (Part3_Quiz05) next(q4);
        idle(200);
        press(q5.findViewById(R.id.quiz_part3_05_person), 100);
        assertTrue(q5.player.isPlaying());
        // The next button stays hidden while the clip plays, and is tapped only after the verdict
        // shows 2 s later.
        assertEquals(View.INVISIBLE, q5.findViewById(R.id.quiz_part3_05_btn).getVisibility());
        idle(2000);
        assertImage(q5, R.id.quiz_part3_05_feedback, R.drawable.img_quiz_answer_good_en);
        tap(q5, R.id.quiz_part3_05_btn);

        // Quiz06: too fast fails into Retry, then 30 presses at 100 per minute pass
        Part3_Quiz06 q6 = (Part3_Quiz06) next(q5);
        idle(200);
        assertTrue(q6.player.isPlaying());
        // 200 + 5500 = 5700 ms, the point at which the chest starts counting. Each press is held
        // 100 ms and followed by 200 ms, so releases come only about 300 ms apart. That is faster
        // than the 500 ms lower bound, so only the first one counts, giving "01 / 30".
        idle(5500);
        for (int i = 0; i < 10; i++) { press(q6.findViewById(R.id.quiz_part3_06_chest), 100); idle(200); }
        assertEquals("01 / 30", text(q6, R.id.quiz_part3_06_count));
        // Lets the practice time run out; one counted release is below the 21 needed, so the
        // verdict is fail and the button becomes Retry.
        idle(25500);
        assertImage(q6, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_fail_en);
        assertImage(q6, R.id.quiz_part3_06_btn, R.drawable.btn_quiz_retry_en);
        tap(q6, R.id.quiz_part3_06_btn);
        // Retry opens a new Quiz06, which again needs its 5.7 s before it counts presses.
        q6 = (Part3_Quiz06) next(q6);
        idle(5700);
        // 100 ms held plus 500 ms idle puts the releases about 600 ms apart, inside the 500–700 ms
        // window. Every release counts, and the 30th passes at once without waiting for the time
        // to end.
        for (int i = 0; i < 30; i++) { press(q6.findViewById(R.id.quiz_part3_06_chest), 100); idle(500); }
        assertEquals("30 / 30", text(q6, R.id.quiz_part3_06_count));
        assertImage(q6, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_good_en);
        assertEquals(View.VISIBLE, q6.findViewById(R.id.quiz_part3_06_btn).getVisibility());
        tap(q6, R.id.quiz_part3_06_btn);

        // Quiz07: tap the mouth, then two breaths held for a second
        Part3_Quiz07 q7 = (Part3_Quiz07) next(q6);
        idle(200);
        View mouth = q7.findViewById(R.id.quiz_part3_07_mouth);
        // A short first touch on the mouth opens the airway, and only then do holds count as
        // breaths; each 1200 ms hold is over the one-second minimum.
        press(mouth, 50);
        assertImage(q7, R.id.quiz_part3_07_patient, R.drawable.img_quiz_airway);
        assertTrue(q7.player.isPlaying());
        press(mouth, 1200);
        press(mouth, 1200);
        assertImage(q7, R.id.quiz_part3_07_feedback, R.drawable.img_quiz_answer_good_en);
        assertImage(q7, R.id.quiz_part3_07_btn, R.drawable.btn_quiz_next_en);
        tap(q7, R.id.quiz_part3_07_btn);

        // Quiz08: 5~6cm is wrong, the hint shows, then 100 per minute
        Part3_Quiz08 q8 = (Part3_Quiz08) next(q7);
        // Answer 1 is wrong and answer 2 is right; the hint image is ss_12_en.
        multipleChoice(q8, R.id.quiz_mc_answer1_txt, R.id.quiz_mc_answer2_btn, R.drawable.ss_12_en);
        assertFalse(quizMusic.isPlaying());

        // Badge, then back to Main
        Part3_Badge badge = (Part3_Badge) next(q8);
        assertEquals(R.drawable.bg_badge_get_en1,
                shadowOf(badge.findViewById(R.id.badge_get_layout).getBackground()).getCreatedFromResId());
        MediaPlayer badgeMusic = Data.bgm;
        assertTrue(badgeMusic.isPlaying());
        idle(200);
        swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());
        assertFalse(badgeMusic.isPlaying());
        // After the badge swipe Data.is_play is set. Calling Main's onWindowFocusChanged(true)
        // directly is what clears it and starts the menu music again.
        assertTrue(Data.is_play);
        main.onWindowFocusChanged(true);
        assertFalse(Data.is_play);
        assertTrue(Data.bgm.isPlaying());
    }

    @Test
    public void dragQuizWantsStepsOneToFiveInTheBoxesAndMovesItemsBackToTheirSlots() {
        // Started on its own, without going through the lessons; the 200 ms input delay still
        // applies.
        Part3_Quiz02 q = start(Part3_Quiz02.class);
        idle(200);
        int[] boxes = {R.id.quiz_part3_02_box_1, R.id.quiz_part3_02_box_2, R.id.quiz_part3_02_box_3,
                R.id.quiz_part3_02_box_4, R.id.quiz_part3_02_box_5};
        int[] imgs = {R.id.quiz_part3_02_img_1, R.id.quiz_part3_02_img_2, R.id.quiz_part3_02_img_3,
                R.id.quiz_part3_02_img_4, R.id.quiz_part3_02_img_5};
        int[] slots = {R.id.quiz_part3_02_box_6, R.id.quiz_part3_02_box_7, R.id.quiz_part3_02_box_8,
                R.id.quiz_part3_02_box_9, R.id.quiz_part3_02_box_a};
        // The image that each item shows at start, so imgs[right[i]] is step i+1. For example,
        // right[0] = 1 gives img_2, which is step 1.
        int[] steps = {R.drawable.img_quiz_part3_02_step3_en, R.drawable.img_quiz_part3_02_step1_en,
                R.drawable.img_quiz_part3_02_step5_en, R.drawable.img_quiz_part3_02_step4_en,
                R.drawable.img_quiz_part3_02_step2_en2};
        for (int i = 0; i < 5; i++) assertImage(q, imgs[i], steps[i]);
        int[] right = {1, 4, 0, 3, 2};
        // Only boxes 1–4 are filled, so the order check fails on the empty fifth box.
        for (int i = 0; i < 4; i++) drag(q, imgs[right[i]], boxes[i]);
        assertFalse(q.check_answer());                                   // box 5 empty
        // An item moved from one box to an empty box leaves its old box empty.
        drag(q, imgs[3], boxes[4]);                                      // step 4 moves on to box 5
        assertSame(q.findViewById(boxes[4]), q.findViewById(imgs[3]).getParent());
        assertFalse(q.check_answer());                                   // box 4 is free again
        drag(q, imgs[2], boxes[4]);                                      // box 5 taken: step 4 goes home
        assertSame(q.findViewById(slots[3]), q.findViewById(imgs[3]).getParent());
        drag(q, imgs[3], boxes[3]);
        assertTrue(q.check_answer());
        // A drop on the screen layout rather than on a box counts as outside, and the item goes
        // back to its slot.
        drag(q, imgs[2], R.id.quiz_part3_02_layout);                     // dropped outside: back to its slot
        assertSame(q.findViewById(slots[2]), q.findViewById(imgs[2]).getParent());
        assertFalse(q.check_answer());
        // Step 3 leaves box 3 for the empty box 5, and step 5 then fills box 3: every box is full
        // but two steps are swapped.
        drag(q, imgs[0], boxes[4]);                                      // step 3 and step 5 swapped
        drag(q, imgs[2], boxes[2]);
        assertFalse(q.check_answer());
        // Step 5 is evicted from box 3 to its slot when step 3 lands there, which leaves box 5
        // free for step 5.
        drag(q, imgs[0], boxes[2]);                                      // step 5 goes home from box 3
        drag(q, imgs[2], boxes[4]);
        tap(q, R.id.quiz_part3_02_btn);
        assertImage(q, R.id.quiz_part3_02_feedback, R.drawable.img_quiz_answer_right_en);
        // Once the right order is submitted, the boxes lose their drag listeners, so nothing can
        // be moved afterwards.
        assertNull(dragListener(q.findViewById(boxes[0])));              // the right order is frozen
    }

    @Test
    public void compressionQuizCountsReleases500To700MsApartAndPassesAt21OrAt30() {
        Part3_Quiz06 q = start(Part3_Quiz06.class);
        View chest = q.findViewById(R.id.quiz_part3_06_chest);
        // 5000 ms plus the ticks of the press is still before the 5.7 s arming point, so the
        // release is ignored.
        idle(5000);
        press(chest, 100);                                               // not armed before 5.7 s
        assertEquals(0, q.count);
        idle(600);
        // Each gap is measured from the previous release whether it counted or not: releaseAfter
        // asserts that q.time moves on every release. So after the uncounted 499 ms release, the
        // next 500 ms gap counts. Gaps of 500 and 700 are inside the window, while 499 and 701 are
        // outside.
        int[] gaps = {3000, 499, 500, 700, 701, 600};                    // the first release always counts
        int[] counts = {1, 1, 2, 3, 3, 4};
        for (int i = 0; i < gaps.length; i++) {
            releaseAfter(q, gaps[i]);
            assertEquals("release " + i, counts[i], q.count);
        }
        assertEquals("04 / 30", text(q, R.id.quiz_part3_06_count));
        // 16 more counted releases bring 4 up to 20, one short of the 21 that pass when time runs
        // out.
        for (int i = 0; i < 16; i++) releaseAfter(q, 600);
        assertEquals("20 / 30", text(q, R.id.quiz_part3_06_count));
        idle(25500);
        assertImage(q, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_fail_en);
        tap(q, R.id.quiz_part3_06_btn);
        assertTrue(next(q) instanceof Part3_Quiz06);

        q = start(Part3_Quiz06.class);                                   // 21 is enough when time is up
        idle(5700);
        for (int i = 0; i < 21; i++) releaseAfter(q, 600);
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_part3_06_feedback).getVisibility());
        idle(25500);
        assertImage(q, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_good_en);

        // Reaching 30 passes at once. A later press does not raise the count, and the end of the
        // time does not change the verdict.
        q = start(Part3_Quiz06.class);                                   // 30 passes at once and stays passed
        idle(5700);
        for (int i = 0; i < 30; i++) releaseAfter(q, 600);
        assertImage(q, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_good_en);
        press(q.findViewById(R.id.quiz_part3_06_chest), 100);
        idle(25500);
        assertEquals(30, q.count);
        assertImage(q, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_good_en);
        tap(q, R.id.quiz_part3_06_btn);
        assertTrue(next(q) instanceof Part3_Quiz07);
    }

    /** Presses the chest and lets go so that the release comes the given time after the previous
     *  one (or after the chest was armed). The host moves its clock on by 15 ms per touch event. */
    private static void releaseAfter(Part3_Quiz06 q, long gap) {
        View chest = q.findViewById(R.id.quiz_part3_06_chest);
        // q.time is where the screen recorded the last release (or the arming). The release is
        // aimed to land exactly gap ms after it.
        long due = q.time + gap;
        touch(chest, MotionEvent.ACTION_DOWN);
        // The clock read here already includes the down event's tick, and the 15 ms taken off is
        // for the up event's tick. For example, with q.time 6000 and gap 600, due is 6600; after
        // the down event the clock reads 6015, so the wait is 570, and the up event lands at 6600.
        idle(due - ShadowSystem.currentTimeMillis() - 15);
        touch(chest, MotionEvent.ACTION_UP);
        assertEquals(due, q.time);
    }

    /** Holds the mouth for exactly the given time (the host's clock moves 15 ms per touch event);
     *  the patient shows breathing in while it is held. */
    private static void breathe(Part3_Quiz07 q, long held) {
        View mouth = q.findViewById(R.id.quiz_part3_07_mouth);
        touch(mouth, MotionEvent.ACTION_DOWN);
        // patient2 is the breathing-in image, and it shows only while the mouth is held.
        assertEquals(View.VISIBLE, q.findViewById(R.id.quiz_part3_07_patient2).getVisibility());
        idle(held - 15);
        touch(mouth, MotionEvent.ACTION_UP);
        // Pins the hold to exactly held ms as the screen measures it, so 999 and 1000 test the two
        // sides of the one-second bound.
        assertEquals(held, ShadowSystem.currentTimeMillis() - q.start_time);
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_part3_07_patient2).getVisibility());
    }

    /**
     * One raw touch event on the view at the current uptime; idle(0) then runs whatever work the
     * event posted.
     */
    private static void touch(View v, int action) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        idle(0);
    }

    @Test
    public void breathingQuizWantsTwoBreathsHeldAtLeastOneSecond() {
        Part3_Quiz07 q = start(Part3_Quiz07.class);
        View mouth = q.findViewById(R.id.quiz_part3_07_mouth);
        // Before 200 ms the tap is ignored, so count stays 0; after the wait the same tap opens
        // the airway and counts as 1.
        press(mouth, 50);                                                // before 200 ms: nothing
        assertEquals(0, q.count);
        idle(200);
        press(mouth, 50);                                                // the tap opens the airway
        assertEquals(1, q.count);
        // A 999 ms breath is one attempt but no verdict yet. The verdict comes with the second
        // breath, and because one of the two was short it is fail.
        breathe(q, 999);
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_part3_07_feedback).getVisibility());
        breathe(q, 3000);
        assertImage(q, R.id.quiz_part3_07_feedback, R.drawable.img_quiz_answer_fail_en);
        assertImage(q, R.id.quiz_part3_07_btn, R.drawable.btn_quiz_retry_en);
        // After the verdict, further holds are ignored: count stays at 3 (the tap plus two
        // breaths).
        press(mouth, 1000);                                              // the verdict stands
        assertEquals(3, q.count);
        tap(q, R.id.quiz_part3_07_btn);
        q = (Part3_Quiz07) next(q);
        mouth = q.findViewById(R.id.quiz_part3_07_mouth);
        idle(200);
        press(mouth, 50);
        // Exactly 1000 ms is enough; two such breaths after a new airway tap give the good
        // verdict.
        breathe(q, 1000);
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_part3_07_feedback).getVisibility());
        breathe(q, 1000);
        assertImage(q, R.id.quiz_part3_07_feedback, R.drawable.img_quiz_answer_good_en);
        assertImage(q, R.id.quiz_part3_07_btn, R.drawable.btn_quiz_next_en);
    }

    /** Voice and count sounds that the host fails to prepare leave their players null: the cube
     *  button, the taps, the hints, the verdicts and the swipes still work without them. */
    @Test
    public void pagesAndQuizzesWhoseSoundFailedStillWork() {
        // Every voice, call, count and music clip that this course uses is made to fail before
        // Main starts, so each screen's player for those clips is null.
        for (int raw : new int[] {R.raw.part3_1_en, R.raw.part3_2_en, R.raw.part3_3_1_en, R.raw.part3_3_2_en,
                R.raw.call_okay_en, R.raw.part3_4_en, R.raw.call_119_en, R.raw.part3_5_en, R.raw.count_30_1,
                R.raw.part3_6_en, R.raw.part3_7_en, R.raw.part3_8_en, R.raw.part3_9_en, R.raw.part3_10_en,
                R.raw.part3_11_en, R.raw.quiz_init_en, R.raw.count_respiration, R.raw.badge_en})
            AppDriver.failSound(raw);
        Main main = start(Main.class);
        tap(main, R.id.main_badge_3);
        Activity page = next(main);
        for (int i = 0; i < 11; i++) {
            idle(500);
            // The cube button is tapped on every page even though there is no voice to pause.
            tap(page, R.id.cube_btn);
            if (i == 2) {                                                // patient, then shoulder
                tap(page, R.id.part3_03_patient_click);
                idle(5000);
                press(page.findViewById(R.id.part3_03_shoulder), 100);
                assertEquals(View.VISIBLE, page.findViewById(R.id.part3_03_hand).getVisibility());
            }
            // These taps on pages 4 and 5 are ones that would play a clip.
            if (i == 3) tap(page, R.id.part3_04_person);
            if (i == 4) tap(page, R.id.part3_05_patient);
            swipe(page, PAGES[i], 150);
            assertTrue(page.isFinishing());
            page = next(page);
        }
        Part3_Quiz01 intro = (Part3_Quiz01) page;
        idle(200);
        swipe(intro, R.id.quiz_init_layout, 150);
        assertTrue(intro.isFinishing());

        Part3_Quiz02 q2 = (Part3_Quiz02) next(intro);                    // hint and back
        idle(200);
        // A submit with nothing placed is wrong, which shows the hint button; hint and then back
        // must still hide the feedback without any hint voice.
        tap(q2, R.id.quiz_part3_02_btn);
        tap(q2, R.id.quiz_part3_02_hint_btn);
        tap(q2, R.id.quiz_part3_02_back_btn);
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.quiz_part3_02_feedback).getVisibility());
        // Quiz03 and Quiz08 share the quiz_mc layout ids, so the same taps serve both.
        for (Class<? extends Activity> type : java.util.List.of(Part3_Quiz03.class, Part3_Quiz08.class)) {
            Activity q = start(type);
            idle(200);
            tap(q, R.id.quiz_mc_btn);
            tap(q, R.id.quiz_mc_hint_btn);
            tap(q, R.id.quiz_mc_back_btn);
            assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_feedback).getVisibility());
        }

        // With count_30_1 failed, thirty presses about 600 ms apart still count up and pass.
        Part3_Quiz06 q6 = start(Part3_Quiz06.class);                     // thirty presses
        idle(5700);
        for (int i = 0; i < 30; i++) { press(q6.findViewById(R.id.quiz_part3_06_chest), 100); idle(500); }
        assertImage(q6, R.id.quiz_part3_06_feedback, R.drawable.img_quiz_answer_good_en);

        Part3_Quiz07 q7 = start(Part3_Quiz07.class);                     // two breaths
        idle(200);
        View mouth = q7.findViewById(R.id.quiz_part3_07_mouth);
        press(mouth, 50);
        press(mouth, 1200);
        press(mouth, 1200);
        assertImage(q7, R.id.quiz_part3_07_feedback, R.drawable.img_quiz_answer_good_en);

        Part3_Badge badge = start(Part3_Badge.class);
        idle(200);
        swipe(badge, R.id.badge_get_layout, 150);
        assertTrue(badge.isFinishing());
    }

    /** Each shoulder press plays the call again: the clip it replaces is released, not left behind. */
    @Test
    public void shoulderPressReleasesTheCallClipItReplaces() {
        Part3_03 p = start(Part3_03.class);
        idle(500);
        tap(p, R.id.part3_03_patient_click);
        idle(5000);
        press(p.findViewById(R.id.part3_03_shoulder), 100);
        // Reference to the player of the first press, kept to check its state after the second
        // press replaces it.
        MediaPlayer call = p.player;
        idle(2000);
        press(p.findViewById(R.id.part3_03_shoulder), 100);
        // END is the state of a released player, so the first clip was released when the second
        // press made a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(call).getState());
        assertTrue(p.player.isPlaying());
    }

    /**
     * Runs one multiple-choice screen through: wrong answer, submit, hint (image and voice), back,
     * right answer, submit and next. The back button must both stop the hint voice and hide the
     * feedback, or the right answer's verdict would show over the hint.
     */
    private static void multipleChoice(Activity q, int wrong, int right, int hint) {
        idle(200);
        tap(q, wrong);
        tap(q, R.id.quiz_mc_btn);
        assertImage(q, R.id.quiz_mc_feedback, R.drawable.img_quiz_answer_wrong_en);
        tap(q, R.id.quiz_mc_hint_btn);
        assertImage(q, R.id.quiz_mc_feedback, hint);
        MediaPlayer hintVoice = ReflectionHelpers.getField(q, "player");
        assertTrue(hintVoice.isPlaying());
        tap(q, R.id.quiz_mc_back_btn);
        assertFalse(hintVoice.isPlaying());
        assertEquals(View.INVISIBLE, q.findViewById(R.id.quiz_mc_feedback).getVisibility());
        tap(q, right);
        tap(q, R.id.quiz_mc_btn);
        assertImage(q, R.id.quiz_mc_feedback, R.drawable.img_quiz_answer_right_en);
        tap(q, R.id.quiz_mc_btn);
    }

    /** A finger drag as the screen sees it: the press starts the drag, the box is entered, the
     *  item dropped, and the drag ends on every box. Events reach the listeners the screen set. */
    private static void drag(Activity q, int item, int target) {
        // The down event must be consumed by the item, since that is where the screen starts its
        // drag.
        View iv = q.findViewById(item);
        long t = android.os.SystemClock.uptimeMillis();
        assertTrue(iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        View box = q.findViewById(target);
        // Drag events go straight to each box's OnDragListener instead of through the window; the
        // dragged view is passed as the local state.
        dragEvent(box, DragEvent.ACTION_DRAG_ENTERED, iv);
        // Entering a box switches its background to the highlight box2 image; the screen layout
        // has no such highlight.
        if (target != R.id.quiz_part3_02_layout)
            assertEquals(R.drawable.img_quiz_part3_02_box2, shadowOf(box.getBackground()).getCreatedFromResId());
        dragEvent(box, DragEvent.ACTION_DROP, iv);
        // DRAG_ENDED goes to all five boxes, as the end of a drag reaches every listener. idle(10)
        // then lets posted updates settle before the next drag.
        for (int b : new int[] {R.id.quiz_part3_02_box_1, R.id.quiz_part3_02_box_2, R.id.quiz_part3_02_box_3,
                R.id.quiz_part3_02_box_4, R.id.quiz_part3_02_box_5})
            dragEvent(q.findViewById(b), DragEvent.ACTION_DRAG_ENDED, iv);
        idle(10);
    }

    /**
     * View has no public getter for its drag listener, so it is read from the private
     * ListenerInfo. That holder is null on a view that never had a listener set.
     */
    private static View.OnDragListener dragListener(View v) {
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        return info == null ? null : ReflectionHelpers.getField(info, "mOnDragListener");
    }

    private static void dragEvent(View v, int action, Object localState) {
        View.OnDragListener listener = dragListener(v);
        assertTrue("no drag listener on " + v, listener != null);
        listener.onDrag(v, DragEvent.obtain(action, 5, 5, 0, 0, 0, localState, null, null, null, null, false));
    }

    /**
     * Checks both which resource the image was made from and that it is visible, since hidden
     * feedback images keep their last drawable.
     */
    private static void assertImage(Activity a, int id, int drawable) {
        assertEquals(drawable, shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

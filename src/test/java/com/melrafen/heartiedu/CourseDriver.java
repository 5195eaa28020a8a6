/*
 * Assertions and steps for course screens. A lesson page shows its arrow only after a delay; a
 * swipe before that is ignored, and a forward swipe afterwards finishes the page and opens the
 * next. A quiz takes taps on its four answer buttons, a submit that must show the right-answer
 * feedback, and a Next tap. Images are compared by the resource id their drawable was created
 * from, and private fields are read by reflection.
 */
package com.melrafen.heartiedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Steps shared by the course tests: lesson pages that open after their arrow, and multiple-choice quizzes. */
public final class CourseDriver {

    private CourseDriver() {
    }

    /**
     * The answer buttons in order, so answer n is ANS[n - 1].
     */
    public static final int[] ANS = {R.id.quiz_mc_answer1_btn, R.id.quiz_mc_answer2_btn,
            R.id.quiz_mc_answer3_btn, R.id.quiz_mc_answer4_btn};

    public static void ready(Activity page, int root, int arrow) {
        View next = page.findViewById(arrow);
        assertEquals(View.INVISIBLE, next.getVisibility());
        AppDriver.swipe(page, root, 150);                          // too early: nothing happens
        assertFalse(page.isFinishing());
        // The arrow must be visible and animating within 500 ms of the early swipe.
        AppDriver.idle(500);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertNotNull(next.getAnimation());
    }
    public static Activity go(Activity page, int root) {
        // dx 150 is a leftward swipe, the forward direction.
        AppDriver.swipe(page, root, 150);
        assertTrue(page.isFinishing());
        return AppDriver.next(page);
    }
    public static Activity forward(Activity page, int root, int arrow) {
        ready(page, root, arrow);
        return go(page, root);
    }
    /**
     * right holds 1-based answer numbers. The expected feedback and Next drawables are the _en
     * ones.
     */
    public static Activity answer(Activity q, int... right) {
        AppDriver.idle(200);
        pick(q, right);
        AppDriver.tap(q, R.id.quiz_mc_btn);
        assertEquals(R.drawable.img_quiz_answer_right_en, src(q, R.id.quiz_mc_feedback));
        assertEquals(R.drawable.btn_quiz_next_en, src(q, R.id.quiz_mc_btn));
        AppDriver.tap(q, R.id.quiz_mc_btn);
        assertTrue(q.isFinishing());
        return AppDriver.next(q);
    }
    /** Each multiple-choice quiz in turn: an empty submit, Hint and Back, then its right answer. */
    public static Activity hintBackThenAnswer(Activity q, int[]... rights) {
        for (int[] right : rights) {
            AppDriver.idle(200);
            AppDriver.tap(q, R.id.quiz_mc_btn);
            AppDriver.tap(q, R.id.quiz_mc_hint_btn);
            AppDriver.tap(q, R.id.quiz_mc_back_btn);
            // After Back, the private btn_type must be 0 again.
            assertEquals(0, field(q, "btn_type"));
            q = answer(q, right);
        }
        return q;
    }
    public static void assertSelected(Activity q, boolean... on) {
        // on needs at least four entries; answer i+1 is compared against the selected or
        // unselected image.
        for (int i = 0; i < 4; i++)
            assertEquals("answer " + (i + 1), on[i] ? R.drawable.img_quiz_selected : R.drawable.img_quiz_unselected, src(q, ANS[i]));
    }
    public static void pick(Activity q, int... answers) {
        for (int n : answers) AppDriver.tap(q, ANS[n - 1]);
    }
    public static void assertPlaying(MediaPlayer p, int raw) {
        assertEquals(raw, shadowOf(p).getSourceResId());
        assertTrue(p.isPlaying());
    }
    public static int src(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
    public static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void assertGauge(Activity a, int bar, String combo, String good, String total) {
        assertEquals(bar, bg(a.findViewById(R.id.rate_bar_bg)));
        assertEquals(combo, text(a, R.id.combo_txt));
        assertEquals(good, text(a, R.id.good_txt));
        assertEquals(total, text(a, R.id.total_txt));
    }
    public static byte[] packet(int depth, int total, int good, int combo, int rate, int recoil, int depthOk) {
        // 11 bytes, starting with 0x02 and ending with 0x03, with 0x0B as the length byte to match
        // the frame check in ConnectTest. Values above 127 wrap when cast to byte, e.g. 200
        // becomes -56.
        return new byte[] {0x02, 0x0B, 0x06, (byte) depth, (byte) total, (byte) good, (byte) combo, (byte) rate,
                (byte) recoil, (byte) depthOk, 0x03};
    }
    public static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

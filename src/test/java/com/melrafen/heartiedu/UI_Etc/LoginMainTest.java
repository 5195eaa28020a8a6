/*
 * Drives Login and Main through Robolectric. The language spinner must relabel Login and decide
 * which clip and badge art Main loads. Learning without the cube must set NOBLE mode. Main must
 * keep its language across recreation and still open courses when its voice clip fails, and Back
 * on Main must ask before quitting. The screens share state through Data's static language and
 * mode fields, which the tests read or set directly.
 */
package com.melrafen.heartiedu.UI_Etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Part1.Part1_01;
import com.melrafen.heartiedu.UI_Part2.Part2_01;
import com.melrafen.heartiedu.UI_Part3.Part3_01;
import com.melrafen.heartiedu.UI_Part4.Part4_01;
import com.melrafen.heartiedu.UI_Part5.Part5_01;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

    @Before
    public void setUp() {
        AppDriver.freshProcess();
    }

    /**
     * The cast fails if the id names a view that is not a TextView, and an id missing from the
     * layout gives a NullPointerException, so a wrong id shows up at once.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void choose(Spinner spinner, int position) {
        // Spinner selection callbacks arrive through the main looper rather than inside
        // setSelection, so the short idle lets the listener relabel the screen before the caller
        // asserts.
        spinner.setSelection(position);
        AppDriver.idle(10);
    }

    @Test
    public void languageChoiceRelabelsLoginAndCarriesIntoMain() {
        // As on a device, picking the entry already shown reports no selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is cleared in finally, so later tests get Robolectric's default spinner
        // behavior even when an assertion here fails.
        try {
            Login login = (Login) AppDriver.toLogin();
            AppDriver.idle(500);
            Spinner language = (Spinner) login.findViewById(R.id.language_btn);
            // The labels below show that position 0 is Korean and 1 is English. With English
            // already selected, choosing 0 first is a real change that fires the listener.
            assertEquals("the English device's language is shown", "English", language.getSelectedItem());
            choose(language, 0);
            assertEquals("압박측정하기", text(login, R.id.cpr_txt));
            assertEquals("학습하기", text(login, R.id.single_txt));
            assertEquals("연결하기", text(login, R.id.connect_txt));
            choose(language, 1);
            assertEquals("Check Compression", text(login, R.id.cpr_txt));
            assertEquals("Connect", text(login, R.id.connect_txt));

            // Korean is chosen again just before learn, so Main is expected to load the _kr clip
            // and badge art, which shows the choice carries into the next screen.
            choose(language, 0);
            AppDriver.tap(login, R.id.single_btn);
            Main main = (Main) AppDriver.next(login);
            assertEquals(R.raw.main_kr, shadowOf(main.player).getSourceResId());
            assertTrue(main.player.isPlaying());
            assertEquals(R.drawable.badge_open_1_kr, shadowOf(((ImageView) main.findViewById(R.id.main_badge_1)).getDrawable()).getCreatedFromResId());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void learnWithoutTheCubeOpensMainInTouchMode() {
        Login login = (Login) AppDriver.toLogin();
        AppDriver.tap(login, R.id.cpr_btn);
        assertNull("the dimmed compression button does nothing", shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        AppDriver.tap(login, R.id.single_btn);
        // Learning without the cube records NOBLE in Data.mode and finishes Login before Main
        // opens.
        assertEquals(Data.MODE.NOBLE, Data.mode);
        assertTrue(login.isFinishing());
        Main main = (Main) AppDriver.next(login);
        assertEquals(R.raw.main_en, shadowOf(main.player).getSourceResId());
    }

    @Test
    public void mainKeepsTheLanguageWhenRecreatedAndOpensCoursesWithoutItsVoiceClip() {
        Login login = (Login) AppDriver.toLogin();
        // The main_en clip is made to fail before learn is tapped, so Main is built with no voice
        // clip to play.
        AppDriver.failSound(R.raw.main_en);
        AppDriver.tap(login, R.id.single_btn);
        // Main is built from the Intent Login queued, through a controller so it can be recreated.
        // Focus is given after setup and again after recreate, as a rebuilt window regains it.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, shadowOf(login).getNextStartedActivity()).setup();
        main.windowFocusChanged(true);
        main.recreate();                                           // e.g. the screen is rotated
        main.windowFocusChanged(true);
        assertEquals("en", Data.language);
        assertEquals(R.drawable.badge_open_1_en, shadowOf(((ImageView) main.get().findViewById(R.id.main_badge_1)).getDrawable()).getCreatedFromResId());
        AppDriver.tap(main.get(), R.id.main_badge_5);
        assertEquals(Part5_01.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainBadgesOpenTheirCoursesAndBackAsksBeforeQuitting() {
        Data.language = "en";
        Login other = AppDriver.start(Login.class);
        Main main = AppDriver.start(Main.class);
        // The three arrays are parallel: index i holds badge i+1, its open English art and the
        // first page of course i+1.
        int[] badges = { R.id.main_badge_1, R.id.main_badge_2, R.id.main_badge_3, R.id.main_badge_4, R.id.main_badge_5 };
        int[] art = { R.drawable.badge_open_1_en, R.drawable.badge_open_2_en, R.drawable.badge_open_3_en,
                R.drawable.badge_open_4_en, R.drawable.badge_open_5_en };
        Class<?>[] first = { Part1_01.class, Part2_01.class, Part3_01.class, Part4_01.class, Part5_01.class };
        for (int i = 0; i < 5; i++) {
            ImageView badge = (ImageView) main.findViewById(badges[i]);
            assertEquals(art[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
            AppDriver.tap(main, badges[i]);
            // getNextStartedActivity also removes the Intent it returns, so each pass sees only
            // what its own tap started.
            assertEquals(first[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(quit).getTitle().toString());
        // No dismisses the dialog and leaves Main running; the idle lets the click's work run
        // first.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(10);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(10);
        assertTrue(main.isFinishing());
        assertTrue("Yes closes every open screen", other.isFinishing());
    }
}

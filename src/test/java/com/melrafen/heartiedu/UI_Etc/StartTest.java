/*
 * Follows a cold launch from the launcher through Init's splash sound and the Program_logo screen,
 * whose three backgrounds appear in timed steps, into Login with its compression button dimmed.
 */
package com.melrafen.heartiedu.UI_Etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.R;
import android.widget.TextView;





import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppDriver.freshProcess();
    }

    @Test
    public void launcherRunsSplashAndLogoIntoLogin() {
        Activity init = AppDriver.launch();
        assertTrue(init instanceof Init);
        MediaPlayer logo = ((Init) init).player;
        assertTrue(logo.isPlaying());

        // After one second Init has finished itself and started the logo screen.
        AppDriver.idle(1000);
        assertTrue(init.isFinishing());
        Program_logo logoScreen = (Program_logo) AppDriver.next(init);
        assertEquals(View.VISIBLE, logoScreen.findViewById(R.id.init_bg1).getVisibility());
        // bg1 gives way to bg2 after 200 ms, and bg3 shows 200 ms later.
        AppDriver.idle(200);
        assertEquals(View.INVISIBLE, logoScreen.findViewById(R.id.init_bg1).getVisibility());
        assertEquals(View.VISIBLE, logoScreen.findViewById(R.id.init_bg2).getVisibility());
        AppDriver.idle(200);
        assertEquals(View.VISIBLE, logoScreen.findViewById(R.id.init_bg3).getVisibility());

        // With 2600 ms more, 3000 ms in all on the logo screen, it hands over to Login.
        AppDriver.idle(2600);
        Login login = (Login) AppDriver.next(logoScreen);
        assertEquals("Check Compression", ((TextView) login.findViewById(R.id.cpr_txt)).getText().toString());
        // Alpha 0.2 is the dimmed state; the 0.001 delta absorbs float rounding.
        assertEquals(0.2f, login.findViewById(R.id.cpr_btn).getAlpha(), 0.001);
    }
}

/*
 * Launches the app and follows the two screens started after 1000 ms and 3000 ms of idle time. It
 * prints their class names, Login's selected language and three labels, marking any label with
 * alpha below 1 as dimmed. It asserts nothing itself and fails only when next finds no started
 * screen.
 */
package com.melrafen.heartiedu;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher in Robolectric and prints what Login shows (README: start). */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        AppDriver.freshProcess();
        Activity screen = AppDriver.launch();
        System.out.println("started " + screen.getClass().getSimpleName());
        AppDriver.idle(1000);
        screen = AppDriver.next(screen);
        System.out.println("then " + screen.getClass().getSimpleName());
        AppDriver.idle(3000);
        screen = AppDriver.next(screen);
        System.out.println("then " + screen.getClass().getSimpleName() + " shows:");
        Spinner language = (Spinner) screen.findViewById(R.id.language_btn);
        System.out.println("  language: " + language.getSelectedItem());
        for (int id : new int[] { R.id.cpr_txt, R.id.single_txt, R.id.connect_txt }) {
            TextView t = (TextView) screen.findViewById(id);
            // The connect tests expect alpha 0.2 on the compression button while no cube is
            // connected.
            System.out.println("  [" + t.getText() + "]" + (t.getAlpha() < 1 ? " (dimmed: no cube connected)" : ""));
        }
    }
}

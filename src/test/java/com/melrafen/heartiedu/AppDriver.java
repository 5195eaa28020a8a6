/*
 * Static helpers for Robolectric tests that move through the app as a user would. They launch from
 * the manifest's launcher entry, follow each started activity with next, advance the paused main
 * looper with idle, and tap, swipe or press views. Activities are built with
 * ActivityController.setup and given window focus, and these helpers never pause or destroy them,
 * so earlier screens stay alive. freshProcess resets Data's statics so one test does not see
 * another's state.
 */
package com.melrafen.heartiedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import cprcube.CprCube;

/** Drives the app under Robolectric as a user would: launcher, taps, swipes, time. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Robolectric's media host knows no files; tell it every sound lasts ten minutes (its looping player can spin at a short loop's end). */
    public static void hostMedia() {
        // Every data source gets a 600000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /** The host fails to prepare this sound, so MediaPlayer.create returns null for it. */
    public static void failSound(int raw) {
        // The exception only applies if this URI matches the one MediaPlayer.create builds for
        // that raw id in this package.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://com.melrafen.heartiedu/" + raw),
                new java.io.IOException("cannot prepare"));
    }

    /** Resets the app's shared state between tests, as a fresh process would have it. */
    public static void freshProcess() {
        Data.language = null;
        Data.bgm = null;
        Data.is_play = false;
        Data.is_start = false;
        Data.mode = null;
        Data.currentScenario = null;
        Data.HeartiSense_Bluetooth = null;
        Data.connectTimer = null;
        Data.kitResendTimer = null;
        hostMedia();
    }

    /** Starts the activity that the manifest names for the launcher. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first resolved launcher activity; with none, get(0) throws.
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        return start(main);
    }

    /** From the launcher through the splash and logo to Login, as a user sees it. */
    public static Activity toLogin() {
        Activity screen = launch();
        // Each idle lets the current screen's delayed start run; next fails with an assertion if
        // nothing was started.
        idle(1000);
        screen = next(screen);
        idle(3000);
        return next(screen);
    }

    /** Lets the app use Bluetooth, as a user who allows it when asked. */
    public static void allowBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // Only explicit intents work here: getComponent is null for an implicit one.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create to resumed and visible; window focus is then
            // added on top.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controller.windowFocusChanged(true);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return type.cast(start(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** Opens the screen that the given one started last (as startActivity or for a result). */
    public static Activity next(Activity from) {
        // getNextStartedActivity consumes the intent it returns, so two calls follow two different
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs every task due in that span. For example,
        // idle(500) runs a 500 ms postDelayed but not a 501 ms one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        // Runs work posted by the click without advancing time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal swipe on the view: dx > 0 moves the finger left (forward), dx < 0 right (back). */
    public static void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0);
        // The up event comes 100 ms after the down at x = 500 - dx. For example, dx 150 ends at x
        // 350, a move to the left.
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500 - dx, 300, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void swipe(Activity activity, int id, float dx) {
        swipe(activity.findViewById(id), dx);
    }

    /** Presses the view for the given time, then lets go. */
    public static void press(View v, long millis) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Time advances between down and up, so timing code in the view sees the whole press.
        idle(millis);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connect (or Search) → the cube list → pick the cube → back on the screen that asked. */
    public static void pickCube(Activity screen, int button, CprCube cube) {
        tap(screen, button);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The button must start the list for a result with request code 10.
        assertEquals(10, request.requestCode);
        // Drains the plain started queue too, so a later next(screen) does not reopen the list.
        shadowOf(screen).getNextStartedActivity();
        EnumPort list = (EnumPort) start(request.intent);
        cube.advertise();
        // The advert comes after the list has started scanning; idle(10) delivers the posted scan
        // result.
        idle(10);
        ListView devices = (ListView) list.findViewById(R.id.new_devices);
        assertEquals(1, devices.getAdapter().getCount());
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        // The result is not returned automatically, so the list's result code and intent are
        // handed to the asking screen here.
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(600);
    }

    public static void answer(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle(10);
    }

    /** Connects the cube from Login (Connect, pick it, Yes) and opens Main in BLE mode by Check Compression. */
    public static Activity connectedMain(CprCube cube) {
        allowBluetooth();
        Activity login = toLogin();
        pickCube(login, R.id.connect_btn, cube);
        // Passes the showing dialog's own title back, so whichever dialog is up is answered with
        // its positive button.
        answer(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString(), android.content.DialogInterface.BUTTON_POSITIVE);
        idle(100);
        tap(login, R.id.cpr_btn);
        assertEquals(Data.MODE.BLE, Data.mode);
        return next(login);
    }
}

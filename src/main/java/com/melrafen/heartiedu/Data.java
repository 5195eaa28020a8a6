/*
 * Static fields serve as process-wide globals that the screens read and write directly. Nothing in
 * the app resets them, which is why the tests' freshProcess clears them by hand.
 */
package com.melrafen.heartiedu;

import android.bluetooth.BluetoothAdapter;
import android.media.MediaPlayer;

/**
 * State shared by every screen of the app.
 */
public class Data {

    public enum MODE { BLE, NOBLE }

    public enum Scenario { HOME, PARK, CLASS }

    /** "en" or "kr"; null until Login reads the device locale. */
    public static String language;
    public static String userName;

    public static MediaPlayer bgm;
    public static boolean is_play;
    public static boolean is_start;

    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * The one ACSUtility shared by the screens; EnumPort scans with an instance of its own.
     */
    public static ACSUtility HeartiSense_Bluetooth;
    public static SH_Timer connectTimer;
    public static SH_Timer kitResendTimer;

    public static MODE mode;
    public static Scenario currentScenario;
}

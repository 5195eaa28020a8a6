/*
 * Robolectric tests of connecting a cube. They cover picking it from the list that Login or
 * CheckConnect opens, the start code being sent and resent every second until the cube replies, an
 * unanswered connect being given up, refreshing and cancelling the list, the packet frame check,
 * and the resend stopping when the link drops. Each test starts from freshProcess with scan and
 * connect permissions granted and one CprCube at a fixed address.
 */
package com.melrafen.heartiedu.UI_Etc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.melrafen.heartiedu.AppDriver;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.EnumPort;
import com.melrafen.heartiedu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cprcube.CprCube;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * The frame written first: 2 as STX, 4 as the length, one payload byte, 3 as ETX, then a
     * trailing byte.
     */
    static final byte[] START_CODE = { 2, 4, 0, 3, 0 };

    CprCube cube;

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        AppDriver.allowBluetooth();
        cube = new CprCube("00:11:22:33:44:55");
    }

    @Test
    public void connectFromLoginThenCheckCompressionInBleMode() {
        Login login = (Login) AppDriver.toLogin();
        cube.silent = true;
        AppDriver.pickCube(login, R.id.connect_btn, cube);
        AppDriver.answer("Wait to connect", DialogInterface.BUTTON_POSITIVE);
        // The start code is written as soon as Yes is pressed.
        assertArrayEquals(START_CODE, cube.received.get(0));
        AppDriver.idle(2000);
        // After 2000 ms more there are three writes: the first send plus two resends.
        assertEquals("resent every second while the cube is silent", 3, cube.received.size());
        cube.silent = false;
        // Once the cube replies again, only one more write arrives in the next 4000 ms.
        AppDriver.idle(1000);
        AppDriver.idle(3000);
        assertEquals("the 0x01 reply stops the resend", 4, cube.received.size());
        // Full alpha means the compression button is now enabled.
        assertEquals(1.0f, login.findViewById(R.id.cpr_btn).getAlpha(), 0.001);
        assertEquals(1.0f, login.findViewById(R.id.cpr_txt).getAlpha(), 0.001);

        AppDriver.tap(login, R.id.cpr_btn);
        assertEquals(Data.MODE.BLE, Data.mode);
        assertTrue(AppDriver.next(login) instanceof Main);
    }

    @Test
    public void noClosesThePortAndAnUnansweredOpenIsGivenUp() {
        Login login = (Login) AppDriver.toLogin();
        AppDriver.pickCube(login, R.id.connect_btn, cube);
        AppDriver.answer("Wait to connect", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Data.HeartiSense_Bluetooth.get_is_connected());
        // No closes the GATT that the pick opened.
        assertTrue(shadowOf(shadowOf(cube.device).getBluetoothGatts().get(0)).isClosed());
        AppDriver.tap(login, R.id.cpr_btn);
        // The button stays dimmed, and the tap starts no screen.
        assertEquals(0.2f, login.findViewById(R.id.cpr_btn).getAlpha(), 0.001);
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // A device that never answers the connection: the attempt is given up after 1500 ticks.
        BluetoothDevice asleep = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(login).receiveResult(new Intent(login, EnumPort.class), Activity.RESULT_OK,
                new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, asleep));
        // After 510 ms the connect has been attempted, so a GATT exists to fetch.
        AppDriver.idle(510);
        BluetoothGatt gatt = shadowOf(asleep).getBluetoothGatts().get(0);
        // Still open at 14510 ms and closed by 16510 ms, so the give-up falls between the two.
        AppDriver.idle(14000);
        assertFalse(shadowOf(gatt).isClosed());
        AppDriver.idle(2000);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void checkConnectSearchIgnoreAndBack() {
        Data.language = "en";
        AppDriver.toLogin();
        CheckConnect check = AppDriver.start(CheckConnect.class);
        AppDriver.pickCube(check, R.id.search_btn, cube);
        AppDriver.answer("Wait to connect", DialogInterface.BUTTON_POSITIVE);
        AppDriver.idle(100);
        assertArrayEquals(START_CODE, cube.received.get(0));
        assertTrue("the 0x01 reply closes the screen", check.isFinishing());

        CheckConnect ignore = AppDriver.start(CheckConnect.class);
        // mode is set to BLE first so that the switch to NOBLE can be seen.
        Data.mode = Data.MODE.BLE;
        AppDriver.tap(ignore, R.id.continue_btn);
        assertEquals(Data.MODE.NOBLE, Data.mode);
        assertTrue(ignore.isFinishing());

        CheckConnect back = AppDriver.start(CheckConnect.class);
        Data.mode = Data.MODE.BLE;
        back.onBackPressed();
        // No on the Back dialog keeps the screen open; Yes then leaves in NOBLE mode.
        AppDriver.answer("Back", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(back.isFinishing());
        back.onBackPressed();
        AppDriver.answer("Back", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Data.MODE.NOBLE, Data.mode);
        assertTrue(back.isFinishing());
    }

    @Test
    public void cubeListRefreshesAndCancelReturnsNothing() {
        Login login = (Login) AppDriver.toLogin();
        AppDriver.tap(login, R.id.connect_btn);
        Intent request = shadowOf(login).getNextStartedActivity();
        EnumPort list = (EnumPort) AppDriver.start(request);
        ListView devices = (ListView) list.findViewById(R.id.new_devices);
        // 6000 ms outlasts the five-second default scan, so the scan has ended.
        AppDriver.idle(6000);
        assertEquals("the scan ends with nothing found", 0, devices.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        AppDriver.tap(list, R.id.btn_refresh);
        // Two adverts from one address after Refresh must give a single row.
        cube.advertise();
        cube.advertise();
        AppDriver.idle(10);
        assertEquals("found once", 1, devices.getAdapter().getCount());
        AppDriver.tap(list, R.id.btn_cancel);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        shadowOf(login).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppDriver.idle(600);
        // A cancelled list must not lead Login to open any GATT.
        assertTrue(shadowOf(cube.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void packetsAreCheckedForStxLengthAndEtx() {
        Login login = (Login) AppDriver.toLogin();
        // For example, in {2, 4, 1, 3} the length 4 counts the frame from STX, so ETX is looked
        // for at index 3.
        assertTrue(login.dataValidationCheck(new byte[] { 2, 4, 1, 3 }));
        assertTrue("length counts the frame, trailing bytes allowed", login.dataValidationCheck(new byte[] { 2, 4, 1, 3, 0 }));
        assertFalse("no STX", login.dataValidationCheck(new byte[] { 1, 4, 1, 3 }));
        assertFalse("length past the buffer", login.dataValidationCheck(new byte[] { 2, 5, 1, 3 }));
        assertFalse("length read unsigned", login.dataValidationCheck(new byte[] { 2, (byte) 0x96, 1, 3 }));
        assertFalse("length 0", login.dataValidationCheck(new byte[] { 2, 0, 1, 3 }));
        assertFalse("no ETX where the length puts it", login.dataValidationCheck(new byte[] { 2, 3, 1, 3 }));
    }

    @Test
    public void resendStopsWhenThePortCloses() {
        Login login = (Login) AppDriver.toLogin();
        cube.silent = true;
        AppDriver.pickCube(login, R.id.connect_btn, cube);
        AppDriver.answer("Wait to connect", DialogInterface.BUTTON_POSITIVE);
        AppDriver.idle(1000);
        // One write at Yes plus one resend a second later.
        assertEquals(2, cube.received.size());
        cube.dropLink();
        AppDriver.idle(3000);
        // After the drop, no more writes arrive over the next 3000 ms.
        assertEquals(2, cube.received.size());
        assertFalse(Data.HeartiSense_Bluetooth.get_is_connected());
        // With the port closed, the compression button is dimmed again.
        assertEquals(0.2f, login.findViewById(R.id.cpr_btn).getAlpha(), 0.001);
    }
}

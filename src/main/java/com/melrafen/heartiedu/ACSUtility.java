/*
 * Wraps Android's Bluetooth LE API as a serial port. enumPorts scans and reports each address once
 * per scan, and a timeout ends the scan. openPort starts a GATT connection, and the connection
 * callback then discovers services, enables notifications on the notify characteristic and reports
 * didOpenPort. writePort sends bytes to the write characteristic, and notifications come back as
 * didPackageReceived. The system's scan and GATT callbacks are re-posted to the main looper, so
 * the fields are only touched there. Each posted step first checks that its BluetoothGatt is still
 * the current one, so events of a closed connection are dropped.
 */
package com.melrafen.heartiedu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.UUID;

/**
 * Serial port to the cprCUBE over Bluetooth LE. It finds cubes by scanning, opens a GATT
 * connection to one, writes packets to its write characteristic and hands each notification of
 * its notify characteristic on as a package. Every callback arrives on the main thread.
 */
public class ACSUtility {

    private static final String TAG = "ACSUtility";

    /** The cube's serial service with its write and notify characteristics. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE
     * to it asks the peripheral to send notifications; setCharacteristicNotification only arranges
     * local delivery.
     */
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long DEFAULT_SCAN_MILLIS = 5000;

    /**
     * In this class didOpenPort is only ever called with true. A failed open (no link, or no
     * serial service) is reported through didClosePort instead.
     */
    public interface IACSUtilityCallback {
        void didFoundPort(blePort newPort);

        void didFinishedEnumPorts();

        void didOpenPort(blePort port, Boolean bSuccess);

        void didClosePort(blePort port);

        void didPackageReceived(blePort port, byte[] packageToSend);

        void heartbeatDebug();

        void utilReadyForUse();
    }

    /**
     * Inner, non-static class, so each instance belongs to an ACSUtility. It only wraps the device
     * and carries no connection state.
     */
    public class blePort {
        public BluetoothDevice _device;

        public blePort(BluetoothDevice device) {
            _device = device;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long scanMillis;
    /**
     * Not final: set_userCallback lets the screen in front take over the events of a shared
     * instance. Every call site checks it for null.
     */
    private IACSUtilityCallback userCallback;

    /**
     * Addresses already reported in the current scan. HashSet.add returns false for an address
     * already present, which filters the repeats of a device that keeps advertising. enumPorts
     * clears the set so a rescan reports everything again.
     */
    private final HashSet<String> foundAddresses = new HashSet<String>();
    private boolean scanning;

    /**
     * Set by openPort and not cleared by closeGatt, which is why closePort can still name the port
     * in didClosePort.
     */
    private blePort currentPort;
    /**
     * Non-null from openPort until closeGatt. Posted callbacks compare their BluetoothGatt against
     * it to ignore an earlier connection.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set only after services are found and notifications are requested, so get_is_connected stays
     * false while connecting and discovering.
     */
    private boolean connected;

    /**
     * @param scanSeconds how long enumPorts scans; 0 takes the default of five seconds
     */
    public ACSUtility(Context context, IACSUtilityCallback callback, int scanSeconds) {
        this.context = context.getApplicationContext();
        this.userCallback = callback;
        // Any scanSeconds of 0 or below, not only 0, gives the default. The 1000L keeps the
        // product in long, e.g. 3 gives 3000 ms.
        this.scanMillis = scanSeconds > 0 ? scanSeconds * 1000L : DEFAULT_SCAN_MILLIS;
    }

    public void set_userCallback(IACSUtilityCallback callback) {
        userCallback = callback;
    }

    public boolean get_is_connected() {
        return connected;
    }

    /** Scans for cubes: each new one is reported by didFoundPort, the end by didFinishedEnumPorts. */
    @SuppressWarnings("deprecation")
    public void enumPorts() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter no timeout is posted, so didFinishedEnumPorts is never called
        // for this request.
        if (adapter == null)
            return;
        // Stops a running scan and drops its pending timeout, so two calls in a row leave one scan
        // and one timeout.
        stopEnum();
        foundAddresses.clear();
        // startLeScan returns false when the scan cannot start. Scanning then stays false and
        // results are ignored, but the timeout below still reports didFinishedEnumPorts.
        scanning = adapter.startLeScan(scanCallback);
        mainHandler.postDelayed(scanTimeout, scanMillis);
    }

    @SuppressWarnings("deprecation")
    public void stopEnum() {
        // The timeout is removed first, so a manual stop never reports didFinishedEnumPorts.
        mainHandler.removeCallbacks(scanTimeout);
        if (scanning) {
            // Cleared before stopLeScan, so results already posted to the handler fail the
            // scanning check.
            scanning = false;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
                adapter.stopLeScan(scanCallback);
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        public void run() {
            stopEnum();
            if (userCallback != null)
                userCallback.didFinishedEnumPorts();
        }
    };

    @SuppressWarnings("deprecation")
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mainHandler.post(new Runnable() {
                public void run() {
                    // add runs only while scanning and returns false for a repeated address. For
                    // example, two adverts from one address give a single didFoundPort.
                    if (scanning && foundAddresses.add(device.getAddress()) && userCallback != null)
                        userCallback.didFoundPort(new blePort(device));
                }
            });
        }
    };

    public void openPort(blePort port) {
        // An earlier connection is torn down silently: closeGatt is called, not closePort, so no
        // didClosePort is sent for it.
        closeGatt();
        currentPort = port;
        // autoConnect false makes one direct connection attempt; its outcome arrives in
        // gattCallback.
        gatt = port._device.connectGatt(context, false, gattCallback);
    }

    /** Disconnects the open port, if any, and reports didClosePort. */
    public void closePort() {
        blePort port = currentPort;
        // Captured before closeGatt drops gatt. This makes a second closePort, or one after a
        // disconnect already closed the port, report nothing.
        boolean wasOpen = gatt != null;
        closeGatt();
        if (wasOpen && userCallback != null)
            userCallback.didClosePort(port);
    }

    /** Writes one packet to the cube; without an open port it does nothing. */
    @SuppressWarnings("deprecation")
    public void writePort(byte[] value) {
        // writeCharacteristic is only set once services are found, so writes made while connecting
        // are dropped, not queued.
        if (gatt == null || writeCharacteristic == null)
            return;
        writeCharacteristic.setValue(value);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void closeGatt() {
        connected = false;
        writeCharacteristic = null;
        if (gatt != null) {
            BluetoothGatt old = gatt;
            // gatt is nulled before disconnect, so the STATE_DISCONNECTED event this causes fails
            // the g != gatt check and does not re-enter closePort.
            gatt = null;
            old.disconnect();
            old.close();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (g != gatt)
                        return;
                    // The status is not read; a failed attempt arrives as STATE_DISCONNECTED. Once
                    // connected, the characteristics only exist after service discovery.
                    if (newState == BluetoothProfile.STATE_CONNECTED)
                        g.discoverServices();
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                        closePort();
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (g != gatt)
                        return;
                    // The status is not checked: a failed discovery finds no service and takes the
                    // close path below.
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                    writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                    // Both characteristics are required. A device without them is closed and
                    // reported by didClosePort rather than didOpenPort.
                    if (notify == null || writeCharacteristic == null) {
                        Log.e(TAG, "no serial service on " + currentPort._device.getAddress());
                        closePort();
                        return;
                    }
                    // Local delivery is enabled first, then the descriptor write asks the device
                    // to notify. Without that descriptor only the local half happens.
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
                    if (config != null) {
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(config);
                    }
                    // Set without waiting for the descriptor write to complete.
                    connected = true;
                    if (userCallback != null)
                        userCallback.didOpenPort(currentPort, true);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Older overload. The newer one below carries the value directly; both lead to
            // received.
            received(g, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(g, value);
        }

        private void received(final BluetoothGatt g, final byte[] value) {
            mainHandler.post(new Runnable() {
                public void run() {
                    // Drops notifications from an old connection and any that arrive before
                    // discovery has finished.
                    if (g == gatt && connected && userCallback != null)
                        userCallback.didPackageReceived(currentPort, value);
                }
            });
        }
    };
}

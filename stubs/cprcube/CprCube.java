/*
 * Stand-in for the cprCUBE, the Bluetooth LE device that measures chest compressions. It is not
 * the device: under Robolectric it plays the cube's side through Robolectric's Bluetooth shadows.
 * A scan finds it, it accepts the GATT connection with its serial service, reads each packet the
 * app writes and answers from its own state, and sends a value packet for each compression given
 * to it.
 */
package cprcube;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CprCube {

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final int START = 0, MEASURE = 2, STOP = 4;

    public final BluetoothDevice device;
    /** Every packet the app wrote to the cube, in order. */
    public final List<byte[]> received = new ArrayList<byte[]>();
    /** While silent the cube reads packets but answers none. */
    public boolean silent;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean measuring;
    private int count, good, combo;
    private long lastPress = -1;

    public CprCube(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("cprCUBE");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Answers every scan that is running with an advertisement. */
    @SuppressWarnings("deprecation")
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
            scan.onLeScan(device, -50, new byte[0]);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                read(characteristic.getValue().clone());
            }
        });
        final BluetoothGatt linked = gatt;
        radio.post(() -> app.onConnectionStateChange(linked, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private void read(byte[] packet) {
        received.add(packet);
        if (packet.length < 4 || packet[0] != 2 || packet[3] != 3)
            return;
        switch (packet[2]) {
            case START:
                send(new byte[] { 2, 4, 1, 3 });
                break;
            case MEASURE:
                measuring = true;
                count = good = combo = 0;
                lastPress = -1;
                send(new byte[] { 2, 4, 3, 3 });
                break;
            case STOP:
                measuring = false;
                send(new byte[] { 2, 4, 5, 3 });
                break;
        }
    }

    /** One compression of the given depth (mm); while measuring the cube sends its value packet. */
    public void press(int depthMm, boolean fullRecoil) {
        if (!measuring)
            return;
        long now = SystemClock.uptimeMillis();
        int rate = lastPress < 0 ? 0 : (int) (60000 / Math.max(1, now - lastPress));
        lastPress = now;
        count++;
        if (rate >= 100 && rate <= 120 && depthMm >= 50) {
            good++;
            combo++;
        } else {
            combo = 0;
        }
        send(new byte[] { 2, 11, 6, (byte) depthMm, (byte) count, (byte) good, (byte) combo, (byte) Math.min(rate, 255),
                (byte) (fullRecoil ? 1 : 0), (byte) (depthMm >= 50 ? 1 : 0), 3 });
    }

    /** The link drops, as when the cube is switched off or carried away. */
    public void dropLink() {
        final BluetoothGatt linked = gatt;
        measuring = false;
        radio.post(() -> app.onConnectionStateChange(linked, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    private void send(final byte[] packet) {
        if (silent)
            return;
        final BluetoothGatt linked = gatt;
        // Notifications reach the app whether or not it has written the client configuration
        // descriptor on NOTIFY. A real Bluetooth LE peripheral sends them only after the app
        // writes that descriptor to enable them.
        radio.post(() -> app.onCharacteristicChanged(linked, notify, packet));
    }
}

/*
 * Shows a list screen. On API 31 and later it first asks for the scan and connect permissions,
 * then scans for the default five seconds and adds each new device as a name-and-address row.
 * devices and the adapter rows grow in step, so a tapped position indexes the right
 * BluetoothDevice. Refresh clears both and scans again, a tap stops the scan and returns the
 * device, and onDestroy stops any scan still running.
 */
package com.melrafen.heartiedu;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the cubes that a Bluetooth LE scan finds. A tap returns the device under
 * BluetoothDevice.EXTRA_DEVICE with RESULT_OK; cancel closes the list without a result. It scans
 * with an ACSUtility of its own, so the shared one keeps the callback of the screen that opened it.
 */
public class EnumPort extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_PERMISSIONS = 1;

    ACSUtility scanner;
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    ArrayAdapter<String> names;
    TextView title;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set first, so leaving by cancel, back or anything but a tap yields RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        title = (TextView) findViewById(R.id.title_devices);
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        ListView list = (ListView) findViewById(R.id.new_devices);
        TextView empty = (TextView) findViewById(R.id.empty);
        // Only exactly "en" selects English; any other value, including null before Login sets it,
        // shows the other text.
        empty.setText("en".equals(Data.language) ? "No cprCUBE found" : "검색된 큐브가 없습니다.");
        names = new ArrayAdapter<String>(this, R.layout.device_element, R.id.name);
        list.setAdapter(names);
        // The empty view shows whenever the adapter has no rows, during the scan as well.
        list.setEmptyView(empty);
        list.setOnItemClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // 0 picks ACSUtility's default scan length.
        scanner = new ACSUtility(this, scanCallback, 0);
        // Runtime scan and connect permissions exist only from API 31; older systems scan at once.
        if (Build.VERSION.SDK_INT >= 31 && (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED))
            requestPermissions(new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }, REQUEST_PERMISSIONS);
        else
            scan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read, so the scan starts whatever the user answered.
        scan();
    }

    void scan() {
        // Both lists are cleared together so positions keep matching.
        devices.clear();
        names.clear();
        title.setText("en".equals(Data.language) ? "Searching cprCUBE..." : "큐브를 검색중입니다...");
        progress.setVisibility(View.VISIBLE);
        // enumPorts restarts a running scan, so Refresh during a scan begins a new full-length
        // one.
        scanner.enumPorts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                scan();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        scanner.stopEnum();
        // position indexes devices, which gets its entries in the same order as the rows.
        setResult(Activity.RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, devices.get(position)));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a scan still running if the screen closes before the timeout.
        scanner.stopEnum();
        super.onDestroy();
    }

    private final ACSUtility.IACSUtilityCallback scanCallback = new ACSUtility.IACSUtilityCallback() {
        public void didFoundPort(ACSUtility.blePort newPort) {
            devices.add(newPort._device);
            String name = newPort._device.getName();
            // A device with no advertised name gets the default label; the address on the second
            // line tells devices apart.
            names.add((name == null ? "cprCUBE" : name) + "\n" + newPort._device.getAddress());
        }

        public void didFinishedEnumPorts() {
            // Runs only at the timeout, never when a tap or onDestroy stops the scan.
            progress.setVisibility(View.INVISIBLE);
            title.setText("en".equals(Data.language) ? "Select a cprCUBE" : "큐브를 선택하세요");
        }

        public void didOpenPort(ACSUtility.blePort port, Boolean bSuccess) {
        }

        public void didClosePort(ACSUtility.blePort port) {
        }

        public void didPackageReceived(ACSUtility.blePort port, byte[] packageToSend) {
        }

        public void heartbeatDebug() {
        }

        public void utilReadyForUse() {
        }
    };
}

/*
 * Stand-in for the ESC/POS thermal printer library com.dantsu.escposprinter, which no registry here
 * serves: own code written from the project's calls, with only the members that it needs.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** The paired Bluetooth devices that are printers (major device class imaging). */
public class BluetoothPrintersConnections {

    /** Null when the device has no Bluetooth adapter. */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        List<BluetoothConnection> printers = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass deviceClass = device.getBluetoothClass();
            if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                printers.add(new BluetoothConnection(device));
            }
        }
        return printers.toArray(new BluetoothConnection[0]);
    }

    /** The first paired printer, or null when there is none. */
    public static BluetoothConnection selectFirstPaired() {
        // Returns the first listed printer without connecting, while the library tries connect()
        // on each in turn and returns the first that succeeds.
        BluetoothConnection[] printers = new BluetoothPrintersConnections().getList();
        return printers == null || printers.length == 0 ? null : printers[0];
    }
}

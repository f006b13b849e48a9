/*
 * Stand-in for the ESC/POS thermal printer library com.dantsu.escposprinter, which no registry here
 * serves: own code written from the project's calls, with only the members that it needs.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.UUID;

/** A printer reached over an RFCOMM socket (the serial port profile) to its Bluetooth device. */
public class BluetoothConnection extends DeviceConnection {

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (this.isConnected()) {
            return this;
        }
        try {
            // This stub always uses the serial port UUID, while the library uses the device's
            // first advertised UUID when the serial port one is not among them.
            this.socket = this.device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            this.socket.connect();
            this.outputStream = this.socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            this.disconnect();
            throw new EscPosConnectionException("Unable to connect to bluetooth device: " + e.getMessage());
        }
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        this.outputStream = null;
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.socket = null;
        }
        return this;
    }
}

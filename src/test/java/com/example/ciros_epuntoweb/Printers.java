package com.example.ciros_epuntoweb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Bluetooth printers paired through Robolectric's shadows, and the page's calls to the app. */
final class Printers {

    static final int PRINTER = 0x0680;
    static final int PHONE = BluetoothClass.Device.PHONE_SMART;
    static final String CUT = "\u001dV\u0001";

    /** What one RFCOMM connection to a printer received. */
    static final class Print {
        final String address;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Print(String address) {
            this.address = address;
        }

        String text() {
            return new String(bytes.toByteArray(), Charset.forName("Cp437"));
        }
    }

    static final List<Print> prints = Collections.synchronizedList(new ArrayList<>());

    /** Robolectric's device, with a socket of its own for each connection, whose output is kept. */
    @Implements(BluetoothDevice.class)
    public static class PrinterDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            Print print = new Print(device.getAddress());
            prints.add(print);
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ((ShadowBluetoothSocket) Shadow.extract(socket)).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) {
                    print.bytes.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    print.bytes.write(b, off, len);
                }
            });
            return socket;
        }
    }

    static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    static void pair(BluetoothDevice... devices) {
        prints.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    /** The user grants the Bluetooth permissions that the app asks for. */
    static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * The page calls Android.showToast(json) as WebView does, on its JavaBridge thread, which has
     * a Looper of its own; then the main looper runs what the call posted.
     */
    static void pageCalls(MainActivity activity, String json) throws Exception {
        Object android = shadowOf((WebView) activity.findViewById(R.id.VisorWeb)).getJavascriptInterface("Android");
        Method showToast = android.getClass().getMethod("showToast", String.class);
        showToast.setAccessible(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            Looper.prepare();
            try {
                showToast.invoke(android, json);
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the printers have received and cut n prints, then lets the tasks report. */
    static void awaitPrints(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (prints.size() != n || !prints.stream().allMatch(p -> p.text().endsWith(CUT))) {
            if (System.currentTimeMillis() > end) {
                fail("expected " + n + " prints, got " + prints.size());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

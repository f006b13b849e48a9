/*
 * Prepares Bluetooth print jobs before handing them to the shared AsyncEscPosPrint background
 * work. Only the first printer entry is used. If it has no connection, it is replaced by a copy
 * that targets the first paired Bluetooth printer. Otherwise its existing connection is opened
 * first.
 */
package com.example.ciros_epuntoweb.async;

import android.content.Context;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Asynchronous printing.
 */
public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint
{

    /**
     * Only forwards the context to AsyncEscPosPrint.
     */
    public AsyncBluetoothEscPosPrint(Context context) {
        super(context);
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        // With no printer data there is nothing to print; returns FINISH_NO_PRINTER without
        // publishing progress.
        if (printersData.length == 0) {
            return FINISH_NO_PRINTER;
        }
        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection deviceConnection = printerData.getPrinterConnection();

        // Progress is published before any connection attempt, so listeners see
        // PROGRESS_CONNECTING even if connecting later fails.
        this.publishProgress(PROGRESS_CONNECTING);

        if(deviceConnection == null){
            // A replacement is needed because the connection is set only through the constructor.
            // The dpi, the width in millimetres and the characters per line are copied so only the
            // connection changes. This branch does not call connect().
            printersData[0] = new AsyncEscPosPrinter(
                    BluetoothPrintersConnections.selectFirstPaired(),
                    printerData.getPrinterDpi(),
                    printerData.getPrinterWidthMM(),
                    printerData.getPrinterNbrCharactersPerLine()
            );
            // The new object starts with an empty text string, so without this copy the job would
            // print nothing.
            printersData[0].setTextToPrint(printerData.getTextToPrint());
        } else {
            try {
                deviceConnection.connect();
            } catch (EscPosConnectionException e) {
                // A failed connect is only logged. The same printer data still goes on to the base
                // class.
                e.printStackTrace();
            }
        }

        // The base class receives the array, which may now hold the replacement entry.
        return super.doInBackground(printersData);
    }
}

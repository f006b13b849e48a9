/*
 * Runs one ESC/POS print job on a background thread and reports its progress and outcome on the UI
 * thread through a progress dialog and a toast. onPreExecute creates the dialog, and the later
 * callbacks use it, so the task must be started with execute in the usual AsyncTask way.
 * doInBackground reads only the first AsyncEscPosPrinter passed to it. It publishes
 * PROGRESS_CONNECTING and then PROGRESS_PRINTING, and returns one of the FINISH_ codes, which
 * onPostExecute turns into the toast text.
 */
package com.example.ciros_epuntoweb.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Asynchronous printing: prints the text of an AsyncEscPosPrinter through its connection in the
 * background, showing the progress while it prints and how it went once done.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer>
{
    /**
     * Result codes that doInBackground returns and onPostExecute maps to a message; PrintTest
     * expects 1 for a completed print and 2 when no connection is given.
     */
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;

    public static final int PROGRESS_CONNECTING = 1;
    public static final int PROGRESS_PRINTING = 2;

    private final Context context;
    /**
     * Set only in onPreExecute; onProgressUpdate and onPostExecute assume it is already non-null.
     */
    private ProgressDialog dialog;

    public AsyncEscPosPrint(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        // With no arguments or a null connection, the task returns FINISH_NO_PRINTER without
        // connecting or publishing progress, so the dialog keeps its initial message until it is
        // dismissed.
        if (printersData.length == 0) {
            return FINISH_NO_PRINTER;
        }
        // Any arguments after the first are ignored.
        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection deviceConnection = printerData.getPrinterConnection();
        if (deviceConnection == null) {
            return FINISH_NO_PRINTER;
        }

        this.publishProgress(PROGRESS_CONNECTING);
        try {
            EscPosPrinter printer = new EscPosPrinter(
                    deviceConnection,
                    printerData.getPrinterDpi(),
                    printerData.getPrinterWidthMM(),
                    printerData.getPrinterNbrCharactersPerLine()
            );
            this.publishProgress(PROGRESS_PRINTING);
            printer.printFormattedTextAndCut(printerData.getTextToPrint());
            // Reached only when printing raised no connection error, so the printer is
            // disconnected after a normal print.
            printer.disconnectPrinter();
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
            // On a connection failure the raw connection is closed here, because
            // printer.disconnectPrinter is skipped.
            deviceConnection.disconnect();
            return FINISH_PRINTER_DISCONNECTED;
        }
        return FINISH_SUCCESS;
    }

    @Override
    protected void onPreExecute() {
        this.dialog = ProgressDialog.show(this.context, "Impresión", "Preparando impresión...", true, false);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Any code other than PROGRESS_CONNECTING shows the printing message.
        if (progress[0] == PROGRESS_CONNECTING) {
            this.dialog.setMessage("Conectando con la impresora...");
        } else {
            this.dialog.setMessage("Imprimiendo...");
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        this.dialog.dismiss();
        String message;
        switch (result) {
            case FINISH_SUCCESS:
                message = "Impresión terminada.";
                break;
            case FINISH_NO_PRINTER:
                message = "No se encontró ninguna impresora.";
                break;
            // FINISH_PRINTER_DISCONNECTED, and any other unmatched code, fall into this branch.
            default:
                message = "No se pudo conectar con la impresora.";
                break;
        }
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }
}

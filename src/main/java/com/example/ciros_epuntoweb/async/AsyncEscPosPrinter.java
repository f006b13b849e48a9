package com.example.ciros_epuntoweb.async;

import com.dantsu.escposprinter.EscPosPrinterSize;
import com.dantsu.escposprinter.connection.DeviceConnection;

/**
 * Asynchronous printing.
 */
public class AsyncEscPosPrinter extends EscPosPrinterSize {

    /**
     * Starts non-null, so getTextToPrint returns null only after setTextToPrint(null).
     */
    private String textToPrint = "";

    /**
     * May be null; the Bluetooth print task reads null as "use the first paired printer".
     */
    private DeviceConnection printerConnection;

    /**
     * Create an async printer.
     * @param printerConnection The chosen printer connection
     * @param printerDpi The printer DPI.
     * @param printerWidthMM The width of the printable area in millimeters.
     * @param printerNbrCharactersPerLine The maximum number of characters per line.
     */
    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);

        this.printerConnection = printerConnection;
    }

    public DeviceConnection getPrinterConnection() {
        return this.printerConnection;
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public AsyncEscPosPrinter setTextToPrint(String textToPrint) {
        this.textToPrint = textToPrint;

        return this;
    }

    public String getTextToPrint() {
        return this.textToPrint;
    }
}

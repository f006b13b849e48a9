/*
 * Stand-in for the ESC/POS thermal printer library com.dantsu.escposprinter, which no registry here
 * serves: own code written from the project's calls, with only the members that it needs.
 */
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

/** A link to a printer: connect() opens the stream that write() sends the printer's bytes on. */
public abstract class DeviceConnection {

    protected OutputStream outputStream;

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    public boolean isConnected() {
        return this.outputStream != null;
    }

    /**
     * This stub sends and flushes at once, while the library's write() only buffers the bytes
     * until send() is called.
     */
    public void write(byte[] bytes) throws EscPosConnectionException {
        if (!this.isConnected()) {
            throw new EscPosConnectionException("Printer not connected.");
        }
        try {
            this.outputStream.write(bytes);
            this.outputStream.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException(e.getMessage());
        }
    }
}

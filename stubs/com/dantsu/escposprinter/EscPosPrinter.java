/*
 * Stand-in for the ESC/POS thermal printer library com.dantsu.escposprinter, which no registry here
 * serves: own code written from the project's calls, with only the members that it needs.
 */
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints formatted text: "[L]" and "[C]" align, "<b>" bolds, "<font size='…'>" sizes (normal,
 * wide, tall, big), "<img>…</img>" holds a raster command in hexadecimal (see
 * PrinterTextParserImg), and "\n" feeds a line. The text goes in code page 437, the printers'
 * default.
 */
public class EscPosPrinter extends EscPosPrinterSize {

    /**
     * Only these tags are recognised here; others that the library parses, such as [R], <u>,
     * <barcode> and <qrcode>, go to the printer as plain text.
     */
    private static final Pattern TAG = Pattern.compile("\\[([LC])]|<(/?)b>|<font size='(\\w+)'>|</font>|<img>(\\p{XDigit}*)</img>");
    private static final Charset CHARSET = Charset.forName("Cp437");
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private final DeviceConnection printerConnection;

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection.connect();
    }

    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.writeBytes(new byte[]{ESC, '@'});
        Matcher tag = TAG.matcher(text);
        int end = 0;
        while (tag.find()) {
            bytes.writeBytes(text.substring(end, tag.start()).getBytes(CHARSET));
            end = tag.end();
            if (tag.group(1) != null) {
                bytes.writeBytes(new byte[]{ESC, 'a', (byte) (tag.group(1).equals("C") ? 1 : 0)});
            } else if (tag.group(2) != null) {
                bytes.writeBytes(new byte[]{ESC, 'E', (byte) (tag.group(2).isEmpty() ? 1 : 0)});
            } else if (tag.group(4) != null) {
                bytes.writeBytes(hexadecimalToBytes(tag.group(4)));
            } else {
                bytes.writeBytes(new byte[]{GS, '!', fontSize(tag.group(3))});
            }
        }
        bytes.writeBytes(text.substring(end).getBytes(CHARSET));
        // Feeds the text past the cutter, then cuts partially.
        bytes.writeBytes(new byte[]{ESC, 'd', 4, GS, 'V', 1});
        this.printerConnection.write(bytes.toByteArray());
        return this;
    }

    public void disconnectPrinter() {
        this.printerConnection.disconnect();
    }

    /** The GS ! size byte; "</font>" (no size) and "normal" give the normal size. */
    private static byte fontSize(String size) {
        if (size == null) {
            return 0x00;
        }
        switch (size) {
            case "wide":
                return 0x10;
            case "tall":
                return 0x01;
            case "big":
                return 0x11;
            default:
                return 0x00;
        }
    }

    private static byte[] hexadecimalToBytes(String hexadecimal) {
        byte[] bytes = new byte[hexadecimal.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexadecimal.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

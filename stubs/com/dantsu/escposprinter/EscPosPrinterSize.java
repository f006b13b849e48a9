/*
 * Stand-in for the ESC/POS thermal printer library com.dantsu.escposprinter, which no registry here
 * serves: own code written from the project's calls, with only the members that it needs.
 */
package com.dantsu.escposprinter;

/** A printer's resolution, printable width and characters per line. */
public class EscPosPrinterSize {

    protected final int printerDpi;
    protected final float printerWidthMM;
    protected final int printerNbrCharactersPerLine;

    public EscPosPrinterSize(int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public int getPrinterDpi() {
        return this.printerDpi;
    }

    public float getPrinterWidthMM() {
        return this.printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return this.printerNbrCharactersPerLine;
    }

    /** The printable width in dots. */
    public int getPrinterWidthPx() {
        return Math.round(this.printerWidthMM * this.printerDpi / 25.4f);
    }
}

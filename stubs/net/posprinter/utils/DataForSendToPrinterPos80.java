// Stand-in for the POS printer SDK (net.posprinter.utils): ESC/POS commands for 80 mm printers.
package net.posprinter.utils;

public final class DataForSendToPrinterPos80 {

    private DataForSendToPrinterPos80() {
    }

    /** LF : print the buffer and feed one line. */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }
}

// Stand-in for the POS printer SDK (net.posprinter.utils): ESC/POS commands for 58 mm printers.
package net.posprinter.utils;

public final class DataForSendToPrinterPos58 {

    private DataForSendToPrinterPos58() {
    }

    /** ESC @ : reset the printer. */
    public static byte[] initializePrinter() {
        return new byte[]{0x1B, 0x40};
    }
}

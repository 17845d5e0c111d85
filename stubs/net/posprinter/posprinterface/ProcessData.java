// Stand-in for the POS printer SDK (net.posprinter): supplies the bytes to send to the printer.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}

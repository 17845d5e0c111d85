// Stand-in for the POS printer SDK (net.posprinter): what PosprinterService's binder offers.
package net.posprinter.posprinterface;

public interface IMyBinder {

    /** Connects to the paired Bluetooth printer with this MAC address. */
    void connectBtPort(String mac, UiExecute execute);

    /** Sends the bytes from processData to the connected printer. */
    void writeDataByYouself(UiExecute execute, ProcessData processData);
}

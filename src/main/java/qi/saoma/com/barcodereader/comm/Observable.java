/*
 * Subject side of a BLE notification: it keeps Observer registrations and pushes a BleDevice to
 * them.
 */
package qi.saoma.com.barcodereader.comm;

import com.clj.fastble.data.BleDevice;

public interface Observable {
    void addObserver(Observer observer);

    void deleteObserver(Observer observer);

    void notifyObserver(BleDevice bleDevice);
}

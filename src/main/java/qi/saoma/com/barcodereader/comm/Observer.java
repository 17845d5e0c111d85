/*
 * Receives a BleDevice through disConnected, the same device type that Observable.notifyObserver
 * takes.
 */
package qi.saoma.com.barcodereader.comm;

import com.clj.fastble.data.BleDevice;

public interface Observer {
    void disConnected(BleDevice bleDevice);
}

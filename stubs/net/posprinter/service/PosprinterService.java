// Stand-in for the POS printer SDK (net.posprinter.service.PosprinterService): the printer device stand-in. Connecting
// succeeds only for a device paired with the phone's Bluetooth adapter; what is printed is appended to the file
// OUTPUT_FILE in the app's files directory.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public class PosprinterService extends Service {

    /** Name of the file (in getFilesDir()) that receives the printed bytes. */
    public static final String OUTPUT_FILE = "printer-output.bin";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PrinterBinder binder = new PrinterBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void report(final UiExecute execute, final boolean ok) {
        if (execute == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    execute.onsucess();
                } else {
                    execute.onfailed();
                }
            }
        });
    }

    public class PrinterBinder extends Binder implements IMyBinder {

        private String connectedMac;

        @Override
        public void connectBtPort(String mac, UiExecute execute) {
            // No connection is opened. A MAC address found among the adapter's paired devices
            // counts as connected, so a printer that is off or out of range still reports
            // onsucess. A missing Bluetooth permission is logged and reported as onfailed.
            connectedMac = null;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
                if (bonded != null && mac != null) {
                    for (BluetoothDevice device : bonded) {
                        if (mac.equalsIgnoreCase(device.getAddress())) {
                            connectedMac = device.getAddress();
                            break;
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.w("PosprinterService", "no Bluetooth permission", e);
            }
            report(execute, connectedMac != null);
        }

        @Override
        public void writeDataByYouself(UiExecute execute, ProcessData processData) {
            if (connectedMac == null) {
                report(execute, false);
                return;
            }
            // processDataBeforeSend and the file write run on the caller's thread. Only the result
            // is posted to the main thread.
            List<byte[]> data = processData.processDataBeforeSend();
            File out = new File(getFilesDir(), OUTPUT_FILE);
            try (FileOutputStream stream = new FileOutputStream(out, true)) {
                if (data != null) {
                    for (byte[] bytes : data) {
                        if (bytes != null) stream.write(bytes);
                    }
                }
            } catch (IOException e) {
                Log.w("PosprinterService", "print failed", e);
                report(execute, false);
                return;
            }
            report(execute, true);
        }
    }
}

/*
 * Lets the user pick one of the phone's paired Bluetooth devices and hands its address back to the
 * calling screen. onCreate fills the devices list once from the default adapter. The inner
 * DeviceAdapter draws its rows from that same list, so a list position in the click handler points
 * straight at the tapped device. Nothing refreshes the list while the screen is open, so a device
 * paired meanwhile shows only after the screen is reopened.
 */
package qi.saoma.com.barcodereader.renwu;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;

/**
 * Lists the Bluetooth devices paired with the phone. Tapping one answers result 100 with its
 * address under "mac" (LookmadanActivity and MergeOrderActivity connect the printer with it).
 */
public class BlueToosListActivity extends BaseActivity {

    /**
     * Shared by the click listener and DeviceAdapter and filled only in onCreate, so row positions
     * and list indexes always agree.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * The lint warning for the Bluetooth permission is suppressed here; getBondedDevices and
     * getName need that permission granted before this screen opens.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        ((TextView) findViewById(R.id.title_zhong)).setText("选择打印机");
        findViewById(R.id.title_callback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only bonded devices are listed: no discovery scan is started, so a printer that was
        // never paired with the phone does not appear.
        devices.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        // The empty hint is shown only when nothing is paired; the list stays in place with zero
        // rows.
        findViewById(R.id.sheet_tv_empty).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = findViewById(R.id.sheet_lv_devices);
        listView.setAdapter(new DeviceAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("mac", devices.get(position).getAddress());
                // Callers act only on result code 100; leaving with back keeps the platform's
                // default canceled result, with no "mac".
                setResult(100, intent);
                finish();
            }
        });
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the id; stable ids are not used.
            return position;
        }

        @SuppressLint("MissingPermission")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its two texts are rewritten below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sheet_item_device, parent, false);
            }
            BluetoothDevice device = devices.get(position);
            // A paired device can report a null or empty name, which is shown as 未知设备; the address
            // is shown as given.
            String name = device.getName();
            ((TextView) convertView.findViewById(R.id.sheet_tv_device_name)).setText(TextUtils.isEmpty(name) ? "未知设备" : name);
            ((TextView) convertView.findViewById(R.id.sheet_tv_device_mac)).setText(device.getAddress());
            return convertView;
        }
    }
}

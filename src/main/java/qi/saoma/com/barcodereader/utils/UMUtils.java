/*
 * Collects two device identifiers: the ANDROID_ID from secure settings and the wlan0 hardware
 * address. Each one becomes "" when it cannot be read.
 */
package qi.saoma.com.barcodereader.utils;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;

/**
 * Device identification (for registering a test device with the statistics service).
 */
public class UMUtils {

    /**
     * Returns {device id, mac}; a value that cannot be read is "".
     */
    public static String[] getDeviceInfo(Context context) {
        String deviceId = "";
        try {
            // A failing lookup is only logged, so the id stays "" and the address is still read.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                deviceId = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{deviceId, getMac()};
    }

    private static String getMac() {
        try {
            // No wlan0 interface, or an interface with no readable address, gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two lowercase hex digits. For %x, Formatter treats a negative
                // Byte as unsigned, so -1 prints as "ff", and six bytes give six pairs joined by
                // colons.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

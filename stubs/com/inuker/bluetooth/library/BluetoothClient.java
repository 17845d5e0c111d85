// Stand-in for BluetoothKit (com.inuker.bluetooth.library): the project only names this type (an unused field), so it
// is empty.
package com.inuker.bluetooth.library;

public class BluetoothClient {
}

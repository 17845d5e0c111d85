// Stand-in for FastBle (com.clj.fastble): the project only names this type (in the comm.Observer/Observable
// interfaces), so it is empty.
package com.clj.fastble.data;

public class BleDevice {
}

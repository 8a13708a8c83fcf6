/*
 * Reports how an outgoing connection ended: the connected socket with the peer's id and name, or
 * the device that failed.
 */
package com.calvitia.bluetoothmessenger.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public interface ConnectCallback {
    void onConnected(BluetoothSocket socket, long connectionId, String deviceName);
    void onConnectFailed(BluetoothDevice device);
}

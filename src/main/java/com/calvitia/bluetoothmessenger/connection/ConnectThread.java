/*
 * Opens an RFCOMM link to a device in two steps. A first socket on the activity's UUID receives
 * one handshake read naming a second service UUID, with an optional connection id and device name.
 * A second socket to that UUID becomes the real connection, the first is closed, and the callback
 * receives it; any error ends in onConnectFailed instead. A SocketCloseTask posted after the first
 * connect reads the package-visible socket fields and the connected flag, and closes a socket
 * whose handshake has not finished in time.
 */
package com.calvitia.bluetoothmessenger.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.calvitia.bluetoothmessenger.MainActivity;
import com.calvitia.bluetoothmessenger.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ConnectThread extends Thread {

    /**
     * Null when creating it failed, in which case run reports failure straight away.
     */
    final BluetoothSocket socket;
    private BluetoothDevice device;
    private MainActivity activity;
    private ConnectCallback callback;
    private InputStream inputStream;
    BluetoothSocket connectedSocket;
    boolean connected;
    private byte[] buffer;
    private int bytesRead;

    public ConnectThread(BluetoothDevice device, MainActivity activity, ConnectCallback callback) {
        this.device = device;
        BluetoothSocket tmpSocket = null;
        this.activity = activity;
        this.callback = callback;
        try {
            tmpSocket = device.createRfcommSocketToServiceRecord(this.activity.getUuid());
        } catch (IOException e1) {
            Logger.log("Connection - create RfcomSocket fails: " + e1.getMessage());
        }

        socket = tmpSocket;
    }



    /** Will cancel an in-progress connection, and close the socket */
    public void cancel() {
        try {
            // Closing from another thread makes a blocked connect or read in run throw, so run
            // ends in its catch and reports failure.
            socket.close();
        } catch (IOException e2) { }
    }

    @Override
    public void run() {
        if (socket == null) {
            callback.onConnectFailed(device);
            return;
        }
        try {
            socket.connect();
            Logger.log("Connection - after connect");
            // Stays false until the second socket is connected; the close task acts only while it
            // is false.
            connected = false;
            // After 10 seconds, if still not connected, the task closes the pending socket so the
            // blocked read or connect throws and the catch below reports failure.
            activity.getHandler().postDelayed(new SocketCloseTask(this), 10000L);

            buffer = new byte[7168];

            inputStream = socket.getInputStream();
            Logger.log("Connection - before read");
            // The whole handshake is taken from this single read of up to 7168 bytes.
            bytesRead = inputStream.read(buffer);
            String data = new String(buffer, 0, bytesRead, "UTF-8");
            Logger.log("Connection - after read, data: " + data);
            // For "12|-34|7|Phone" the UUID gets high bits 12 and low bits -34, the id is 7 and
            // the name is "Phone". With fewer than two parts, or a part that is not a number, the
            // catch below takes over.
            String[] parts = data.split("\\|");
            UUID uuid = new UUID(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
            long connectionId = -1;
            String deviceName = "";
            // With only two or three parts, the id stays -1 and the name stays empty.
            if( parts.length >= 4) {
                connectionId = Long.parseLong(parts[2]);
                deviceName = parts[3];
            }

            Logger.log("Connection - before createRfcommSocketToServiceRecord");
            connectedSocket = device.createRfcommSocketToServiceRecord(uuid);
            connectedSocket.connect();
            Logger.log("Connection - after real connect");
            // The first socket only carried the handshake and is not needed once the second one is
            // up.
            socket.close();
            // Set before the callback so a close task that fires later leaves the handed-over
            // socket open.
            connected = true;
            callback.onConnected(connectedSocket, connectionId, deviceName);
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException connectException) {
            Logger.log("Connection - connectException: " + connectException.getMessage());
            // Unable to connect or a broken handshake; close the socket and get out
            try {
                socket.close();
                if (connectedSocket != null) {
                    connectedSocket.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            callback.onConnectFailed(device);
        }
    }
}

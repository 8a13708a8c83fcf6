/*
 * Handles the result of a reconnect attempt for a RoomFragment. On failure it blocks its calling
 * thread, polling every 1.5 s until Bluetooth is back on, and shows the retry dialog if the room
 * is destroyed or 300000 ms (five minutes) pass after reconnectStartTime. Otherwise it waits half
 * a second and tries again. On success it stores the new id and key, clears the member state and
 * starts a fresh ConnectedThread.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.calvitia.bluetoothmessenger.connection.ConnectCallback;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;

class ReconnectCallback implements ConnectCallback {

	final RoomFragment host;

	ReconnectCallback(RoomFragment host) {
		this.host = host;
	}

	@Override
	public void onConnectFailed(BluetoothDevice bluetoothDevice) {
		while (!host.bluetoothAdapter.isEnabled()) {
			if (host.destroyed || System.currentTimeMillis() - host.reconnectStartTime > 300000L) {
				host.postRetryDialog();
				return;
			}
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!host.destroyed) {
			host.reconnect();
		}
	}

	@Override
	public void onConnected(BluetoothSocket bluetoothSocket, long id, String secret) {
		host.secretKey = secret;
		host.localMember.setId(id);

		host.memberViews.clear();
		host.members.clear();
		host.uiHandler.post(new RemoveViewsTask(this));
		ConnectedThread connectedThread = new ConnectedThread(bluetoothSocket, id);
		// The listener must be copied from the old thread before the field is overwritten, or
		// incoming messages would have no handler.
		connectedThread.setListener(host.hostConnection.getListener());
		host.hostConnection = connectedThread;
		host.hostConnection.start();

		// Keeps the activity's reference in step so other callers write to the new link.
		host.activity.setConnectedThread(connectedThread);

		// Written only after start(), so the host's reply has a running reader.
		host.hostConnection.write(host.messageFormatter.encodeReconnectMe(host.localMember));
	}
}

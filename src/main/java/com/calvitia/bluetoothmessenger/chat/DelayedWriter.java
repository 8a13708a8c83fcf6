/*
 * Writes the handshake message a second time through the owner's output stream once the socket
 * reports connected, checking again every 100 ms on the UI handler until then.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.bluetooth.BluetoothSocket;

import com.calvitia.bluetoothmessenger.util.Logger;

import java.io.IOException;

class DelayedWriter implements Runnable {

	final AcceptThread owner;
	final BluetoothSocket socket;
	final String message;

	DelayedWriter(AcceptThread owner, BluetoothSocket socket, String message) {
		this.owner = owner;
		this.socket = socket;
		this.message = message;
	}

	@Override
	public void run() {
		if (!socket.isConnected()) {
			owner.host.uiHandler.postDelayed(this, 100);
		} else {
			try {
				owner.outputStream.write(message.getBytes("UTF-8"));
			} catch (IOException e) {
				// A failed write is only logged and not tried again.
				Logger.log("Connection - write exception");
			}
		}
	}
}

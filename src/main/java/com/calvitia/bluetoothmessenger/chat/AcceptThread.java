/*
 * Runs the host side of the join handshake on its own thread. For each client accepted on the
 * listener under the activity's UUID, it picks a fresh service UUID and writes the message
 * high|low|id|key. It then opens a second listener under that UUID and gives the socket accepted
 * there, with the id, to host.addConnection before closing the first socket. The synchronized
 * block handles one client at a time, and cancel and CloseTempSocketTask close listeners so that a
 * blocked accept throws.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.calvitia.bluetoothmessenger.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

class AcceptThread extends Thread {

	final RoomFragment host;

	private boolean running;

	private final BluetoothServerSocket serverSocket;
	BluetoothServerSocket tempServerSocket;

	OutputStream outputStream;

	public AcceptThread(RoomFragment host) {
		this.host = host;
		BluetoothServerSocket tmp = null;
		try {
			tmp = host.bluetoothAdapter.listenUsingRfcommWithServiceRecord("Bluetooth Messenger", host.activity.getUuid());
		} catch (IOException ignored) {}
		serverSocket = tmp;
	}

	/**
	 * Clearing running first means the loop stops after the accept that the close interrupts.
	 */
	public void cancel() {
		try {
			running = false;
			if (serverSocket != null)
				serverSocket.close();
			if (tempServerSocket != null)
				tempServerSocket.close();
		} catch (IOException ignored) {}
	}

	@Override
	public void run() {
		// no listening socket (Bluetooth refused it): nobody can join this room
		running = serverSocket != null;
		BluetoothSocket socket;
		while (running) {
			try {
				Logger.log("Connection - before accept");
				socket = serverSocket.accept();
				Logger.log("Connection - after accept");
			} catch (IOException e) {
				Logger.log("Connection - Exception server accept: " + e.getMessage());
				break;
			}
			if (socket != null) {
				Logger.log("Connection - before synch");
				synchronized (serverSocket) {
					// Each client gets its own UUID, stored on the host while its handshake runs.
					host.serviceUuid = UUID.randomUUID();
					try {
						outputStream = socket.getOutputStream();
						final long id = ++RoomFragment.counter;

						Logger.log("Connection - before write");
						// Longs print as signed decimals, so a half can be negative, e.g.
						// -123|456|4|key.
						String message = String.format("%d|%d|%d|%s", host.serviceUuid.getMostSignificantBits(), host.serviceUuid.getLeastSignificantBits(), id, host.secretKey);
						outputStream.write(message.getBytes("UTF-8"));
						// The same message is sent a second time once DelayedWriter sees the
						// socket connected.
						host.uiHandler.postDelayed(new DelayedWriter(this, socket, message), 100);

						Logger.log("Connection - before listening");
						tempServerSocket = host.bluetoothAdapter.listenUsingRfcommWithServiceRecord("Bluetooth Messenger", host.serviceUuid);
						Logger.log("Connection - after listening");

						// After 10 s the temporary listener is closed, so the accept below throws
						// if no client has connected to it.
						host.uiHandler.postDelayed(new CloseTempSocketTask(this), 10000);

						Logger.log("Connection - before temp accept");
						BluetoothSocket tempSocket = tempServerSocket.accept();
						Logger.log("Connection - after temp accept");

						host.addConnection(tempSocket, id);
						Logger.log("Connection - socket close");
						socket.close();
					} catch (IOException e) {
						try {
							if (socket != null)
								socket.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
	}
}

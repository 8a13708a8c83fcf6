/*
 * Closes the owner's temporary listening socket, so its pending accept throws and that client's
 * handshake ends.
 */
package com.calvitia.bluetoothmessenger.chat;

import java.io.IOException;

class CloseTempSocketTask implements Runnable {

	final AcceptThread owner;

	CloseTempSocketTask(AcceptThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.tempServerSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

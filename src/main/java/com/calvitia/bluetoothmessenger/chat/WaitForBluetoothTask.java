/*
 * Shows the retry dialog on the host fragment's activity, with WaitResultListener handling the
 * user's answer.
 */
package com.calvitia.bluetoothmessenger.chat;

class WaitForBluetoothTask implements Runnable {

	final RoomFragment host;

	WaitForBluetoothTask(RoomFragment host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.dialogHelper.showRetryDialog(host.activity, new WaitResultListener(this));
	}
}

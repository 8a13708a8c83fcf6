/*
 * Acts on the retry dialog. Retrying sets reconnectStartTime to now before calling reconnect, so
 * the new attempt is timed from this moment. Declining hides the loading indicator and goes back.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.util.RetryCallback;

class WaitResultListener implements RetryCallback {

	final WaitForBluetoothTask owner;

	WaitResultListener(WaitForBluetoothTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRetryChoice(boolean retry) {
		if (retry) {
			owner.host.reconnectStartTime = System.currentTimeMillis();
			owner.host.reconnect();
		} else {
			owner.host.activity.hideLoading();
			owner.host.activity.goBack();
		}
	}
}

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
			owner.host.lastRollTime = System.currentTimeMillis();
			owner.host.rollDice();
		} else {
			owner.host.activity.hideLoading();
			owner.host.activity.goBack();
		}
	}
}

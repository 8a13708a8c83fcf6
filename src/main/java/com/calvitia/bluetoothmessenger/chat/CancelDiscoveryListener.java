/*
 * Cancels the adapter's Bluetooth device discovery when the cancel view is clicked.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class CancelDiscoveryListener implements View.OnClickListener {

	final RoomListFragment fragment;

	CancelDiscoveryListener(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.bluetoothAdapter.cancelDiscovery();
	}
}

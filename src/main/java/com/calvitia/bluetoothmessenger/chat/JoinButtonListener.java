/*
 * Begins searching for rooms through startDiscovery when Bluetooth is enabled; otherwise it shows
 * a toast that Bluetooth is required and nothing is searched.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;

class JoinButtonListener implements View.OnClickListener {

	final RoomListFragment fragment;

	JoinButtonListener(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if (fragment.bluetoothAdapter.isEnabled()) {
			fragment.startDiscovery();
		} else {
			fragment.helper.showToast(R.string.bluetooth_required);
		}
	}
}

/*
 * Starts hosting a room when Bluetooth is on, storing is_host as true on the activity before the
 * new RoomFragment replaces this one; with Bluetooth off, it only shows a toast.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;

class HostButtonListener implements View.OnClickListener {

	final RoomListFragment fragment;

	HostButtonListener(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if (fragment.bluetoothAdapter.isEnabled()) {
			fragment.activity.putBoolean("is_host", true);
			fragment.activity.replaceFragment(new RoomFragment());
		} else {
			fragment.helper.showToast(R.string.bluetooth_required);
		}
	}
}

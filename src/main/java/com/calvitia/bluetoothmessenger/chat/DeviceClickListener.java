/*
 * Starts a connection to the device tapped in the list: any previous ConnectThread is cancelled,
 * discovery is stopped and progress is shown before a new ConnectThread runs, reporting back
 * through ConnectCallback.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.bluetooth.BluetoothDevice;

import com.calvitia.bluetoothmessenger.adapter.ItemSelectionListener;
import com.calvitia.bluetoothmessenger.connection.ConnectThread;

class DeviceClickListener implements ItemSelectionListener {

	final RoomListFragment fragment;

	DeviceClickListener(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(int position) {
		if (fragment.connectThread != null)
			fragment.connectThread.cancel();

		fragment.bluetoothAdapter.cancelDiscovery();
		fragment.helper.showProgress(fragment);
		BluetoothDevice device;
		// The list shows found devices first, then bonded ones; e.g. with 3 found devices,
		// position 5 maps to bondedDevices index 2.
		if (fragment.deviceAdapter.isRecentItem(position)) {
			position = position - fragment.foundDevices.size();
			device = fragment.bondedDevices.get(position);
		} else {
			device = fragment.foundDevices.get(position);
		}

		fragment.connectThread = new ConnectThread(device, fragment.activity, new ConnectCallback(this));
		fragment.connectThread.start();
	}
}

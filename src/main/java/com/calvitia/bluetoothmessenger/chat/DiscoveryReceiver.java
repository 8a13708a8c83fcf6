/*
 * Updates RoomListFragment from Bluetooth discovery broadcasts. A found device goes to the head of
 * foundDevices and its name to the head of foundNames, so both lists stay aligned for
 * DeviceClickListener. Discovery start clears both lists and shows the progress and cancel views.
 * Discovery finish restores the search view and sets the description by whether anything was
 * found. It also unregisters this receiver, so startDiscovery has to register one again for the
 * next search.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.calvitia.bluetoothmessenger.R;

class DiscoveryReceiver extends BroadcastReceiver {

	final RoomListFragment fragment;

	DiscoveryReceiver(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			// Devices without a name are listed under a placeholder, so foundNames never holds a
			// null or empty entry.
			if (TextUtils.isEmpty(name)) {
				name = fragment.getString(R.string.unknown_device);
			}
			fragment.foundNames.add(0, name);
			fragment.foundDevices.add(0, device);
			fragment.deviceAdapter.notifyDataSetChanged();
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			fragment.descriptionText.setText(R.string.search_nearby_description);
			fragment.progressBar.setVisibility(View.VISIBLE);
			fragment.cancelContainer.setVisibility(View.VISIBLE);
			fragment.searchContainer.setVisibility(View.GONE);
			fragment.foundNames.clear();
			fragment.foundDevices.clear();
			fragment.deviceAdapter.notifyDataSetChanged();
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			if (fragment.foundNames.isEmpty()) {
				fragment.descriptionText.setText(R.string.cannot_find_any_room_description);
			} else {
				fragment.descriptionText.setText(R.string.join_in_description);
			}
			fragment.progressBar.setVisibility(View.GONE);
			fragment.cancelContainer.setVisibility(View.GONE);
			fragment.searchContainer.setVisibility(View.VISIBLE);

			// The null check avoids unregistering twice, which would throw, when onDestroy has
			// already unregistered it.
			if (fragment.discoveryReceiver != null){
				fragment.activity.unregisterReceiver(fragment.discoveryReceiver);
				fragment.discoveryReceiver = null;
			}
		}
	}
}

/*
 * Receives the outcome of a client connection attempt started by DeviceClickListener and hides the
 * progress shown there in both cases. On failure it shows a long toast naming the device. On
 * success it passes the socket, the assigned user id and the key to the activity's joinRoom.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import com.calvitia.bluetoothmessenger.R;

class ConnectCallback implements com.calvitia.bluetoothmessenger.connection.ConnectCallback {


	final DeviceClickListener parent;

	ConnectCallback(DeviceClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onConnectFailed(BluetoothDevice bluetoothDevice) {
		parent.fragment.helper.hideProgress();
		String message = parent.fragment.activity.getString(R.string.connect_fails_format,
				bluetoothDevice.getName());
		parent.fragment.activity.showMessage(message, Toast.LENGTH_LONG);
	}

	@Override
	public void onConnected(BluetoothSocket bluetoothSocket, long userId, String secretKey) {
		parent.fragment.activity.joinRoom(bluetoothSocket, userId, secretKey);

		parent.fragment.helper.hideProgress();
	}
}

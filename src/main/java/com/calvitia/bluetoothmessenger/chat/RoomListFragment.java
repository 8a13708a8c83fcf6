/*
 * Shows the rooms to join and the buttons to host, search or cancel a search. Bonded devices are
 * loaded once Bluetooth is on, either at once or after the enable request returns OK. Discovered
 * devices arrive through DiscoveryReceiver, which startDiscovery registers only after the fine
 * location permission is granted. The name lists feed DeviceListAdapter, while DeviceClickListener
 * indexes the parallel device lists, so each name must sit at the same index as its device. The
 * package-private fields are the state the listener and receiver classes read and write.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.adapter.DeviceListAdapter;
import com.calvitia.bluetoothmessenger.connection.ConnectThread;
import com.calvitia.bluetoothmessenger.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RoomListFragment extends BaseChatFragment {

	/**
	 * Visible only while discovery runs; DiscoveryReceiver toggles it opposite to searchContainer.
	 */
	View cancelContainer;

	private View addContainer;

	/**
	 * Clicking it starts discovery; it is hidden while discovery runs.
	 */
	View searchContainer;

	TextView descriptionText;

	ProgressBar progressBar;

	DeviceListAdapter deviceAdapter;

	/**
	 * Names of bonded devices, at the same indices as bondedDevices.
	 */
	private List<String> deviceNames;
	List<String> foundNames;

	/**
	 * bondedDevices is filled only by loadBondedDevices, which adds without clearing; foundDevices
	 * is cleared at each discovery start.
	 */
	List<BluetoothDevice> bondedDevices, foundDevices;

	/**
	 * Non-null while registered with the activity; set back to null after discovery finishes and
	 * in onDestroy.
	 */
	BroadcastReceiver discoveryReceiver;

	DialogHelper helper;

	BluetoothAdapter bluetoothAdapter;

	/**
	 * The running connection attempt, which DeviceClickListener cancels before starting another.
	 */
	ConnectThread connectThread;

	@Override
	protected void initViews(Bundle savedInstanceState, View view) {
		helper = DialogHelper.getInstance();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		cancelContainer = view.findViewById(R.id.cancel_container);
		addContainer = view.findViewById(R.id.add_container);
		RecyclerView deviceList = (RecyclerView) view.findViewById(R.id.simple_list);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		descriptionText = (TextView) view.findViewById(R.id.description_text);
		searchContainer = view.findViewById(R.id.search_container);

		deviceNames = new ArrayList<>();
		foundNames = new ArrayList<>();
		bondedDevices = new ArrayList<>();
		foundDevices = new ArrayList<>();

		deviceAdapter = new DeviceListAdapter(deviceNames, foundNames, new DeviceClickListener(this));

		deviceList.setLayoutManager(new LinearLayoutManager(activity));
		deviceList.setAdapter(deviceAdapter);
		deviceList.addItemDecoration(new StickyRecyclerHeadersDecoration(deviceAdapter));

		addContainer.setOnClickListener(new HostButtonListener(this));
		searchContainer.setOnClickListener(new JoinButtonListener(this));
		cancelContainer.setOnClickListener(new CancelDiscoveryListener(this));

		// With Bluetooth off, the paired list is loaded later in onActivityResult, matched by
		// request code 5.
		if (bluetoothAdapter.isEnabled()) {
			loadBondedDevices();
		} else {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 5);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_room_list;
	}

	private void loadBondedDevices() {
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		for (BluetoothDevice bt : pairedDevices) {
			// Inserting at index 0 in both lists keeps each name at its device's index, in reverse
			// order of iteration.
			bondedDevices.add(0, bt);
			deviceNames.add(0, bt.getName());
		}
		deviceAdapter.notifyDataSetChanged();

		// With no paired devices, the layout's own description text stays.
		if (bondedDevices.size() > 0)
			descriptionText.setText(R.string.join_in_description);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user declines to enable Bluetooth, nothing is loaded.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			loadBondedDevices();
		}
	}

	final void startDiscovery() {
		// Without the permission, it requests it with code 10 and returns;
		// onRequestPermissionsResult calls back here once the permission is granted.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			activity.showMessage(R.string.access_fine_location_required_notice);
			requestPermissions(new String[]{Manifest.permission
					.ACCESS_FINE_LOCATION}, 10);


		} else {
			// The existing receiver is reused if present, and it is registered again on each call.
			if (discoveryReceiver == null) {
				discoveryReceiver = new DiscoveryReceiver(this);
			}
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			activity.registerReceiver(discoveryReceiver, filter);

			// The ACTION_DISCOVERY_STARTED broadcast makes DiscoveryReceiver clear the previous
			// results.
			bluetoothAdapter.startDiscovery();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 10 matches the request in startDiscovery; other codes are ignored.
			case 10:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startDiscovery();
				} else {
					activity.showMessage(R.string.cannot_search_nearby_notice);
				}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After discovery finishes, the receiver is already unregistered and null, and
		// unregistering it twice would throw.
		if (discoveryReceiver != null) {
			activity.unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
		// Discovery runs on the adapter, not the fragment, so it is stopped here.
		bluetoothAdapter.cancelDiscovery();
	}
}

/*
 * Robolectric tests for the room list, run through a RoomHarness. Each test seeds the shadow
 * Bluetooth adapter and the location permission, clicks the search or cancel views, and fakes the
 * discovery broadcasts by hand. It then reads back the rows, status line, view visibility, dialogs
 * and toasts. The list field is only set once the activity has started, by start or by the test
 * itself. broadcast idles after each intent so assertions see its effect, and rows lays out the
 * RecyclerView before reading holders.
 */
package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.MainActivity;
import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.adapter.DeviceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own harness and
     * activity.
     */
    final RoomHarness app = new RoomHarness();
    /**
     * start registers this device as bonded, and the search test expects it in the "Recent"
     * section.
     */
    final BluetoothDevice paired = RoomHarness.device("00:11:22:33:44:30", "Pairedphone");
    /**
     * Stays null until start runs, or until a test assigns it from the shown fragment.
     */
    RoomListFragment list;

    private void start(boolean locationGranted) {
        // The bonded set is seeded before the harness starts, so the list built at startup can
        // already include the paired device.
        shadowOf(app.adapter).setBondedDevices(Collections.singleton(paired));
        if (locationGranted) {
            // With the permission granted up front, a search click can start discovery without
            // first asking for permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        app.start();
        list = (RoomListFragment) app.shown();
    }

    private void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        // Discovery started and finished intents carry no device, so null just skips the extra.
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        app.activity.sendBroadcast(intent);
        // Running the looper lets the registered receiver handle the intent before the caller
        // asserts.
        app.idle();
    }

    private RecyclerView deviceList() {
        RecyclerView view = app.activity.findViewById(R.id.simple_list);
        // Without a measure and layout pass the RecyclerView has no bound holders, and
        // findViewHolderForAdapterPosition would return null.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 1000);
        return view;
    }

    private List<String> rows() {
        RecyclerView view = deviceList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.deviceAdapter.getItemCount(); i++) {
            // A fresh header holder is bound for each position, so its text is that row's section,
            // such as "Nearby" or "Recent".
            DeviceHolder header = list.deviceAdapter.onCreateHeaderViewHolder(view);
            list.deviceAdapter.onBindHeaderViewHolder(header, i);
            TextView item = view.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.simple_text);
            // Builds strings such as "Nearby: Nearphone" so a whole list can be compared at once.
            rows.add(((TextView) header.itemView.findViewById(R.id.simple_text)).getText() + ": " + item.getText());
        }
        return rows;
    }

    private String status() {
        return list.descriptionText.getText().toString();
    }

    @Test
    public void searchListsFoundDevicesAboveRecent() {
        // Started without the permission, so the first click may only ask for it and must not
        // start discovery.
        start(false);
        app.activity.findViewById(R.id.search_container).performClick();
        assertFalse(app.adapter.isDiscovering());
        // Grants the permission and then answers the activity's last request code, as the system
        // would after the user agrees; only then does discovery begin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.activity.onRequestPermissionsResult(shadowOf(app.activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(app.adapter.isDiscovering());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals("Searching for rooms nearby…", status());
        assertEquals(View.VISIBLE, list.progressBar.getVisibility());
        assertEquals(View.VISIBLE, list.cancelContainer.getVisibility());
        assertEquals(View.GONE, list.searchContainer.getVisibility());

        // The device with a null name is listed as "Unknown device". The later find sits above the
        // earlier one, and both sit above the bonded device.
        broadcast(BluetoothDevice.ACTION_FOUND, RoomHarness.device("00:11:22:33:44:31", "Nearphone"));
        broadcast(BluetoothDevice.ACTION_FOUND, RoomHarness.device("00:11:22:33:44:32", null));
        assertEquals(List.of("Nearby: Unknown device", "Nearby: Nearphone", "Recent: Pairedphone"), rows());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals("Tap a room to join it.", status());
        assertEquals(View.GONE, list.progressBar.getVisibility());
        assertEquals(View.VISIBLE, list.searchContainer.getVisibility());
        // Once discovery finishes the receiver is cleared, so the late ACTION_FOUND adds nothing
        // and the count stays at 3.
        assertNull(list.discoveryReceiver);
        broadcast(BluetoothDevice.ACTION_FOUND, RoomHarness.device("00:11:22:33:44:33", "Latephone"));
        assertEquals(3, rows().size());
    }

    @Test
    public void tappingARowConnectsThatDevice() throws Exception {
        start(true);
        app.activity.findViewById(R.id.search_container).performClick();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothDevice.ACTION_FOUND, RoomHarness.device("00:11:22:33:44:34", "Nearphone"));
        // a closed socket makes every connect fail, and the failure names the device tried
        paired.createRfcommSocketToServiceRecord(app.activity.getUuid()).close();

        // Position 1 is the paired device, because the single found row sits above it. Tapping a
        // row also stops discovery.
        deviceList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_container).performClick();
        assertFalse(app.adapter.isDiscovering());
        // Polling is needed because the failure toast only appears after the connect attempt has
        // ended.
        app.await(() -> "Could not connect to Pairedphone.".equals(ShadowToast.getTextOfLatestToast()));
        // Position 0 is the found device, so the second toast must name it.
        deviceList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_container).performClick();
        app.await(() -> "Could not connect to Nearphone.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchAfterBluetoothTurnedOnOutsideTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the adapter off, setting up the activity starts an enable request, which is then
        // answered below.
        shadowOf(app.adapter).setEnabled(false);
        app.activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        app.idle();
        list = (RoomListFragment) app.shown();
        Intent request = shadowOf(app.activity).getNextStartedActivity();
        // The request is answered as cancelled, as if the user refused. Bluetooth is then turned
        // on outside the app.
        shadowOf(app.activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(app.adapter).setEnabled(true);

        app.activity.findViewById(R.id.search_container).performClick();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        BluetoothDevice near = RoomHarness.device("00:11:22:33:44:35", "Nearphone");
        broadcast(BluetoothDevice.ACTION_FOUND, near);
        // No bonded devices were seeded in this test, so the found device is the only row.
        assertEquals(List.of("Nearby: Nearphone"), rows());

        // Closing this device's socket makes the tap's connect fail with a toast naming Nearphone.
        near.createRfcommSocketToServiceRecord(app.activity.getUuid()).close();
        deviceList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_container).performClick();
        app.await(() -> "Could not connect to Nearphone.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelStopsDiscoveryAndNothingFoundIsSaid() {
        start(true);
        app.activity.findViewById(R.id.search_container).performClick();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        app.activity.findViewById(R.id.cancel_container).performClick();
        assertFalse(app.adapter.isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // The paired device is still listed as recent, yet the status says nothing was found. The
        // message therefore follows found devices only.
        assertEquals("No room found nearby. Search again, or host your own room.", status());
    }

    private String dialogText() {
        // Reads the message of the most recent dialog through the framework's standard message id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void locationPermissionIsAskedAndRefusalSaid() {
        start(false);
        app.activity.findViewById(R.id.search_container).performClick();
        // Idling lets the permission explanation dialog appear before its text is read.
        app.idle();
        assertFalse(app.adapter.isDiscovering());
        assertEquals("Searching for nearby rooms needs the location permission.", dialogText());
        // Answers the same request with a denial; the dialog text then changes and discovery stays
        // off.
        app.activity.onRequestPermissionsResult(shadowOf(app.activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        app.idle();
        assertEquals("Without the location permission nearby rooms cannot be found.", dialogText());
        assertFalse(app.adapter.isDiscovering());
    }

    @Test
    public void searchNeedsBluetooth() {
        start(true);
        // Bluetooth is turned off after startup, so the search click must only show the toast.
        shadowOf(app.adapter).setEnabled(false);
        app.activity.findViewById(R.id.search_container).performClick();
        app.idle();
        assertEquals("Please turn Bluetooth on first.", ShadowToast.getTextOfLatestToast());
        assertFalse(app.adapter.isDiscovering());
    }
}

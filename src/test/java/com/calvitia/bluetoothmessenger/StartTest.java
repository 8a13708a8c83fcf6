/*
 * Checks the room list on start. The rows helper does not rely on layout; for each adapter
 * position it creates and binds a header holder and an item holder by hand and joins their texts
 * as "header: item". One test has Bluetooth on with two paired devices. The other starts with
 * Bluetooth off and checks that an enable request goes out and the list stays empty until the
 * request's result arrives.
 */
package com.calvitia.bluetoothmessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.calvitia.bluetoothmessenger.adapter.DeviceHolder;
import com.calvitia.bluetoothmessenger.adapter.DeviceListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.simple_list);
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        FrameLayout parent = new FrameLayout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own header, so a row reads like "Recent: <device name>".
            DeviceHolder header = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(header, i);
            DeviceHolder item = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(item, i);
            rows.add(text(header) + ": " + text(item));
        }
        return rows;
    }

    private static String text(DeviceHolder holder) {
        return ((android.widget.TextView) holder.itemView.findViewById(R.id.simple_text)).getText().toString();
    }

    @Test
    public void roomListShowsPairedDevicesUnderRecent() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // contains() is used below, so the test does not depend on the order of the bonded set.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device("00:11:22:33:44:01", "Alice"), device("00:11:22:33:44:02", "Bob"))));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> rows = rows(activity);
        assertEquals(2, rows.size());
        assertEquals(true, rows.contains("Recent: Alice"));
        assertEquals(true, rows.contains("Recent: Bob"));
    }

    @Test
    public void bluetoothOffAsksToEnableThenLists() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device("00:11:22:33:44:03", "Carol"))));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The enable request is the first started activity, and it is kept so its result can be
        // fed back below.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals(0, rows(activity).size());

        // receiveResult only delivers RESULT_OK; the shadow adapter stays off unless it is turned
        // on here first.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Recent: Carol"), rows(activity));
    }
}

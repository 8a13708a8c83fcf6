/*
 * Serves both device rows and section headers: the same text view receives either a device name or
 * the section title chosen from the position.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;

public class DeviceHolder extends RecyclerView.ViewHolder {

    int position = -1;

    final DeviceListAdapter adapter;

    private View container;
    private TextView text;

    public DeviceHolder(DeviceListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        container = view.findViewById(R.id.list_container);
        text = (TextView)view.findViewById(R.id.simple_text);

        // Header rows are built with this class too, so the header layout must also contain
        // list_container and simple_text.
        container.setOnClickListener(new DeviceClickListener(this, adapter));
    }

    public void bindItem(int position) {
        this.position = position;

        // With 3 nearby and 2 recent devices, positions 0 to 2 read nearbyDevices, and position 4
        // reads recentDevices at index 1.
        String device = adapter.isRecentItem(position) ?
            adapter.recentDevices.get(position - adapter.nearbyDevices.size()) :
            adapter.nearbyDevices.get(position);

        text.setText(device);
    }

    public void bindHeader(int position) {
        int res = adapter.isRecentItem(position) ? R.string.recent : R.string.nearby;
        text.setText(res);
    }
}

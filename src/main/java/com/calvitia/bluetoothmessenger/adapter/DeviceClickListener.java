/*
 * Passes the tapped row's last bound position to the adapter's selection listener, and does
 * nothing when no listener is set. The position counts nearby rows first, then recent rows.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

class DeviceClickListener implements View.OnClickListener {

    final DeviceHolder holder;

    final DeviceListAdapter adapter;

    DeviceClickListener(DeviceHolder holder, DeviceListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onItemSelected(holder.position);
        }
    }
}

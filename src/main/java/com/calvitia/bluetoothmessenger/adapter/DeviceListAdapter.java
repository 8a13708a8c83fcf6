/*
 * Presents one list made of the nearby device names followed by the recent ones, with a sticky
 * header above each group from the sticky headers RecyclerView library. Rows and headers both use
 * DeviceHolder. The holder reads the two lists and isRecentItem to pick what to show, and a tapped
 * row's position is passed to the ItemSelectionListener.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.calvitia.bluetoothmessenger.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceHolder> implements StickyRecyclerHeadersAdapter<DeviceHolder> {

    private Context context;
    ItemSelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Both lists are held by reference, so the count and the position mapping follow their current
     * sizes.
     */
    List<String> recentDevices;
    List<String> nearbyDevices;

    public DeviceListAdapter(List<String> recentDevices, List<String> nearbyDevices, ItemSelectionListener listener) {
        this.recentDevices = recentDevices;
        this.nearbyDevices = nearbyDevices;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return recentDevices.size() + nearbyDevices.size();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public DeviceHolder createHeaderHolder(ViewGroup parent) {
        if (context == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.list_header_simple, parent, false);
        return new DeviceHolder(this, view);
    }

    @Override
    public void onBindViewHolder(DeviceHolder deviceHolder, int i) {
        bindItem(deviceHolder, i);
    }

    public void bindItem(DeviceHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public DeviceHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createHeaderHolder(viewGroup);
    }

    public void bindHeader(DeviceHolder holder, int position) {
        holder.bindHeader(position);
    }

    /**
     * The library groups consecutive rows with the same id under one header. Nearby rows get id 1
     * and recent rows id 0, so with 3 nearby and 2 recent devices, positions 0 to 2 share one
     * header and positions 3 to 4 share another.
     */
    @Override
    public long getHeaderId(int position) {
        return isRecentItem(position) ? 0 : 1;
    }

    public DeviceHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.list_item_simple, parent, false);
        return new DeviceHolder(this, view);
    }

    /**
     * The position passed here is that of a row in the group, which is how bindHeader picks the
     * section title.
     */
    @Override
    public void onBindHeaderViewHolder(DeviceHolder holder, int position) {
        bindHeader(holder, position);
    }

    // Nearby devices come first, recent devices follow them.
    public boolean isRecentItem(int position) {
        return position >= nearbyDevices.size();
    }
}

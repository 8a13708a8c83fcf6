/*
 * Toggles selection on a photo tap. Tapping the selected photo sets the index back to -1, tapping
 * another moves the selection to it, and the list is rebound so only that item shows its overlay.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

class PhotoSelectClickListener implements View.OnClickListener {

    final PhotoHolder holder;

    PhotoSelectClickListener(PhotoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.position == holder.adapter.selectedPosition) {
            holder.adapter.selectedPosition = -1;
        } else {
            holder.adapter.selectedPosition = holder.position;
        }
        holder.adapter.notifyDataSetChanged();
    }
}

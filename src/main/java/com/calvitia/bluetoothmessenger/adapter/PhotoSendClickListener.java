/*
 * Sends the photo of the tapped row. The selection is cleared, the row's path is passed to the
 * listener if one is set, and the list is rebound so the overlay disappears.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

class PhotoSendClickListener implements View.OnClickListener {

    final PhotoHolder holder;

    final PhotoAdapter adapter;

    PhotoSendClickListener(PhotoHolder holder, PhotoAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        holder.adapter.selectedPosition = -1;
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onPhotoSend(holder.adapter.photoPaths.get(holder.position));
        }
        holder.adapter.notifyDataSetChanged();
    }
}

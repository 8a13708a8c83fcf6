/*
 * Selects the tapped swatch. A tap on the swatch already selected does nothing. Otherwise the new
 * index is stored, reported to the listener if there is one, and the whole grid is rebound so the
 * ring moves from the old cell to the new one.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

class ColorClickListener implements View.OnClickListener {

    final ColorHolder holder;

    final ColorAdapter adapter;

    ColorClickListener(ColorHolder holder, ColorAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (holder.adapter.selectedColor != holder.position) {
            holder.adapter.selectedColor = holder.position;
            if (holder.adapter.listener != null) {
                holder.adapter.listener.onItemSelected(holder.position);
            }
            holder.adapter.notifyDataSetChanged();
        }
    }
}

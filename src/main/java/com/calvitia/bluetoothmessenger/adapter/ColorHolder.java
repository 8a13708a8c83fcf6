/*
 * Binds one colour swatch: it shows the adapter's initials in the given colour and draws a ring
 * background only on the cell whose position equals the adapter's selected index.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.widget.AvatarTextWidget;

public class ColorHolder extends RecyclerView.ViewHolder {

    /**
     * Stays -1 until bind runs; the click listener reads it as the swatch index.
     */
    int position = -1;

    final ColorAdapter adapter;

    private AvatarTextWidget colorText;

    public ColorHolder(ColorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        colorText = (AvatarTextWidget)view.findViewById(R.id.color_text);

        colorText.setOnClickListener(new ColorClickListener(this, adapter));
    }

    public void bind(int position, int color) {
        this.position = position;

        colorText.setIsInsideGrid(true);
        colorText.setDirectName(adapter.directName);
        colorText.setColor(color);

        // With selectedColor 2, only the cell bound at position 2 gets the ring. Every other cell
        // has its background cleared, which also drops a ring left over from recycling.
        if (this.position == adapter.selectedColor) {
            colorText.setBackgroundResource(R.drawable.transparent_circle_background);
        } else {
            colorText.setBackgroundDrawable(null);
        }
    }
}

/*
 * Handles taps on the avatar of an incoming text message, cycling its details line between showing
 * the sender name and being hidden.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

import com.calvitia.bluetoothmessenger.model.HeaderMode;

class LeftNameToggleListener implements View.OnClickListener {

    final ChatMessageHolder holder;

    final ChatAdapter adapter;

    LeftNameToggleListener(ChatMessageHolder holder, ChatAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (holder.message != null && holder.message.isLeft()) {
            if (holder.message.isNameHeader()) {
                holder.leftDetailsText.setVisibility(View.GONE);
                holder.message.setHeaderMode(HeaderMode.HIDDEN);
            } else {
                // In time mode the details line is already visible, so only a hidden line needs
                // showing before its text is switched to the name.
                if (!holder.message.isTimeHeader()) {
                    holder.leftDetailsText.setVisibility(View.VISIBLE);
                }
                holder.leftDetailsText.setText(holder.message.getSenderName());
                holder.message.setHeaderMode(HeaderMode.NAME);
            }
        }
    }
}

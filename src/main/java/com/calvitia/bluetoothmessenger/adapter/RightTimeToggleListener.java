/*
 * Handles taps on outgoing text, switching its details line between the time and hidden and
 * storing the mode in the message. Unlike the left side, there is no name mode, and rows that are
 * not outgoing text are ignored.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

import com.calvitia.bluetoothmessenger.model.HeaderMode;

class RightTimeToggleListener implements View.OnClickListener {

    final ChatMessageHolder holder;

    final ChatAdapter adapter;

    RightTimeToggleListener(ChatMessageHolder holder, ChatAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (holder.message != null && holder.message.isRight()) {
            if (holder.message.isTimeHeader()) {
                holder.rightDetailsText.setVisibility(View.GONE);
                holder.message.setHeaderMode(HeaderMode.HIDDEN);
            } else {
                holder.rightDetailsText.setText(holder.message.getTime());
                holder.rightDetailsText.setVisibility(View.VISIBLE);
                holder.message.setHeaderMode(HeaderMode.TIME);
            }
        }
    }
}

/*
 * Handles taps on an incoming text or image message. It switches the details line to the time, or
 * hides it when it already shows the time, and stores the new mode in the message.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

import com.calvitia.bluetoothmessenger.model.HeaderMode;

class LeftTimeToggleListener implements View.OnClickListener {

    final ChatMessageHolder holder;

    final ChatAdapter adapter;

    LeftTimeToggleListener(ChatMessageHolder holder, ChatAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (holder.message != null && (holder.message.isLeft() || holder.message.isImageLeft())) {
            if (holder.message.isTimeHeader()) {
                holder.leftDetailsText.setVisibility(View.GONE);
                holder.message.setHeaderMode(HeaderMode.HIDDEN);
            } else {
                // Name mode only changes the text, since bind already shows the details line for a
                // text row in name mode.
                if (!holder.message.isNameHeader()) {
                    holder.leftDetailsText.setVisibility(View.VISIBLE);
                }
                holder.leftDetailsText.setText(holder.message.getTime());
                holder.message.setHeaderMode(HeaderMode.TIME);
            }
        }
    }
}

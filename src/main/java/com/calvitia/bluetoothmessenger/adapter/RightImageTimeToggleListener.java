/*
 * Handles taps on an outgoing image, switching its details line between the time and hidden. It
 * stores the new mode in the message so a later bind repeats it. Taps on rows of any other kind
 * are ignored.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.view.View;

import com.calvitia.bluetoothmessenger.model.HeaderMode;

class RightImageTimeToggleListener implements View.OnClickListener {

    final ChatMessageHolder holder;

    final ChatAdapter adapter;

    RightImageTimeToggleListener(ChatMessageHolder holder, ChatAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (holder.message != null && holder.message.isImageRight()) {
            if (holder.message.isTimeHeader()) {
                holder.rightImageDetailsText.setVisibility(View.GONE);
                holder.message.setHeaderMode(HeaderMode.HIDDEN);
            } else {
                holder.rightImageDetailsText.setText(holder.message.getTime());
                holder.rightImageDetailsText.setVisibility(View.VISIBLE);
                holder.message.setHeaderMode(HeaderMode.TIME);
            }
        }
    }
}

/*
 * Runnable posted when a public_status message arrives. It sets the room status text to public or
 * private. parseBoolean yields true only for "true" in any case, so any other text shows private.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.R;

class PublicStatusUpdater implements Runnable {
    final boolean isPublic;
    final ClientMessageHandler handler;

    PublicStatusUpdater(ClientMessageHandler clientMessageHandler, boolean isPublic) {
        this.handler = clientMessageHandler;
        this.isPublic = isPublic;
    }

    @Override
    public void run() {
        if (this.isPublic) {
            this.handler.fragment.roomStatusText.setText(R.string.this_room_is_currently_public);
        } else {
            this.handler.fragment.roomStatusText.setText(R.string.this_room_is_currently_private);
        }
    }
}

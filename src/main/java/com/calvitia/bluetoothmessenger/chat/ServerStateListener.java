package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.util.PublicTimeCallback;

/**
 * Applies the host's public or private choice and saves it in settings.
 */
class ServerStateListener implements PublicTimeCallback {
    final RoomFragment chat;

    ServerStateListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void onPublicTimeSelected(boolean isPublic, int seconds) {
        if(isPublic) {
            chat.discoverableRequested = true;
            // seconds is both the requested discoverable time and the stored public time.
            chat.requestDiscoverable(seconds);
        }
        else {
            chat.setPublic(false);
        }
        // -5 stores that the room is not public
        chat.settings.setFirstTimeDiscoverableTime(!isPublic ? -5 : seconds);
    }
}

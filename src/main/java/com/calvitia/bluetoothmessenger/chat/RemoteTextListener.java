package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.adapter.PhotoSendListener;

/**
 * Passes a picked photo path to sendPhotoAsync.
 */
class RemoteTextListener implements PhotoSendListener {
    final RoomFragment chat;

    RemoteTextListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void onPhotoSend(String path) {
        chat.sendPhotoAsync(path);
    }
}

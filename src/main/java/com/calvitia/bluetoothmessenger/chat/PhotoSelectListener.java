/*
 * Bridges the photo adapter's send event to the RoomFragment given at construction, passing the
 * path on unchanged.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.adapter.PhotoSendListener;

/**
 * Passes a picked photo path to sendPhotoAsync.
 */
class PhotoSelectListener implements PhotoSendListener {
    final RoomFragment chat;

    PhotoSelectListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void onPhotoSend(String path) {
        chat.sendPhotoAsync(path);
    }
}

/*
 * Callback receiving the file path of a photo the user chose to send.
 */
package com.calvitia.bluetoothmessenger.adapter;

public interface PhotoSendListener {
    void onPhotoSend(String photo);
}

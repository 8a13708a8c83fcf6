/*
 * Redraws every chat row by telling chatAdapter that its whole data set changed.
 */
package com.calvitia.bluetoothmessenger.chat;

class RefreshAdapterRunnable implements Runnable {
    final RoomFragment chat;

    RefreshAdapterRunnable(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        chat.chatAdapter.notifyDataSetChanged();
    }
}

/*
 * The text is fixed at construction, so the title shown is the value given then.
 */
package com.calvitia.bluetoothmessenger.chat;

/**
 * Sets hostUserText when posted.
 */
class SetTitleRunnable implements Runnable {
    final RoomFragment chat;
    final String text;

    SetTitleRunnable(RoomFragment chat, String text) {
        this.chat = chat;
        this.text = text;
    }

    @Override
    public void run() {
        chat.hostUserText.setText(text);
    }
}

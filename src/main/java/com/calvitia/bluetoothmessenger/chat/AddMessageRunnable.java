/*
 * Appends one ChatMessage to the room's list, refreshes the whole adapter and scrolls so the new
 * entry is in view.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.model.ChatMessage;

class AddMessageRunnable implements Runnable {
    final RoomFragment chat;
    final ChatMessage message;

    AddMessageRunnable(RoomFragment chat, ChatMessage message) {
        this.chat = chat;
        this.message = message;
    }

    @Override
    public void run() {
        chat.messages.add(message);
        chat.chatAdapter.notifyDataSetChanged();
        // add appends at the end, so size() - 1 is the index of the message just added.
        chat.chatList.scrollToPosition(chat.messages.size() - 1);
    }
}

/*
 * Removes the member row for the given index from userListContainer.
 */
package com.calvitia.bluetoothmessenger.chat;

class RemoveViewRunnable implements Runnable {
    final RoomFragment chat;
    final int index;

    RemoveViewRunnable(RoomFragment chat, int index) {
        this.chat = chat;
        this.index = index;
    }

    @Override
    public void run() {
        // This is index + 1; for example, member index 1 removes child 2.
        chat.userListContainer.removeViewAt(index - 1 + 2);
    }
}

/*
 * Runnable that removes one member row from userListContainer at a position offset from the given
 * index.
 */
package com.calvitia.bluetoothmessenger.chat;

class UserViewRemover implements Runnable {
    final int index;
    final RoomFragment fragment;

    UserViewRemover(RoomFragment roomFragment, int index) {
        this.fragment = roomFragment;
        this.index = index;
    }

    @Override
    public void run() {
        // This resolves to index + 1. For example, index 1 removes child 2.
        this.fragment.userListContainer.removeViewAt((this.index - 1) + 2);
    }
}

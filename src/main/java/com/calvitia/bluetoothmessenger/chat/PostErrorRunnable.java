package com.calvitia.bluetoothmessenger.chat;

/**
 * Shows a message through dialogHelper. It is posted by the version check on mismatch.
 */
class PostErrorRunnable implements Runnable {
    final ConnectionDataHandler handler;
    final String text;

    PostErrorRunnable(ConnectionDataHandler handler, String text) {
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void run() {
        handler.chat.dialogHelper.showMessage(handler.chat.activity, text);
    }
}

package com.calvitia.bluetoothmessenger.chat;

/**
 * Shows a message dialog with text fixed when this runnable is created.
 */
class ShowDialogRunnable implements Runnable {
    final String message;
    final ClientMessageHandler handler;

    ShowDialogRunnable(ClientMessageHandler clientMessageHandler, String str) {
        this.handler = clientMessageHandler;
        this.message = str;
    }

    @Override
    public void run() {
        this.handler.fragment.premiumManager.showMessage(this.handler.fragment.activity, this.message);
    }
}

/*
 * Runnable posted through uiHandler on a version mismatch. It shows the prepared text through the
 * fragment's dialogHelper.
 */
package com.calvitia.bluetoothmessenger.chat;

class ShowDialogRunnable implements Runnable {
    final String message;
    final ClientMessageHandler handler;

    ShowDialogRunnable(ClientMessageHandler clientMessageHandler, String message) {
        this.handler = clientMessageHandler;
        this.message = message;
    }

    @Override
    public void run() {
        this.handler.fragment.dialogHelper.showMessage(this.handler.fragment.activity, this.message);
    }
}

/*
 * Runnable posted through the fragment's uiHandler when a user_list arrives. It writes the host
 * participant's name into hostUserText.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.model.Participant;

class NameUpdater implements Runnable {
    final Participant user;
    final ClientMessageHandler handler;

    NameUpdater(ClientMessageHandler clientMessageHandler, Participant participant) {
        this.handler = clientMessageHandler;
        this.user = participant;
    }

    @Override
    public void run() {
        this.handler.fragment.hostUserText.setText(this.user.getName());
    }
}

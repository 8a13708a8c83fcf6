package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.connection.ConnectedThread;
import com.calvitia.bluetoothmessenger.util.ConfirmCallback;

/**
 * Carries out a confirmed kick of the member behind addUserTask.
 */
class KickConfirmCallback implements ConfirmCallback {
    final KickUserClickListener kickClick;

    KickConfirmCallback(KickUserClickListener kickClick) {
        this.kickClick = kickClick;
    }

    @Override
    public void onConfirm() {
        kickClick.addUserTask.chat.dialogHelper.showProgress(kickClick.addUserTask.chat);
        // The lookup and disconnect run under connectionLock, so members and connections change
        // together.
        synchronized (kickClick.addUserTask.chat.connectionLock) {
            ConnectedThread kickTarget = ConnectedThread.findByConnectionId(
                    kickClick.addUserTask.chat.connections, kickClick.addUserTask.user.getId());
            // hideProgress runs on both paths, even when the user has no live connection.
            if(kickTarget == null)
                kickClick.addUserTask.chat.dialogHelper.hideProgress();
            else {
                // The handshake is written first, while the socket is still connected, and only
                // then is the device unpaired and dropped.
                kickTarget.write(kickClick.addUserTask.chat.messageFormatter.encodeKicked());
                kickClick.addUserTask.chat.unpairDevice (kickTarget.getSocket().getRemoteDevice());
                // reason 1: kicked by the host
                kickClick.addUserTask.chat.handleDisconnect (kickTarget, 1);
                kickClick.addUserTask.chat.dialogHelper.hideProgress();
            }
        }
    }
}

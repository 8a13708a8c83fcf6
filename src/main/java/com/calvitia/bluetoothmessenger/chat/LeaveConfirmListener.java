/*
 * Runs once the user confirms leaving the room. A host broadcasts a host-left message, and anyone
 * else sends a "left" message carrying the local member to the host. Both then exit the room.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.util.ConfirmCallback;

class LeaveConfirmListener implements ConfirmCallback {
    final LeaveRoomListener listener;

    LeaveConfirmListener(LeaveRoomListener leaveRoomListener) {
        this.listener = leaveRoomListener;
    }

    @Override
    public void onConfirm() {
        if (this.listener.fragment.isHost) {
            this.listener.fragment.broadcastMessage(this.listener.fragment.messageFormatter.encodeHostLeft());
        } else {
            this.listener.fragment.hostConnection.write(this.listener.fragment.messageFormatter.combineWithSeparator("left", this.listener.fragment.localMember));
        }
        // Setting 3 makes the following onDisconnected show notice_left_room and skip calling
        // exitRoom a second time.
        this.listener.fragment.state = 3;
        this.listener.fragment.activity.exitRoom();
    }
}

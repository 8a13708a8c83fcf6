/*
 * Turns each string received from the room's host into changes to the fragment's state and into
 * chat entries, and turns a dropped link into a notice followed by either a reconnect or an exit.
 * Incoming strings are matched by prefix in a fixed order and split on "||". Widget updates go
 * through the fragment's uiHandler as small Runnables, while member and chat calls go straight to
 * the fragment. The state field written for "kicked" and "host_left" is read later by
 * onDisconnected to pick the notice and decide whether to leave.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.connection.MessageListener;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.model.Participant;
import com.calvitia.bluetoothmessenger.util.Logger;

class ClientMessageHandler implements MessageListener {
    final RoomFragment fragment;

    ClientMessageHandler(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onMessageReceived(String data) {
        Logger.log("receive data: " + data);
        // Only index and number-parse failures are caught here, and they become a broken-data
        // notice. Any other exception leaves this method.
        try {
            handleMessage(data);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            Logger.log("malformed data: " + data);
            this.fragment.addChatMessage(new ChatMessage());
        }
    }

    private void handleMessage(String data) {
        // Branches are tried top to bottom and the first match wins, so image chunks are claimed
        // before any other prefix test.
        if (data.startsWith("image||")) {
            this.fragment.handleImageChunk(this.fragment.hostConnection, data, -1L);
        } else if (data.startsWith("public_status||")) {
            this.fragment.uiHandler.post(new PublicStatusUpdater(this, Boolean.parseBoolean(data.substring("public_status||".length()))));
        } else if (data.startsWith("user_list")) {
            String[] entries = data.split("\\|\\|");
            Participant host = new Participant(entries[1]);
            // The host goes into members directly rather than through addMember, and only its name
            // is posted to the header text.
            this.fragment.members.add(host);
            this.fragment.uiHandler.post(new NameUpdater(this, host));
            for (int i = 2; i < entries.length; i++) {
                this.fragment.addMember(new Participant(entries[i]));
            }
            this.fragment.addMember(this.fragment.localMember);
        } else if (data.equals("kicked")) {
            // This only records why the link is about to close. onDisconnected reads 1 to show
            // kicked_message and exit.
            this.fragment.state = 1;
        } else if (data.equals("host_left")) {
            this.fragment.state = 4;
        } else if (data.startsWith("joined") || data.startsWith("reconnected")) {
            // fields[0] is the event word and also picks the notice text, and fields[1] is an
            // encoded participant. For example, "joined||Ann__7__-65536" shows Ann's join notice
            // and adds her.
            String[] fields = data.split("\\|\\|");
            Participant member = new Participant(fields[1]);
            this.fragment.addChatMessage(new ChatMessage(this.fragment.activity, fields[0], member.getName()));
            this.fragment.addMember(member);
        } else if (data.startsWith("left") || data.startsWith("kicked")) {
            String[] fields = data.split("\\|\\|");
            Participant member = new Participant(fields[1]);
            this.fragment.addChatMessage(new ChatMessage(this.fragment.activity, fields[0], member.getName()));
            // The member is removed by id first and then as an object.
            this.fragment.removeMember(member.getId());
            this.fragment.removeMemberObject(member);
        } else if (data.startsWith("disconnected")) {
            // This is handled like "left", and the event word alone selects the different notice
            // text.
            String[] fields = data.split("\\|\\|");
            Participant member = new Participant(fields[1]);
            this.fragment.addChatMessage(new ChatMessage(this.fragment.activity, fields[0], member.getName()));
            this.fragment.removeMember(member.getId());
            this.fragment.removeMemberObject(member);
        } else if (data.startsWith("update_name")) {
            this.fragment.handleNameUpdate(data);
        } else if (data.startsWith("update_color")) {
            this.fragment.handleColorUpdate(data);
        } else if (data.startsWith("version||")) {
            String version = data.substring("version||".length());
            // An appVersion that differs from the received value raises the compatibility dialog. Equal
            // values stay silent.
            if (!this.fragment.appVersion.equals(version)) {
                this.fragment.uiHandler.post(new ShowDialogRunnable(this, this.fragment.activity.getString(R.string.version_not_compatible, this.fragment.appVersion, this.fragment.hostConnection.getDeviceName(), version)));
            }
        } else if (data.startsWith("full_message")) {
            this.fragment.addChatMessage(new ChatMessage(this.fragment.members, data, this.fragment.cipher));
        } else if (data.startsWith("image_missing_parts||")) {
            this.fragment.resendImageParts(this.fragment.hostConnection, data);
        } else if (data.startsWith("image_completed||")) {
            // replace strips every occurrence of the prefix, and what remains is the key into
            // pendingMessages.
            String uuid = data.replace("image_completed||", "");
            // pendingMessages is only touched while holding pendingMessagesLock.
            synchronized (this.fragment.pendingMessagesLock) {
                this.fragment.pendingMessages.remove(uuid);
            }
        } else if (data.startsWith("max_device_size||")) {
            // With maxPhotoSize at 800, an announced 600 is ignored and 1200 raises it.
            int maxSize = Integer.parseInt(data.replace("max_device_size||", ""));
            // This only ever raises maxPhotoSize. A smaller announced value is ignored.
            if (maxSize > this.fragment.maxPhotoSize) {
                this.fragment.maxPhotoSize = maxSize;
            }
        } else if (data.startsWith("dice_target")) {
            // Fields are 1 roller, 2 rollFor (0 means a roll for oneself), 3 target, 4 sides and 5
            // result.
            String[] fields = data.split("\\|\\|");
            String rollUser = fields[1];
            boolean forSelf = Integer.parseInt(fields[2]) == 0;
            int sides = Integer.parseInt(fields[4]);
            int result = Integer.parseInt(fields[5]);
            this.fragment.addChatMessage(forSelf ? new ChatMessage(rollUser, sides, result) : new ChatMessage(rollUser, fields[3], sides, result));
        } else if (data.startsWith("dice_everyone")) {
            String[] fields = data.split("\\|\\|");
            // Fields are 1 roller, 2 sides and 3 the preformatted results text.
            this.fragment.addChatMessage(new ChatMessage(fields[1], Integer.parseInt(fields[2]), fields[3]));
        } else {
            // Any unrecognised string is shown as a broken-data notice.
            this.fragment.addChatMessage(new ChatMessage());
        }
    }

    @Override
    public void onDisconnected() {
        int resId;
        // 1 means kicked, 3 means left by choice, 4 means the host left, and 2 means the
        // connection was lost.
        switch (this.fragment.state) {
            case 1:
                resId = R.string.kicked_message;
                break;
            case 2:
            // Any state other than 1, 3 or 4 is rewritten to 2, so the check below then
            // reconnects.
            default:
                this.fragment.state = 2;
                resId = R.string.disconnected_message;
                break;
            case 3:
                resId = R.string.notice_left_room;
                break;
            case 4:
                resId = R.string.host_left_message;
                break;
        }
        this.fragment.activity.showMessage(resId);
        // Only a lost connection shows reconnect progress. reconnectStartTime is set right before
        // reconnect.
        if (this.fragment.state == 2) {
            this.fragment.activity.showProgress(R.string.reconnecting);
            this.fragment.reconnectStartTime = System.currentTimeMillis();
            this.fragment.reconnect();
        } else if (!this.fragment.destroyed && this.fragment.state != 3) {
            this.fragment.activity.exitRoom();
        }
    }
}

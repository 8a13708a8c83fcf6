/*
 * Dispatches each text frame from one connection by its prefix: chat text, image chunks and
 * acknowledgements, join and reconnect names, name and color updates, version checks, leave
 * notices and dice rolls. Text, join, name, color and dice frames are also relayed through
 * broadcastToConnections with the sender's id. Member lookups and member row updates run under
 * connectionLock. A lost link goes to handleDisconnect only while it is still listed in
 * connections.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.model.Participant;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;
import com.calvitia.bluetoothmessenger.connection.MessageListener;
import com.calvitia.bluetoothmessenger.util.Logger;

import java.util.Date;

class ConnectionDataHandler implements MessageListener {
    final RoomFragment chat;
    /**
     * This is the one link whose frames this listener receives. Its connection id identifies the
     * sender.
     */
    final ConnectedThread connection;

    ConnectionDataHandler(RoomFragment chat, ConnectedThread connection) {
        this.chat = chat;
        this.connection = connection;
    }

    @Override
    public void onDisconnected() {
        // After the fragment is destroyed, a lost link is ignored.
        if(!chat.destroyed) {
            synchronized (chat.connectionLock) {
                // A connection no longer in connections is not handled again.
                if (chat.connections.contains(connection)) {
                    // reason 2: connection lost
                    chat.handleDisconnect(connection, 2);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(String data) {
        Logger.log("receive data: " + data);
        // deviceId is used as the sender's Participant id in members lookups and is passed to
        // every relay.
        long deviceId = connection.getConnectionId();
        if(data.startsWith("image||"))
            chat.handleImageChunk(connection, data, deviceId);
        else if (data.startsWith("message||")) {
            // For "message||abc" the split gives ["message", "abc"]. A frame with nothing after
            // the prefix yields one part and is dropped. Only the piece up to the next "||" is
            // used.
            String messageParts[] = data.split("\\|\\|");
            if(messageParts.length < 2) return;
            String message = messageParts[1];
            String formattedMessage = chat.cipher.decrypt(message);
            // Falls back to the raw text when decrypt returns null.
            if(formattedMessage == null) formattedMessage = message;
            // The timestamp is taken on receipt, not sent by the other side.
            Date date = new Date();
            long timestamp = date.getTime();
            Participant connectedMember;
            synchronized (chat.connectionLock) {
                connectedMember = Participant.findById(chat.members, deviceId);
            }
            // The decrypted text, or the raw text, is what gets re-encoded and relayed.
            String formattedBroadcast = chat.messageFormatter.encodeFullMessage(timestamp,
                    connectedMember, formattedMessage);
            chat.broadcastToConnections(deviceId, formattedBroadcast);
            chat.addChatMessage(new ChatMessage(formattedMessage, date, connectedMember));
        }
        else if(data.startsWith("init_name||") || data.startsWith("reconnect_me||")) {
            String dataParts[] = data.split("\\|\\|");
            if(dataParts.length < 2) return;
            String name = dataParts[1];
            // Only the name is supplied. The color this constructor sets is what the existing
            // member takes.
            Participant connectedMember = new Participant(name);
            String broadcastMessage;
            synchronized (chat.connectionLock) {
                int connectedIndex = Participant.indexOfId(chat.members, deviceId);
                // A sender with no member entry is dropped before anything is shown or relayed.
                if(connectedIndex == -1) return;
                Participant existingMember = chat.members.get(connectedIndex);
                String eventName;
                existingMember.setName(connectedMember.getName());
                existingMember.setColor(connectedMember.getColor());
                // The member row and the connection's device name both follow the stored name.
                chat.updateMemberName(connectedIndex, existingMember.getName());
                connection.setDeviceName(existingMember.getName());
                if(data.startsWith("init_name||"))
                    eventName = "joined";
                else eventName = "reconnected";
                broadcastMessage = chat.messageFormatter.combineWithSeparator(eventName, existingMember);
                chat.addChatMessage(new ChatMessage(
                        chat.activity, eventName, existingMember.getName()));
            }
            // The relay runs after the lock is released.
            chat.broadcastToConnections(deviceId, broadcastMessage);
            // An init_name frame may carry a third field with the sender's max photo size, e.g.
            // "init_name||Ann||1024". The room keeps the largest value seen and broadcasts it to
            // all. A smaller value or a bad number changes nothing, and the join has already been
            // relayed.
            if(data.startsWith("init_name||") && dataParts.length > 2) {
                int maxPhotoSize;
                try {
                    maxPhotoSize = Integer.parseInt(dataParts[2]);
                } catch (NumberFormatException e) {
                    return;
                }
                synchronized (chat.connectionLock) {
                    if (maxPhotoSize > chat.maxPhotoSize) {
                        chat.maxPhotoSize = maxPhotoSize;
                        broadcastMessage = chat.messageFormatter.encodeMaxDeviceSize(chat.maxPhotoSize);
                        chat.broadcastMessage(broadcastMessage);
                    }
                }
            }
        }
        else if(data.startsWith("update_name")) {
            // The frame is relayed with an end marker before it is applied locally.
            // handleNameUpdate returns the new name for the connection.
            chat.broadcastToConnections(deviceId, chat.messageFormatter.appendEndMarker(data));
            String newName = chat.handleNameUpdate(data);
            connection.setDeviceName(newName);
        }
        else if(data.startsWith("update_color")) {
            chat.broadcastToConnections(deviceId, chat.messageFormatter.appendEndMarker(data));
            chat.handleColorUpdate(data);
        }
        else if(data.startsWith("version||")) {
            // "version||1.2" gives "1.2".
            String version = data.substring("version||".length());
            // Only a mismatch is answered. The error is shown through uiHandler, and this side's
            // appVersion is sent back.
            if(!chat.appVersion.equals(version)) {
                String message = chat.activity.getString(R.string.version_not_compatible,
                        chat.appVersion, connection.getDeviceName(), version);
                chat.uiHandler.post(new PostErrorRunnable(this, message));
                connection.write(chat.messageFormatter.encodeVersion(chat.appVersion));
            }
        }
        else if(data.startsWith("image_missing_parts||")) {
            chat.resendImageParts(connection, data);
        }
        else if(data.startsWith("image_completed||")) {
            // replace strips every occurrence of the prefix, leaving the image id.
            String imageId = data.replace("image_completed||", "");
            chat.markImageConfirmed(imageId, connection);
        }
        else if(data.startsWith("left")) {
            synchronized (chat.connectionLock) {
                // reason 3: the user left
                chat.handleDisconnect(connection, 3);
            }
        }
        else if(data.startsWith("dice_target")) {
            String dataSplit[] = data.split("\\|\\|");
            // Fields are rollUser, rollFor, targetUser, sides and result. Fewer than 6 fields or
            // any non-number drops the message.
            if(dataSplit.length < 6) return;
            String rollUser = dataSplit[1];
            int rollFor;
            int sides;
            int result;
            try {
                rollFor = Integer.parseInt(dataSplit[2]);
                sides = Integer.parseInt(dataSplit[4]);
                result = Integer.parseInt(dataSplit[5]);
            } catch (NumberFormatException e) {
                return;
            }
            ChatMessage message;
            if(rollFor == 0) {
                // rollFor 0 ignores the targetUser field.
                message = new ChatMessage(rollUser, sides, result);
            }
            else {
                String targetUser = dataSplit[3];
                message = new ChatMessage(rollUser, targetUser, sides, result);
            }
            chat.addChatMessage(message);
            // The roll is shown locally first, then relayed with an end marker.
            chat.broadcastToConnections(deviceId, chat.messageFormatter.appendEndMarker(data));
        }
        else if(data.startsWith("dice_everyone")) {
            String splits[] = data.split("\\|\\|");
            // Fields are rollUser, sides and results. Sides must parse as an int.
            if(splits.length < 4) return;
            int sides;
            try {
                sides = Integer.parseInt(splits[2]);
            } catch (NumberFormatException e) {
                return;
            }
            // The results field is passed on as one string and is not parsed.
            chat.addChatMessage(new ChatMessage(splits[1], sides, splits[3]));
            chat.broadcastToConnections(deviceId, chat.messageFormatter.appendEndMarker(data));
        }
    }
}

/*
 * Applies a color or name change to the local member and shares it. The change is encoded by
 * messageFormatter, stored on localMember, then broadcast to every connection by a host or written
 * to hostConnection by a guest. A note is added to the local chat.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.SettingsResultListener;
import com.calvitia.bluetoothmessenger.model.ChatMessage;

class ChatSettingListener implements SettingsResultListener {
    final RoomFragment chat;

    ChatSettingListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void onColorChanged(int newColor) {
        // An unchanged color sends nothing and adds no chat note.
        if(chat.localMember.getColor() == newColor) return;
        // The update is encoded from the id and the new value, so the order relative to setColor
        // does not change it.
        String updateData = chat.messageFormatter.encodeUpdateColor(chat.localMember.getId(), newColor);
        chat.localMember.setColor(newColor);
        if(chat.isHost)
            chat.broadcastMessage(updateData);
        else chat.hostConnection.write(updateData);
        // The color note is built from the "you" string alone.
        chat.addChatMessage(new ChatMessage(chat.getString(R.string.you)));
    }

    @Override
    public void onNameChanged(String newName) {
        // An unchanged name is ignored, the same as an unchanged color.
        if(!chat.localMember.getName().equals(newName)) {
            String nameUpdate = chat.messageFormatter.encodeUpdateName(
                    chat.localMember.getId(), newName);
            chat.localMember.setName(newName);
            if(chat.isHost) {
                // The host's name sits in hostUserText. A guest's name is in its member row,
                // updated under connectionLock.
                chat.hostUserText.setText(newName);
                chat.broadcastMessage(nameUpdate);
            }
            else {
                synchronized (chat.connectionLock) {
                    chat.updateMemberName(chat.members.indexOf(chat.localMember), newName);
                }
                chat.hostConnection.write(nameUpdate);
            }
            chat.addChatMessage(new ChatMessage(chat.getString(R.string.you), newName));
        }
    }
}

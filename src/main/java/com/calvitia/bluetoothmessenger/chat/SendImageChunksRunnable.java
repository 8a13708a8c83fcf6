/*
 * Resends requested image chunks to one connection. It parses a frame of the form
 * prefix||imageId||indexes and looks up the image's MessageTemplate in pendingMessages. All resend
 * work and writes happen under pendingMessagesLock. Each requested part is written again, and only
 * the final one written is flagged as last.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.model.MessageTemplate;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;

import java.util.LinkedHashSet;
import java.util.Set;

class SendImageChunksRunnable implements Runnable {
    final RoomFragment chat;
    final String data;
    final ConnectedThread connection;

    SendImageChunksRunnable(RoomFragment chat, String data, ConnectedThread connection) {
        this.chat = chat;
        this.data = data;
        this.connection = connection;
    }

    @Override
    public void run() {
        String splitMessage[] = data.split("\\|\\|");
        // A frame without the index list is dropped.
        if(splitMessage.length < 3) return;
        String imageId = splitMessage[1];
        String missingIndexes = splitMessage[2];

        // The whole resend, including writes, holds pendingMessagesLock.
        synchronized (chat.pendingMessagesLock) {
            MessageTemplate template = chat.pendingMessages.get(imageId);
            // Parts are resent only from a known template with no empty parts. An unknown id or an
            // incomplete template sends nothing.
            if(template != null && template.getEmptyIndexes().size() == 0) {
                // With 6 parts, "2,5,2,x,9" keeps 2 and 5. The repeat is dropped by the set, x
                // fails to parse and 9 is out of range.
                String indexes[] = missingIndexes.split(",");
                // LinkedHashSet keeps request order and drops repeats, so the last-part flag lands
                // on the chunk that is actually written last.
                Set<Integer> requestedIndexes = new LinkedHashSet<Integer>();
                for(int ii = 0;ii < indexes.length;ii ++) {
                    int missingIndex;
                    try {
                        missingIndex = Integer.parseInt(indexes[ii]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if(missingIndex >= 0 && missingIndex < template.getPartCount())
                        requestedIndexes.add(missingIndex);
                }
                int sentCount = 0;
                for(int missingIndex : requestedIndexes) {
                    sentCount ++;
                    String missingContent = template.getPart(missingIndex);
                    String newMessageContent = chat.messageFormatter.encodeImage(
                            imageId, template.getPartCount(), missingIndex,
                            missingContent.length(), missingContent.hashCode(),
                            missingContent, sentCount == requestedIndexes.size());
                    connection.write(newMessageContent);
                }
            }
        }
    }
}

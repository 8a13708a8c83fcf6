/*
 * Sends a local image to the room. It decodes the file, scales it so the longer side fits
 * maxPhotoSize and shows it in the chat at once. It then saves the sent copy and sends that copy
 * Base64-encoded in numbered chunks. Each chunk is also stored in a MessageTemplate under
 * pendingMessages by image id, which SendImageChunksRunnable reads to resend missing parts. A host
 * broadcasts every chunk to one snapshot of its connections; a guest writes them to
 * hostConnection.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.calvitia.bluetoothmessenger.connection.ConnectedThread;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.model.MessageTemplate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ImageSendRunnable implements Runnable {
    final RoomFragment chat;
    final String path;

    ImageSendRunnable(RoomFragment chat, String path) {
        this.chat = chat;
        this.path = path;
    }

    @Override
    public void run() {
        File bitmapFile = new File(path);
        // A path with no file sends nothing.
        if(bitmapFile.exists()) {
            Bitmap rawBitmap = BitmapFactory.decodeFile(path);

            int originalWidth = rawBitmap.getWidth();
            int originalHeight = rawBitmap.getHeight();
            // For a square image either side is the longer one.
            int longerSide = originalWidth < originalHeight ? originalHeight : originalWidth;

            boolean needScaling = longerSide > chat.maxPhotoSize;
            int finalWidth = originalWidth, finalHeight = originalHeight;

            if(needScaling) {
                if(originalWidth == originalHeight) {
                    finalWidth = chat.maxPhotoSize;
                    finalHeight = chat.maxPhotoSize;
                }
                else if(originalWidth < originalHeight) {
                    // The width is multiplied before dividing to keep integer precision. For
                    // example, 3000x4000 with maxPhotoSize 1024 gives 1024*3000/4000 = 768 wide
                    // and 1024 high.
                    finalWidth = chat.maxPhotoSize * originalWidth / originalHeight;
                    finalHeight = chat.maxPhotoSize;
                }
                else {
                    finalHeight = chat.maxPhotoSize * originalHeight / originalWidth;
                    finalWidth = chat.maxPhotoSize;
                }
            }

            String fileName = bitmapFile.getName();
            // The current time in milliseconds goes into the image id and the chat entry as a
            // per-send key.
            long uniqueKey = new Date().getTime();

            // The chat entry appears before scaling and saving. Its image path is filled in and
            // the chat refreshed once the file is saved.
            ChatMessage chatMessage = new ChatMessage(finalWidth, finalHeight, fileName, chat.localMember, uniqueKey, true);
            chat.addChatMessage(chatMessage);

            String savedImagePath;
            File savedImageFile;

            if(needScaling) {
                rawBitmap = Bitmap.createScaledBitmap(rawBitmap, finalWidth, finalHeight, false);
                savedImageFile = chat.appUtils.saveBitmap("scaled__" + bitmapFile.getName(), rawBitmap);
            }
            else {
                savedImageFile = chat.appUtils.saveBitmap("original__" + bitmapFile.getName(), rawBitmap);
            }

            // The id joins the file name, localMember's string form, the key and the final size
            // with "___". The same id names the pending template and every chunk.
            String imageId = String.format("%s___%s___%d___%d___%d",
                    fileName, chat.localMember, uniqueKey, rawBitmap.getWidth(), rawBitmap.getHeight());

            savedImagePath = savedImageFile.getAbsolutePath();
            chatMessage.setImagePath(savedImagePath);
            chat.refreshChat();

            InputStream fis = null;
            try {
                fis = chat.activity.getContentResolver().openInputStream(Uri.fromFile(savedImageFile));
                byte[] bytes = chat.appUtils.readAllBytes(fis);
                String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

                // Room is left for the prefix and both end markers inside 7 KB: 7168 - (7 + 12 +
                // 13) = 7136 characters per chunk.
                int maxByteSize = 7 * 1024 - ("image||".length() + "[DATA ENDED]".length() + "[IMAGE ENDED]".length());
                boolean lastPart = false;
                int partCount;

                // Ceiling division: 15000 characters give (15000 + 7135) / 7136 = 3 parts.
                partCount = (encodedImage.length() + maxByteSize - 1) / maxByteSize;
                int indexCounter = 0;
                // The connection list is copied once, so every chunk goes to the same set, and the
                // template gets that same list.
                List<ConnectedThread> connectionList = new ArrayList<ConnectedThread>(chat.connections);
                MessageTemplate template = new MessageTemplate(partCount, connectionList);
                // The template is registered before any chunk is sent, so resend requests can find
                // it.
                chat.pendingMessages.put(imageId, template);

                while(!lastPart) {
                    // When the rest fits, the chunk size shrinks to what is left and this becomes
                    // the last part. The third part of 15000 characters is 15000 - 14272 = 728
                    // long.
                    if(maxByteSize >= encodedImage.length()) {
                        maxByteSize = encodedImage.length();
                        lastPart = true;
                    }
                    String substring = encodedImage.substring(0, maxByteSize);
                    template.setPart(indexCounter, substring);
                    // Each chunk carries the id, part count, index, the length and hashCode of its
                    // text, and a last-part flag.
                    String newMessageContent = chat.messageFormatter.encodeImage(
                            imageId, partCount, indexCounter, substring.length(), substring.hashCode(), substring, lastPart);
                    indexCounter ++;
                    if(chat.isHost) {
                        chat.broadcastToList(connectionList, newMessageContent);
                    }
                    else chat.hostConnection.write(newMessageContent);

                    // The part just sent is cut from the front of the remaining text.
                    if(!lastPart)
                        encodedImage = encodedImage.substring(maxByteSize, encodedImage.length());
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

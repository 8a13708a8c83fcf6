/*
 * Turns chat, naming, color, image-chunk, dice and session events into text frames, each a command
 * keyword followed by "||"-separated fields and closed by the "[DATA ENDED]" marker through
 * appendEndMarker. Only chat text, in encodeFullMessage and encodeMessage, goes through the
 * cipher. setCipher must be called before either of those, otherwise cipher is null and they throw
 * NullPointerException. Participant arguments are written through their toString via %s.
 */
package com.calvitia.bluetoothmessenger.util;

import java.util.List;
import java.util.Locale;

import com.calvitia.bluetoothmessenger.model.Participant;

public class MessageEncoder {
    /**
     * Placed inside an image frame after the data and before the end marker, when encodeImage is
     * told that the chunk is the last one.
     */
    private static final String IMAGE_ENDED = "[IMAGE ENDED]";

    private static final String DATA_ENDED = "[DATA ENDED]";

    private static final String MAX_DEVICE_SIZE = "max_device_size||%d";
    private static final String FULL_MESSAGE = "full_message||%d||%s||%s";
    private static final String UPDATE_NAME = "update_name||%d||%s";
    private static final String RECONNECT_ME = "reconnect_me||%s";
    private static final String INIT_NAME = "init_name||%s||%d";
    private static final String UPDATE_COLOR = "update_color||%d||%d";
    private static final String IMAGE_COMPLETED = "image_completed||%s";
    private static final String IMAGE_MISSING_PARTS = "image_missing_parts||%s||%s";
    /**
     * Fields in order are image id, part count, index, size, hash, data, then either the image end
     * marker or nothing.
     */
    private static final String IMAGE_STRING = "image||%s||%d||%d||%d||%d||%s%s";
    private static final String DICE_EVERYONE = "dice_everyone||%s||%d||%s";
    private static final String DICE_TARGET = "dice_target||%s||%d||%s||%d||%d";

    private static final String USER_LIST = "user_list%s";
    private static final String PUBLIC_STATUS = "public_status||%b";
    private static final String VERSION = "version||%s";

    private static final String HOST_LEFT = "host_left";
    private static final String MESSAGE = "message||%s";
    private static final String KICKED = "kicked";

    private static MessageEncoder instance = new MessageEncoder();

    /**
     * Null until setCipher is called; every caller of the singleton shares it.
     */
    private Crypto cipher;

    private MessageEncoder() {}

    public static MessageEncoder getInstance() {
        return instance;
    }

    public String encodeMaxDeviceSize(int maxSize) {
        // Locale.US keeps numbers as plain ASCII digits whatever the device locale, so the frame
        // reads e.g. "max_device_size||5[DATA ENDED]".
        return appendEndMarker(String.format(Locale.US, MAX_DEVICE_SIZE, maxSize));
    }

    public String encodeUpdateColor(long senderId, int color) {
        return appendEndMarker(String.format(Locale.US, UPDATE_COLOR, senderId, color));
    }

    public String encodeFullMessage(long timestamp, Participant sender, String message) {
        // Double pipes in the text are collapsed to single ones before encryption, so "hi||there"
        // is sent as the cipher of "hi|there".
        String encryptedMessage = cipher.encrypt(message.replace("||", "|"));
        return (appendEndMarker(String.format(Locale.US, FULL_MESSAGE, timestamp, sender,
                encryptedMessage)));
    }

    public String encodeUpdateName(long senderId, String newName) {
        return (appendEndMarker(String.format(Locale.US, UPDATE_NAME, senderId, newName)));
    }

    public String encodeReconnectMe(Participant member) {
        return (appendEndMarker(String.format(RECONNECT_ME, member)));
    }

    public String encodeInitName(Participant member, int maxPhotoSize) {
        return (appendEndMarker(String.format(Locale.US, INIT_NAME, member, maxPhotoSize)));
    }

    public String encodeImageCompleted(String imageId) {
        return (appendEndMarker(String.format(IMAGE_COMPLETED, imageId)));
    }

    public String encodeImage(String imageId, int partCount, int index, int size, int hash,
            String data, boolean endedMessage) {
        // Example: ("img1", 3, 0, 100, 42, "abc", false) gives
        // "image||img1||3||0||100||42||abc[DATA ENDED]"; with true, "[IMAGE ENDED]" sits between
        // "abc" and the end marker.
        return (appendEndMarker(String.format(Locale.US, IMAGE_STRING, imageId, partCount, index, size,
                hash, data, endedMessage ? IMAGE_ENDED : "")));
    }

    public String encodeDiceEveryone(String sender, int sides, String results) {
        return (appendEndMarker(String.format(Locale.US, DICE_EVERYONE, sender, sides,
                results)));
    }

    public String encodeDiceTarget(String sender, int rollFor, String target, int sides,
            int result) {
        return (appendEndMarker(String.format(Locale.US, DICE_TARGET, sender, rollFor,
                target, sides, result)));
    }

    public String combineWithSeparator(String combineThis, Participant withThis) {
        // Joins already-formatted text and a participant with the field separator, then adds the
        // end marker, so the first argument should not carry the marker itself.
        return appendEndMarker(String.format("%s||%s", combineThis, withThis));
    }

    public String encodeImageMissingParts(String imageId, String missingIndexes) {
        return (appendEndMarker(String.format(IMAGE_MISSING_PARTS, imageId, missingIndexes)));
    }

    public String encodeUserList(List<Participant> participants) {
        // An empty list yields "user_list[DATA ENDED]"; two participants give
        // "user_list||p1||p2[DATA ENDED]", with each one written through its toString.
        String s = "";
        for (Participant participant : participants) {
            s += "||" + participant;
        }
        return (appendEndMarker(String.format(USER_LIST, s)));
    }

    public String encodePublicStatus(boolean state) {
        return (appendEndMarker(String.format(PUBLIC_STATUS, state)));
    }

    public void setCipher(Crypto cipher) {
        this.cipher = cipher;
    }

    public String encodeHostLeft() {
        return (appendEndMarker(HOST_LEFT));
    }

    public String encodeMessage(String data) {
        // Collapses pipes as encodeFullMessage does, but the frame carries only the encrypted
        // text, with no timestamp or sender.
        String encryptedMessage = cipher.encrypt(data.replace("||", "|"));
        return (appendEndMarker(String.format(MESSAGE, encryptedMessage)));
    }

    public String encodeKicked() {
        return appendEndMarker(KICKED);
    }

    public String encodeVersion(String version) {
        return (appendEndMarker(String.format(VERSION, version)));
    }

    public String appendEndMarker(String s) {
        return String.format("%s%s", s, DATA_ENDED);
    }
}

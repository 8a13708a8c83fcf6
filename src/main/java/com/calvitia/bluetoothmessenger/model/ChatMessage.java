/*
 * One entry in the chat list. Each constructor fixes its kind: a system notice (broken data,
 * membership events, color or name changes, dice rolls), an own or incoming text, an image sized
 * to fit, or an incoming "full_message" decoded from the wire. Adapters read the kind through the
 * is* predicates. The header mode is assigned after construction, and until then it counts as
 * hidden. The shown flag only goes from false to true.
 */
package com.calvitia.bluetoothmessenger.model;

import android.content.Context;
import android.text.TextUtils;

import com.calvitia.bluetoothmessenger.BluetoothMessengerApplication;
import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.Crypto;
import com.calvitia.bluetoothmessenger.util.Logger;
import com.calvitia.bluetoothmessenger.util.TimeFormatter;

import java.util.Date;
import java.util.List;

public class ChatMessage {
    private static final String SPLIT_REGEX = "\\|\\|";
    private HeaderMode headerMode;
    private String imageName;
    private String imagePath;
    private int height;
    private Participant sender;
    private boolean shown;
    private String text;
    private MessageType type;

    private String time;
    private int width;

    /**
     * Produces the broken-data notice that ClientMessageHandler uses for unrecognised or malformed
     * input.
     */
    public ChatMessage() {
        this.text = BluetoothMessengerApplication.instance.getString(R.string.broken_data);
        this.type = MessageType.SYSTEM;
    }

    /**
     * Images wider than chat_image_width are scaled down, keeping their proportions, with integer
     * division. For example, a maximum of 600 turns 1200x900 into 600x450. Narrower images keep
     * their size and are never enlarged, and a width of 0 skips the division.
     */
    public ChatMessage(int width, int height, String name, Participant sender, long time, boolean own) {
        int imageMaxWidth = BluetoothMessengerApplication.instance.getResources().getDimensionPixelSize(R.dimen.chat_image_width);
        if (imageMaxWidth < width) {
            this.width = imageMaxWidth;
            this.height = (imageMaxWidth * height) / width;
        } else {
            this.width = width;
            this.height = height;
        }
        this.type = own ? MessageType.IMAGE_RIGHT : MessageType.IMAGE_LEFT;
        this.imageName = name;
        this.sender = sender;
        this.time = TimeFormatter.getInstance().formatShortTime(time);
    }

    /**
     * An event word outside these five leaves text null, while the type is still SYSTEM.
     */
    public ChatMessage(Context context, String event, String userName) {
        if ("joined".equals(event)) {
            this.text = context.getString(R.string.join_in_format, userName);
        } else if ("left".equals(event)) {
            this.text = context.getString(R.string.left_room_message, userName);
        } else if ("kicked".equals(event)) {
            this.text = context.getString(R.string.kicked_out_message, userName);
        } else if ("disconnected".equals(event)) {
            this.text = context.getString(R.string.user_disconnected_message, userName);
        } else if ("reconnected".equals(event)) {
            this.text = context.getString(R.string.user_reconnected_message, userName);
        }
        this.type = MessageType.SYSTEM;
    }

    /**
     * The single-string form is the color-change notice for the named user.
     */
    public ChatMessage(String userName) {
        this.text = BluetoothMessengerApplication.instance.getString(R.string.change_color_format, userName);
        this.type = MessageType.SYSTEM;
    }

    public ChatMessage(String rollUser, int sides, int result) {
        // The format arguments run roller, result, sides, which is not the order of the parameters.
        this.text = BluetoothMessengerApplication.instance.getString(R.string.roll_dice_format, rollUser, result,
                sides);
        this.type = MessageType.SYSTEM;
    }

    /**
     * Overloads with three arguments differ only by the type of the third: here it is the
     * preformatted results for everyone's roll.
     */
    public ChatMessage(String rollUser, int sides, String results) {
        this.text = BluetoothMessengerApplication.instance.getString(R.string.roll_dice_everyone_format, rollUser, sides, results);
        this.type = MessageType.SYSTEM;
    }

    public ChatMessage(String oldName, String newName) {
        this.text = BluetoothMessengerApplication.instance.getString(R.string.change_name_format, oldName, newName);
        this.type = MessageType.SYSTEM;
    }

    public ChatMessage(String rollUser, String targetUser, int sides, int result) {
        // The format arguments run roller, result, target, sides.
        this.text = BluetoothMessengerApplication.instance.getString(R.string.roll_dice_for_format, rollUser, result, targetUser,
                sides);
        this.type = MessageType.SYSTEM;
    }

    /**
     * An own outgoing text is shown on the right and has no sender.
     */
    public ChatMessage(String text, Date date) {
        this.text = text;
        this.time = TimeFormatter.getInstance().formatShortTime(date);
        this.type = MessageType.RIGHT;
    }

    public ChatMessage(String text, Date date, Participant sender) {
        this.text = text;
        this.time = TimeFormatter.getInstance().formatShortTime(date);
        this.sender = sender;
        this.type = MessageType.LEFT;
    }

    /**
     * Expects "full_message||time millis||encoded participant||text". The sender is matched by id
     * in members and is null when no member has that id. If there are fewer than four fields, or
     * the time is not a number, the exception reaches the caller. Any other first field leaves
     * every field at its default, including type.
     */
    public ChatMessage(List<Participant> members, String data, Crypto crypto) {
        String[] fields = data.split(SPLIT_REGEX);
        if ("full_message".equals(fields[0])) {
            this.time = TimeFormatter.getInstance().formatShortTime(Long.parseLong(fields[1]));
            String deviceName = fields[2];
            this.sender = Participant.findById(members, new Participant(deviceName).getId());
            this.text = fields[3];
            // A null from decrypt keeps the received text as it is, so text that was never
            // encrypted still shows.
            String decrypted = crypto.decrypt(this.text);
            if (decrypted != null) {
                this.text = decrypted;
            }
            // Only the length is logged, not the message content.
            Logger.log("decrypted message, length: " + this.text.length());
            this.type = MessageType.LEFT;
        }
    }

    public String getText() {
        return this.text;
    }

    public void setHeaderMode(HeaderMode headerMode) {
        this.headerMode = headerMode;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void markShown() {
        this.shown = true;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * This dereferences sender, so call it only on kinds that have one (incoming text, image or
     * full_message with a matched id).
     */
    public String getSenderName() {
        return this.sender.getName();
    }

    public int getSenderColor() {
        return this.sender.getColor();
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * A null or empty path both count as no image path.
     */
    public boolean hasImagePath() {
        return !TextUtils.isEmpty(this.imagePath);
    }

    public boolean isShown() {
        return this.shown;
    }

    public boolean isTimeHeader() {
        return this.headerMode == HeaderMode.TIME;
    }

    public boolean isNameHeader() {
        return this.headerMode == HeaderMode.NAME;
    }

    /**
     * An unset mode counts as hidden, so a new message has no header until setHeaderMode runs.
     */
    public boolean isHeaderHidden() {
        return this.headerMode == null || this.headerMode == HeaderMode.HIDDEN;
    }

    public boolean isLeft() {
        return this.type == MessageType.LEFT;
    }

    public boolean isRight() {
        return this.type == MessageType.RIGHT;
    }

    public boolean isImageLeft() {
        return this.type == MessageType.IMAGE_LEFT;
    }

    public boolean isImageRight() {
        return this.type == MessageType.IMAGE_RIGHT;
    }

    public String getImagePath() {
        return this.imagePath;
    }
}

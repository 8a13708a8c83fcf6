/*
 * A room member's name, id and avatar color. toString writes them as "name__id__color", and the
 * string constructor parses that form back. The other constructors strip characters from names so
 * they cannot break that form or the "||" field separator. The static helpers look members up by
 * id.
 */
package com.calvitia.bluetoothmessenger.model;

import com.calvitia.bluetoothmessenger.BluetoothMessengerApplication;
import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;

import java.util.List;

public class Participant {
    private String name;
    private long id;
    private int color;

    public Participant(ConnectedThread thread, long id) {
        // "||" is collapsed, and every "_" that a "_" or the end follows is dropped, so a name
        // cannot introduce message or field separators.
        this.name = thread.getDeviceName().replace("||", "|").replaceAll("_(?=_|$)", "");
        this.id = id;
        this.color = BluetoothMessengerApplication.instance.getResources().getColor(R.color.default_avatar_text_background);
        // The new participant registers itself on its connection.
        thread.setParticipant(this);
    }

    public Participant(String content) {
        // Exactly three pieces are required. For example, "Bob__42__-16776961" gives Bob, id 42
        // and that color. Because split drops trailing empties, "Bob__42__" yields two pieces and
        // is treated as broken. A broken input keeps id and color at 0.
        String[] spf = content.split("__");
        if (spf.length != 3) {
            this.name = BluetoothMessengerApplication.instance.getString(R.string.broken_data);
            return;
        }
        this.name = spf[0].replace("||", "|").replace("__", "_");
        try {
            this.id = Long.parseLong(spf[1]);
            this.color = Integer.parseInt(spf[2]);
        } catch (NumberFormatException e) {
            this.name = BluetoothMessengerApplication.instance.getString(R.string.broken_data);
            this.id = 0L;
            this.color = 0;
        }
    }

    public Participant(String name, long id, int color) {
        // This applies the same name stripping as the connection constructor.
        this.name = name.replace("||", "|").replaceAll("_(?=_|$)", "");
        this.id = id;
        this.color = color;
    }

    public static int indexOfId(List<Participant> members, long id) {
        // A null list gives -1. Otherwise the first matching position is returned.
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                if (id == members.get(i).getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static Participant findById(List<Participant> members, long id) {
        // This returns the first member with the id, or null when none matches.
        for (Participant m : members) {
            if (id == m.getId()) {
                return m;
            }
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public String toString() {
        // This output is the form the string constructor parses.
        return String.format("%s__%s__%d", this.name, this.id, this.color);
    }
}

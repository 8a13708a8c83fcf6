/*
 * Robolectric tests for the settings dialog opened from the menu, which has a name field and a
 * grid with one cell per avatar_colors entry. Pressing OK stores the colour in PreferenceStore and
 * the name on the adapter. Inside a room, OK also sends update_name and update_color frames and
 * adds chat lines. begin must run first, because it starts the harness, loads colors and stores
 * the chosen colour index. change drives the dialog, and joined adds a peer that announces itself
 * and waits for its row. A peer's text() is what the app wrote to it, with frames ending in "[DATA
 * ENDED]".
 */
package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.Participant;
import com.calvitia.bluetoothmessenger.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final RoomHarness app = new RoomHarness();
    /**
     * Cell indexes in the grid match indexes into this array, so tests name colours by position.
     */
    int[] colors;

    void begin(int storedColor) {
        app.start();
        colors = app.activity.getResources().getIntArray(R.array.avatar_colors);
        // The stored colour is the cell that shows the ring, a non-null background, when the
        // dialog opens.
        PreferenceStore.getInstance().setAvatarColor(colors[storedColor]);
    }

    AlertDialog open() {
        // clickMenuItem returns false when the item was not handled, which fails the test right
        // away.
        assertTrue(shadowOf(app.activity).clickMenuItem(R.id.action_settings));
        app.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    RecyclerView grid(AlertDialog dialog) {
        return dialog.findViewById(R.id.color_grid);
    }

    TextView cell(AlertDialog dialog, int i) {
        // The cell's text view carries the initials, and its background carries the selection
        // ring.
        return grid(dialog).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.color_text);
    }

    /** Opens the dialog, types the name (null: leaves it), taps a colour (-1: none), presses OK. */
    void change(String name, int color) {
        AlertDialog dialog = open();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.name_input)).setText(name);
        }
        // Idling lets the grid redraw its initials for the typed name before a cell is tapped.
        app.idle();
        if (color >= 0) {
            cell(dialog, color).performClick();
        }
        // Only OK commits. Before this, the typed name and the tapped colour are just dialog
        // state.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    RoomHarness.Peer joined(RoomFragment room, String address, String name) {
        RoomHarness.Peer peer = app.join(room, RoomHarness.device(address, name));
        // The peer announces itself as name__id__colour using colour index 0, the same form the
        // room's members use.
        peer.send("init_name||" + name + "__" + peer.id + "__" + colors[0] + "||1");
        // Waits until the member list shows the peer, so later updates have a known member to
        // reach.
        app.await(() -> RoomHarness.texts(room.userListContainer).contains(name));
        return peer;
    }

    static int count(String text, String part) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end still counts,
        // and quote stops "||" being read as a regex. For example, "a||b||" splits into a, b and
        // "", which gives 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void dialogShowsNameAndColourGridWithRingAndInitials() {
        begin(2);
        AlertDialog dialog = open();
        assertTrue(dialog.isShowing());
        EditText name = dialog.findViewById(R.id.name_input);
        // The name field starts with the device name the harness gives the adapter.
        assertEquals("Hostphone", name.getText().toString());
        assertEquals(colors.length, grid(dialog).getAdapter().getItemCount());
        // A one-word name gives a single initial, shown on every cell.
        assertEquals("H", cell(dialog, 0).getText().toString());
        assertNotNull(cell(dialog, 2).getBackground());
        assertNull(cell(dialog, 5).getBackground());

        // Tapping cell 5 moves the ring off cell 2 at once, before OK is pressed.
        cell(dialog, 5).performClick();
        app.idle();
        assertNull(cell(dialog, 2).getBackground());
        assertNotNull(cell(dialog, 5).getBackground());
        name.setText("ada lovelace");
        app.idle();
        // Two words give two upper-cased initials, so "ada lovelace" becomes "AL". Every cell
        // shows them, so index 7 is just one of them.
        assertEquals("AL", cell(dialog, 7).getText().toString());
    }

    @Test
    public void okSavesColourAndNameForTheNextRoom() {
        begin(2);
        change("Ada", 5);
        assertEquals(colors[5], PreferenceStore.getInstance().getAvatarColor(0));
        assertEquals("Ada", app.adapter.getName());

        // A room hosted after the change takes its local member's name and colour from what OK
        // saved.
        RoomFragment room = app.hostRoom();
        assertEquals("Ada", room.localMember.getName());
        assertEquals(colors[5], room.localMember.getColor());
        assertEquals("Ada", room.hostUserText.getText().toString());
    }

    @Test
    public void hostInRoomSendsUpdatesAndShowsThemForYou() {
        begin(2);
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer member = joined(room, "00:11:22:33:44:21", "Memberphone");
        change("Ada", 6);
        long id = room.localMember.getId();
        // The host's own changes go out with its own id, one frame each.
        app.await(() -> member.text().contains("update_name||" + id + "||Ada[DATA ENDED]")
                && member.text().contains("update_color||" + id + "||" + colors[6] + "[DATA ENDED]"));
        String chat = RoomHarness.texts(room.chatList);
        // The host's own changes appear as second-person chat lines.
        assertTrue(chat, chat.contains("You changed the avatar colour."));
        assertTrue(chat, chat.contains("You changed the name to Ada."));
        assertEquals("Ada", room.hostUserText.getText().toString());
    }

    @Test
    public void memberInRoomSendsUpdatesAndFollowsRelayedOnes() throws Exception {
        begin(2);
        app.adapter.setName("Memberphone");
        BluetoothDevice hostPhone = RoomHarness.device("00:11:22:33:44:31", "Hostphone");
        RoomHarness.Peer host = new RoomHarness.Peer(hostPhone.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // A real RFCOMM socket knows its device; the shadow's does not.
        ReflectionHelpers.setField(host.socket, "mDevice", hostPhone);
        // Joins as a member using id 7 and the shared key. The fragment shown afterwards is the
        // member's room.
        app.activity.joinRoom(host.socket, 7, "0123456789abcdef0123456789abcdef");
        // The member announces itself with id 7 and the stored colour, index 2.
        app.await(() -> host.text().contains("init_name||Memberphone__7__" + colors[2]));
        RoomFragment room = (RoomFragment) app.shown();
        // The host's list holds Hostphone with id 1 and Otherphone with id 3, next to the member
        // itself.
        host.send("user_list||Hostphone__1__" + colors[0] + "||Otherphone__3__" + colors[1]);
        app.await(() -> RoomHarness.texts(room.userListContainer).contains("Memberphone"));

        change("Mia", 4);
        // A member sends its own updates to the host, tagged with its id 7.
        app.await(() -> host.text().contains("update_name||7||Mia[DATA ENDED]")
                && host.text().contains("update_color||7||" + colors[4] + "[DATA ENDED]"));
        // The member's own row is renamed locally, without waiting for any relay.
        app.await(() -> RoomHarness.texts(room.userListContainer).contains("Mia"));
        String chat = RoomHarness.texts(room.chatList);
        assertTrue(chat, chat.contains("You changed the avatar colour."));
        assertTrue(chat, chat.contains("You changed the name to Mia."));

        // Another member's update, relayed by the host.
        host.send("update_name||3||Olga");
        // An update carrying id 3 changes Otherphone, whose old name is used in the chat line.
        host.send("update_color||3||" + colors[5]);
        app.await(() -> RoomHarness.texts(room.chatList).contains("Olga changed the avatar colour."));
        assertTrue(RoomHarness.texts(room.chatList).contains("Otherphone changed the name to Olga."));
        // After the host row the list reads Olga then Mia, so renamed rows keep their order.
        assertEquals("Olga\nMia\n", RoomHarness.texts(room.userListContainer).split("Hostphone\n")[1]);
        assertEquals(colors[5], Participant.findById(room.members, 3).getColor());
    }

    @Test
    public void unchangedNameAndColourSendNothing() {
        begin(2);
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer member = joined(room, "00:11:22:33:44:41", "Memberphone");
        // Nothing changed, so nothing may be sent.
        change(null, -1);
        // Only the colour differs from the stored index 2, so exactly one update_color is
        // expected.
        change(null, 3);
        app.await(() -> member.text().contains("update_color||"));
        // Idling once more gives any extra writes time to arrive before they are counted.
        app.idle();
        assertEquals(1, count(member.text(), "update_color||"));
        assertFalse(member.text().contains("update_name||"));
        String chat = RoomHarness.texts(room.chatList);
        assertEquals(chat, 1, count(chat, "You changed the avatar colour."));
        assertFalse(chat, chat.contains("changed the name to"));
    }

    @Test
    public void memberUpdateIsRelayedByHostToTheOthersAndRowsAndLinesFollow() {
        begin(2);
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer ann = joined(room, "00:11:22:33:44:51", "Annphone");
        RoomHarness.Peer bob = joined(room, "00:11:22:33:44:52", "Bobphone");
        // Ann's message gives a left-side chat line whose avatar must follow the rename below.
        ann.send("message||" + ann.cipher.encrypt("hi"));
        app.await(() -> RoomHarness.texts(room.chatList).contains("hi"));

        ann.send("update_name||" + ann.id + "||Ada Lovelace");
        ann.send("update_color||" + ann.id + "||" + colors[7]);
        // The host relays both of Ann's updates to Bob.
        app.await(() -> bob.text().contains("update_name||" + ann.id + "||Ada Lovelace[DATA ENDED]")
                && bob.text().contains("update_color||" + ann.id + "||" + colors[7] + "[DATA ENDED]"));
        app.await(() -> RoomHarness.texts(room.chatList).contains("Ada Lovelace changed the avatar colour."));
        // Ann does not get her own updates echoed back.
        assertFalse(ann.text().contains("update_"));
        String rows = RoomHarness.texts(room.userListContainer);
        // Ann's row is renamed where it stands, still above Bob's row.
        assertTrue(rows, rows.contains("Ada Lovelace\nBobphone\n"));
        String chat = RoomHarness.texts(room.chatList);
        assertTrue(chat, chat.contains("Annphone changed the name to Ada Lovelace."));
        int line = 0;
        // Finds the first left-side line, which is Ann's "hi".
        while (!room.messages.get(line).isLeft()) {
            line++;
        }
        TextView avatar = room.chatList.getLayoutManager().findViewByPosition(line)
                .findViewById(R.id.avatar_text);
        assertEquals("AL", avatar.getText().toString());
        // The avatar's colour is read from its private field, since the view gives no getter for
        // it.
        assertEquals(colors[7], (int) ReflectionHelpers.getField(avatar, "backgroundColor"));
    }

    @Test
    public void renameFromAnIdNotInTheRoomIsDroppedAndLaterDataStillHandled() {
        begin(2);
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer ann = app.join(room, RoomHarness.device("00:11:22:33:44:53", "Annphone"));
        // Ann joined without init_name, so only the host and Ann are members.
        app.await(() -> room.members.size() == 2);
        // No member has id 999, so this rename is dropped.
        ann.send("update_name||999||Ghost");
        ann.send("message||" + ann.cipher.encrypt("still here"));
        // The message sent after the dropped rename still shows, so the bad frame did not block
        // later data.
        app.await(() -> RoomHarness.texts(room.chatList).contains("still here"));
        assertFalse(RoomHarness.texts(room.chatList).contains("Ghost"));
    }
}

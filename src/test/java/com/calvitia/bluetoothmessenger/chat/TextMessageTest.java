/*
 * Robolectric tests for chat text. They cover the host sending to every member, a member sending
 * on Enter, the host relaying to the other members, and how received full_message and system
 * frames are shown. They also cover tapping rows to toggle their headers, ConnectedThread
 * rejoining frames split across reads, and the MessageEncoder and Crypto round trip. A peer's
 * text() is cut into frames at "[DATA ENDED]", with fields split on "||". memberRoom or
 * hostRoomWithTwo sets room, and row scrolls and waits so a holder is bound before views are read.
 */
package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;
import com.calvitia.bluetoothmessenger.connection.MessageListener;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.model.Participant;
import com.calvitia.bluetoothmessenger.util.Crypto;
import com.calvitia.bluetoothmessenger.util.MessageEncoder;
import com.calvitia.bluetoothmessenger.util.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TextMessageTest {
    /**
     * Both sides of each room use this same key, so peers can encrypt and decrypt frames.
     */
    static final String KEY = "0123456789abcdefghijklmnopqrstuv";
    /**
     * Accented letters and an emoji check that text survives encoding and encryption unchanged.
     */
    static final String TEXT = "Grüße, ça va? 😀";
    final RoomHarness app = new RoomHarness();
    RoomFragment room;

    private static List<String> frames(RoomHarness.Peer peer, String type) {
        // Matches by prefix, so "message||" keeps plain message frames apart from full_message
        // ones.
        return Arrays.stream(peer.text().split("\\[DATA ENDED\\]")).filter(f -> f.startsWith(type))
                .collect(Collectors.toList());
    }

    /** A member's room as joinRoom opens it after the handshake; the peer plays the host. */
    private RoomHarness.Peer memberRoom() throws IOException {
        app.start();
        app.adapter.setName("Memberphone");
        // The returned peer plays the host, sharing KEY and the member id 7.
        RoomHarness.Peer host = app.memberRoom("Hostphone", 7, KEY);
        room = (RoomFragment) app.shown();
        // After this list arrives the room holds the host and the member itself, which makes 2.
        host.send("user_list||Hostphone__1__-65536");
        app.await(() -> room.members.size() == 2);
        return host;
    }

    private RoomHarness.Peer[] hostRoomWithTwo() {
        app.start();
        room = app.hostRoom();
        RoomHarness.Peer[] peers = {app.join(room, RoomHarness.device("00:11:22:33:44:21", "Anna")),
                app.join(room, RoomHarness.device("00:11:22:33:44:22", "Ben"))};
        // Waits until both joins are registered, so a send reaches both peers.
        app.await(() -> room.connections.size() == 2);
        return peers;
    }

    private View row(int position) {
        app.await(() -> room.messages.size() > position);
        room.chatList.scrollToPosition(position);
        // After scrolling, the holder is only bound on a later layout, so the test waits for it.
        app.await(() -> room.chatList.findViewHolderForAdapterPosition(position) != null);
        return room.chatList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int available(InputStream in) {
        try {
            // Wraps the checked exception so this can be called from the await lambdas.
            return in.available();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The text of a view in the row, or null when it is not shown. */
    private String text(int position, int id) {
        TextView view = row(position).findViewById(id);
        // A hidden view gives null, which tests use to check that details are collapsed.
        return view.isShown() ? view.getText().toString() : null;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    private void send(String text) {
        room.inputField.setText(text);
        app.activity.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void hostSendsFullMessageToEveryMemberAndNothingWhenEmpty() {
        RoomHarness.Peer[] peers = hostRoomWithTwo();
        // The empty send must produce no frame and no row, as the counts of 1 below show.
        send("");
        send(TEXT);
        for (RoomHarness.Peer peer : peers) {
            app.await(() -> frames(peer, "full_message").size() > 0);
            // Field 2 is the sender in wire form and field 3 is the encrypted text.
            String[] parts = frames(peer, "full_message").get(0).split("\\|\\|");
            assertEquals(1, frames(peer, "full_message").size());
            assertEquals(room.localMember.toString(), parts[2]);
            assertEquals(TEXT, peer.cipher.decrypt(parts[3]));
        }
        // The input box is cleared after a send.
        assertEquals("", room.inputField.getText().toString());
        assertEquals(TEXT, text(0, R.id.right_text));
        assertEquals(1, room.messages.size());
    }

    @Test
    public void memberSendsMessageToHostOnEnter() throws IOException {
        RoomHarness.Peer host = memberRoom();
        room.inputField.setText(TEXT);
        room.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.await(() -> frames(host, "message||").size() == 1);
        // substring(9) drops the 9 characters of "message||", leaving only the ciphertext.
        assertEquals(TEXT, host.cipher.decrypt(frames(host, "message||").get(0).substring(9)));
        assertEquals(TEXT, text(0, R.id.right_text));
    }

    @Test
    public void hostShowsMemberMessageAndRelaysItToTheOthersOnly() {
        RoomHarness.Peer[] peers = hostRoomWithTwo();
        RoomHarness.Peer anna = peers[0], ben = peers[1];
        // The sender's wire form is name__id__colour.
        String annaWire = "Anna Bell__" + anna.id + "__-65536";
        anna.send("init_name||" + annaWire);
        // Waiting for Ben's joined frame shows Anna's init_name has been handled before she sends.
        app.await(() -> frames(ben, "joined").size() == 1);
        anna.send("message||" + anna.cipher.encrypt(TEXT));
        app.await(() -> frames(ben, "full_message").size() == 1);
        String[] parts = frames(ben, "full_message").get(0).split("\\|\\|");
        // The relay carries Anna's wire form as the sender.
        assertEquals(annaWire, parts[2]);
        assertEquals(TEXT, ben.cipher.decrypt(parts[3]));

        assertEquals(TEXT, text(1, R.id.left_text));
        // "Anna Bell" gives the initials AB.
        assertEquals("AB", text(1, R.id.avatar_text));
        assertEquals(-65536, (int) ReflectionHelpers.getField(row(1).findViewById(R.id.avatar_text), "backgroundColor"));

        send("next");
        // The host's own message goes to both peers, but Anna receives only one full_message, so
        // her own message was never echoed back to her.
        app.await(() -> frames(anna, "full_message").size() > 0 && frames(ben, "full_message").size() == 2);
        assertEquals(1, frames(anna, "full_message").size());
        assertEquals("next", anna.cipher.decrypt(frames(anna, "full_message").get(0).split("\\|\\|")[3]));
    }

    @Test
    public void memberShowsHostMessageAsLeftRowAndBrokenDataAsNotice() throws IOException {
        RoomHarness.Peer host = memberRoom();
        host.send("full_message||1000||Hostphone__1__-65536||" + host.cipher.encrypt(TEXT));
        // A time that is not a number and a body that is not ciphertext are shown as a broken-data
        // notice.
        host.send("full_message||soon||Hostphone__1__-65536||x");
        // A frame of unknown type also becomes a broken-data notice.
        host.send("hello");
        assertEquals(TEXT, text(0, R.id.left_text));
        assertEquals("H", text(0, R.id.avatar_text));
        String broken = app.activity.getString(R.string.broken_data);
        assertEquals(broken, text(1, R.id.system_text));
        assertEquals(broken, text(2, R.id.system_text));
    }

    @Test
    public void tappingRowsTogglesHeadersAndSystemLinesAreHtml() throws IOException {
        RoomHarness.Peer host = memberRoom();
        host.send("full_message||1000||Hostphone__1__-65536||" + host.cipher.encrypt("hi"));
        app.await(() -> room.messages.size() == 1);
        send("mine");
        // The header should show the full_message time field, 1000 ms, in short form.
        String time = TimeFormatter.getInstance().formatShortTime(1000L);
        // Tapping the text toggles the time header, and a second tap hides it.
        tap(0, R.id.left_text);
        assertEquals(time, text(0, R.id.left_details_text));
        tap(0, R.id.left_text);
        assertNull(text(0, R.id.left_details_text));
        // Tapping the avatar puts the sender's name in the header once the list is rebound.
        tap(0, R.id.avatar_text);
        room.chatAdapter.notifyDataSetChanged();
        assertEquals("Hostphone", text(0, R.id.left_details_text));
        tap(0, R.id.avatar_text);
        assertNull(text(0, R.id.left_details_text));
        tap(1, R.id.right_text);
        // The sender's own row shows that message's time.
        assertEquals(room.messages.get(1).getTime(), text(1, R.id.right_details_text));
        tap(1, R.id.right_text);
        assertNull(text(1, R.id.right_details_text));

        // Names arrive HTML-escaped and lines are rendered as HTML, so &amp; shows as & and the
        // bold tags vanish. The rename line uses the old name Hostphone for id 1.
        String[][] lines = {{"joined||Carl &amp; Co__9__-1", "Carl & Co joined the room."},
                {"update_name||1||Boss", "Hostphone changed the name to Boss."},
                {"dice_everyone||Boss||6||<b>4</b>", "Boss rolled a 6-sided die for everyone: 4"},
                {"left||Carl &amp; Co__9__-1", "Carl & Co left the room."}};
        for (int i = 0; i < lines.length; i++) {
            host.send(lines[i][0]);
            // Rows 0 and 1 are "hi" and "mine", so the system lines start at row 2.
            assertEquals(lines[i][1], text(2 + i, R.id.system_text));
        }
    }

    @Test
    public void connectedThreadJoinsFramesSplitAcrossReads() throws IOException {
        RoomHarness.Peer peer = app.peer("Anna");
        ConnectedThread conn = new ConnectedThread(peer.socket, 3);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        conn.setListener(new MessageListener() {
            public void onMessageReceived(String message) {
                got.add(message);
            }

            public void onDisconnected() {
            }
        });
        conn.start();
        InputStream in = peer.socket.getInputStream();
        // The frames are cut mid-word, as "An"/"na" and "vers"/"ion", to check reassembly across
        // reads.
        for (String chunk : new String[] {"full_message||1||An", "na||x[DATA ENDED]message||y[DATA ENDED]vers",
                "ion||1[DATA ENDED]"}) {
            peer.sendRaw(chunk);
            // Waiting until the stream is drained makes each chunk arrive as a separate read.
            app.await(() -> available(in) == 0);
        }
        app.await(() -> got.size() == 3);
        // Each frame arrives whole, in order and without the end marker.
        assertEquals(Arrays.asList("full_message||1||Anna||x", "message||y", "version||1"), got);
        // Interrupting ends the reader thread so it does not outlive the test.
        conn.interrupt();
    }

    @Test
    public void encodedFramesRoundTripThroughCryptoButNotUnderAnotherKey() {
        Crypto crypto = new Crypto();
        crypto.setKey(KEY);
        MessageEncoder encoder = MessageEncoder.getInstance();
        encoder.setCipher(crypto);
        List<Participant> members = Arrays.asList(new Participant("Ann", 7, -65536));
        // The text contains "||", the field separator, which comes back as a single "|" after
        // decoding.
        String frame = encoder.encodeFullMessage(1234L, members.get(0), "a||b " + TEXT);
        // Drops the end marker, leaving the frame data that ChatMessage parses.
        String data = frame.substring(0, frame.indexOf("[DATA ENDED]"));
        ChatMessage message = new ChatMessage(members, data, crypto);
        assertTrue(message.isLeft());
        assertEquals("a|b " + TEXT, message.getText());
        assertEquals("Ann", message.getSenderName());
        assertEquals(TimeFormatter.getInstance().formatShortTime(1234L), message.getTime());

        Crypto other = new Crypto();
        other.setKey("vutsrqponmlkjihgfedcba9876543210");
        // Under another key the text is not decrypted, and getText returns the raw ciphertext
        // field.
        assertEquals(data.split("\\|\\|")[3], new ChatMessage(members, data, other).getText());

        String sent = encoder.encodeMessage(TEXT);
        // encodeMessage gives "message||" plus ciphertext, so the text after 9 characters decrypts
        // to TEXT.
        assertEquals(TEXT, crypto.decrypt(sent.substring(9, sent.indexOf("[DATA ENDED]"))));
    }
}

/*
 * Robolectric tests of how a Bluetooth chat room handles kicks, leaving, dropped links and
 * reconnects, from both the host side and the member side. hostRoomWithTwo opens a hosted room and
 * joins Alpha and then Beta, while memberRoom opens a member's room against a peer socket that
 * acts as the host. Each test clicks through the UI, answers dialogs and feeds protocol frames
 * through the peers. It then waits with app.await for the chat text, member rows, open dialogs or
 * frames a peer received. The helpers read the room, alpha and beta fields, so one of the setup
 * helpers must run first.
 */
package com.calvitia.bluetoothmessenger.chat;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.chat.RoomHarness.Peer;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KickLeaveTest {
    /**
     * Key handed to joinRoom and repeated at the end of the raw reconnect handshakes, so the
     * member room sees the same key throughout.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef";
    final RoomHarness app = new RoomHarness();
    RoomFragment room;
    Peer alpha, beta;

    /**
     * ShadowDialog also returns dialogs that have since closed, so only those still showing are
     * read; their text is joined so a test can look for a message without knowing which dialog
     * holds it.
     */
    static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append(RoomHarness.texts(d.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    /**
     * Assumes the newest dialog is an AlertDialog; idling afterwards lets the click's work land
     * before the caller asserts.
     */
    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        app.idle();
    }

    String chat() {
        return RoomHarness.texts(room.chatList);
    }

    String rows() {
        return RoomHarness.texts(room.userListContainer);
    }

    /**
     * Members count from 0 in room order (host, Alpha, Beta), and the container holds one child
     * ahead of them, so kickIcon(1) reads Alpha's row at child 2.
     */
    View kickIcon(int member) {
        return room.userListContainer.getChildAt(member + 1).findViewById(R.id.kick_icon);
    }

    /**
     * The init_name frame carries the id the handshake gave the peer; waiting for the join notice
     * keeps members in join order, so Alpha is member 1 and Beta member 2.
     */
    Peer member(String address, String name) {
        Peer peer = app.join(room, RoomHarness.device(address, name));
        peer.send("init_name||" + name + "__" + peer.id + "__-16776961||0");
        app.await(() -> chat().contains(name + " joined the room."));
        return peer;
    }

    void hostRoomWithTwo() {
        app.start();
        room = app.hostRoom();
        alpha = member("00:11:22:33:44:10", "Alpha");
        beta = member("00:11:22:33:44:11", "Beta");
    }

    /** The app's (static) socket to the host's device; the peer plays the host. */
    Peer hostSocket(BluetoothDevice host) throws IOException {
        BluetoothSocket socket = host.createRfcommSocketToServiceRecord(app.activity.getUuid());
        // The socket is given the host device through its private field, so it reports that device
        // when asked.
        ReflectionHelpers.setField(socket, "mDevice", host);
        return new Peer(socket);
    }

    /** A member-side room as the app opens it after a handshake. */
    Peer memberRoom() throws IOException {
        app.start();
        app.adapter.setName("Memberphone");
        Peer host = hostSocket(RoomHarness.device("00:11:22:33:44:01", "Hostphone"));
        // 5 becomes the member's own id, which memberLeavesAndTellsHost expects back in its left
        // frame.
        app.activity.joinRoom(host.socket, 5, KEY);
        app.idle();
        room = (RoomFragment) app.shown();
        // The user list is sent only once the app has written its version frame, so the member
        // room is already reading the socket.
        app.await(() -> host.text().contains("version||"));
        // Two entries, the host with id 1 and Other with id 3; the room is ready once both have
        // views.
        host.send("user_list||Hostphone__1__-1||Other__3__-1");
        app.await(() -> room.memberViews.size() == 2);
        return host;
    }

    void awaitRoomList() {
        app.await(() -> app.shown() instanceof RoomListFragment);
    }

    /**
     * The drop happens only after the room reaches the given state: tests pass 0 for a plain loss,
     * 1 after a kicked frame and 4 after host_left.
     */
    void dropHost(int state) {
        app.await(() -> room.state == state);
        room.hostConnection.interrupt();
    }

    @Test
    public void hostKicksMember() {
        hostRoomWithTwo();
        BluetoothDevice phone = alpha.socket.getRemoteDevice();
        // Marking Alpha's phone bonded lets the test check below that kicking drops the bond to
        // BOND_NONE.
        shadowOf(phone).setCreatedBond(true);
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        kickIcon(1).performClick();
        assertTrue(dialogs().contains("Do you want to kick Alpha out of the room?"));
        answer(BUTTON_POSITIVE);
        app.await(() -> beta.text().contains("kicked||Alpha__" + alpha.id + "__"));
        // send() ends every frame with [DATA ENDED], so endsWith shows a bare kicked was the last
        // frame Alpha got.
        app.await(() -> alpha.text().endsWith("kicked[DATA ENDED]"));
        assertEquals(BluetoothDevice.BOND_NONE, phone.getBondState());
        // Only Beta's connection is left.
        assertEquals(1, room.connections.size());
        app.await(() -> chat().contains("Alpha was kicked out of the room."));
        assertFalse(rows().contains("Alpha"));
        assertFalse(dialogs().contains("Please wait"));
    }

    @Test
    public void kickOfMemberThatLeftMeanwhileWritesNothing() {
        hostRoomWithTwo();
        // The dialog opens before Alpha leaves and is answered afterwards, so the kick finds the
        // member already gone.
        kickIcon(1).performClick();
        alpha.send("left||Alpha__" + alpha.id + "__-16776961");
        app.await(() -> room.connections.size() == 1);
        answer(BUTTON_POSITIVE);
        assertFalse(dialogs().contains("Please wait"));
        assertFalse(alpha.text().contains("kicked"));
    }

    @Test
    public void kickedMemberLeaves() throws IOException {
        Peer host = memberRoom();
        // A member cannot kick: both kick icons stay invisible.
        assertEquals(View.INVISIBLE, kickIcon(1).getVisibility());
        assertEquals(View.INVISIBLE, kickIcon(2).getVisibility());
        host.send("kicked||Other__3__-1");
        app.await(() -> chat().contains("Other was kicked out of the room."));
        assertFalse(rows().contains("Other"));
        // A bare kicked is aimed at this member; the link then drops while the room is in state 1.
        host.send("kicked");
        dropHost(1);
        awaitRoomList();
        assertTrue(dialogs().contains("You were kicked out of the room."));
    }

    @Test
    public void hostLeavesAndTellsEveryone() {
        hostRoomWithTwo();
        room.getView().findViewById(R.id.leave_button_container).performClick();
        assertTrue(dialogs().contains("Do you want to leave and close this room for everyone?"));
        answer(BUTTON_POSITIVE);
        awaitRoomList();
        // host_left must be the last frame each member receives.
        app.await(() -> alpha.text().endsWith("host_left[DATA ENDED]")
                && beta.text().endsWith("host_left[DATA ENDED]"));
    }

    @Test
    public void memberLeavesAndTellsHost() throws IOException {
        Peer host = memberRoom();
        room.getView().findViewById(R.id.leave_button_container).performClick();
        assertTrue(dialogs().contains("Do you want to leave this room?"));
        answer(BUTTON_POSITIVE);
        awaitRoomList();
        // The member announces its own adapter name and the id 5 it was given.
        app.await(() -> host.text().contains("left||Memberphone__5__"));
    }

    @Test
    public void memberSeesHostLeft() throws IOException {
        Peer host = memberRoom();
        host.send("host_left");
        dropHost(4);
        awaitRoomList();
        assertTrue(dialogs().contains("The host has left the room."));
    }

    @Test
    public void hostRemovesMemberThatLeftAndTellsOthersOnce() {
        hostRoomWithTwo();
        alpha.send("left||Alpha__" + alpha.id + "__-16776961");
        app.await(() -> chat().contains("Alpha left the room.") && !rows().contains("Alpha"));
        room.inputField.setText("hi");
        room.getView().findViewById(R.id.send_button).performClick();
        app.await(() -> beta.text().contains("full_message||"));
        String text = beta.text();
        // Beta's stream must hold exactly one left frame: the first and last positions match.
        assertEquals(text.indexOf("left||"), text.lastIndexOf("left||"));
        assertTrue(text.contains("left||Alpha__" + alpha.id + "__-16776961[DATA ENDED]full_message||"));
    }

    /** Waits for the connection threads alone; the UI queue is not run. */
    static void awaitWithoutUi(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 500 tries, about 5 s. Unlike app.await it never runs the
        // main looper, so it sees state changed by connection threads while their UI work is still
        // queued.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            Thread.sleep(10);
        }
    }

    @Test
    public void renameThenOtherLeavesBeforeUiRunsRenamesTheRightRow() throws InterruptedException {
        hostRoomWithTwo();
        beta.send("update_name||" + beta.id + "||Bee");
        // Beta is index 2 in members.
        awaitWithoutUi(() -> "Bee".equals(room.members.get(2).getName()));
        alpha.send("left||Alpha__" + alpha.id + "__-16776961");
        awaitWithoutUi(() -> room.memberViews.size() == 1);
        app.idle();
        // With Alpha's row gone, the only row after the host must read Bee, so the queued rename
        // hit Beta's row and not a row by a stale index.
        assertEquals("Bee\n", rows().split("Hostphone\n")[1]);
    }

    @Test
    public void hostMarksDroppedMemberAndSeesItReconnect() {
        hostRoomWithTwo();
        // Index 0 is Alpha's connection.
        room.connections.get(0).interrupt();
        app.await(() -> chat().contains("Alpha was disconnected.") && !rows().contains("Alpha"));
        app.await(() -> beta.text().contains("disconnected||Alpha__" + alpha.id + "__"));
        Peer again = app.join(room, alpha.socket.getRemoteDevice());
        // The row returns on connection alone, before the reconnect_me frame is sent.
        app.await(() -> rows().contains("Alpha"));
        again.send("reconnect_me||Alpha__" + again.id + "__-16776961");
        app.await(() -> chat().contains("Alpha reconnected."));
        // Beta is told of the reconnect with the new id from the second join.
        app.await(() -> beta.text().contains("reconnected||Alpha__" + again.id + "__-16776961"));
    }

    @Test
    public void memberReconnectsAfterLostConnection() throws IOException {
        Peer host = memberRoom();
        ConnectedThread lost = room.hostConnection;
        dropHost(0);
        // State 2 comes after the loss in state 0 and shows the Reconnecting dialog.
        app.await(() -> room.state == 2 && dialogs().contains("Reconnecting"));
        assertTrue(dialogs().contains("The connection to the host was lost."));
        // Same layout that join() reads from a handshake: two UUID halves, the new user id 7, then
        // the key.
        host.sendRaw("1|2|7|" + KEY);
        app.await(() -> host.text().contains("reconnect_me||Memberphone__7__"));
        app.await(() -> room.userListContainer.getChildCount() == 2 && !dialogs().contains("Reconnecting"));
        assertNotSame(lost, room.hostConnection);
        // The new thread is also the one the activity holds.
        assertSame(room.hostConnection, app.activity.getConnectedThread());
        host.send("reconnected||Other__3__-1");
        app.await(() -> chat().contains("Other reconnected.") && rows().contains("Other"));
    }

    /** The host stays away: connects fail for five minutes, then the retry dialog asks. */
    void loseHostForFiveMinutes() throws IOException {
        Peer host = memberRoom();
        // Closing the host side first makes the app's connect attempts fail.
        host.socket.close();
        dropHost(0);
        // five minutes pass (the app reads the wall clock)
        app.await(() -> room.reconnectStartTime != 0);
        // The app sets reconnectStartTime when retrying starts, so it is shifted only once it is
        // nonzero; 5 * 60 * 1000 = 300000 ms back makes the retry window look spent.
        room.reconnectStartTime -= 5 * 60 * 1000;
        app.await(() -> dialogs().contains("Could not reconnect to the room. Keep trying?"));
    }

    @Test
    public void retryNoGoesBackToRoomList() throws IOException {
        loseHostForFiveMinutes();
        answer(BUTTON_NEGATIVE);
        awaitRoomList();
        assertFalse(dialogs().contains("Reconnecting"));
    }

    @Test
    public void retryYesConnectsAgain() throws IOException {
        loseHostForFiveMinutes();
        // Shadow device state is reset before a new host-side socket is made for the device the
        // room last used.
        ShadowBluetoothDevice.reset();
        Peer host = hostSocket(room.hostConnection.getDevice());
        answer(BUTTON_POSITIVE);
        // New id 8, which the member must announce in its reconnect_me frame.
        host.sendRaw("1|2|8|" + KEY);
        app.await(() -> host.text().contains("reconnect_me||Memberphone__8__"));
        app.await(() -> !dialogs().contains("Reconnecting") && app.shown() == room);
    }
}

/*
 * Covers the host and member sides of a room over shadow Bluetooth sockets. The host tests cover
 * the first-time public dialog and its discoverable request, the stored refusal, and the need for
 * Bluetooth. They also cover a member's join handshake, the photo-size announcement and the
 * version check. The member tests tap the first paired device, feed a raw handshake line, and
 * check the join messages or a failed connect toast. A custom shadow makes the listening socket
 * fail, to check that such a room can still be left.
 */
package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HostJoinTest {
    final RoomHarness app = new RoomHarness();

    /**
     * The public-time dialog is recognised by its radio group.
     */
    private Dialog publicTimeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.radio_group) != null);
        return dialog;
    }

    @Test
    public void hostRoomTurnsPublicAfterFirstTimeChoice() {
        app.start();
        // -1 means no stored choice, so the host room shows the public-time dialog.
        PreferenceStore.getInstance().setFirstTimeDiscoverableTime(-1);
        RoomFragment room = app.hostRoom();
        assertTrue(room.isHost);
        publicTimeDialog().findViewById(R.id.ok_button).performClick();
        Intent request = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        // OK with the default choice asks for 120 seconds and stores 120 for later rooms.
        assertEquals(120, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertEquals(120, PreferenceStore.getInstance().getFirstTimeDiscoverableTime(-1));

        RoomHarness.Peer member = app.join(room, RoomHarness.device("00:11:22:33:44:11", "Memberphone"));
        // Until the request's result arrives, members are told the room is private.
        app.await(() -> member.text().contains("public_status||false[DATA ENDED]"));
        // For a discoverable request the result code is the granted duration, here 120.
        shadowOf(app.activity).receiveResult(request, 120, null);
        app.idle();
        assertTrue(room.isPublic);
        assertEquals("Your room is now public.", ShadowToast.getTextOfLatestToast());
        app.await(() -> member.text().endsWith("public_status||true[DATA ENDED]"));
        // The status counts down from the granted time: 119 now and 118 after one more second.
        assertEquals("Your room is public for 119 more seconds", room.roomStatusText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Your room is public for 118 more seconds", room.roomStatusText.getText().toString());

        // the change-mode button asks again and requests the new time
        room.getView().findViewById(R.id.change_mode_view).performClick();
        Dialog dialog = publicTimeDialog();
        ((android.widget.RadioButton) dialog.findViewById(360)).setChecked(true);
        dialog.findViewById(R.id.ok_button).performClick();
        request = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(360, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }

    @Test
    public void declinedPublicTimeIsStoredAndReused() {
        app.start();
        PreferenceStore.getInstance().setFirstTimeDiscoverableTime(-1);
        RoomFragment room = app.hostRoom();
        publicTimeDialog().findViewById(R.id.no_button).performClick();
        app.idle();
        // Declining stores -5, which later rooms take as a standing "stay private".
        assertEquals(-5, PreferenceStore.getInstance().getFirstTimeDiscoverableTime(-1));
        assertEquals("Your room is private.", room.roomStatusText.getText().toString());
        assertFalse(room.isPublic);

        app.activity.exitRoom();
        app.idle();
        Dialog before = ShadowDialog.getLatestDialog();
        RoomFragment second = app.hostRoom();
        assertTrue(second != room);
        // The same latest dialog and no started activity show that the second room asked nothing.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertEquals("Your room is private.", second.roomStatusText.getText().toString());
    }

    @Test
    public void hostNeedsBluetooth() {
        app.start();
        shadowOf(app.adapter).setEnabled(false);
        // Tapping add with Bluetooth off gives a toast and stays on the room list.
        app.activity.findViewById(R.id.add_container).performClick();
        app.idle();
        assertEquals("Please turn Bluetooth on first.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.shown() instanceof RoomListFragment);
    }

    @Test
    public void memberJoinsHostedRoom() {
        app.start();
        RoomFragment room = app.hostRoom();
        BluetoothDevice phone = RoomHarness.device("00:11:22:33:44:10", "Memberphone");
        RoomHarness.Peer member = app.join(room, phone);
        app.await(() -> member.text().contains("public_status||false[DATA ENDED]"));
        // The user_list comes first on join, with the host's name at its head.
        assertTrue(member.text().startsWith("user_list||Hostphone__"));

        // 100 more than the host's current size, so the host must adopt and announce it.
        int bigger = room.maxPhotoSize + 100;
        // init_name is name__id__colour followed by the member's maximum photo size.
        member.send("init_name||Memberphone__" + member.id + "__-16776961||" + bigger);
        app.await(() -> member.text().contains("max_device_size||" + bigger));
        app.await(() -> RoomHarness.texts(room.userListContainer).contains("Memberphone"));
        assertTrue(RoomHarness.texts(room.chatList).contains("Memberphone joined the room."));

        // a smaller size is not announced
        member.send("init_name||Memberphone__" + member.id + "__-16776961||10");
        // Waits for room.messages to grow past one before checking that no second announcement
        // went out.
        app.await(() -> room.messages.size() > 1);
        assertEquals(1, member.text().split("max_device_size").length - 1);
        // A smaller size never lowers the room's maximum.
        assertEquals(bigger, room.maxPhotoSize);
    }

    @Test
    public void versionMismatchIsShownAndAnswered() {
        app.start();
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer member = app.join(room, RoomHarness.device("00:11:22:33:44:12", "Oldphone"));
        app.await(() -> member.text().contains("public_status"));
        Dialog before = ShadowDialog.getLatestDialog();
        // A matching version gets no dialog, while 0.9 raises the mismatch dialog.
        member.send("version||" + room.appVersion);
        member.send("version||0.9");
        app.await(() -> member.text().contains("version||" + room.appVersion + "[DATA ENDED]"));
        app.await(() -> ShadowDialog.getLatestDialog() != before);
        // The host sends its own version exactly once: one occurrence leaves two split parts.
        assertEquals(1, member.text().split("version\\|\\|").length - 1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Version 1.0 is not compatible with Oldphone (version 0.9).", message.getText().toString());
    }

    private void tapFirstDevice() {
        RecyclerView list = app.activity.findViewById(R.id.simple_list);
        // Without measure and layout the RecyclerView creates no holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_container).performClick();
    }

    @Test
    public void joinRoomFromTheList() throws Exception {
        BluetoothDevice host = RoomHarness.device("00:11:22:33:44:20", "Hostphone");
        shadowOf(app.adapter).setBondedDevices(Collections.singleton(host));
        app.start();
        app.adapter.setName("Memberphone");
        BluetoothSocket socket = host.createRfcommSocketToServiceRecord(app.activity.getUuid());
        // Makes the socket report the host device, so the peer side is seen as that device.
        ReflectionHelpers.setField(socket, "mDevice", host);
        RoomHarness.Peer hostEnd = new RoomHarness.Peer(socket);
        tapFirstDevice();
        UUID roomUuid = UUID.randomUUID();
        String key = "0123456789abcdefghijklmnopqrstuv";
        // Handshake line: the room UUID's two halves, the member's id (7) and the secret key,
        // separated by "|".
        hostEnd.sendRaw(roomUuid.getMostSignificantBits() + "|" + roomUuid.getLeastSignificantBits() + "|7|" + key);
        app.await(() -> hostEnd.text().contains("[DATA ENDED]version||"));
        RoomFragment room = (RoomFragment) app.shown();
        assertFalse(room.isHost);
        assertEquals(key, room.secretKey);
        // The member first sends init_name with the id from the handshake and ends with its
        // version.
        assertTrue(hostEnd.text().startsWith("init_name||Memberphone__7__"));
        assertTrue(hostEnd.text().endsWith("version||" + room.appVersion + "[DATA ENDED]"));

        hostEnd.send("user_list||Hostphone__1__-1||Otherphone__3__-1");
        app.await(() -> RoomHarness.texts(room.userListContainer).contains("Memberphone"));
        // The local member is listed after the members named in user_list.
        assertEquals("Members\nHostphone\nOtherphone\nMemberphone\n", RoomHarness.texts(room.userListContainer));
    }

    @Test
    public void failedConnectIsShown() throws Exception {
        BluetoothDevice host = RoomHarness.device("00:11:22:33:44:21", "Farphone");
        shadowOf(app.adapter).setBondedDevices(Collections.singleton(host));
        app.start();
        // Closing the socket first makes the connect attempt fail.
        host.createRfcommSocketToServiceRecord(app.activity.getUuid()).close();
        tapFirstDevice();
        app.await(() -> "Could not connect to Farphone.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.shown() instanceof RoomListFragment);
    }

    @Test
    public void malformedHandshakeIsAFailedConnect() throws Exception {
        BluetoothDevice host = RoomHarness.device("00:11:22:33:44:22", "Oddphone");
        shadowOf(app.adapter).setBondedDevices(Collections.singleton(host));
        app.start();
        BluetoothSocket socket = host.createRfcommSocketToServiceRecord(app.activity.getUuid());
        ReflectionHelpers.setField(socket, "mDevice", host);
        tapFirstDevice();
        // A line with no "|" fields counts as a failed connect, so the member stays on the list.
        new RoomHarness.Peer(socket).sendRaw("12345");
        app.await(() -> "Could not connect to Oddphone.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.shown() instanceof RoomListFragment);
    }

    /** Bluetooth refuses the room's listening socket, as a busy adapter does. */
    @Implements(BluetoothAdapter.class)
    public static class ListenFails extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
                throws IOException {
            // Every listen attempt throws, as with a busy adapter.
            throw new IOException("busy");
        }
    }

    @Test
    @Config(shadows = ListenFails.class)
    public void hostWhoseListeningSocketFailedCanLeave() {
        app.start();
        RoomFragment room = app.hostRoom();
        // Leaving asks for confirmation, and OK must return to the room list even with no
        // listening socket.
        room.getView().findViewById(R.id.leave_button_container).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        app.await(() -> app.shown() instanceof RoomListFragment);
    }
}

package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.calvitia.bluetoothmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostJoinTest {
    final RoomHarness app = new RoomHarness();

    @Test
    public void memberJoinsHostedRoom() {
        app.start();
        RoomFragment room = app.hostRoom();
        assertTrue(room.isHost);
        BluetoothDevice phone = RoomHarness.device("00:11:22:33:44:10", "Memberphone");
        RoomHarness.Peer member = app.join(room, phone);
        app.await(() -> member.text().contains("public_status||false[DATA ENDED]"));
        assertTrue(member.text().startsWith("user_list||Hostphone__"));

        member.send("init_name||Memberphone__" + member.id + "__-16776961||" + (room.maxPhotoSize + 100));
        app.await(() -> member.text().contains("max_device_size||" + (room.maxPhotoSize)));
        app.await(() -> RoomHarness.texts(room.userListContainer).contains("Memberphone"));
        assertTrue(RoomHarness.texts(room.chatList).contains("Memberphone joined the room."));
    }
}

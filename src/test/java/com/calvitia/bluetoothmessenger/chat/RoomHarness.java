/*
 * Test harness that drives MainActivity on Robolectric's main looper while other phones are played
 * through Bluetooth shadow sockets. hostRoom opens a hosted room, and join replays a member's
 * two-step connection: a handshake socket on the room's server socket, then a second connection on
 * the temporary server socket. join returns a Peer keyed from that handshake, while memberRoom
 * opens a member room against a Peer acting as the host. Each Peer buffers what the app writes on
 * a daemon thread and feeds frames into the app's input stream. await alternates UI queue runs
 * with short sleeps so both the connection threads and the UI move forward.
 */
package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.MainActivity;
import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.Crypto;
import com.calvitia.bluetoothmessenger.util.PreferenceStore;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Drives MainActivity under Robolectric and plays the other phones through the Bluetooth shadows.
 * The app's singletons outlive a test, so start() puts the stored room choice back.
 */
class RoomHarness {
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    MainActivity activity;

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    MainActivity start() {
        PreferenceStore.getInstance().setFirstTimeDiscoverableTime(-5);
        AdBuddiz.RewardedVideo.setReadyForTest(false);
        // The adapter is enabled and named Hostphone, which is the host's name in room rows.
        shadowOf(adapter).setEnabled(true);
        adapter.setName("Hostphone");
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return activity;
    }

    void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI queue until the condition holds; connection threads work meanwhile. */
    void await(BooleanSupplier condition) {
        // 5000 ms deadline. The condition is checked right after each idle, so it holds once this
        // returns.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    RoomFragment hostRoom() {
        // Idling lets the fragment change commit before shown() reads it.
        activity.findViewById(R.id.add_container).performClick();
        idle();
        return (RoomFragment) shown();
    }

    /** Connects a member the way the app's own client does: handshake, then the room's UUID. */
    Peer join(RoomFragment room, BluetoothDevice device) {
        AcceptThread accept = ReflectionHelpers.getField(room, "acceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(accept, "serverSocket");
        // The previous temp socket is noted so the wait below can tell a fresh one from a past
        // join's.
        BluetoothServerSocket oldTemp = accept.tempServerSocket;
        Peer handshake = new Peer(shadowOf(server).deviceConnected(device));
        // The handshake holds at least four '|'-separated fields: two longs forming the room's
        // UUID, the member id, then the key field.
        await(() -> handshake.text().split("\\|").length >= 4);
        String[] parts = handshake.text().split("\\|");
        await(() -> accept.tempServerSocket != null && accept.tempServerSocket != oldTemp);
        assert new UUID(Long.parseLong(parts[0]), Long.parseLong(parts[1])).equals(room.serviceUuid);
        Peer peer = new Peer(shadowOf(accept.tempServerSocket).deviceConnected(device));
        peer.id = Long.parseLong(parts[2]);
        // Only the first 32 characters of the key field are used.
        peer.cipher.setKey(parts[3].substring(0, 32));
        return peer;
    }

    /** The far end of a fresh connection to a device with this name. */
    Peer peer(String name) {
        try {
            // A new server socket on a random UUID gives each call its own connection; the device
            // address is always the same.
            return new Peer(shadowOf(adapter.listenUsingRfcommWithServiceRecord("peer", UUID.randomUUID()))
                    .deviceConnected(device("00:11:22:33:44:01", name)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a member's room as joinRoom does after the handshake; the peer plays the host. */
    Peer memberRoom(String hostName, long userId, String key) {
        Peer host = peer(hostName);
        // The peer's cipher holds the key the room is given.
        host.cipher.setKey(key);
        activity.joinRoom(host.socket, userId, key);
        idle();
        return host;
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE along with its children.
     * Each TextView adds its text and a newline, so a row reading Hostphone yields "Hostphone\n".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The far end of one socket: reads all that the app writes, writes frames to the app. */
    static class Peer {
        final BluetoothSocket socket;
        /**
         * The drain thread writes and test threads read, so both lock this buffer.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final Crypto cipher = new Crypto();
        long id;

        Peer(BluetoothSocket socket) {
            this.socket = socket;
            // Yields the bytes the app writes to this socket.
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            Thread drain = new Thread(() -> {
                byte[] buffer = new byte[8192];
                while (true) {
                    try {
                        int n = sink.read(buffer);
                        // A negative read means the stream ended, so the thread stops.
                        if (n < 0) {
                            return;
                        }
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        // A failed read is retried after 5 ms instead of ending the capture; only
                        // an interrupt stops it.
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            });
            // Daemon, so a drain still blocked at test end does not keep the JVM alive.
            drain.setDaemon(true);
            drain.start();
        }

        String text() {
            synchronized (received) {
                return new String(received.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        void sendRaw(String data) {
            // On IOException it retries every 10 ms and throws on the 202nd failure, about 2 s; an
            // interrupt does not end the wait.
            for (int tries = 0; ; tries++) {
                try {
                    shadowOf(socket).getInputStreamFeeder().write(data.getBytes(StandardCharsets.UTF_8));
                    return;
                } catch (IOException e) {
                    if (tries > 200) {
                        throw new RuntimeException(e);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        void send(String frame) {
            // Adds the frame end marker; tests call sendRaw directly for split or unended data and
            // raw handshakes.
            sendRaw(frame + "[DATA ENDED]");
        }
    }
}

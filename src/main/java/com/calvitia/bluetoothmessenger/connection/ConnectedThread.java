/*
 * Wraps one connected socket. Its own thread reads the stream and cuts it into messages at each
 * "[DATA ENDED]" marker, and hands every complete message to the listener. Text after the last
 * marker is held in partialMessage and put in front of the next read, so a message split across
 * reads still arrives whole. write may be called from other threads. close stops the loop by
 * closing the socket, and the failing read then triggers onDisconnected.
 */
package com.calvitia.bluetoothmessenger.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.calvitia.bluetoothmessenger.model.Participant;
import com.calvitia.bluetoothmessenger.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ConnectedThread extends Thread {
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private long connectionId;
    private String deviceName;
    private InputStream inputStream;
    private OutputStream outputStream;
    private MessageListener listener;
    private Participant participant;
    private boolean running;
    private String partialMessage;

    public ConnectedThread(BluetoothSocket socket, long connectionId) {
        this.socket = socket;
        this.device = socket.getRemoteDevice();
        // Each "||" in the adapter name becomes "|", so "A||B" is stored as "A|B".
        this.deviceName = device.getName().replace("||", "|");
        this.connectionId = connectionId;
        InputStream tmpInStream = null;
        OutputStream tmpOutStream = null;

        // If either stream cannot be obtained, the failure is only logged and the matching field
        // stays null.
        try {
            tmpInStream = socket.getInputStream();
            tmpOutStream = socket.getOutputStream();
        } catch (IOException e) {
            Logger.log("Exception: " + e.getMessage());
        }

        inputStream = tmpInStream;
        outputStream = tmpOutStream;
    }

    /**
     * Linear scan that returns the first thread with a matching id, or null when there is none.
     */
    public static ConnectedThread findByConnectionId(List<ConnectedThread> threads, long connectionId) {
        for( int i = 0; i < threads.size(); i++ ) {
            if( connectionId == threads.get(i).getConnectionId() ) {
                return threads.get(i);
            }
        }

        return null;
    }

    public MessageListener getListener() {
        return listener;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Synchronized so writes from different threads do not mix their bytes on the stream. The text
     * is sent as given; the reader on the other side delivers it only once a "[DATA ENDED]" marker
     * has arrived.
     */
    public synchronized void write(String str) {
        try {
            byte[] bytes = str.getBytes("UTF-8");
            outputStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            Logger.log("Exception output stream: " + e.getMessage());
        }
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getConnectionId() {
        return connectionId;
    }


    public Participant getParticipant() {
        return participant;
    }

    public void close() {
        try {
            // Cleared before closing so the loop does not go round again after the read fails.
            running = false;
            socket.close();
        } catch (IOException e) {}
    }

    @Override
    public void run() {
        byte[] buffer = new byte[7168];
        int bytes;
        running = true;

        while (running) {
            try {
                bytes = inputStream.read(buffer);
                // Bytes that arrive while no listener is set are read and dropped; they are not
                // held for later.
                if (listener != null) {
                    // the held part goes first: a read may end inside the end marker
                    String data = (partialMessage == null ? "" : partialMessage) + new String(buffer, 0, bytes, "UTF-8");
                    partialMessage = null;

                    // Example: held "he" plus a read of "llo[DATA ENDED]wo" gives "hello[DATA
                    // ENDED]wo". "hello" is delivered, data becomes "wo", the loop ends, and "wo"
                    // is held for the next read.
                    while (data.contains("[DATA ENDED]")) {
                        int indexMsgEnd = data.indexOf("[DATA ENDED]");
                        String message = data.substring(0, indexMsgEnd);

                        listener.onMessageReceived(message);


                        indexMsgEnd += "[DATA ENDED]".length();
                        // When the marker ends the data exactly, the loop breaks with data still
                        // ending in the marker, so the check below holds nothing back.
                        if (indexMsgEnd < data.length()) {
                            data = data.substring(indexMsgEnd, data.length());
                        } else {
                            break;
                        }
                    }

                    // Whatever remains without a final marker is an unfinished message; it waits
                    // for the next read.
                    if (!data.endsWith("[DATA ENDED]")) {
                        partialMessage = data;
                    }
                }
            } catch (IOException e) {
                Logger.log("Exception input stream: " + e.getMessage());
                running = false;
                if (listener != null) {
                    listener.onDisconnected();
                }

                break;
            }
        }
    }
}

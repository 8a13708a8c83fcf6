/*
 * Called from the reader thread for each complete message, and once on disconnect.
 */
package com.calvitia.bluetoothmessenger.connection;

public interface MessageListener {
    void onMessageReceived(String message);

    void onDisconnected();
}

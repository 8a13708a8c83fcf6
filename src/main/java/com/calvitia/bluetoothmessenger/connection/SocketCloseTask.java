/*
 * Watchdog that ConnectThread posts after its first connect. If the connection has not finished by
 * then, it closes whichever socket is still pending, so the blocked read or connect throws.
 */
package com.calvitia.bluetoothmessenger.connection;

import java.io.IOException;

/** Close socket task */
class SocketCloseTask implements Runnable
{
    final ConnectThread connectThread;

    SocketCloseTask(ConnectThread connectThread) {
        this.connectThread = connectThread;
    }
    @Override
    public void run()
    {
        try
        {
            if (!connectThread.connected) {
                // Before the second socket exists, the handshake socket is closed; after that, the
                // second socket is closed while it is still connecting.
                if (connectThread.connectedSocket == null) {
                    connectThread.socket.close();
                } else {
                    connectThread.connectedSocket.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Tracks one payload split into indexed string parts, and which connections have confirmed it. One
 * constructor prepares an outgoing copy bound to connections. The other prepares an incoming copy
 * bound to its ChatMessage. The completed flags run parallel to the pendingThreads list. toString
 * joins the parts in index order.
 */
package com.calvitia.bluetoothmessenger.model;

import com.calvitia.bluetoothmessenger.connection.ConnectedThread;

import java.util.ArrayList;
import java.util.List;

public class MessageTemplate {
    private List<Integer> notCompletedIndexes;
    private String[] parts;
    private ChatMessage msg;
    private List<ConnectedThread> pendingThreads;
    private boolean[] completed;

    /**
     * A thread that is not in the list counts as confirmed.
     */
    public boolean isConfirmedBy(ConnectedThread thread) {
        int index = this.pendingThreads.indexOf(thread);
        return index == -1 || this.completed[index];
    }

    public MessageTemplate(int partCount, List<ConnectedThread> threads) {
        this.parts = new String[partCount];
        this.pendingThreads = threads;
        // The list is stored, not copied, so the positions in completed follow its current order.
        this.completed = new boolean[this.pendingThreads.size()];
    }

    public MessageTemplate(int partCount, ChatMessage msg) {
        this.parts = new String[partCount];
        this.msg = msg;
    }

    public String getPart(int index) {
        return this.parts[index];
    }

    /**
     * completed exists only after the thread-list constructor or setParticipants has run.
     */
    public boolean isComplete() {
        for (boolean c : this.completed) {
            if (!c) {
                return false;
            }
        }
        return true;
    }

    public List<Integer> getEmptyIndexes() {
        // The scan reruns while parts are still missing, and once an empty result is cached it is
        // returned without rescanning. For example, [a,null,c] gives [1], and after setPart(1) the
        // next call gives [].
        if (this.notCompletedIndexes == null || !this.notCompletedIndexes.isEmpty()) {
            this.notCompletedIndexes = new ArrayList<>();
            for (int i = 0; i < this.parts.length; i++) {
                if (this.parts[i] == null) {
                    this.notCompletedIndexes.add(i);
                }
            }
        }
        return this.notCompletedIndexes;
    }

    public List<ConnectedThread> getParticipants() {
        return this.pendingThreads;
    }

    public int getPartCount() {
        return this.parts.length;
    }

    public ChatMessage getMessage() {
        return this.msg;
    }

    public void setPart(int index, String value) {
        this.parts[index] = value;
    }

    public void setParticipants(List<ConnectedThread> threads) {
        this.pendingThreads = threads;
        // Replacing the connections resets every confirmation to false.
        this.completed = new boolean[this.pendingThreads.size()];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.parts.length * 7);
        for (String p : this.parts) {
            // A part that is still missing is appended as the text "null".
            sb.append(p);
        }
        return sb.toString();
    }

    public void markConfirmed(ConnectedThread thread) {
        int index = this.pendingThreads.indexOf(thread);
        // Unknown threads are ignored, and repeated confirmations have no further effect.
        if (index != -1) {
            this.completed[index] = true;
        }
    }
}

/*
 * Feeds a list of chat messages into a RecyclerView, inflating one row layout for every message
 * and handing each row to a ChatMessageHolder, which decides which of the row's left, right, image
 * or system parts to show. The context taken from the first parent is kept here because the
 * holders read it to load images.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.ChatMessage;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatMessageHolder> {

    /**
     * Held by reference, so the item count and the bound items are read from this list on each
     * call.
     */
    private List<ChatMessage> messages;
    private LayoutInflater inflater;
    Context context;

    public ChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public ChatMessageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMessageHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ChatMessageHolder chatMessageHolder, int i) {
        bindMessage(chatMessageHolder, i);
    }

    public void bindMessage(ChatMessageHolder holder, int i) {
        holder.bind(i, messages.get(i));
    }

    /**
     * The view type is not used: every row uses the same layout. The context and inflater are set
     * up from the first parent and reused after that.
     */
    public ChatMessageHolder createMessageHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.list_item_fancy_chat, parent, false);
        return new ChatMessageHolder(this, view);
    }
}

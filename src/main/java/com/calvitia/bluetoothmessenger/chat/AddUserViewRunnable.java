/*
 * Builds one member row: it inflates the row layout, stores it in memberViews, sets the
 * participant's name and appends it to userListContainer. On the host, the kick icon starts the
 * kick flow. On a guest, the kick icon is hidden and the user icon is shown only on the local
 * member's own row.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.Participant;

class AddUserViewRunnable implements Runnable {
    final RoomFragment chat;
    final Participant user;

    AddUserViewRunnable(RoomFragment chat, Participant user) {
        this.chat = chat;
        this.user = user;
    }

    @Override
    public void run() {
        View childView = View.inflate(chat.activity, R.layout.list_item_user, null);
        // memberViews and userListContainer receive the same row in the same call.
        chat.memberViews.add(childView);

        View kickIcon = childView.findViewById(R.id.kick_icon);
        TextView nameText = (TextView) childView.findViewById(R.id.user_name_text);
        nameText.setText(user.getName());

        if(chat.isHost) {
            kickIcon.setOnClickListener(new KickUserClickListener(this));
        }
        else {
            // INVISIBLE keeps the icon's space in the row, unlike GONE.
            kickIcon.setVisibility(View.INVISIBLE);
            if(chat.localMember.equals(user))
                childView.findViewById(R.id.user_icon).setVisibility(View.VISIBLE);
        }
        chat.userListContainer.addView(childView);
    }
}

package com.calvitia.bluetoothmessenger.chat;

import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;

class UserNameSetter implements Runnable {
    final int index;
    final RoomFragment fragment;
    final String text;

    UserNameSetter(RoomFragment roomFragment, int index, String text) {
        this.fragment = roomFragment;
        this.index = index;
        this.text = text;
    }

    @Override
    public void run() {
        ((TextView) this.fragment.memberViews.get(this.index - 1).findViewById(R.id.user_name_text)).setText(this.text);
    }
}

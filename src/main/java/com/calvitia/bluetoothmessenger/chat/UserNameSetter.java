package com.calvitia.bluetoothmessenger.chat;

import android.view.View;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;

class UserNameSetter implements Runnable {
    final int index;
    final RoomFragment fragment;
    final String text;

    UserNameSetter(RoomFragment roomFragment, int i, String str) {
        this.fragment = roomFragment;
        this.index = i;
        this.text = str;
    }

    @Override
    public void run() {
        ((TextView) ((View) this.fragment.memberViews.get(this.index - 1)).findViewById(R.id.user_name_text)).setText(this.text);
    }
}

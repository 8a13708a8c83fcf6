/*
 * Runnable that writes the given text into the user_name_text TextView inside a member row. It
 * looks that view up inside the row each time it runs.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;

class UserNameSetter implements Runnable {
    final View row;
    final String text;

    UserNameSetter(View row, String text) {
        this.row = row;
        this.text = text;
    }

    @Override
    public void run() {
        ((TextView) this.row.findViewById(R.id.user_name_text)).setText(this.text);
    }
}

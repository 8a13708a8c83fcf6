/*
 * Handles a kick icon click. It asks for a yes/no confirmation that names the member, and on yes
 * KickConfirmCallback reaches the room and the member through this listener's addUserTask.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;

class KickUserClickListener implements View.OnClickListener {
    final AddUserViewRunnable addUserTask;

    KickUserClickListener(AddUserViewRunnable addUserTask) {
        this.addUserTask = addUserTask;
    }

    @Override
    public void onClick(View v) {
        addUserTask.chat.dialogHelper.showYesNoDialog(addUserTask.chat.activity,
                addUserTask.chat.getString(R.string.kick_user_format,
                        addUserTask.user.getName()),
                new KickConfirmCallback(this));
    }
}

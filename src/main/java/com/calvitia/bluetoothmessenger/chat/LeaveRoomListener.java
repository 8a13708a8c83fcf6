/*
 * Click handler that asks a yes/no question before leaving, with separate wording for the host. A
 * yes answer is carried out by LeaveConfirmListener.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;

class LeaveRoomListener implements View.OnClickListener {
    final RoomFragment fragment;

    LeaveRoomListener(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dialogHelper.showYesNoDialog(this.fragment.activity, this.fragment.isHost ? this.fragment.getString(R.string.leave_this_room_for_host) : this.fragment.getString(R.string.leave_this_room), new LeaveConfirmListener(this));
    }
}

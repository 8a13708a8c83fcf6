/*
 * Click handler that sets secureMode to 1 when the current panel is emojiIcon and to 2 otherwise,
 * then opens showPremiumAddDialog.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class ModeToggleListener implements View.OnClickListener {
    final RoomFragment fragment;

    ModeToggleListener(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.secureMode = this.fragment.currentPanel == this.fragment.emojiIcon ? 1 : 2;
        this.fragment.showPremiumAddDialog();
    }
}

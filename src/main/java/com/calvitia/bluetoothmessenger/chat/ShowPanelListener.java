package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class ShowPanelListener implements View.OnClickListener {
    final RoomFragment fragment;

    ShowPanelListener(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onClick(View v) {
        // 0 is View.VISIBLE, which shows the config panel.
        this.fragment.configContainer.setVisibility(0);
    }
}

package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class HidePanelListener implements View.OnClickListener {
    final RoomFragment fragment;

    HidePanelListener(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onClick(View v) {
        // 8 is View.GONE, which hides the panel and frees its layout space.
        this.fragment.configContainer.setVisibility(8);
    }
}

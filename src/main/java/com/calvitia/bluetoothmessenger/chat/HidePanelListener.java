/*
 * Click handler that hides the fragment's config container by setting its visibility to GONE.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class HidePanelListener implements View.OnClickListener {
    final RoomFragment fragment;

    HidePanelListener(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.configContainer.setVisibility(View.GONE);
    }
}

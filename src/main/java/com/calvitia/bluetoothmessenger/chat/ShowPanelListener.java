/*
 * Click handler that shows the fragment's config container by setting its visibility to VISIBLE.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class ShowPanelListener implements View.OnClickListener {
    final RoomFragment fragment;

    ShowPanelListener(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.configContainer.setVisibility(View.VISIBLE);
    }
}

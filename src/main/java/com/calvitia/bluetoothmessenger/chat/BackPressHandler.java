/*
 * Consumes a back press only while the photo list or dice panel is showing, by closing it and
 * going back to the text panel; otherwise it returns false.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.BackHandler;
import com.calvitia.bluetoothmessenger.R;

class BackPressHandler implements BackHandler {
    final RoomFragment chat;

    BackPressHandler(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public boolean consumeBackPress() {
        boolean consume = false;
        if(chat.photoList.getVisibility() == View.VISIBLE
                || chat.dicePanel.getVisibility() == View.VISIBLE) {
            chat.deactivateCurrentPanel(false);
            chat.textIcon.setBackgroundResource(R.drawable.icon_background_active);
            // Later toolbar clicks compare against currentPanel, so it must point at the text
            // panel again.
            chat.currentPanel = chat.textIconContainer;
            consume = true;
        }
        return consume;
    }
}

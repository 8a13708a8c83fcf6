/*
 * Switches the chat's bottom panels in response to clicks on the text, photo, emoji and dice
 * icons. When a different panel is chosen, the current one is closed through
 * deactivateCurrentPanel, the new one is shown and its icon is highlighted. The clicked view is
 * then stored in currentPanel. Clicking an already open photo or dice panel returns early. The
 * emoji panel opens only inside the secure time window; outside it, the expired state is shown.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;

class ToolbarClickListener implements View.OnClickListener {
    final RoomFragment chat;

    ToolbarClickListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_icon_container :
                if(chat.currentPanel != chat.textIconContainer) {
                    chat.deactivateCurrentPanel(false);
                }
                // The keyboard is shown even when the text panel is already current.
                chat.appUtils.showKeyboard(chat.activity, chat.inputField);
                chat.textIcon.setBackgroundResource(R.drawable.icon_background_active);
                break;
            case R.id.photo_icon :
                if(chat.currentPanel != chat.photoIcon) {
                    chat.deactivateCurrentPanel(true);
                    chat.loadPhotos();
                    chat.photoList.setVisibility(View.VISIBLE);
                    chat.photoIcon.setImageResource(R.drawable.ic_photo_active);
                }
                else return;
                break;
            case R.id.emoji_icon :
                if(chat.currentPanel != chat.emojiIcon) {
                    chat.deactivateCurrentPanel(false);
                }
                boolean valid = false;
                long now = System.currentTimeMillis();
                // The window is valid only when now lies between secureExpiryStart and
                // secureExpiryEnd inclusive. For example, start 1000 and end 5000 with now 6000
                // fail.
                if(now <= chat.secureExpiryEnd && now >= chat.secureExpiryStart) {
                    valid = true;
                    chat.availableTimeText.setText(chat.timeFormatter.formatDateTime(chat.secureExpiryEnd));
                    chat.remainingTryText.setVisibility(View.GONE);
                    chat.remainingTimeContainer.setVisibility(View.VISIBLE);
                    chat.trialTimer.start();
                    chat.emojiPopup.b();
                }
                if(!valid) {
                    // Mode 1 makes the next b() reward add time rather than dice tries.
                    chat.secureMode = 1;
                    chat.showPremiumExpiredDialog();
                    chat.remainingTryText.setText(R.string.trial_expired);
                    chat.remainingTryText.setVisibility(View.VISIBLE);
                    chat.remainingTimeContainer.setVisibility(View.GONE);
                    // A start later than now triggers resetSecureExpiry.
                    if(now < chat.secureExpiryStart) {
                        chat.resetSecureExpiry();
                    }
                }
                // The emoji icon and premiumContainer are shown on both the valid and expired
                // paths.
                chat.emojiIcon.setImageResource(R.drawable.ic_smiley_active);
                chat.premiumContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.dice_icon :
                if(chat.currentPanel != chat.diceIcon) {
                    chat.deactivateCurrentPanel(true);
                    chat.diceIcon.setImageResource(R.drawable.ic_dice_active);
                    chat.dicePanel.setVisibility(View.VISIBLE);
                    // The dice panel shows the remaining count instead of the time container.
                    chat.remainingTryText.setVisibility(View.VISIBLE);
                    chat.remainingTimeContainer.setVisibility(View.GONE);
                    chat.remainingTryText.setText(chat.getString(R.string.remaining_try_format, chat.secureDiceSides));
                    chat.premiumContainer.setVisibility(View.VISIBLE);
                }
                else return;
                break;
        }
        // For any other view id, currentPanel still becomes v.
        chat.currentPanel = v;
    }
}

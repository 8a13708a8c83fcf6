package com.calvitia.bluetoothmessenger.chat;

import android.os.CountDownTimer;
import android.view.View;

import com.calvitia.bluetoothmessenger.R;

/**
 * Checks the emoji trial window once a second. When the window is over it stops and shows the
 * expired state.
 */
class TrialCountdownTimer extends CountDownTimer {
    final RoomFragment chat;

    TrialCountdownTimer(RoomFragment chat) {
        super(Long.MAX_VALUE / 2, 1000L);
        this.chat = chat;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (chat.destroyed) {
            cancel();
        } else if (System.currentTimeMillis() > chat.secureExpiryEnd) {
            cancel();
            onFinish();
        }
    }

    @Override
    public void onFinish() {
        chat.remainingTryText.setText(R.string.trial_expired);
        chat.remainingTryText.setVisibility(View.VISIBLE);
        chat.remainingTimeContainer.setVisibility(View.GONE);
        chat.emojiPopup.c();
    }
}

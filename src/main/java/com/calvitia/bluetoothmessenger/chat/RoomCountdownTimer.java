/*
 * Counts down how long the room stays public. Each tick lowers remainingSeconds and shows it with
 * a plural string. On finish, the room is marked private and the encoded status is broadcast.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.os.CountDownTimer;

import com.calvitia.bluetoothmessenger.R;

class RoomCountdownTimer extends CountDownTimer {
    final RoomFragment chat;

    RoomCountdownTimer(RoomFragment chat, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.chat = chat;
    }

    @Override
    public void onFinish() {
        chat.roomStatusText.setText(R.string.your_room_is_private);
        chat.isPublic = false;
        chat.broadcastMessage(chat.messageFormatter.encodePublicStatus(false));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The count follows the number of ticks, not millisUntilFinished.
        chat.remainingSeconds --;
        chat.roomStatusText.setText(chat.resources.getQuantityString(R.plurals.room_public_format,
                chat.remainingSeconds, chat.remainingSeconds));
    }
}

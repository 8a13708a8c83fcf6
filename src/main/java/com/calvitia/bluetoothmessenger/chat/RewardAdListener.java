/*
 * Listener for k_2 callbacks. a(), a(l) and c() only log. b() shows a thank-you toast and grants
 * more use of the feature chosen by secureMode. Mode 1 adds 10 hours of time and starts a fresh
 * window if the old one has ended. Mode 2 adds 5 to secureDiceSides. Each new value is saved
 * through settings.putEncrypted* and shown in the room before b_2.a is called.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.Logger;
import com.purplebrain.adbuddiz.sdk.b_2;
import com.purplebrain.adbuddiz.sdk.k_2;
import com.purplebrain.adbuddiz.sdk.l;

class RewardAdListener implements k_2 {
    final RoomFragment chat;

    RewardAdListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public void a() {
        Logger.log("fetch success");
    }

    @Override
    public void a(l error) {
        Logger.log("fail");
    }

    @Override
    public void b() {
        chat.activity.showToast(R.string.thank_you_for_watching);
        switch (chat.secureMode) {
            case 1:
                long currentTimeMillis = System.currentTimeMillis();
                // A window that has ended restarts now; a reward at time T then ends at T +
                // 36,000,000 ms.
                if (chat.secureExpiryEnd <= currentTimeMillis) {
                    chat.secureExpiryStart = currentTimeMillis;
                    chat.settings.putEncryptedLong("secure_e_time", chat.secureExpiryStart);
                    // 10 hours
                    chat.secureExpiry = 36000000;
                    chat.remainingTryText.setVisibility(View.GONE);
                    chat.remainingTimeContainer.setVisibility(View.VISIBLE);
                    chat.trialTimer.start();
                }
                else {
                    // An open window is lengthened from its old start, so one with 10 hours in
                    // total grows to 20.
                    chat.secureExpiry = chat.secureExpiry + 36000000;
                }
                chat.settings.putEncryptedInt("secure_e", chat.secureExpiry);
                // The end is always recomputed from start plus length.
                chat.secureExpiryEnd = chat.secureExpiryStart + chat.secureExpiry;
                chat.availableTimeText.setText(chat.timeFormatter.formatDateTime(chat.secureExpiryEnd));
                break;
            case 2:
                chat.secureDiceSides = chat.secureDiceSides + 5;
                chat.settings.putEncryptedInt("secure_d", chat.secureDiceSides);
                chat.remainingTryText.setText(chat.getString(R.string.remaining_try_format, chat.secureDiceSides));
                break;
        }
        b_2.a(chat.activity);
    }

    @Override
    public void c() {
        Logger.log("did not complete watching");
    }
}

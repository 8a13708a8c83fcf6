/*
 * Answers the premium offer prompt: yes starts the room's rewarded video through watchVideoAd, no
 * opens the app's store page on the room's activity.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.util.PromptCallback;
import com.calvitia.bluetoothmessenger.util.PromptHelper;

class PremiumChoiceListener implements PromptCallback {

	final RoomFragment host;

	PremiumChoiceListener(RoomFragment host) {
		this.host = host;
	}

	@Override
	public void onPromptChoice(boolean choice) {
		if (choice) {
			host.watchVideoAd();
		} else {
			PromptHelper.getInstance().show(host.activity);
		}
	}
}

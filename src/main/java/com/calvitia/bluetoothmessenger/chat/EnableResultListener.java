package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.util.PromptCallback;
import com.calvitia.bluetoothmessenger.util.PromptHelper;

class EnableResultListener implements PromptCallback {

	final RoomFragment host;

	EnableResultListener(RoomFragment host) {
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

/*
 * Sends the host's message when Enter is pressed, acting on key down only so one press sends once;
 * returning true consumes the event, and other keys pass through.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

	final RoomFragment host;

	EnterKeyListener(RoomFragment host) {
		this.host = host;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)) {
			host.sendMessage();
			return true;
		}
		return false;
	}
}

/*
 * Sends the host's current message when the submit view is clicked, the same call EnterKeyListener
 * makes for the Enter key.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

	final RoomFragment host;

	SubmitClickListener(RoomFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.sendMessage();
	}
}

/*
 * Opens the public-time dialog preset with the host's current discoverable duration and routes the
 * user's choice to ExpandResultListener.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {

	final RoomFragment host;

	ExpandClickListener(RoomFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.dialogHelper.showPublicTimeDialog(host.activity, false,
				host.discoverableDuration, new ExpandResultListener(this));
	}
}

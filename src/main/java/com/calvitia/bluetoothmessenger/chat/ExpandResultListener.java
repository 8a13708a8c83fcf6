/*
 * Applies the public-time dialog result: on confirm, the host requests discoverability for the
 * chosen number of seconds; otherwise the current panel is deactivated with false.
 */
package com.calvitia.bluetoothmessenger.chat;

import com.calvitia.bluetoothmessenger.util.PublicTimeCallback;

class ExpandResultListener implements PublicTimeCallback {

	final ExpandClickListener owner;

	ExpandResultListener(ExpandClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onPublicTimeSelected(boolean confirm, int timeSeconds) {
		if (confirm) {
			owner.host.requestDiscoverable(timeSeconds);
		} else {
			owner.host.deactivateCurrentPanel(false);
		}
	}
}

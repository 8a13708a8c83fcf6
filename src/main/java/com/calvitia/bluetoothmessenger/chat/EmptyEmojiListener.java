/*
 * Implements g with an a() that does nothing, keeping a reference to its RoomFragment.
 */
package com.calvitia.bluetoothmessenger.chat;

import hani.momanii.supernova_emoji_library.a.g;

class EmptyEmojiListener implements g {

	final RoomFragment host;

	EmptyEmojiListener(RoomFragment host) {
		this.host = host;
	}

	@Override
	public void a() {
	}
}

/*
 * Applies a choice from the roll-for dialog: the position becomes rollFor, and the entry of names
 * at that position becomes forDropdown's label. names must line up with the dialog's items.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.content.DialogInterface;

class RollForSelectListener implements DialogInterface.OnClickListener {

	final RoomFragment game;
	final String[] names;

	RollForSelectListener(RoomFragment game, String[] names) {
		this.game = game;
		this.names = names;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.rollFor = which;
		game.rollForText = names[which];
		game.rollForDialog.hide();
		game.forDropdown.setText(game.rollForText);
	}
}

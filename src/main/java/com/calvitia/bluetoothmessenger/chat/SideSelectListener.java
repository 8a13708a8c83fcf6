package com.calvitia.bluetoothmessenger.chat;

import android.content.DialogInterface;

class SideSelectListener implements DialogInterface.OnClickListener {

	final RoomFragment game;
	final String[] sides;

	SideSelectListener(RoomFragment game, String[] sides) {
		this.game = game;
		this.sides = sides;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.rollFor = which;
		game.rollForText = sides[which];
		game.rollForDialog.hide();
		game.forDropdown.setText(game.rollForText);
	}
}

/*
 * Handles a pick in the dice-sides dialog: the chosen DICE_SIDES entry is parsed as the number of
 * sides, the dialog is hidden and the dropdown label shows the entry; entries must be numeric or
 * parseInt throws.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.content.DialogInterface;

class CountSelectListener implements DialogInterface.OnClickListener {
	final RoomFragment game;

	CountSelectListener(RoomFragment game) {
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String result = RoomFragment.DICE_SIDES[which];
		game.diceSides = Integer.parseInt(result);
		game.diceSidesDialog.hide();
		game.sideDropdown.setText(result);
	}
}

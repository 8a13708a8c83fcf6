/*
 * Handles the dice panel's controls. A roll goes ahead only while secureDiceSides is positive. It
 * draws from secureRandom, shows the result locally as the player's own message and encodes it
 * with messageFormatter. It then sends the result to every member when hosting, or to the host
 * otherwise, and decrements and stores the remaining count. The dropdown texts open the sides and
 * roll-for dialogs.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.view.View;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.ChatMessage;

class GameClickListener implements View.OnClickListener {

	final RoomFragment game;

	GameClickListener(RoomFragment game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.roll_button:
				if (game.secureDiceSides <= 0) {
					game.secureMode = 2;
					game.showPremiumExpiredDialog();
					return;
				}
				StringBuilder builder = new StringBuilder();
				String rawMessage;
				// rollFor 1 rolls once per member; any other value rolls once, and values other
				// than 0 also carry rollForText.
				if (game.rollFor == 1) {
					// Holding the lock keeps members fixed between sizing the array and reading
					// names, so results[i] belongs to members.get(i); an empty list makes get(0)
					// throw.
					synchronized (game.connectionLock) {
						int[] results = new int[game.members.size()];
						for (int i = 0; i < results.length; i++) {
							// nextInt(n) + 1 yields 1..n; with 6 sides, a draw of 0 shows as 1 and
							// a draw of 5 as 6.
							results[i] = game.secureRandom.nextInt(game.diceSides) + 1;
						}
						builder.append(game.members.get(0).getName()).append(": ").append(results[0]);
						for (int i = 1; i < results.length; i++) {
							builder.append(", ").append(game.members.get(i).getName()).append(": ").append(results[i]);
						}
					}

					String message = builder.toString();
					game.addChatMessage(new ChatMessage(game.getString(R.string.you), game.diceSides, message));
					rawMessage = game.messageFormatter.encodeDiceEveryone(game.localMember.getName(), game.diceSides, message);
				} else {
					int result = game.secureRandom.nextInt(game.diceSides) + 1;
					if (game.rollFor == 0) {
						game.addChatMessage(new ChatMessage(game.getString(R.string.you), game.diceSides, result));
					} else {
						game.addChatMessage(new ChatMessage(game.getString(R.string.you), game.rollForText, game.diceSides, result));
					}

					rawMessage = game.messageFormatter.encodeDiceTarget(game.localMember.getName(), game.rollFor, game.rollForText, game.diceSides, result);
				}

				if (game.isHost) {
					game.broadcastMessage(rawMessage);
				} else {
					game.hostConnection.write(rawMessage);
				}

				// The stored and displayed count is the one left after this roll, e.g. 3 becomes
				// 2.
				game.settings.putEncryptedInt("secure_d", --game.secureDiceSides);
				game.remainingTryText.setText(game.getString(R.string.remaining_try_format, game.secureDiceSides));
				break;
			case R.id.side_dropdown_text:
				game.showDiceSidesDialog();
				break;
			case R.id.for_dropdown_text:
				game.showRollForDialog();
				break;
		}
	}
}

package com.zalveren.mwbb.game.events;

import com.zalveren.mwbb.data.MWBBGlobalData.ComboType;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;

/**
 * The three bonus shots of a combo, in the order they must be scored. They are read from the
 * letters after "C_" in the combo's id: R is a missile (rocket) shot, H a high shot, B a bank
 * shot and S a swish.
 */
public class ComboShot {

	private final ComboType comboType;
	private final ShotType[] shots;

	public ComboShot(ComboType comboType) {
		this.comboType = comboType;
		// substring(2) drops the "C_" prefix; an id shorter than two characters throws.
		final String letters = comboType.getId().substring(2);
		// The count follows the id, so a combo has as many shots as it has letters.
		shots = new ShotType[letters.length()];
		for (int i = 0; i < letters.length(); i++) {
			shots[i] = getShotForLetter(letters.charAt(i));
		}
	}

	private static ShotType getShotForLetter(char letter) {
		switch (letter) {
		case 'R':
			return ShotType.MISSILE_SHOT;
		case 'H':
			return ShotType.HIGH_SHOT;
		case 'B':
			return ShotType.BANK_SHOT;
		case 'S':
			return ShotType.SWISH_SHOT;
		}
		// For any other letter the shot is null, and no shot of the window ever matches that step.
		return null;
	}

	public ShotType getShotAt(int index) {
		return shots[index];
	}

	public int getShotCount() {
		return shots.length;
	}

	public ComboType getComboType() {
		return comboType;
	}
}

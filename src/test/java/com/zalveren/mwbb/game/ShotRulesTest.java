/*
 * Checks ShotManager without Android. parseShotData turns a comma-separated report, a 1 or 0
 * basket flag followed by shot ids, into a ShotData. getComboShotTypes lists each combo with the
 * ids of its shots.
 */
package com.zalveren.mwbb.game;

import static org.junit.Assert.*;

import com.zalveren.mwbb.data.MWBBGlobalData.ComboType;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;
import com.zalveren.mwbb.game.events.ComboShot;
import com.zalveren.mwbb.game.events.ShotManager;
import com.zalveren.mwbb.game.events.ShotManager.ShotData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The engine's shot reports and the combos' shots. */
public class ShotRulesTest {

	@Test
	public void shotReports() {
		ShotData shot = ShotManager.parseShotData("1,B_HGH,B_SWH");
		assertTrue(shot.isBasket);
		assertEquals(Arrays.asList(ShotType.HIGH_SHOT, ShotType.SWISH_SHOT), shot.shotList);
		shot = ShotManager.parseShotData("0,B_ABL");
		assertFalse(shot.isBasket);
		assertEquals(Arrays.asList(ShotType.AIR_BALL), shot.shotList);
		assertTrue(ShotManager.parseShotData("1").shotList.isEmpty());
		// The unknown id B_XYZ is skipped without an error, and B_MIS is still read.
		assertEquals(Arrays.asList(ShotType.MISSILE_SHOT), ShotManager.parseShotData("1,B_XYZ,B_MIS").shotList);
	}

	@Test
	public void combos() {
		List<String> combos = new ArrayList<>();
		for (ComboShot combo : ShotManager.getComboShotTypes()) {
			StringBuilder shots = new StringBuilder(combo.getComboType().name());
			// Builds "NAME id id id" for each combo so the whole list can be compared as strings.
			for (int i = 0; i < combo.getShotCount(); i++) shots.append(' ').append(combo.getShotAt(i).getId());
			combos.add(shots.toString());
		}
		assertEquals(ComboType.values().length - 1, combos.size()); // all but A_COMBO, the count of combos
		// The combos come in a fixed order, with three rockets first.
		assertEquals("CHEETHA B_MIS B_MIS B_MIS", combos.get(0));
		assertTrue(combos.contains("DOLPHIN B_HGH B_HGH B_HGH"));
	}
}

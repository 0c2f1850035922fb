/*
 * Checks MWBBData as the home screen builds it. A fresh process gives first-run values: no coins,
 * the global star scores, 30 levels, 16 shop items and the device UUID. Achieved levels are then
 * pushed up, down and to zero, and a JSON object with none of the keys is read. The second test
 * adds coins and 205 local scores, clicks Help, lets the host settle, and reads back what
 * fetchSavedData returns.
 */
package com.zalveren.mwbb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mw.commonutils.MWDeviceGlobals;
import com.scoreloop.client.android.core.model.Score;
import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.MWBBHomeScreenActivity;
import com.zalveren.mwbb.Steps;
import com.zalveren.mwbb.shop.ShopItemsAdapter;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MWBBData's defaults and achieved levels; what is saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Test
	public void firstRunDefaultsAndAchievedLevels() throws Exception {
		Steps.newProcess(); // a first run: nothing kept from the class's other test
		Host host = new Host();
		// Starting the home screen is what creates the data, the bank and the level controller
		// read below.
		MWBBHomeScreenActivity home = (MWBBHomeScreenActivity) host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		MWBBData data = home.getMWBBData();
		assertTrue(data.isInitalized());
		assertTrue(data.isMyFirstTime());
		assertEquals(0, data.getCoins());
		assertEquals(0, home.getGameBank().getCoins());
		assertEquals(MWBBGlobalData.QM30SEC_STARSCORE, data.getQM30SecStarScore());
		assertEquals(MWBBGlobalData.QM1MIN_STARSCORE, data.getQM1MinStarScore());
		assertEquals(MWBBGlobalData.QM2MIN_STARSCORE, data.getQM2MinStarScore());
		assertEquals(30, home.getLevelController().getLevelsAvailable());
		assertEquals(16, ShopItemsAdapter.getInstance(data.getShopData()).getCount());
		// The UUID is expected to be set by the start above, and the saved data holds the same
		// value.
		assertNotNull(MWDeviceGlobals.UUID);
		assertEquals(MWDeviceGlobals.UUID, data.getUUID());

		// levels achieved only rise, and 0 starts over
		assertEquals(0, data.getAchievedLevels());
		// Trace: 1 raises the value from 0, and 3 raises it again.
		data.setAchievedLevels(1);
		data.setAchievedLevels(3);
		// 2 is below the 3 already kept, so the value stays 3.
		data.setAchievedLevels(2);
		assertEquals(3, data.getAchievedLevels());
		// 0 is accepted even though it is lower, which resets progress.
		data.setAchievedLevels(0);
		assertEquals(0, data.getAchievedLevels());

		// saved data without the keys reads as a first run with nothing achieved
		MWBBData empty = new MWBBData(new JSONObject());
		assertTrue(empty.isMyFirstTime());
		// The result is compared with the default constants, not with a literal, so the defaults
		// are free to change.
		assertEquals(MWBBGlobalData.DEFAULT_COINS, empty.getCoins());
		assertEquals(MWBBGlobalData.DEFAULT_ACHIEVED_LEVEL, empty.getAchievedLevels());
		assertTrue(empty.getRecentlyPlayed().isEmpty());
	}

	@Test
	public void pauseSavesTheBankAndRecentScoresAsTheNextStartReadsThem() throws Exception {
		Steps.newProcess();
		Host host = new Host();
		MWBBHomeScreenActivity home = (MWBBHomeScreenActivity) host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		home.getGameBank().addCoins(50);
		// Results run 0 to 204; only even results get a level, so the odd ones have none.
		for (int i = 0; i < 205; i++) {
			Score s = new Score((double) i);
			if (i % 2 == 0) s.setLevel(i);
			MWBBActivity.addScoreItemToLocalScores(s);
		}
		// The save is expected to happen when Help is clicked and the host settles; no save method
		// is called directly.
		Steps.view(home, "Help").performClick();
		host.settle();

		MWBBData saved = home.fetchSavedData();
		assertEquals(50, saved.getCoins());
		ArrayList<Score> recent = saved.getRecentlyPlayed();
		// More scores were added than the cap, so the read-back list holds exactly MAX_LOCALSCORES
		// items.
		assertEquals(MWBBGlobalData.MAX_LOCALSCORES, recent.size());
		// Newest first: index k holds result 204 − k.
		assertEquals(204.0, recent.get(0).getResult(), 0);
		assertEquals(Integer.valueOf(204), recent.get(0).getLevel());
		// Index 1 is result 203, an odd one that never got a level, so an unset level reads back
		// as null, not 0.
		assertNull(recent.get(1).getLevel());
		// 204 − 199 = 5, so the oldest results are the ones that were dropped.
		assertEquals(5.0, recent.get(199).getResult(), 0);
	}
}

/*
 * Checks that progress written through the home screen's data objects is still there after the
 * player leaves the app and a new process starts. The test stores coins, achieved levels, a
 * level's best score and time, a quick-match high score, a local score, a shop item's state, a
 * Rolex count, a setting and the first-time flag, and it records the device UUID. It then leaves
 * through the leave dialog, resets process state, builds a new Host, launches again and reads each
 * value back. startApp waits for the studio's config before it looks for the home screen, so both
 * runs see that config applied.
 */
package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;
import com.scoreloop.client.android.core.model.Score;
import com.zalveren.mwbb.data.LevelItem;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.data.MWBBData;
import com.zalveren.mwbb.data.MWBBGlobalData;
import com.zalveren.mwbb.settings.SettingsData;
import com.zalveren.mwbb.shop.ShopItem;
import com.zalveren.mwbb.shop.ShopItemsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import studio.StudioServer;

/** Progress survives a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class ProgressJobTest {

	@Test
	public void progressSurvivesARestart() throws Exception {
		// The studio server runs before launch, since startApp waits for its config and the level
		// tip checked after the restart comes from it.
		StudioServer.start();
		Host host = new Host();
		MWBBHomeScreenActivity home = startApp(host);
		// progress, as games and the shop make it
		MWBBData data = home.getMWBBData();
		home.getGameBank().addCoins(1234);
		data.setAchievedLevels(3);
		// Level 2's best values must come back from storage, not from the config that is applied
		// again at the next launch.
		home.getLevelController().getLevelData(2).setBestScore(777);
		home.getLevelController().getLevelData(2).setBestTime(15000);
		data.setQM1MinHighScore(4321);
		Score score = new Score(4321.0);
		score.setMinorResult(MWBBGlobalData.QM1MIN_MINORRESULT);
		// The score goes in through the static local-score list; after the restart it is expected
		// at index 0 of home's local scores.
		MWBBActivity.addScoreItemToLocalScores(score);
		ShopItem trajectory = ShopItemsAdapter.getInstance(data.getShopData()).getItem(0);
		trajectory.setOwnedStatus(ShopItem.OwnedStatus.OWNED);
		trajectory.setGamesLeft(5);
		data.setTotalRolexOwned(2);
		SettingsData.getInstance(home).setVibrationOn(true);
		data.setMyFirstTime(false);
		// The UUID is captured now and must be unchanged in the new process.
		String uuid = MWDeviceGlobals.UUID;
		// the player leaves the app
		Steps.back(home);
		// The neutral button is Yes in the leave dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.settle();
		assertTrue(home.isDestroyed());

		// Once process state is reset, every value read back can only come from what was stored.
		Steps.newProcess();
		// A new Host is needed because the old one's stack holds only destroyed activities.
		host = new Host();
		home = startApp(host);
		data = home.getMWBBData();
		assertEquals(1234, home.getGameBank().getCoins());
		assertEquals(3, data.getAchievedLevels());
		LevelItem level2 = home.getLevelController().getLevelData(2);
		assertTrue("the config is applied again", level2.getLevelTip().startsWith("Studio tip"));
		assertEquals(777, level2.getBestScore());
		assertEquals(15000, level2.getBestTime());
		assertEquals(4321, data.getQM1MinHighScore());
		Score recent = (Score) home.getLocalScores().get(0);
		assertEquals(4321.0, recent.getResult(), 0);
		assertEquals(MWBBGlobalData.QM1MIN_MINORRESULT, recent.getMinorResult(), 0);
		trajectory = ShopItemsAdapter.getInstance(data.getShopData()).getItem(0);
		assertEquals(ShopItem.OwnedStatus.OWNED, trajectory.getOwnedStatus());
		assertEquals(5, trajectory.getGamesLeft());
		assertEquals(2, data.getTotalRolexOwned());
		assertTrue(SettingsData.getInstance(home).isVibrationOn());
		assertFalse(data.isMyFirstTime());
		assertEquals(uuid, MWDeviceGlobals.UUID);
		Steps.view(home, "Shop").performClick();
		host.settle();
		// The shop's HUD shows the reloaded coin count as plain text, 1234.
		assertEquals("1234", ((TextView) host.current().findViewById(R.id.shopHudCoins)).getText().toString());
	}

	/** From the launcher to the home screen, once the studio's config is applied. */
	private static MWBBHomeScreenActivity startApp(Host host) throws Exception {
		host.launch();
		// A false MWBBActivity.interstitial is taken as the sign that the config has been applied.
		Steps.await("config", () -> !MWBBActivity.interstitial);
		Activity a = host.current();
		// Runs the clock for at most 60 steps of 100 ms, 6 s in all; if home never appears, the
		// cast below fails instead of a timeout.
		for (int i = 0; i < 60 && !(a instanceof MWBBHomeScreenActivity); i++) {
			a = host.idle(100);
		}
		return (MWBBHomeScreenActivity) a;
	}
}

package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.data.MWBBData;
import com.zalveren.mwbb.shop.ShopDataManager;
import com.zalveren.mwbb.shop.ShopItem;
import com.zalveren.mwbb.shop.ShopItem.EquipedStatus;
import com.zalveren.mwbb.shop.ShopItem.OwnedStatus;
import com.zalveren.mwbb.shop.ShopItemsAdapter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shop's rules: equipped items used up and expired, the refused level unlock, owned counts. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

	/** The shop's items from its data file, in a fresh adapter (the app keeps one in a static). */
	private static ShopItemsAdapter items() throws Exception {
		// getInstance keeps its adapter in a static, so it is cleared to drop items changed by
		// another test.
		ReflectionHelpers.setStaticField(ShopItemsAdapter.class, "selfInstance", null);
		try (InputStream in = Host.app().getAssets().open("shopitemsdata.txt")) {
			return ShopItemsAdapter.getInstance(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	/** Each game's check reads its own item only, uses one game of it when equipped, and the last use ends it. */
	@Test
	public void equippedItemsAreUsedUp() throws Exception {
		ShopItemsAdapter items = items();
		// A check's index is its item's id: 0 Trajectory through 6 Level Unlock, so the order must
		// match the data file.
		List<ToIntFunction<ShopItemsAdapter>> evals = List.of(
				a -> ShopDataManager.evalTrajectoryOn(a) ? 1 : 0,
				a -> ShopDataManager.eval2XMultiplier(a) ? 1 : 0,
				a -> ShopDataManager.eval3XMultiplier(a) ? 1 : 0,
				a -> ShopDataManager.eval4XMultiplier(a) ? 1 : 0,
				a -> ShopDataManager.evalNoSliders(a) ? 1 : 0,
				ShopDataManager::evalExtraTime,
				a -> ShopDataManager.evalSkipLevel(a) ? 1 : 0);
		for (int id = 0; id < evals.size(); id++) {
			ShopItem item = items.getItem(id);
			item.setOwnedStatus(OwnedStatus.OWNED);
			item.setGamesLeft(2);
			// Owned but not equipped gives nothing and uses no game.
			assertEquals(0, evals.get(id).applyAsInt(items)); // owned, not equipped
			assertEquals(2, item.getGamesLeft());
			item.setEquipedStatus(EquipedStatus.EQUIPED);
			for (int other = 0; other < evals.size(); other++) {
				// While this item is equipped, every other check must still give 0.
				if (other != id) assertEquals("item " + id + " read by check " + other, 0, evals.get(other).applyAsInt(items));
			}
			// Check 5 (Extra Time) returns an amount, 10000, not a flag.
			assertEquals(id == 5 ? 10000 : 1, evals.get(id).applyAsInt(items));
			assertEquals(1, item.getGamesLeft());
			assertEquals(EquipedStatus.EQUIPED, item.getEquipedStatus());
			// The second use takes games left from 1 to 0, which ends the item.
			evals.get(id).applyAsInt(items);
			assertEquals(0, item.getGamesLeft());
			assertEquals(OwnedStatus.NOT_OWNED, item.getOwnedStatus());
			assertEquals(EquipedStatus.NOT_EQUIPED, item.getEquipedStatus());
			// Once the item has ended, its check gives nothing.
			assertEquals(0, evals.get(id).applyAsInt(items));
		}
		// an item without a validity is never used up
		ShopItem trajectory = items.getItem(0);
		// A validity of 0 means no games are counted: two checks in a row leave it equipped.
		trajectory.getJSONObject().put("validity", 0);
		trajectory.setEquipedStatus(EquipedStatus.EQUIPED);
		assertTrue(ShopDataManager.evalTrajectoryOn(items));
		assertTrue(ShopDataManager.evalTrajectoryOn(items));
		assertEquals(EquipedStatus.EQUIPED, trajectory.getEquipedStatus());
	}

	/** The level unlock is sold while a level is still locked, and refused (with a toast) once all are open. */
	@Test
	public void levelUnlockRefusedWhenNothingIsLeft() throws Exception {
		// Any MWBBActivity works here; it supplies the level controller and the data.
		MWBBActivity a = Robolectric.buildActivity(MWBBHelpActivity.class).setup().get();
		ShopItemsAdapter items = items();
		ShopItem unlock = items.getItem(6);
		int levels = a.getLevelController().getLevelsAvailable();
		// Two below the total leaves one level locked.
		a.getMWBBData().setAchievedLevels(levels - 2);
		assertTrue(ShopDataManager.isBuyable(unlock, a, true));
		a.getMWBBData().setAchievedLevels(levels - 1);
		// With the third argument false the refusal is silent; with true it shows the toast.
		assertFalse(ShopDataManager.isBuyable(unlock, a, false));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(ShopDataManager.isBuyable(unlock, a, true));
		assertEquals("No more Levels to unlock! You have unlocked all " + levels + " levels.", ShadowToast.getTextOfLatestToast());
		// The level count does not limit other items.
		assertTrue(ShopDataManager.isBuyable(items.getItem(5), a, true));
	}

	/** Each counted item keeps its count in the saved data under its own name; game items keep none. */
	@Test
	public void countedItemsKeepTheirOwnCounts() throws Exception {
		ShopItemsAdapter items = items();
		// The data starts from an empty JSON object.
		MWBBData data = new MWBBData(new JSONObject());
		for (int id = 0; id < items.getCount(); id++) items.getItem(id).setCurrentOwned(data, 100 + id);
		// The round trip through a JSON string checks that the counts are in the saved JSON, not
		// only in memory.
		MWBBData saved = new MWBBData(new JSONObject(data.getJSONObject().toString()));
		Map<String, ToIntFunction<MWBBData>> counts = Map.of("Rolex", MWBBData::getTotalRolexOwned,
				"Pendant", MWBBData::getTotalPendantOwned, "Limo", MWBBData::getTotalLimoOwned,
				"Yacht", MWBBData::getTotalYachtOwned, "Mansion", MWBBData::getTotalMansionOwned,
				"Golf Course", MWBBData::getTotalGolfcourseOwned, "Private Jet", MWBBData::getTotalPrivatejetOwned,
				"Island", MWBBData::getTotalIslandOwned, "Shuttle", MWBBData::getTotalShuttleOwned);
		for (int id = 0; id < items.getCount(); id++) {
			ShopItem item = items.getItem(id);
			// The first TOTAL_GAME_RELATED_SHOPITEMS items are game items; they read 0 even after
			// a count is set.
			if (id < ShopItemsAdapter.TOTAL_GAME_RELATED_SHOPITEMS) {
				assertEquals(0, item.getCurrentOwned(saved));
			} else {
				// Each item gets its own count (100 + id), so a count saved under another item's
				// name would show here.
				assertEquals(item.getName(), 100 + id, counts.get(item.getName()).applyAsInt(saved));
				assertEquals(100 + id, item.getCurrentOwned(saved));
			}
		}
	}
}

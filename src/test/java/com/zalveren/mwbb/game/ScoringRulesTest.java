package com.zalveren.mwbb.game;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;
import com.zalveren.mwbb.shop.ShopItem;
import com.zalveren.mwbb.shop.ShopItemsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameScreen.ballReached: multipliers, combos, air balls, camera-reset halving, time gains. */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a new Host and Player.
	 */
	private final Host host = new Host();
	private final Player p = new Player(host);
	private GameScreen game;

	private void startMatch() throws Exception {
		host.start(new Intent(Host.app(), GameScreen.class).putExtra("gameType", 0));
		game = p.surface();
		play();
	}

	private void play() throws Exception {
		host.click(R.id.time30sec, 600);
		p.countdown(R.id.continuetogame2);
	}

	private Map<String, Object> progress() {
		return game.getLevelController().achievedLevelProgress;
	}

	private int count(String id) {
		return (Integer) progress().get(id);
	}

	/** Points the shot scored. */
	private int shoot(boolean basket, ShotType... bonuses) {
		int before = count("POINTS");
		game.ballReached(basket, new ArrayList<>(Arrays.asList(bonuses)));
		return count("POINTS") - before;
	}

	private int[] baskets(int n) {
		int[] paid = new int[n];
		for (int i = 0; i < n; i++) paid[i] = shoot(true);
		return paid;
	}

	@Test
	public void multiplierSteps() throws Exception {
		startMatch();
		// each multiplier step pays from the basket after the third of its run
		assertArrayEquals(new int[] {60, 60, 60, 120, 120, 120, 180, 180, 180, 240}, baskets(10));
		assertEquals("x4", p.text(R.id.multiplierView));
		// Baskets 4 to 6 were paid at x2, 7 to 9 at x3 and 10 at x4.
		assertEquals(Arrays.asList(3, 3, 1), Arrays.asList(count("x2"), count("x3"), count("x4")));
		// A miss scores 0 and drops the multiplier, so the next basket pays 60 again.
		assertEquals(0, shoot(false));
		assertEquals(60, shoot(true));

		// an equipped x2 item is the base the steps start from
		ShopItem x2 = ShopItemsAdapter.getInstance(game.getMWBBData().getShopData()).getItem(1);
		x2.setOwnedStatus(ShopItem.OwnedStatus.OWNED);
		x2.setEquipedStatus(ShopItem.EquipedStatus.EQUIPED);
		host.click(R.id.gamescreen_pause_button, 500);
		host.click(R.id.game_restart, 2000);
		play();
		// With x2 as the base, baskets pay 120, then 180 after the third, then 240.
		assertArrayEquals(new int[] {120, 120, 120, 180, 180, 180, 240}, baskets(7));
		x2.setEquipedStatus(ShopItem.EquipedStatus.NOT_EQUIPED); // the other tests here play without it
	}

	@Test
	public void comboWindow() throws Exception {
		startMatch();
		ShotType h = ShotType.HIGH_SHOT;
		shoot(true, ShotType.SWISH_SHOT);
		shoot(true, h);
		assertEquals(90, shoot(true, h)); // swish, high, high: no combo
		// the window slides to the last three: high, high, high is a Dolphin (+60), at x2
		assertEquals(300, shoot(true, h));
		assertEquals(1, count("C_HHH"));
		assertEquals(1, count("C_COM"));
		// Each of the four bonus shots gains 875 ms, and the combo gains 1250 ms.
		assertEquals(4 * 875 + 1250, count("TOTAL_TIME_GAINED"));
		shoot(true, h); // the combo emptied the window
		assertEquals(1, count("C_HHH"));

		// a basket without a bonus, or a miss, breaks the run
		shoot(false);
		shoot(true, h);
		shoot(true, h);
		shoot(true);
		shoot(true, h);
		shoot(false);
		shoot(true, h);
		assertEquals(1, count("C_COM"));

		// the first combo in order counts, once: high and rocket three times is a Cheetah
		shoot(false);
		shoot(true, h, ShotType.MISSILE_SHOT);
		shoot(true, h, ShotType.MISSILE_SHOT);
		// The misses above reset the multiplier, so high plus rocket pays 130 at x1, plus the
		// Cheetah's 100. Dolphin is not counted again.
		assertEquals(130 + 100, shoot(true, h, ShotType.MISSILE_SHOT));
		assertEquals(1, count("C_RRR"));
		assertEquals(1, count("C_HHH"));
		assertEquals(2, count("C_COM"));
	}

	@Test
	public void airBallAndCameraReset() throws Exception {
		startMatch();
		baskets(3);
		assertEquals(0, shoot(false, ShotType.AIR_BALL));
		assertEquals(1, count("B_ABL"));
		// The air ball resets the basket streak.
		assertEquals(0, count("BKT_CNTS"));
		// 3 baskets out of 4 shots is 75 % accuracy.
		assertEquals(75.0, (Double) progress().get("ACR"), 0.001);
		assertEquals(60, shoot(true)); // the streak and its multiplier are gone

		// centring the camera halves the next three shots
		game.findViewById(R.id.resetCameraButton).performClick();
		// A high shot pays 90; halved, it pays 45.
		assertEquals(45, shoot(true, ShotType.HIGH_SHOT));
		// A miss still uses up one of the three halved shots.
		assertEquals(0, shoot(false));
		assertEquals(45, shoot(true, ShotType.HIGH_SHOT));
		// The halving is over, so the full 90 is paid.
		assertEquals(90, shoot(true, ShotType.HIGH_SHOT));
	}

	@Test
	public void timeGainsAndGameEnd() throws Exception {
		startMatch();
		MWBBGameBank bank = game.getGameBank();
		int pointsAward = bank.getAwardCount("achievement_scoredpoints_10k");
		int bonusAward = bank.getAwardCount("achievement_bonusscored_100");
		shoot(true, ShotType.HIGH_SHOT, ShotType.SWISH_SHOT);
		// gained time waits for the clock to run out
		assertEquals(1750, GameScreen.timegainedtobeaddedtothecounter);
		assertEquals("+1.7 s", p.text(R.id.timeGainedView));

		// The extra 300 ms makes sure the clock has passed 0.
		p.clock(GameScreen.gameTimeLeft + 300); // the clock has run out and got the time
		assertFalse(p.shown(R.id.summaryButtonsLayout));
		assertEquals(0, GameScreen.timegainedtobeaddedtothecounter);
		// The gained 1750 ms is played, and then the summary shows.
		p.clock(1500);
		assertTrue(p.shown(R.id.summaryButtonsLayout));
		// 1.75 s is shown in whole seconds.
		assertEquals("1", p.text(R.id.timegainvalue));
		// the award progress counts each shot once
		assertEquals(pointsAward + 150, bank.getAwardCount("achievement_scoredpoints_10k"));
		assertEquals(bonusAward + 2, bank.getAwardCount("achievement_bonusscored_100"));
	}
}

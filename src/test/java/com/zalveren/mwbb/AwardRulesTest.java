/*
 * Drives MWBBScoreloopManager.updateAchievements with game and shop events, each against a fresh
 * MWBBGameBank over the data field. Awards reached are read from the Scoreloop client's achieved
 * list. The first test walks counted awards to their targets, including a JSON round trip of the
 * data. The second checks awards tied to a mode, level, stars or multiplier, plus the games-played
 * and shopper counts. The third saves local scores, reads them back from JSON, lists them through
 * MWBBScoresAdapter, and checks what reached the Scoreloop client.
 */
package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.component.score.MWBBScoresAdapter;
import com.zalveren.mwbb.data.MWBBData;
import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.data.MWBBGlobalData.GameStars;
import com.zalveren.mwbb.data.MWBBGlobalData.Multiplier;
import com.zalveren.mwbb.game.GameConfigManager;
import com.zalveren.mwbb.game.GameConfigManager.GameModeData;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;
import com.zalveren.mwbb.scoreloop.ShopDataEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The award filters with MWBBScoreloopManager's targets, and the scores it keeps and lists. */
@RunWith(RobolectricTestRunner.class)
public class AwardRulesTest {

	/**
	 * Replaced mid-test by a copy read back from JSON; apply reads whatever this holds at each
	 * call.
	 */
	private MWBBData data = new MWBBData(new JSONObject());

	private List<String> reported() {
		// The live list: the first test clears it through here and then sees only new awards.
		return ScoreloopManagerSingleton.getImpl().getAchievedAwards();
	}

	private void apply(AwardDataEvent event) {
		// A new bank per event, so any progress that carries over must be stored in data.
		MWBBScoreloopManager.updateAchievements(event, new MWBBGameBank(data));
	}

	/** What a shot reports during a quick match: counts scored by it (the rest 0). */
	private static GameDataEvent shot(int points, int count) {
		GameDataEvent e = new GameDataEvent();
		e.setGameModeData(GameConfigManager.getQuickMatch30secMode());
		e.setPointsScored(points);
		// All six counters get the same count, so one event advances every counted award alike.
		e.setBonusesScored(count);
		e.setCombosScored(count);
		e.setRocketsScored(count);
		e.setHighShotsScored(count);
		e.setSwishesScored(count);
		e.setBankshotsScored(count);
		return e;
	}

	private static GameDataEvent end(GameModeData mode, boolean completed, int level, GameStars stars) {
		GameDataEvent e = new GameDataEvent();
		e.setGameModeData(mode);
		e.setGameCompleted(completed);
		e.setCurrentLevel(level);
		e.setGameStars(stars);
		return e;
	}

	@Test
	public void countedAwardsReachTheTargetTheirIdEndsWith() throws Exception {
		// Nine of each and 9999 points stay under every target; the lowest are 10 rockets and 10k
		// points.
		apply(shot(9999, 9));
		assertTrue(reported().isEmpty());
		// The tenth rocket reaches rocketbonus_10; combos are also at 10 yet report nothing, as
		// their first target is 30.
		apply(shot(0, 1));
		assertEquals(Arrays.asList("achievement_rocketbonus_10"), reported());
		apply(shot(0, 19));
		assertEquals(1, reported().size());
		apply(shot(0, 1));
		// One more makes 30 combos for comboscored_30; 69 then brings every counter to 99.
		apply(shot(0, 69));
		assertEquals(Arrays.asList("achievement_rocketbonus_10", "achievement_comboscored_30"), reported());

		// progress is kept in the player's data and goes on after it was saved and read back
		data = new MWBBData(new JSONObject(data.getJSONObject().toString()));
		// Every counter reaches 100 and points 9999 + 1 = 10000, so four 100-awards and
		// scoredpoints_10k are reported.
		apply(shot(1, 1));
		assertEquals(Arrays.asList("achievement_rocketbonus_10", "achievement_comboscored_30",
				"achievement_bonusscored_100", "achievement_highshotbonus_100", "achievement_swishbonus_100",
				"achievement_bankshotbonus_100", "achievement_scoredpoints_10k"), reported());
		// The 1m award already holds 10000, so the scored-points awards share one running total.
		assertEquals(10000, new MWBBGameBank(data).getAwardCount("achievement_scoredpoints_1m"));

		// a reached award is reported once; the others go on to their own targets
		reported().clear();
		// 10000 + 989999 = 999999 passes 25k to 500k in one event, each reported once in ascending
		// order; 1m is one short.
		apply(shot(989999, 1));
		assertEquals(Arrays.asList("achievement_scoredpoints_25k", "achievement_scoredpoints_50k",
				"achievement_scoredpoints_100k", "achievement_scoredpoints_250k", "achievement_scoredpoints_500k"), reported());
		// One point more makes 1,000,000; 1m is the sixth entry and no earlier award repeats.
		apply(shot(1, 0));
		assertEquals("achievement_scoredpoints_1m", reported().get(5));
		assertEquals(6, reported().size());
	}

	@Test
	public void setAwardsFollowTheirGameOrShop() throws Exception {
		GameDataEvent x3 = shot(0, 0);
		x3.setMultiplier(Multiplier.X3);
		// x3, an unfinished career level 14, a two-star quick match, a three-star career level 3
		// and an unfinished tutorial each miss every set award.
		apply(x3);
		apply(end(GameConfigManager.getCareerMode(), false, 14, null));
		apply(end(GameConfigManager.getQuickMatch30secMode(), true, 25, GameStars.TWOS_STARS));
		apply(end(GameConfigManager.getCareerMode(), true, 3, GameStars.THREE_STARS));
		apply(end(GameConfigManager.getTutorialMode(), false, 0, null));
		assertTrue(reported().isEmpty());

		GameDataEvent x4 = shot(0, 0);
		x4.setMultiplier(Multiplier.X4);
		apply(x4);
		// A completed career level 15 counts without stars, and level 25 with one star.
		apply(end(GameConfigManager.getCareerMode(), true, 15, null));
		apply(end(GameConfigManager.getCareerMode(), true, 25, GameStars.ONE_STAR));
		// Each quick match length has its own three-star award.
		apply(end(GameConfigManager.getQuickMatch30secMode(), true, 0, GameStars.THREE_STARS));
		apply(end(GameConfigManager.getQuickMatch1minMode(), true, 0, GameStars.THREE_STARS));
		apply(end(GameConfigManager.getQuickMatch2minMode(), true, 0, GameStars.THREE_STARS));
		apply(end(GameConfigManager.getTutorialMode(), true, 0, null));
		assertEquals(Arrays.asList("achievement_multiplierscored_4x", "achievement_finishedlevels_15",
				"achievement_finishedlevels_25", "achievement_modeplayed_qm30_3stars", "achievement_modeplayed_qm60_3stars",
				"achievement_modeplayed_qm120_3stars", "achievement_modeplayed_tutorial"), reported());

		// completed games count towards the games played, purchases towards the shopper award
		MWBBGameBank bank = new MWBBGameBank(data);
		// Eight completed games: the quick match and career level 3 from the first group, plus all
		// six completed in the second; unfinished games and shots add nothing.
		assertEquals(8, bank.getAwardCount("achievement_gamesplayed_10"));
		assertEquals(8, bank.getAwardCount("achievement_gamesplayed_500"));
		assertEquals(0, bank.getAwardCount("achievement_shopper_100"));
		ShopDataEvent bought = new ShopDataEvent();
		bought.setItemBought(true);
		// A hundred purchases reach shopper_100; the default ShopDataEvent, with itemBought false,
		// leaves the count at 100.
		for (int i = 0; i < 100; i++) apply(bought);
		apply(new ShopDataEvent());
		assertEquals(100, bank.getAwardCount("achievement_shopper_100"));
		// Index 7, after the seven awards of the second group.
		assertEquals("achievement_shopper_100", reported().get(7));
		assertEquals(8, bank.getAwardCount("achievement_gamesplayed_10"));
	}

	@Test
	public void scoresKeptAndListedByWhatWasPlayed() throws Exception {
		// The help screen serves as the context submitScoreLocally needs and holds the local
		// scores and player data.
		MWBBHelpActivity screen = Robolectric.buildActivity(MWBBHelpActivity.class).setup().get();
		GameModeData career = GameConfigManager.getCareerMode();
		GameModeData qm = GameConfigManager.getQuickMatchMode();
		MWBBScoreloopManager.submitScoreLocally(500, 3, career, screen);
		// The same qm object is switched to each length before its submission, so each score keeps
		// the mode it had when submitted.
		GameConfigManager.updateToQuick30SecMode(qm);
		MWBBScoreloopManager.submitScoreLocally(700, 0, qm, screen);
		GameConfigManager.updateToQuick1MinMode(qm);
		MWBBScoreloopManager.submitScoreLocally(900, 0, qm, screen);
		GameConfigManager.updateToQuick2MinMode(qm);
		MWBBScoreloopManager.submitScoreLocally(1100, 0, qm, screen);

		// kept in the player's data as text, read back, and listed by the app's adapter in a Scoreloop screen
		screen.getMWBBData().putRecentlyPlayed(screen.getLocalScores());
		// A round trip through JSON text, as the player's data is stored.
		ArrayList<Score> back = new MWBBData(new JSONObject(screen.getMWBBData().getJSONObject().toString())).getRecentlyPlayed();
		MWBBLeaderboardActivity lb = Robolectric.buildActivity(MWBBLeaderboardActivity.class).setup().get();
		MWBBScoresAdapter adapter = new MWBBScoresAdapter(lb);
		adapter.add(back);
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView result = adapter.getView(i, null, new LinearLayout(lb)).findViewById(R.id.sl_list_item_score_result);
			rows.add(result.getText().toString());
		}
		assertEquals(Arrays.asList("1100 in Quick Match(2 Mins)", "900 in Quick Match(1 Min)", "700 in Quick Match(30 sec)",
				"500 in level 3(Career)"), rows);
		// Rows come by mode, highest first: 4, 3, 2, 1.
		assertEquals(Arrays.asList(4, 3, 2, 1), Arrays.asList(back.get(0).getMode(), back.get(1).getMode(),
				back.get(2).getMode(), back.get(3).getMode()));

		// an owned count has no level: it stays unset through the text
		// the played scores reached the Scoreloop client too, then the owned count
		MWBBScoreloopManager.submitShopItemsToScoreloop(2, 6);
		// Four played scores plus the owned count from submitShopItemsToScoreloop, whose mode is
		// 6.
		List<Score> sent = ScoreloopManagerSingleton.getImpl().getScores();
		assertEquals(5, sent.size());
		// Passed through getString and getScore: the result is 2, the minor result 0 and the level
		// null.
		Score owned = MWBBScoreloopManager.getScore(MWBBScoreloopManager.getString(sent.get(4)));
		assertEquals(2.0, owned.getResult(), 0);
		assertEquals(0.0, owned.getMinorResult(), 0);
		assertNull(owned.getLevel());
		assertEquals(6, owned.getMode().intValue());
	}
}

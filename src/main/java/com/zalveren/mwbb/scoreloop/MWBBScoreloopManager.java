package com.zalveren.mwbb.scoreloop;

import android.app.Application;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.data.MWBBGlobalData;
import com.zalveren.mwbb.game.GameConfigManager;
import com.zalveren.mwbb.game.GameConfigManager.GameModeData;
import com.zalveren.mwbb.scoreloop.awards.AbstractAwardFilter;
import com.zalveren.mwbb.scoreloop.awards.BonusAndComboFilter;
import com.zalveren.mwbb.scoreloop.awards.CareerLevelsFilter;
import com.zalveren.mwbb.scoreloop.awards.JediRanksFilter;
import com.zalveren.mwbb.scoreloop.awards.NinjaRanksFilter;
import com.zalveren.mwbb.scoreloop.awards.QuickMatchStarsFilter;
import com.zalveren.mwbb.scoreloop.awards.ShopActivityFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's link to Scoreloop: client set-up, local scores, award progress and shop scores.
 */
public class MWBBScoreloopManager {

	private static final String RESULT = "result";
	private static final String MINOR_RESULT = "minorResult";
	private static final String LEVEL = "level";
	private static final String MODE = "mode";

	/**
	 * Every filter sees every event, in this order, and each one writes to the same bank, so
	 * changes made by one filter are visible to the next.
	 */
	private static final AbstractAwardFilter[] AWARD_FILTERS = { new BonusAndComboFilter(),
			new CareerLevelsFilter(), new JediRanksFilter(), new NinjaRanksFilter(),
			new QuickMatchStarsFilter(), new ShopActivityFilter() };

	public static void initScoreloop(Application application) {
		// Set up with the Application; the getImpl calls in this class come after it.
		ScoreloopManagerSingleton.init(application);
	}

	public static void destroyScoreloop() {
		ScoreloopManagerSingleton.destroy();
	}

	/**
	 * A JSON text of the score's result, minor result, level and mode; unset (null) ones are left
	 * out. getScore reads it back.
	 */
	public static String getString(Score score) {
		JSONObject scoreObject = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, and that is how unset fields are
			// left out.
			scoreObject.put(RESULT, score.getResult());
			scoreObject.put(MINOR_RESULT, score.getMinorResult());
			scoreObject.put(LEVEL, score.getLevel());
			scoreObject.put(MODE, score.getMode());
		} catch (JSONException e) {
		}
		return scoreObject.toString();
	}

	/**
	 * Throws JSONException for a text that getString did not write.
	 */
	public static Score getScore(String scoreString) throws JSONException {
		JSONObject scoreObject = new JSONObject(scoreString);
		// has() gives null for a missing key; a key holding a value that is not a number throws
		// JSONException.
		Score score = new Score(scoreObject.has(RESULT) ? scoreObject.getDouble(RESULT) : null);
		score.setMinorResult(scoreObject.has(MINOR_RESULT) ? scoreObject.getDouble(MINOR_RESULT) : null);
		score.setLevel(scoreObject.has(LEVEL) ? scoreObject.getInt(LEVEL) : null);
		score.setMode(scoreObject.has(MODE) ? scoreObject.getInt(MODE) : null);
		return score;
	}

	/**
	 * Puts the game's score first in the local scores and hands it to the Scoreloop client, in the
	 * leaderboard of the game's mode. The minor result tells MWBBScoresAdapter what was played: the
	 * level (1 or more) in career, QM30SEC/QM1MIN/QM2MIN_MINORRESULT in a quick match.
	 */
	public static void submitScoreLocally(int points, int level, GameModeData gameModeData,
			MWBBActivity activity) {
		Score score = new Score((double) points);
		// In career the minor result is the level; the three quick match modes replace it with
		// fixed markers.
		double minorResult = level;
		if (GameConfigManager.isQuickMatch30secMode(gameModeData)) {
			minorResult = MWBBGlobalData.QM30SEC_MINORRESULT;
		} else if (GameConfigManager.isQuickMatch1minMode(gameModeData)) {
			minorResult = MWBBGlobalData.QM1MIN_MINORRESULT;
		} else if (GameConfigManager.isQuickMatch2minMode(gameModeData)) {
			minorResult = MWBBGlobalData.QM2MIN_MINORRESULT;
		}
		score.setMinorResult(minorResult);
		// The level is kept even in a quick match, where the minor result no longer holds it.
		score.setLevel(level);
		score.setMode(gameModeData.getScoreloopModeId());
		// The local list gets the score before the client call, whatever the client then does.
		MWBBActivity.addScoreItemToLocalScores(score);
		ScoreloopManagerSingleton.getImpl().onGamePlayEnded(score);
	}

	public static void updateAchievements(AwardDataEvent eventData, MWBBGameBank gameBank) {
		for (AbstractAwardFilter filter : AWARD_FILTERS) {
			filter.applyFilter(eventData, gameBank);
		}
	}

	/**
	 * Sets an award reached; false changes nothing.
	 */
	public static void updateAchievement(String awardId, boolean achieved, MWBBGameBank gameBank) {
		// A reached award is never unset.
		if (achieved) {
			achieveAward(awardId, gameBank);
		}
	}

	/**
	 * Adds count to the award's progress; the award is reached once the progress meets the target
	 * its id ends with, e.g. 100 for "_100", 10000 for "_10k", 1000000 for "_1m".
	 */
	public static void incrementAchievement(String awardId, int count, MWBBGameBank gameBank) {
		// Progress is stored even past the target. For example, with id "_100", 95 plus 10 stores
		// 105 and reaches the award.
		int progress = gameBank.getAwardCount(awardId) + count;
		gameBank.setAwardCount(awardId, progress);
		// Ids without a count have Integer.MAX_VALUE as their target, so counting alone
		// practically never reaches them.
		if (progress >= getAwardTarget(awardId)) {
			achieveAward(awardId, gameBank);
		}
	}

	/**
	 * The owned count of a counted shop item goes to Scoreloop as a score in the item's mode. Its
	 * minor result 0 marks it as neither a career nor a quick match score for MWBBScoresAdapter.
	 */
	public static void submitShopItemsToScoreloop(int ownedCount, int scoreloopId) {
		Score score = new Score((double) ownedCount);
		score.setMinorResult(0.0);
		score.setMode(scoreloopId);
		ScoreloopManagerSingleton.getImpl().onGamePlayEnded(score);
	}

	/**
	 * Reports an award to Scoreloop the first time it is reached.
	 */
	private static void achieveAward(String awardId, MWBBGameBank gameBank) {
		// The flag is stored in the data, so once the data is saved, Scoreloop is told only once,
		// in this run or a later one.
		if (!gameBank.isAwardAchieved(awardId)) {
			ScoreloopManagerSingleton.getImpl().achieveAward(awardId);
			gameBank.setAwardAchieved(awardId);
		}
	}

	/**
	 * The number after the id's last '_', with k for thousands and m for millions; ids not ending
	 * in a count ("_4x", "_tutorial") have no count to reach.
	 */
	private static int getAwardTarget(String awardId) {
		// Without a '_', lastIndexOf gives -1 and the whole id becomes the suffix.
		String suffix = awardId.substring(awardId.lastIndexOf('_') + 1);
		int factor = 1;
		if (suffix.endsWith("k")) {
			factor = 1000;
			suffix = suffix.substring(0, suffix.length() - 1);
		} else if (suffix.endsWith("m")) {
			factor = 1000000;
			suffix = suffix.substring(0, suffix.length() - 1);
		}
		try {
			// For example, "10k" gives 10 * 1000 = 10000 and "2m" gives 2000000; "4x", or a bare
			// "k" that leaves an empty number, throws and lands in the catch.
			return Integer.parseInt(suffix) * factor;
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}

/*
 * Wraps one JSONObject holding a player's saved game state and exposes typed getters and setters,
 * each bound to a fixed key string. Every getter starts from a default (a MWBBGlobalData constant,
 * a literal, or null) and returns that default when org.json reports the key missing or of the
 * wrong type, because the JSONException is caught and dropped; setters likewise swallow put
 * failures. All methods read and write the same object passed to the constructor, and
 * getJSONObject hands that object back, so the caller sees every change. Recent scores are kept as
 * a JSON array of strings, converted to and from Score objects by MWBBScoreloopManager.
 */
package com.zalveren.mwbb.data;

import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;
import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWBBData {

	// /** KERNEL STUFF */
	private JSONObject mwbbdata;

	public MWBBData(JSONObject scoreloopData) {
		this.mwbbdata = scoreloopData;
	}

	/**
	 * Returns the live backing object, so edits made through it show up in later getter calls and
	 * setter changes show up in it.
	 */
	public JSONObject getJSONObject() {
		return this.mwbbdata;
	}

	// /** METADATA STUFF */
	private static final String IS_INITIALIZED = "isInitialized";

	public boolean isInitalized() {

		boolean isInitalized = false;

		try {

			// getBoolean accepts a Boolean or the strings "true"/"false"; a missing key or any
			// other value throws, and the catch leaves the false default in place.
			isInitalized = mwbbdata.getBoolean(IS_INITIALIZED);

		} catch (JSONException e) {
		}

		return isInitalized;
	}

	public void setIntialized(boolean isInitalized) throws DataException {

		try {

			mwbbdata.put(IS_INITIALIZED, true);

		} catch (JSONException e) {
		}
	}

	// /** TUTORIAL STUFF */
	private static final String IS_MY_FIRST_TIME = "isMyFirstTime";

	public boolean isMyFirstTime() {

		// Defaults to true, unlike the other flags, so an object with no such key reports a first
		// run until setMyFirstTime(false) has been stored.
		boolean isFirstTime = true;

		try {

			isFirstTime = mwbbdata.getBoolean(IS_MY_FIRST_TIME);

		} catch (JSONException e) {
		}

		return isFirstTime;
	}

	public void setMyFirstTime(boolean isMyFirstTime) throws DataException {

		try {

			mwbbdata.put(IS_MY_FIRST_TIME, isMyFirstTime);

		} catch (JSONException e) {
		}
	}

	// /** SCORELOOP TOS STUFF */
	private static final String SCORELOOP_TOS_STATE = "SCORELOOP_TOS_STATE";

	public void setTOS(boolean tos) {

		try {

			mwbbdata.put(SCORELOOP_TOS_STATE, tos);

		} catch (JSONException e) {
		}

	}

	public boolean getTOS() {

		// Stays false until setTOS(true) has been stored, including when the key holds something
		// that is not a boolean.
		boolean tos = false;

		try {

			tos = mwbbdata.getBoolean(SCORELOOP_TOS_STATE);

		} catch (JSONException e) {
		}

		return tos;
	}

	// /** USER KEY STUFF */
	private static final String UUID = "##uuidkey##";

	public String getUUID() throws DataException {

		// Stays null when the key is absent, so callers must handle a null id rather than expect
		// an exception.
		String key = null;

		try {
			key = mwbbdata.getString(UUID);
		} catch (JSONException e) {
		}

		return key;
	}

	public void setUUID(String uniqueID) throws DataException {

		try {
			// In org.json, putting a null value removes the key, after which getUUID returns null
			// again.
			mwbbdata.put(UUID, uniqueID);
		} catch (JSONException e) {
		}
	}

	// ////////////////////////////////////////////////
	// /** APP DATA STUFF */
	// /***********************************************/

	// /** CREDITS / COINS STUFF */
	private static final String COINS = "coins";

	public int getCoins() throws DataException {

		// getInt converts stored numbers and numeric strings to int; a missing or non-numeric
		// value throws and the DEFAULT_COINS fallback of 0 is returned instead.
		int credits = MWBBGlobalData.DEFAULT_COINS;

		try {

			credits = mwbbdata.getInt(COINS);

		} catch (JSONException e) {
		}

		return credits;

	}

	public void setCoins(int coins) throws DataException {

		try {

			mwbbdata.put(COINS, coins);

		} catch (JSONException e) {
		}

	}

	// /** POINTS STUFF */
	private static final String POINTS = "points";

	public int getPoints() throws DataException {

		int points = MWBBGlobalData.DEFAULT_POINTS;

		try {

			points = mwbbdata.getInt(POINTS);

		} catch (JSONException e) {
		}

		return points;

	}

	public void setPoints(int points) throws DataException {

		try {

			mwbbdata.put(POINTS, points);

		} catch (JSONException e) {
		}

	}

	// /** TOTAL COLLECTABLE ITEMS STUFF */
	private static final String TOTAL_ROLEX_OWNED = "total_rolex_owned";
	private static final String TOTAL_PENDANT_OWNED = "total_pendant_owned";
	private static final String TOTAL_LIMO_OWNED = "total_limo_owned";
	private static final String TOTAL_YACHT_OWNED = "total_yacht_owned";
	private static final String TOTAL_MANSION_OWNED = "total_mansion_owned";
	private static final String TOTAL_GOLFCOURSE_OWNED = "total_golfcourse_owned";
	private static final String TOTAL_PRIVATEJET_OWNED = "total_privatejet_owned";
	private static final String TOTAL_ISLAND_OWNED = "total_island_owned";
	private static final String TOTAL_SHUTTLE_OWNED = "total_shuttle_owned";

	/**
	 * The nine collectable counters below share one pattern: each getter falls back to its own
	 * DEFAULT_*_OWNED constant, all 0 in MWBBGlobalData, and each setter stores the given count
	 * without any check, so negative or decreasing values are kept as passed.
	 */
	public int getTotalRolexOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_ROLEX_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_ROLEX_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalRolexOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_ROLEX_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	public int getTotalPendantOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_PENDANT_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_PENDANT_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalPendantOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_PENDANT_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	public int getTotalLimoOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_LIMO_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_LIMO_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalLimoOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_LIMO_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	public int getTotalYachtOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_YACHT_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_YACHT_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalYachtOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_YACHT_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	public int getTotalMansionOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_MANSION_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_MANSION_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalMansionOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_MANSION_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	public int getTotalGolfcourseOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_GOLFCOURSE_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_GOLFCOURSE_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalGolfcourseOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_GOLFCOURSE_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}
	
	public int getTotalPrivatejetOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_PRIVATEJET_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_PRIVATEJET_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalPrivatejetOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_PRIVATEJET_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	public int getTotalIslandOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_ISLAND_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_ISLAND_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalIslandOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_ISLAND_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}
	
	public int getTotalShuttleOwned() throws DataException {

		int totalItems = MWBBGlobalData.DEFAULT_SHUTTLE_OWNED;

		try {

			totalItems = mwbbdata.getInt(TOTAL_SHUTTLE_OWNED);

		} catch (JSONException e) {
		}

		return totalItems;

	}

	public void setTotalShuttleOwned(int totalItems) throws DataException {

		try {

			mwbbdata.put(TOTAL_SHUTTLE_OWNED, totalItems);

		} catch (JSONException e) {
		}

	}

	/** STATISTICS CONTAINER STUFF */
	private static final String HIGH_SCORE = "highScore";
	private static final String QUICKMATCH_30SEC_HIGH_SCORE = "qm_30sec_highScore";
	private static final String QUICKMATCH_1MIN_HIGH_SCORE = "qm_1min_highScore";
	private static final String QUICKMATCH_2MIN_HIGH_SCORE = "qm_2min_highScore";

	private static final String STAR_SCORE = "starScore";
	private static final String QUICKMATCH_30SEC_STAR_SCORE = "qm_30sec_starScore";
	private static final String QUICKMATCH_1MIN_STAR_SCORE = "qm_1min_starScore";
	private static final String QUICKMATCH_2MIN_STAR_SCORE = "qm_2min_starScore";

	private static final String TOTAL_SCORE_CAREER = "total_career_score";
	private static final String TOTAL_SCORE_QM30SEC = "total_qm30sec_score";
	private static final String TOTAL_SCORE_QM1MIN = "total_qm1min_score";
	private static final String TOTAL_SCORE_QM2MIN = "total_qm2min_score";
	private static final String TOTAL_SCORE_ALLMODES = "total_score_allmodes";

	/**
	 * The high-score and total-score setters overwrite unconditionally, so a lower score replaces
	 * a higher one; any keep-the-best comparison must happen in the caller, unlike
	 * setAchievedLevels, which compares itself.
	 */
	public int getHighScore() throws DataException {

		int highScore = MWBBGlobalData.DEFAULT_HIGHSCORE;

		try {

			highScore = mwbbdata.getInt(HIGH_SCORE);

		} catch (JSONException e) {
		}

		return highScore;

	}

	public void setHighScore(int highScore) throws DataException {

		try {

			mwbbdata.put(HIGH_SCORE, highScore);

		} catch (JSONException e) {
		}

	}

	public int getQM30SecHighScore() throws DataException {

		int highScore = MWBBGlobalData.DEFAULT_QM_30SEC_HIGHSCORE;

		try {

			highScore = mwbbdata.getInt(QUICKMATCH_30SEC_HIGH_SCORE);

		} catch (JSONException e) {
		}

		return highScore;

	}

	public void setQM30SecHighScore(int highScore) throws DataException {

		try {

			mwbbdata.put(QUICKMATCH_30SEC_HIGH_SCORE, highScore);

		} catch (JSONException e) {
		}

	}

	public int getQM1MinHighScore() throws DataException {

		int highScore = MWBBGlobalData.DEFAULT_QM_1MIN__HIGHSCORE;

		try {

			highScore = mwbbdata.getInt(QUICKMATCH_1MIN_HIGH_SCORE);

		} catch (JSONException e) {
		}

		return highScore;

	}

	public void setQM1MinHighScore(int highScore) throws DataException {

		try {

			mwbbdata.put(QUICKMATCH_1MIN_HIGH_SCORE, highScore);

		} catch (JSONException e) {
		}

	}
	
	public int getQM2MinHighScore() throws DataException {

		int highScore = MWBBGlobalData.DEFAULT_QM_2MIN_HIGHSCORE;

		try {

			highScore = mwbbdata.getInt(QUICKMATCH_2MIN_HIGH_SCORE);

		} catch (JSONException e) {
		}

		return highScore;

	}

	public void setQM2MinHighScore(int highScore) throws DataException {

		try {

			mwbbdata.put(QUICKMATCH_2MIN_HIGH_SCORE, highScore);

		} catch (JSONException e) {
		}

	}

	public int getQM30SecStarScore() throws DataException {

		// Star scores default to the literal 0 rather than a MWBBGlobalData constant, so an absent
		// key reads as 0 for all three modes.
		int starScore = 0;

		try {

			starScore = mwbbdata.getInt(QUICKMATCH_30SEC_STAR_SCORE);

		} catch (JSONException e) {
		}

		return starScore;

	}

	public void setQM30SecStarScore(int starScore) throws DataException {

		try {

			mwbbdata.put(QUICKMATCH_30SEC_STAR_SCORE, starScore);

		} catch (JSONException e) {
		}

	}

	public int getQM1MinStarScore() throws DataException {

		int starScore = 0;

		try {

			starScore = mwbbdata.getInt(QUICKMATCH_1MIN_STAR_SCORE);

		} catch (JSONException e) {
		}

		return starScore;

	}

	public void setQM1MinStarScore(int starScore) throws DataException {

		try {

			mwbbdata.put(QUICKMATCH_1MIN_STAR_SCORE, starScore);

		} catch (JSONException e) {
		}

	}
	
	public int getQM2MinStarScore() throws DataException {

		int starScore = 0;

		try {

			starScore = mwbbdata.getInt(QUICKMATCH_2MIN_STAR_SCORE);

		} catch (JSONException e) {
		}

		return starScore;

	}

	public void setQM2MinStarScore(int starScore) throws DataException {

		try {

			mwbbdata.put(QUICKMATCH_2MIN_STAR_SCORE, starScore);

		} catch (JSONException e) {
		}

	}

	public int getTotalScoreCareer() throws DataException {

		int totalScore = MWBBGlobalData.DEFAULT_TOTAL_SCORE_CAREER;

		try {

			totalScore = mwbbdata.getInt(TOTAL_SCORE_CAREER);

		} catch (JSONException e) {
		}

		return totalScore;

	}

	public void setTotalScoreCareer(int totalScore) throws DataException {

		try {

			mwbbdata.put(TOTAL_SCORE_CAREER, totalScore);

		} catch (JSONException e) {
		}

	}

	public int getTotalScoreQM30sec() throws DataException {

		int totalScore = MWBBGlobalData.DEFAULT_TOTAL_SCORE_QM30SEC;

		try {

			totalScore = mwbbdata.getInt(TOTAL_SCORE_QM30SEC);

		} catch (JSONException e) {
		}

		return totalScore;

	}

	public void setTotalScoreQM30sec(int totalScore) throws DataException {

		try {

			mwbbdata.put(TOTAL_SCORE_QM30SEC, totalScore);

		} catch (JSONException e) {
		}

	}
	
	public int getTotalScoreQM1min() throws DataException {

		int totalScore = MWBBGlobalData.DEFAULT_TOTAL_SCORE_QM1MIN;

		try {

			totalScore = mwbbdata.getInt(TOTAL_SCORE_QM1MIN);

		} catch (JSONException e) {
		}

		return totalScore;

	}

	public void setTotalScoreQM1min(int totalScore) throws DataException {

		try {

			mwbbdata.put(TOTAL_SCORE_QM1MIN, totalScore);

		} catch (JSONException e) {
		}

	}
	
	public int getTotalScoreQM2min() throws DataException {

		int totalScore = MWBBGlobalData.DEFAULT_TOTAL_SCORE_QM2MIN;

		try {

			totalScore = mwbbdata.getInt(TOTAL_SCORE_QM2MIN);

		} catch (JSONException e) {
		}

		return totalScore;

	}

	public void setTotalScoreQM2min(int totalScore) throws DataException {

		try {

			mwbbdata.put(TOTAL_SCORE_QM2MIN, totalScore);

		} catch (JSONException e) {
		}

	}

	/**
	 * Stored under its own key; nothing here sums the career and per-mode totals, so callers must
	 * keep this value in step with them.
	 */
	public int getTotalScoreAllModes() throws DataException {

		int totalScore = MWBBGlobalData.DEFAULT_TOTAL_SCORE_ALLMODES;

		try {

			totalScore = mwbbdata.getInt(TOTAL_SCORE_ALLMODES);

		} catch (JSONException e) {
		}

		return totalScore;

	}

	public void setTotalScoreAllModes(int totalScore) throws DataException {

		try {

			mwbbdata.put(TOTAL_SCORE_ALLMODES, totalScore);

		} catch (JSONException e) {
		}

	}

	/** LEVEL STUFF */
	private static final String LEVELS_ACHIEVED = "levels_achieved";

	public int getAchievedLevels() throws DataException {

		int levelsArchieved = MWBBGlobalData.DEFAULT_ACHIEVED_LEVEL;

		try {

			levelsArchieved = mwbbdata.getInt(LEVELS_ACHIEVED);

		} catch (JSONException e) {
		}

		return levelsArchieved;
	}

	/**
	 * Stores 0 unconditionally, so it acts as a reset; any other value is stored only when it
	 * exceeds the int already under levels_achieved. With 3 stored, 5 is written, 2 is ignored and
	 * 0 resets. When the key is absent or not numeric, getInt throws before the comparison and the
	 * call changes nothing, so a non-zero value can be recorded only after some value, such as 0,
	 * has been stored first.
	 */
	public void setAchievedLevels(int levels) throws DataException {

		try {

			if (levels == 0) {
				mwbbdata.put(LEVELS_ACHIEVED, levels);
			} else if (levels > mwbbdata.getInt(LEVELS_ACHIEVED)) {
				mwbbdata.put(LEVELS_ACHIEVED, levels);
			}

		} catch (JSONException e) {
		}
	}
	
	
	
	

	/** SETTINGS STUFF */
	private static final String SETTINGS = "settings";

	/**
	 * Returns null when the key is absent or does not hold a JSON object, so callers must check
	 * before reading settings from it.
	 */
	public JSONObject getSettings() throws DataException {

		JSONObject settings = null;

		try {

			settings = mwbbdata.getJSONObject(SETTINGS);

		} catch (JSONException e) {
		}

		return settings;
	}

	/**
	 * A null argument removes the settings key under org.json's put rules, after which getSettings
	 * returns null.
	 */
	public void setSettings(JSONObject settings) throws DataException {
		try {

			mwbbdata.put(SETTINGS, settings);

		} catch (JSONException e) {
		}
	}

	/** SHOP DATA STUFF */
	private static final String SHOP_DATA = "shopData";

	public JSONObject getShopData() throws DataException {

		JSONObject shopData = null;

		try {

			shopData = mwbbdata.getJSONObject(SHOP_DATA);

		} catch (JSONException e) {
		}

		return shopData;
	}

	public void setShopData(JSONObject shopData) throws DataException {
		try {

			mwbbdata.put(SHOP_DATA, shopData);

		} catch (JSONException e) {
		}
	}

	/** LEVEL DATA STUFF */
	private static final String LEVEL_DATA = "levelData";

	public JSONObject getLevelData() throws DataException {

		JSONObject levelData = null;

		try {

			levelData = mwbbdata.getJSONObject(LEVEL_DATA);

		} catch (JSONException e) {
		}

		return levelData;
	}

	public void setLevelData(JSONObject levelData) throws DataException {
		try {

			mwbbdata.put(LEVEL_DATA, levelData);

		} catch (JSONException e) {
		}
	}

	// /** LOCALSCORE STUFF */
	private static final String LOCAL_SCORES_LIST = "local_scores_list";

	/**
	 * Replaces the whole saved list with a new JSON array built from the given scores in iteration
	 * order, each turned into a string by MWBBScoreloopManager.getString; previously saved entries
	 * are not merged in.
	 */
	public void putRecentlyPlayed(ArrayList<Score> recentlyplayed) {

		JSONArray recentlyPlayedList = new JSONArray();

		int counter = 0;

		// The loop runs outside the try, so a null list throws NullPointerException to the caller
		// and leaves the stored list unchanged.
		for (Score recentScore : recentlyplayed) {

			recentlyPlayedList.put(MWBBScoreloopManager.getString(recentScore));

			counter++;

			// The count is checked after each append, so copying ends once more than
			// MAX_LOCALSCORES entries have been added; shorter lists are copied whole.
			if (counter > MWBBGlobalData.MAX_LOCALSCORES)
				break;
		}
		try {
			mwbbdata.put(LOCAL_SCORES_LIST, recentlyPlayedList);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns an empty list when the key is missing or does not hold an array, since getJSONArray
	 * throws and the catch returns the list still empty.
	 */
	public ArrayList<Score> getRecentlyPlayed() {

		ArrayList<Score> recentScores = new ArrayList<Score>();

		try {
			JSONArray scores = mwbbdata.getJSONArray(LOCAL_SCORES_LIST);

			for (int i = 0; i < scores.length(); i++) {
				// A non-string element makes this cast throw, and the catch returns only the
				// scores decoded before it; for stored entries [s1, 7, s2] only s1's Score comes
				// back. An exception from MWBBScoreloopManager.getScore ends decoding the same
				// way.
				String score = (String) scores.get(i);

				Score theScore = MWBBScoreloopManager.getScore(score);

				recentScores.add(theScore);

			}

		} catch (Exception e) {

		}

		return recentScores;
	}

}

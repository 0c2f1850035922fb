package com.zalveren.mwbb.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's coins and points, read from MWBBData when built and written back by commitBank.
 * Award progress goes straight into MWBBData's JSON under "awards" (one object per award id with
 * its count and whether it was reached), so it is saved together with the data.
 */
public class MWBBGameBank {

	private static final String AWARDS = "awards";
	private static final String AWARD_COUNT = "count";
	private static final String AWARD_ACHIEVED = "achieved";

	private final MWBBData mwbbData;
	private int coins;
	private int points;

	public MWBBGameBank(MWBBData mwbbData) {
		this.mwbbData = mwbbData;
		// The bank keeps its own copies; changes to MWBBData after this are not seen here.
		this.coins = mwbbData.getCoins();
		this.points = mwbbData.getPoints();
	}

	public int getCoins() {
		return coins;
	}

	public void addCoins(int coins) {
		this.coins += coins;
	}

	/**
	 * Callers check hasCoins first; nothing here stops the balance going below zero.
	 */
	public void removeCoins(int coins) {
		this.coins -= coins;
	}

	public boolean hasCoins(int price) {
		return coins >= price;
	}

	public void addPoints(int points) {
		this.points += points;
	}

	/**
	 * Until this runs, coin and point changes exist only in this object.
	 */
	public void commitBank() {
		mwbbData.setCoins(coins);
		mwbbData.setPoints(points);
	}

	// /** AWARD PROGRESS STUFF */

	public int getAwardCount(String awardId) {
		// Even a read creates the award's empty object in the data.
		return getAward(awardId).optInt(AWARD_COUNT, 0);
	}

	public void setAwardCount(String awardId, int count) {
		try {
			getAward(awardId).put(AWARD_COUNT, count);
		} catch (JSONException e) {
		}
	}

	public boolean isAwardAchieved(String awardId) {
		return getAward(awardId).optBoolean(AWARD_ACHIEVED, false);
	}

	public void setAwardAchieved(String awardId) {
		try {
			getAward(awardId).put(AWARD_ACHIEVED, true);
		} catch (JSONException e) {
		}
	}

	/**
	 * The award's object inside the data, created empty (count 0, not reached) on first use.
	 */
	private JSONObject getAward(String awardId) {
		JSONObject data = mwbbData.getJSONObject();
		JSONObject award = null;
		try {
			JSONObject awards = data.optJSONObject(AWARDS);
			if (awards == null) {
				awards = new JSONObject();
				// The new object goes into the data before it is filled, so later puts on it land
				// in the data.
				data.put(AWARDS, awards);
			}
			award = awards.optJSONObject(awardId);
			if (award == null) {
				award = new JSONObject();
				awards.put(awardId, award);
			}
		} catch (JSONException e) {
		}
		// This is null only if a put above failed.
		return award;
	}
}

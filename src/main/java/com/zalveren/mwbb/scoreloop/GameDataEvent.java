/*
 * A plain mutable holder with no logic of its own: the setters fill it, and it can be handed as an
 * AwardDataEvent to MWBBScoreloopManager.updateAchievements, whose filters read it back through
 * the getters. Nothing checks the values or ties them together, so end-of-game and per-shot fields
 * may be mixed on one instance. Object fields left unset stay null, and counts left unset stay 0.
 */
package com.zalveren.mwbb.scoreloop;

import com.zalveren.mwbb.data.MWBBGlobalData.GameStars;
import com.zalveren.mwbb.data.MWBBGlobalData.Multiplier;
import com.zalveren.mwbb.game.GameConfigManager.GameModeData;

/**
 * What a game reported for the award filters: its mode, level, stars and completion at the end,
 * and during play the counts scored by the last shot and the multiplier shown.
 */
public class GameDataEvent extends AwardDataEvent {

	private GameModeData gameModeData;
	/**
	 * Starts false, so an event built only for a shot reads as a game not completed.
	 */
	private boolean gameCompleted = false;
	/**
	 * Stays 0 until set; no range is checked, so a filter sees whatever the caller stored.
	 */
	private int currentLevel;
	private GameStars gameStars;
	private Multiplier multiplier;
	/**
	 * The scored counts from here on all start at 0 and take any int, negatives included, because
	 * each setter stores its value as given.
	 */
	private int pointsScored;
	private int bonusesScored;
	private int combosScored;
	private int bankshotsScored;
	private int highShotsScored;
	private int rocketsScored;
	private int swishesScored;

	public GameModeData getGameModeData() {
		return gameModeData;
	}

	/**
	 * Keeps the reference itself, so a later change to that GameModeData shows through this event.
	 */
	public void setGameModeData(GameModeData gameModeData) {
		this.gameModeData = gameModeData;
	}

	public boolean isGameCompleted() {
		return gameCompleted;
	}

	public void setGameCompleted(boolean gameCompleted) {
		this.gameCompleted = gameCompleted;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	/**
	 * Null until the game ends with its level reached.
	 */
	public GameStars getGameStars() {
		return gameStars;
	}

	public void setGameStars(GameStars gameStars) {
		this.gameStars = gameStars;
	}

	public Multiplier getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(Multiplier multiplier) {
		this.multiplier = multiplier;
	}

	public int getPointsScored() {
		return pointsScored;
	}

	public void setPointsScored(int pointsScored) {
		this.pointsScored = pointsScored;
	}

	public int getBonusesScored() {
		return bonusesScored;
	}

	public void setBonusesScored(int bonusesScored) {
		this.bonusesScored = bonusesScored;
	}

	public int getCombosScored() {
		return combosScored;
	}

	public void setCombosScored(int combosScored) {
		this.combosScored = combosScored;
	}

	public int getBankshotsScored() {
		return bankshotsScored;
	}

	public void setBankshotsScored(int bankshotsScored) {
		this.bankshotsScored = bankshotsScored;
	}

	public int getHighShotsScored() {
		return highShotsScored;
	}

	public void setHighShotsScored(int highShotsScored) {
		this.highShotsScored = highShotsScored;
	}

	public int getRocketsScored() {
		return rocketsScored;
	}

	public void setRocketsScored(int rocketsScored) {
		this.rocketsScored = rocketsScored;
	}

	public int getSwishesScored() {
		return swishesScored;
	}

	public void setSwishesScored(int swishesScored) {
		this.swishesScored = swishesScored;
	}
}

/*
 * Holds game-wide constants and enums shared across the package. The DEFAULT_* values are the
 * fallbacks MWBBData returns when a key is missing, and MAX_LOCALSCORES bounds the recent-score
 * list MWBBData writes. ComboType and ShotType pair a short id string with a time gain and a point
 * gain, Multiplier pairs an id with an integer factor that getMultiplierForFactor maps back from,
 * and Game_Status carries a mutable value per constant.
 */
package com.zalveren.mwbb.data;

public class MWBBGlobalData {

	public static final String PACKAGENAME = "com.zalveren.mwbb";

	/**
	 * Equals the factor of X4, the largest Multiplier; TOTAL_MULTIPLIERS likewise matches the four
	 * Multiplier constants.
	 */
	public static final int BIGGEST_MULTIPLIER_FACTOR = 4;

	public static final int TOTAL_MULTIPLIERS = 4;

	public static final String STAR_PARAM_TIME = "STAR_TIME";

	public static final String STAR_PARAM_POINTS = "STAR_POINTS";

	/**
	 * Read by MWBBData.putRecentlyPlayed to stop copying scores into the saved list.
	 */
	public static final int MAX_LOCALSCORES = 200;

	public static final int QM30SEC_STARSCORE = 5000;

	public static final int QM1MIN_STARSCORE = 10000;

	public static final int QM2MIN_STARSCORE = 25000;

	public static final double QM30SEC_MINORRESULT = -1.0;

	public static final double QM1MIN_MINORRESULT = -2.0;

	public static final double QM2MIN_MINORRESULT = -3.0;

	public static final int DEFAULT_COINS = 0;

	public static final int DEFAULT_POINTS = 0;

	public static final int DEFAULT_HIGHSCORE = 0;

	public static final int DEFAULT_QM_30SEC_HIGHSCORE = 0;

	public static final int DEFAULT_QM_1MIN__HIGHSCORE = 0;

	public static final int DEFAULT_QM_2MIN_HIGHSCORE = 0;

	public static final int DEFAULT_TOTAL_SCORE_QM30SEC = 0;

	public static final int DEFAULT_TOTAL_SCORE_QM1MIN = 0;

	public static final int DEFAULT_TOTAL_SCORE_QM2MIN = 0;

	public static final int DEFAULT_TOTAL_SCORE_CAREER = 0;

	public static final int DEFAULT_TOTAL_SCORE_ALLMODES = 0;

	public static final int DEFAULT_ACHIEVED_LEVEL = 0;

	public static final int DEFAULT_ROLEX_OWNED = 0;

	public static final int DEFAULT_PENDANT_OWNED = 0;

	public static final int DEFAULT_LIMO_OWNED = 0;

	public static final int DEFAULT_YACHT_OWNED = 0;

	public static final int DEFAULT_MANSION_OWNED = 0;

	public static final int DEFAULT_GOLFCOURSE_OWNED = 0;
	
	public static final int DEFAULT_PRIVATEJET_OWNED = 0;
	
	public static final int DEFAULT_ISLAND_OWNED = 0;
	
	public static final int DEFAULT_SHUTTLE_OWNED = 0;
	
	/**
	 * Each constant supplies its id, time gain and point gain through the constructor; A_COMBO
	 * carries 0 for both gains.
	 */
	public static enum ComboType {

		A_COMBO("C_COM", 0, 0), CHEETHA("C_RRR", 2250, 100), SHARK("C_SRB", 2250, 100), EAGLE(
				"C_RRH", 1750, 80), PENGUIN("C_RHB", 1750, 80), COBRA(
				"C_HRH", 1750, 80), WOLF("C_HHR", 1750, 80), HORSE("C_RHH",
				1750, 80), DOLPHIN("C_HHH", 1250, 60);

		private String mId;
		private int gainTime = 0;
		private int gainPoints = 0;

		ComboType(String id, int gainTime, int gainPoints) {

			this.mId = id;
			this.gainTime = gainTime;
			this.gainPoints = gainPoints;
		}

		public String getId() {
			return mId;
		}

		public int getGainPoints() {
			return gainPoints;
		}

		public int getGainTime() {
			return gainTime;
		}

	}

	public static enum GameMode {

		/**
		 * Ids run 0 to 3 in declaration order; the -1 field default is always replaced by the
		 * constructor.
		 */
		QUICKMATCH(0), CAREER(1), NETWORK(2), TUTORIAL(3);

		int id = -1;

		GameMode(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public static enum GameStars {

		ONE_STAR, TWOS_STARS, THREE_STARS, NO_STARS

	}

	public static enum Multiplier {

		X1("x1", 1), X2("x2", 2), X3("x3", 3), X4("x4", 4);

		private String mId;

		private int factor;

		Multiplier(String id, int factor) {
			this.mId = id;
			this.factor = factor;
		}

		public String getId() {
			return mId;
		}

		public int getFactor() {
			return factor;
		}
	}

	/**
	 * Maps 1 to 4 onto X1 to X4 by explicit cases, so 3 gives X3; any other factor, such as 0 or
	 * 5, matches no case and returns null, which callers must check.
	 */
	public static Multiplier getMultiplierForFactor(int factor) {

		Multiplier multiplier = null;

		switch (factor) {

		case 1:
			multiplier = Multiplier.X1;
			break;
		case 2:
			multiplier = Multiplier.X2;
			break;
		case 3:
			multiplier = Multiplier.X3;
			break;
		case 4:
			multiplier = Multiplier.X4;
			break;
		}

		return multiplier;
	}

	/**
	 * Each constant is a single instance for the whole process, so a value stored with setValue is
	 * seen by every caller and persists until set again; all start at 0.
	 */
	public static enum Game_Status {

		TOTALBALLSTHROWN("TOTAL_BALLS", 0), SUCCESSFULBASKETS("SUC_BKT", 0), CONTINOUSSUCCESSFULBASKETS(
				"BKT_CNTS", 0), TOTALGAINEDTIME("TOTAL_TIME_GAINED", 0), POINTS(
				"POINTS", 0), ACCURACY("ACR", 0);

		String mId = "";
		int value = -1;

		Game_Status(String id, int value) {
			this.mId = id;
			this.value = value;
		}

		public String getId() {
			return mId;
		}

		public int getValue() {
			return this.value;
		}

		public void setValue(int value) {
			this.value = value;
		}

	}

	/**
	 * Same layout as ComboType: id, time gain, point gain; A_BONUS and AIR_BALL carry 0 for both,
	 * while SIMPLE_SHOT gains points but no time.
	 */
	public static enum ShotType {

		A_BONUS("B_BNS", 0, 0), SIMPLE_SHOT("B_SIM", 0, 60), BANK_SHOT(
				"B_BNK", 875, 20), HIGH_SHOT("B_HGH", 875, 30), MISSILE_SHOT(
				"B_MIS", 875, 40), SWISH_SHOT("B_SWH", 875, 60), AIR_BALL(
				"B_ABL", 0, 0), FIRE_SHOT("B_FIR", 875, 50), MOVING_SHOT(
				"B_MOV", 875, 50);

		private String mId;
		private int gainTime = 0;
		private int gainPoints = 0;

		ShotType(String id, int gainTime, int gainPoints) {

			this.mId = id;
			this.gainTime = gainTime;
			this.gainPoints = gainPoints;

		}

		public String getId() {
			return mId;
		}

		public int getGainPoints() {
			return gainPoints;
		}

		public int getGainTime() {
			return gainTime;
		}

	}

}

package com.zalveren.mwbb.game;

/**
 * GameConfigManager provides the configuration (game mode data and settings) for specific games
 */
public class GameConfigManager {

	/** MAIN GAME MODES **/
	public static final int GAMEMODEID_TUTORIAL = -1;
	/**
	 * This id names the whole quick-match family and has no Scoreloop counterpart. A mode built
	 * from it carries no play time until one of the updateToQuick methods assigns a timed variant.
	 */
	public static final int GAMEMODEID_QUICK = 1111111;
	public static final int GAMEMODEID_CAREER = 1;
	public static final int GAMEMODEID_QUICK_30SEC = 2;
	public static final int GAMEMODEID_QUICK_1MIN = 3;
	public static final int GAMEMODEID_QUICK_2MIN = 4;
	public static final int GAMEMODEID_NETWORK = 5;
	
	
	/**
	 * Scoreloop ids match the main ids one to one, except for the quick family id. ALLMODES (0)
	 * has no main mode; it is also the value an unset scoreloopModeId holds.
	 */
	public static final int SCORELOOP_GAMEMODEID_TUTORIAL = -1;
	public static final int SCORELOOP_GAMEMODEID_ALLMODES = 0;
	public static final int SCORELOOP_GAMEMODEID_CAREER = 1;
	public static final int SCORELOOP_GAMEMODEID_QUICK_30SEC = 2;
	public static final int SCORELOOP_GAMEMODEID_QUICK_1MIN = 3;
	public static final int SCORELOOP_GAMEMODEID_QUICK_2MIN = 4;
	public static final int SCORELOOP_GAMEMODEID_NETWORK = 5;
	
	/**
	 * GameModeData contains the configuration details of a specific game mode
	 *
	 */
	public static class GameModeData {
		/**
		 * These fields are private but the outer class writes them directly. Only the slider-ball
		 * and trajectory flags can be changed through setters, so mode identity and timing are set
		 * only by GameConfigManager.
		 */
		private int modeId;
		private int scoreloopModeId;
		private boolean timeBased;
		/**
		 * Stays 0 wherever a factory does not set it: career, network and the generic quick mode.
		 */
		private int timeMilliSecs;
		private boolean levelBased;
		/**
		 * No factory or reset method ever sets this to true; only setTrajectoryEnabled can.
		 */
		private boolean trajectoryEnabled = false;
		private boolean sliderballEnabled = false;
		
		/**
		 * Returns the scoreloop-specific mode id
		 * 
		 * @return scoreloop-related game mode id as integer
		 */
		public int getScoreloopModeId() {
			return scoreloopModeId;
		}
		
		/**
		 * Indicates whether game is time-based
		 * 
		 * @return true if game is time-based, false otherwise
		 */
		public boolean isTimeBased() {
			return timeBased;
		}
		
		/**
		 * Returns game mode id
		 * 
		 * @return game mode id of enclosing GameModeData instance
		 */
		public int getModeId() {
			return modeId;
		}
		
		/**
		 * Returns playing time in milliseconds for a time-based game
		 * 
		 * @return gameplay time in milliseconds 
		 */
		public int getTimeMilliSecs() {
			return timeMilliSecs;
		}
		
		/**
		 * Indicates whether game is the level-based career mode
		 * 
		 * @return true if game is the level based career mode, false otherwise
		 */
		public boolean isLevelBased() {
			return levelBased;
		}
		
		/**
		 * Indicates whether slider-ball is enabled for the game mode
		 * 
		 * @return true if slider-ball is enabled, false otherwise
		 */
		public boolean isSliderballEnabled() {
			return sliderballEnabled;
		}
		
		/**
		 * Enables or disables use of slider ball
		 * 
		 * @param sliderballEnabled true to enable slider ball, false to disable it
		 */
		public void setSliderballEnabled(boolean sliderballEnabled) {
			this.sliderballEnabled = sliderballEnabled;
		}
		
		/**
		 * Indicates whether trajectory display is enabled
		 * 
		 * @return true if enabled, false otherwise
		 */
		public boolean isTrajectoryEnabled() {
			return trajectoryEnabled;
		}
		
		/**
		 * Enables trajectory display
		 * 
		 * @param trajectoryEnabled true for enabling, and false for disabling
		 */
		public void setTrajectoryEnabled(boolean trajectoryEnabled) {
			this.trajectoryEnabled = trajectoryEnabled;
		}
	}
	
	
	/**
	 * Indicates whether a game mode is a tutorial
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if game mode is a tutorial, false otherwise
	 */
	public static boolean isTutorialMode(GameModeData gameModeData) {
		// Compares modeId only; no other field is checked.
		return gameModeData.modeId == GAMEMODEID_TUTORIAL ? true : false;
	}
	
	/**
	 * Sets the game mode properties of a reference tutorial game mode
	 * 
	 * @param gameModeData game mode data to be extended with tutorial properties
	 */
	public static void resetTutorialModeProperties(GameModeData gameModeData) {
		// The reset methods change only the time-based, slider-ball and trajectory flags. Mode
		// ids, play time and levelBased keep whatever they held before.
		gameModeData.timeBased = false;
		gameModeData.sliderballEnabled = false;
		gameModeData.trajectoryEnabled = false;
	}
	
	
	/**
	 * Returns game mode of the tutorial game type
	 * 
	 * @return tutorial game mode as a GameModeData instance
	 */
	public static GameModeData getTutorialMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		gameMode.modeId = GAMEMODEID_TUTORIAL;
		gameMode.scoreloopModeId = SCORELOOP_GAMEMODEID_TUTORIAL;
		gameMode.timeBased = false;
		// 600 * 1000 = 600000 ms. It is set even though the tutorial is not time-based.
		gameMode.timeMilliSecs = 600 * 1000; // 10 min.
		gameMode.sliderballEnabled = false;
		
		return gameMode;
	}
	
	/**
	 * Indicates whether a game mode is the career mode
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if game mode is the career mode, false otherwise
	 */
	public static boolean isCareerMode(GameModeData gameModeData) {
		return gameModeData.modeId == GAMEMODEID_CAREER ? true : false;
	}

	/**
	 * Sets the game mode properties of a reference career game mode
	 * 
	 * @param gameModeData game mode data to be extended with career properties
	 */
	public static void resetCareerModeProperties(GameModeData gameModeData) {
		gameModeData.timeBased = true;
		gameModeData.sliderballEnabled = true;
		gameModeData.trajectoryEnabled = false;
	}
	
	/**
	 * Returns game mode of the career game type
	 * 
	 * @return career game mode as a GameModeData instance
	 */
	public static GameModeData getCareerMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		gameMode.modeId = GAMEMODEID_CAREER;
		gameMode.scoreloopModeId = SCORELOOP_GAMEMODEID_CAREER;
		gameMode.timeBased = true;
		gameMode.sliderballEnabled = true;
		// Only getCareerMode sets this. resetCareerModeProperties leaves it unchanged.
		gameMode.levelBased = true;
		
		return gameMode;
	}
	
	/**
	 * Indicates whether a game mode is in the quick-match family
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if game mode is in the quick match family of game modes, false otherwise
	 */
	public static boolean isQuickMatchMode(GameModeData gameModeData) {
		// Matches the family id 1111111 as well as the three timed ids, so it is true both before
		// and after an updateToQuick call.
		return (	gameModeData.modeId == GAMEMODEID_QUICK || 
					gameModeData.modeId == GAMEMODEID_QUICK_30SEC || 
					gameModeData.modeId == GAMEMODEID_QUICK_1MIN || 
					gameModeData.modeId == GAMEMODEID_QUICK_2MIN	) ? true : false;
	}
	
	/**
	 * Sets the game mode properties of a reference quick match game mode
	 * 
	 * @param gameModeData game mode data to be extended with quick match properties
	 */
	public static void resetQuickMatchModeProperties(GameModeData gameModeData) {
		gameModeData.timeBased = true;
		gameModeData.sliderballEnabled = true;
		gameModeData.trajectoryEnabled = false;
	}
	
	/**
	 * Returns reference quick match game mode 
	 * 
	 * @return GameModeData reflecting reference quick match game mode properties
	 */
	public static GameModeData getQuickMatchMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		// scoreloopModeId keeps its default 0 (ALLMODES) and timeMilliSecs stays 0 until an
		// updateToQuick method runs.
		gameMode.modeId = GAMEMODEID_QUICK;
		gameMode.timeBased = true;
		gameMode.sliderballEnabled = true;
		
		return gameMode;
	}
	
	/**
	 * Updates game mode to a quick match 30 seconds mode
	 * 
	 * @param gameModeData game mode data to be updated
	 */
	public static void updateToQuick30SecMode(GameModeData gameModeData) {
		
		// The updateToQuick methods set only the ids and the time. The time-based and slider-ball
		// flags must already come from getQuickMatchMode or resetQuickMatchModeProperties.
		gameModeData.modeId = GAMEMODEID_QUICK_30SEC;
		gameModeData.scoreloopModeId = SCORELOOP_GAMEMODEID_QUICK_30SEC;
		// 30 * 1000 = 30000 ms.
		gameModeData.timeMilliSecs = 30 * 1000;
		
	}
	
	/**
	 * Updates game mode to a quick match 1 minute mode
	 * 
	 * @param gameModeData game mode data to be updated
	 */
	public static void updateToQuick1MinMode(GameModeData gameModeData) {
		gameModeData.modeId = GAMEMODEID_QUICK_1MIN;
		gameModeData.scoreloopModeId = SCORELOOP_GAMEMODEID_QUICK_1MIN;
		gameModeData.timeMilliSecs = 60 * 1000;
	}
	
	/**
	 * Updates game mode to a quick match 2 minutes mode
	 * 
	 * @param gameModeData game mode data to be updated
	 */
	public static void updateToQuick2MinMode(GameModeData gameModeData) {
		gameModeData.modeId = GAMEMODEID_QUICK_2MIN;
		gameModeData.scoreloopModeId = SCORELOOP_GAMEMODEID_QUICK_2MIN;
		// 120 * 1000 = 120000 ms, two minutes.
		gameModeData.timeMilliSecs = 120 * 1000;
	}
	
	/**
	 * Indicates whether a game mode is the quick match 2 minute mode
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if mode is the quick match 2 minute mode, false otherwise
	 */
	public static boolean isQuickMatch2minMode(GameModeData gameModeData) {
		return (gameModeData.modeId == GAMEMODEID_QUICK_2MIN) ? true : false;
	}
	
	/**
	 * Returns the properties of the reference quick match 2 minute mode
	 * 
	 * @return GameModeData reflecting reference quick match 2 minute game mode properties
	 */
	public static GameModeData getQuickMatch2minMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		gameMode.modeId = GAMEMODEID_QUICK_2MIN;
		gameMode.scoreloopModeId = SCORELOOP_GAMEMODEID_QUICK_2MIN;
		gameMode.timeBased = true;
		// Must stay equal to the value in updateToQuick2MinMode, or the two ways of reaching this
		// mode will disagree. The same holds for the 1 minute and 30 second pairs.
		gameMode.timeMilliSecs = 120 * 1000;
		gameMode.sliderballEnabled = true;
		
		return gameMode;
	}
	
	/**
	 * Indicates whether a game mode is the quick match 1 minute mode
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if mode is the quick match 1 minute mode, false otherwise
	 */
	public static boolean isQuickMatch1minMode(GameModeData gameModeData) {
		return (gameModeData.modeId == GAMEMODEID_QUICK_1MIN) ? true : false;
	}
	
	/**
	 * Returns the properties of the reference quick match 1 minute mode
	 * 
	 * @return GameModeData reflecting reference quick match 1 minute game mode properties
	 */
	public static GameModeData getQuickMatch1minMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		gameMode.modeId = GAMEMODEID_QUICK_1MIN;
		gameMode.scoreloopModeId = SCORELOOP_GAMEMODEID_QUICK_1MIN;
		gameMode.timeBased = true;
		gameMode.timeMilliSecs = 60 * 1000;
		gameMode.sliderballEnabled = true;
		
		return gameMode;
	}
	
	/**
	 * Indicates whether a game mode is the quick match 30 seconds mode
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if mode is the quick match 30 seconds mode, false otherwise
	 */
	public static boolean isQuickMatch30secMode(GameModeData gameModeData) {
		return (gameModeData.modeId == GAMEMODEID_QUICK_30SEC) ? true : false;
	}
	
	/**
	 * Returns the properties of the reference quick match 30 seconds mode
	 * 
	 * @return GameModeData reflecting reference quick match 30 seconds game mode properties
	 */
	public static GameModeData getQuickMatch30secMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		gameMode.modeId = GAMEMODEID_QUICK_30SEC;
		gameMode.scoreloopModeId = SCORELOOP_GAMEMODEID_QUICK_30SEC;
		gameMode.timeBased = true;
		gameMode.timeMilliSecs = 30 * 1000;
		gameMode.sliderballEnabled = true;
		
		return gameMode;
		
	}
	
	/**
	 * Indicates whether a game mode is the multiplayer game mode
	 * 
	 * @param gameModeData game mode data to consider
	 * @return true if game mode is the multiplayer game mode, false otherwise
	 */
	public static boolean isNetworkMode(GameModeData gameModeData) {
		return gameModeData.modeId == GAMEMODEID_NETWORK ? true : false;
	}
	
	/**
	 * Returns the properties of the reference multiplayer network game mode
	 * 
	 * @return GameModeData reflecting reference multiplayer game mode properties
	 */
	public static GameModeData getNetworkMode() {
		
		final GameModeData gameMode = new GameModeData();
		
		gameMode.modeId = GAMEMODEID_NETWORK;
		gameMode.scoreloopModeId = SCORELOOP_GAMEMODEID_NETWORK;
		// Time-based, but no play time is set here, so timeMilliSecs is 0.
		gameMode.timeBased = true;
		gameMode.sliderballEnabled = true;
		
		return gameMode;
	}
}

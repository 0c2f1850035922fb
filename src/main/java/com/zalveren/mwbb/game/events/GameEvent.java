package com.zalveren.mwbb.game.events;

/**
 * A change of the game's state, published by GameEngine to its GameEventListener.
 */
public class GameEvent {

	public enum GameEventType {
		GAME_STARTED,
		GAME_STOPPED,
		GAME_STATE_CHANGED
	}

	private final GameEventType gameEventType;

	/**
	 * Carried to GameEventListener.postUIGameEvent.
	 */
	public GameEvent(GameEventType gameEventType) {
		this.gameEventType = gameEventType;
	}
}

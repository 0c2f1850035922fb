/*
 * A single shared instance drives one game session. initGame loads the native libraries, builds
 * the GL2View for the chosen mode, and resets the state and timer. After that, start, stop, pause,
 * resume and reset record a GameState and post a GameEvent to the registered GameEventListener.
 * The static notify and publish methods forward gameplay callbacks such as shots, collisions,
 * bounces, baskets and touch input to that same listener through the single instance, so they do
 * nothing until getInstance has created it.
 */
package com.zalveren.mwbb.game;

import android.app.Activity;
import android.view.MotionEvent;

import com.zalveren.mwbb.game.GameConfigManager.GameModeData;
import com.zalveren.mwbb.game.events.GameEvent;
import com.zalveren.mwbb.game.events.GameEvent.GameEventType;
import com.zalveren.mwbb.game.events.GameEventListener;
import com.zalveren.mwbb.game.events.GameTimer;

public class GameEngine {

	/**
	 * Reset to 0 by every initGame call.
	 */
	public static int peroidOfSwipe;
	
	/**
	 * Created lazily by getInstance; the static notify methods read it directly and skip
	 * forwarding while it is null.
	 */
	private static GameEngine selfInstance = null;
	
	private enum GameState {
		READY,
		STARTED,
		PLAYING,
		PAUSED,
		STOPPED
	};
	
	private GL2View gameView = null;
	private Activity activity = null;
	private GameModeData gameData = null;
	private GameEventListener gameEventListener = null;
	private GameTimer gameTimer = null;
	private GameState gameState = GameState.READY;
	
	public static GameEngine getInstance() {
		if (selfInstance == null)
				selfInstance = new GameEngine();
		return selfInstance;
	}
	
	private GameEngine() {

	}
	
	/**
	 * Must run before pauseGame or resumeGame, which call into the view created here; calling it
	 * again replaces the view and timer and returns the state to READY.
	 */
	public void initGame(Activity ac, GameModeData gameData) {
		this.activity = ac;
		this.gameData = gameData;
		
		// The three native libraries are loaded before the GL2View is constructed.
		loadGameLibraies();
		
		gameView = new GL2View(activity,this.gameData);
		gameState = GameState.READY;
		gameTimer = new GameTimer();
		peroidOfSwipe = 0;
	}
	
	public void loadGameLibraies() {
		System.loadLibrary("openal");
		System.loadLibrary("sio2");
		System.loadLibrary("mwbbshots");
	}
	
	public void setGameEventListener(GameEventListener eventListener) {
		this.gameEventListener = eventListener;
	}
	
	public GameEventListener getGameEventListener() {
		return this.gameEventListener;
	}

	public GL2View getGameView() {
		return gameView;
	}

	public void startGame() {
		gameState = GameState.STARTED;
		
		publishEvent(new GameEvent(GameEventType.GAME_STARTED));
	}
	
	public void stopGame() {
		gameState = GameState.STOPPED;
		
		publishEvent(new GameEvent(GameEventType.GAME_STOPPED));
	}
	
	public void pauseGame() {
		gameState = GameState.PAUSED;
		
		gameView.onPause();
		publishEvent(new GameEvent(GameEventType.GAME_STATE_CHANGED));
	}
	
	public void resumeGame() {
		gameState = GameState.PLAYING;
		
		gameView.onResume();
		publishEvent(new GameEvent(GameEventType.GAME_STATE_CHANGED));
	}
	
	public void resetGame() {
		gameState = GameState.READY;
		
		publishEvent(new GameEvent(GameEventType.GAME_STATE_CHANGED));
	}
	
	public void replayShot() {  
		GL2View.Replay();
	}
	/**
	 * Events are dropped silently while no listener has been set.
	 */
	private void publishEvent(GameEvent gameEvent) {
		if (gameEventListener != null) {
			gameEventListener.postUIGameEvent(gameEvent);
		}
	}
	
	public static void publishMotionEvent (MotionEvent event) {
		
	  // The check covers only the instance, so a listener has to be set through
	  // setGameEventListener before these callbacks arrive.
	  if (selfInstance != null)
			selfInstance.gameEventListener.publishMotionEvent(event);
	}
	
	public static void notifyInitEnded() {
		if (selfInstance != null)
				selfInstance.gameEventListener.postInitEnded();
	};
	
	public static void notifyCollisionWithRing() {
		if (selfInstance != null)
				selfInstance.gameEventListener.postCollisionWithRingEvent();
	};
	
	public static void notifyCollisionWithBoard() {
		if (selfInstance != null)
				selfInstance.gameEventListener.postCollisionWithBoardEvent();
	};
	
	public static void notifyBounce	() {
		if (selfInstance != null)
				selfInstance.gameEventListener.postBallBouncedEvent();
	};
	
	/**
	 * Only requests a garbage collection; nothing is forwarded to the listener.
	 */
	public static void notifyExtract() {
		 System.gc();
	}
	
	public static void notifyShotBegin() {
		if (selfInstance != null)
			selfInstance.gameEventListener.postUIShotBegin();
	}

	public static void notifyCollision(String string) {
		if (selfInstance != null)
			selfInstance.gameEventListener.postUICollision(string);
	}

	public static void notifyShotEnded() {
		if (selfInstance != null)
			selfInstance.gameEventListener.postUIShotEnded();
	}
	
	public static void notifyBasket(String pScoreData) {
		if (selfInstance != null)
			selfInstance.gameEventListener.postUIBasket(pScoreData);
	}
}

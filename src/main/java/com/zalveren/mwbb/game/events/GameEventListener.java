package com.zalveren.mwbb.game.events;

import android.view.MotionEvent;

/**
 * Receives what the engine, its native callbacks and the game clock report. The engine and the
 * native code may call from the GL thread, so an implementation passes each call on to the UI
 * thread.
 */
public interface GameEventListener {

	/** The native engine has finished loading. */
	void postInitEnded();

	/**
	 * Like every call here, this may come from the GL thread, so it must not touch views directly.
	 */
	void postCollisionWithRingEvent();

	void postCollisionWithBoardEvent();

	void postBallBouncedEvent();

	/** The ball has been thrown. */
	void postUIShotBegin();

	void postUICollision(String objectData);

	/** The ball has come to rest and the next shot can be played. */
	void postUIShotEnded();

	/**
	 * The engine's report of one shot, as read by ShotManager.parseShotData.
	 */
	void postUIBasket(String shotData);

	void postUIGameEvent(GameEvent gameEvent);

	/**
	 * TIMER_ENDED is the only type there is.
	 */
	void postTimerEvent(TimerEvent.TimerEventType timerEventType);

	/** Half of the game time has passed. */
	void postTimeToShowTip();

	/** Fewer than 5 seconds are left on the clock. */
	void postLast5SecLeft();

	void stopHeartBeat();

	/** A touch on the game surface, passed on before the native code gets it. */
	void publishMotionEvent(MotionEvent motionEvent);
}

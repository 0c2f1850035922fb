package com.zalveren.mwbb.game.events;

/**
 * Events of the game clock, passed to GameEventListener.postTimerEvent.
 */
public class TimerEvent {

	public enum TimerEventType {
		/**
		 * The only clock event that GameEventListener.postTimerEvent receives.
		 */
		TIMER_ENDED
	}
}

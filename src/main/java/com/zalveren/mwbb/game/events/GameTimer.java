package com.zalveren.mwbb.game.events;

/**
 * The engine's game timer. GameEngine creates a new one with each game; the clock the player sees
 * is run by MWCountDownTimer.
 */
public class GameTimer {

}

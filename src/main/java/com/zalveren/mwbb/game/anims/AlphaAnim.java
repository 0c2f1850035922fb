package com.zalveren.mwbb.game.anims;

import android.os.SystemClock;

/**
 * A repeating fade for code that draws by itself: getNextValue gives the alpha for the current
 * moment, going from the start value to the end value in steps over the duration, then over
 * again.
 */
public class AlphaAnim {

	private final float from;
	private final float to;
	private final long duration;
	private final int steps;
	private long startTime;

	/**
	 * duration is in milliseconds and is split into steps equal steps.
	 */
	public AlphaAnim(float from, float to, long duration, int steps) {
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.steps = steps;
		this.startTime = SystemClock.uptimeMillis();
	}

	/**
	 * Restarts the fade at the start value.
	 */
	public void start() {
		startTime = SystemClock.uptimeMillis();
	}

	/**
	 * The alpha of the current step. For example, from 0 to 1 in 12 steps over 240 ms gives 0 at
	 * the start, 0.5 after 120 ms and 1 after 220 ms, then 0 again at 240 ms.
	 */
	public float getNextValue() {
		final long elapsed = SystemClock.uptimeMillis() - startTime;
		// The product is taken in long arithmetic, and % steps wraps back to step 0 every
		// duration; duration must be above 0.
		final int step = (int) ((elapsed * steps / duration) % steps);
		// Dividing by steps - 1 makes the last step give the end value exactly, so steps must be
		// at least 2. For example, from 1 to 0 in 5 steps over 500 ms, 300 ms gives step 3 and an
		// alpha of 1 - 3/4 = 0.25.
		return from + (to - from) * step / (steps - 1);
	}
}

package com.zalveren.mwbb.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalveren.mwbb.Host;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the player's, the GL thread's and the OS's parts around a game screen. */
public class Player {

	final Host host;

	public Player(Host host) {
		this.host = host;
	}

	/** The GL thread's part: surface created and sized, a frame drawn; the engine then reports init ended. */
	public GameScreen surface() throws Exception {
		GameScreen screen = (GameScreen) host.current();
		GL2View.Renderer r = screen.getGameSurfaceView().renderer;
		r.onSurfaceCreated(null, null);
		// A 320 × 470 surface; the default swipe start (160, 400) lies inside it.
		r.onSurfaceChanged(null, 320, 470);
		r.onDrawFrame(null);
		host.idle(100);
		return screen;
	}

	public String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString().trim();
	}

	public boolean shown(int id) {
		View v = host.current().findViewById(id);
		// A view that is missing counts as not shown.
		return v != null && v.isShown();
	}

	/** After an intro: Play, then the 2-1-GO countdown. */
	public void countdown(int playId) throws Exception {
		host.click(playId, 600);
		// 5 s covers the 2-1-GO countdown.
		host.idle(5000);
	}

	/** Checks the screen on top is of that class, closes it and gives its intent. */
	public Intent close(Class<? extends Activity> expected) throws Exception {
		Activity a = host.current();
		assertEquals(expected, a.getClass());
		// After finish, settle() lets the screen below come back to the top.
		a.finish();
		host.settle();
		return a.getIntent();
	}

	/**
	 * A swipe on the game surface from (160, 400) rising rise px with dx px of drift. The game times a
	 * swipe by the wall clock: a fast one (10 ms) makes a missile shot, a slow one takes 200 ms.
	 */
	public void swipe(float dx, float rise, boolean fast) throws Exception {
		swipe(160, 400, 160 + dx, 400 - rise, fast ? 10 : 200, 200);
	}

	/**
	 * A swipe on the game surface from (x0, y0) to (x1, y1), its move sampled after moveMs of wall
	 * clock, then ms of clock. With moveMs < 0 no move is sampled: a flick, which the game times as
	 * no missile shot whatever the machine's speed.
	 */
	public void swipe(float x0, float y0, float x1, float y1, long moveMs, long ms) throws Exception {
		View v = ((GameScreen) host.current()).getGameSurfaceView();
		// All three events carry the same time t. The game times a swipe by the wall clock, so
		// only the sleep below sets its speed.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		if (moveMs >= 0) {
			// This is a real wall-clock wait and is not affected by the paused looper.
			Thread.sleep(moveMs);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		host.idle(ms);
	}

	/** Lets the clock run in 1 s steps (no frames drawn) until cond holds; fails after maxMs. */
	public void until(BooleanSupplier cond, long maxMs) throws Exception {
		// The condition is checked before each 1 s step, so a condition that already holds runs no
		// clock at all.
		for (long t = 0; !cond.getAsBoolean(); t += 1000) {
			if (t > maxMs) throw new AssertionError("still waiting after " + maxMs + " ms");
			clock(1000);
		}
	}

	/** Lets the clock run ms, no frames drawn. */
	public void clock(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	/** The alarm the app set last, as the OS keeps it. */
	public static PendingIntent alarm() {
		// Fails with a NullPointerException if no alarm was set.
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
	}

	/** A step of the player's. */
	public interface Step {
		void run() throws Exception;
	}

	/** The OS's part for System.exit: refused, the status kept. */
	public static class NoExit extends SecurityManager {
		public int status = -1;

		/** Runs the step with System.exit refused, then allows it again. */
		public static NoExit during(Step step) throws Exception {
			NoExit sm = new NoExit();
			// The manager is always removed in finally, even when the step throws, so later code
			// can exit normally.
			System.setSecurityManager(sm);
			try {
				step.run();
			} finally {
				System.setSecurityManager(null);
			}
			return sm;
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			// Throwing stops the exit; the status stays on the manager for the caller to read.
			throw new SecurityException("exit refused");
		}

		@Override
		public void checkPermission(Permission perm) {
		}
	}
}

package com.zalveren.mwbb.game;

import static org.robolectric.Shadows.shadowOf;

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
		GL2View.Renderer r = screen.getGameSurfaceView().r;
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 320, 470);
		r.onDrawFrame(null);
		host.idle(100);
		return screen;
	}

	/** Clicks the view with that id in the current screen, then lets the clock run ms. */
	public void click(int id, long ms) throws Exception {
		host.current().findViewById(id).performClick();
		host.idle(ms);
	}

	public String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString().trim();
	}

	public boolean shown(int id) {
		View v = host.current().findViewById(id);
		return v != null && v.isShown();
	}

	/** After an intro: Play, then the 2-1-GO countdown. */
	public void countdown(int playId) throws Exception {
		click(playId, 600);
		host.idle(5000);
	}

	/**
	 * A swipe on the game surface rising rise px with dx px of drift. The game times a swipe by the
	 * wall clock: a fast one (10 ms) makes a missile shot, a slow one takes 200 ms.
	 */
	public void swipe(float dx, float rise, boolean fast) throws Exception {
		View v = ((GameScreen) host.current()).getGameSurfaceView();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
		Thread.sleep(fast ? 10 : 200);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160 + dx, 400 - rise, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160 + dx, 400 - rise, 0));
		host.idle(200);
	}

	/** Lets the clock run in 1 s steps (no frames drawn) until cond holds; fails after maxMs. */
	public void until(BooleanSupplier cond, long maxMs) throws Exception {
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

	/** The OS's part for System.exit: refused, the status kept. */
	public static class NoExit extends SecurityManager {
		public int status = -1;

		public static NoExit install() {
			NoExit sm = new NoExit();
			System.setSecurityManager(sm);
			return sm;
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit refused");
		}

		@Override
		public void checkPermission(Permission perm) {
		}
	}
}

package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveren.mwbb.game.GL2View;
import com.zalveren.mwbb.game.GameScreen;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.StudioServer;

/**
 * Job 6: the tutorial, started as a first-time player does (home, Play, "yes" to the tutorial
 * prompt), its tasks done by swipes, its step buttons, its finish and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {

	private final Host host = new Host();
	private GameScreen game;

	@Test
	public void tutorialFromFirstPlay() throws Exception {
		StudioServer.start();
		Activity a = host.launch();
		for (int i = 0; i < 100 && !(a instanceof MWBBHomeScreenActivity); i++) a = host.idle(100);
		a.findViewById(R.id.home_play).performClick();
		host.idle(100);
		a.findViewById(R.id.button_playtutorial_yes).performClick();
		game = (GameScreen) host.idle(600);

		// the GL thread's part: the engine stand-in's Init reports the end of loading
		GL2View view = game.getGameSurfaceView();
		view.r.onSurfaceCreated(null, null);
		view.r.onSurfaceChanged(null, 320, 470);
		view.r.onDrawFrame(null);
		host.idle(200);
		assertText("1 - The game screen");

		tap();
		assertText("2 - SWIPE the ball");
		swipe(160, 400, 260, 300); // a miss is a shot too
		assertStatus("DONE. ");

		tap();
		assertText("3A - The Powerbar");
		tap();
		assertText("3B - SCORE a BASKET");
		swipe(160, 400, 260, 300);
		assertStatus("TRY AGAIN. ");
		swipe(160, 400, 160, 280); // a low basket
		assertStatus("DONE. ");

		tap();
		assertText("4A - A BONUS");
		tap();
		assertText("4B - SCORE a HIGHSHOT");
		swipe(160, 400, 160, 280);
		assertStatus("TRY AGAIN. ");
		swipe(160, 420, 160, 100); // two inches high
		assertStatus("DONE. ");

		tap();
		assertText("5A - A COMBO");
		tap();
		assertText("5.B - Score a DOLPHIN combo");
		swipe(160, 420, 160, 100);
		assertText("Excellent!");

		// the step buttons jump back and forth
		game.findViewById(R.id.tutorialnav_step4_button).performClick();
		assertText("4A - A BONUS");
		game.findViewById(R.id.tutorialnav_step6_button).performClick();
		assertText("Excellent!");
		assertEquals("Tap to Exit", text(R.id.tutorialTapToContinue));

		// the last tap leaves the game: the OS refuses System.exit; an alarm reopens home
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tap();
		} finally {
			System.setSecurityManager(sm);
		}
		assertTrue(game.isFinishing());
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(MWBBHomeScreenActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}

	/** A tap on the tutorial's overlay. */
	private void tap() throws Exception {
		((ViewGroup) game.findViewById(R.id.gamescreen_tutorialcontainer)).getChildAt(0).performClick();
		host.idle(100);
	}

	/** A swipe on the game's surface, from (x0, y0) to (x1, y1). */
	private void swipe(float x0, float y0, float x1, float y1) throws Exception {
		GL2View v = game.getGameSurfaceView();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		host.idle(100);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private void assertText(String start) {
		String s = text(R.id.tutorialInstructionTextB);
		assertTrue(s, s.startsWith(start));
	}

	private void assertStatus(String status) {
		assertEquals(status, text(R.id.tutorialInstructionTextA));
	}
}

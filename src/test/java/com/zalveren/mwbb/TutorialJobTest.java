package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.game.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.StudioServer;

/**
 * The tutorial, started as a first-time player does (home, Play, "yes" to the tutorial
 * prompt), its tasks done by swipes, its step buttons, its finish and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {

	private final Host host = new Host();
	private final Player p = new Player(host);
	private GameScreen game;

	@Test
	public void tutorialFromFirstPlay() throws Exception {
		StudioServer.start();
		host.launchHome();
		host.click(R.id.home_play, 100);
		host.click(R.id.button_playtutorial_yes, 600);
		// The game screen that the swipes and taps act on.
		game = p.surface();
		host.idle(100);
		assertText("1 - The game screen");

		tap();
		assertText("2 - SWIPE the ball");
		// A missed shot still completes the step asking for a shot.
		p.swipe(160, 400, 260, 300, 0, 100); // a miss is a shot too
		assertStatus("DONE. ");

		tap();
		assertText("3A - The Powerbar");
		tap();
		assertText("3B - SCORE a BASKET");
		p.swipe(160, 400, 260, 300, 0, 100);
		// An off-target shot fails the basket step.
		assertStatus("TRY AGAIN. ");
		p.swipe(160, 400, 160, 280, 0, 100); // a low basket
		assertStatus("DONE. ");

		tap();
		assertText("4A - A BONUS");
		tap();
		assertText("4B - SCORE a HIGHSHOT");
		p.swipe(160, 400, 160, 280, 0, 100);
		// A low basket fails the highshot step.
		assertStatus("TRY AGAIN. ");
		p.swipe(160, 420, 160, 100, 0, 100); // two inches high
		assertStatus("DONE. ");

		tap();
		assertText("5A - A COMBO");
		tap();
		assertText("5.B - Score a DOLPHIN combo");
		p.swipe(160, 420, 160, 100, 0, 100);
		// The high shot also completes the combo step, which ends the tutorial.
		assertText("Excellent!");

		// the step buttons jump back and forth
		game.findViewById(R.id.tutorialnav_step4_button).performClick();
		assertText("4A - A BONUS");
		game.findViewById(R.id.tutorialnav_step6_button).performClick();
		assertText("Excellent!");
		assertEquals("Tap to Exit", text(R.id.tutorialTapToContinue));

		// the last tap leaves the game: the OS refuses System.exit; an alarm reopens home
		Player.NoExit.during(this::tap);
		assertTrue(game.isFinishing());
		// The alarm set on exit targets the home screen.
		assertEquals(MWBBHomeScreenActivity.class.getName(), shadowOf(Player.alarm()).getSavedIntent().getComponent().getClassName());
	}

	/** A tap on the tutorial's overlay. */
	private void tap() throws Exception {
		((ViewGroup) game.findViewById(R.id.gamescreen_tutorialcontainer)).getChildAt(0).performClick();
		// The wait lets the next step's text appear.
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

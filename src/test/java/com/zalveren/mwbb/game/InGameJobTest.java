package com.zalveren.mwbb.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.MWBBHelpActivity;
import com.zalveren.mwbb.MWBBHomeScreenActivity;
import com.zalveren.mwbb.MWBBPlayActivity;
import com.zalveren.mwbb.MWBBShareActivity;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.Steps;
import com.zalveren.mwbb.data.MWBBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pause menu, Back, the camera reset, restart and quit. */
@RunWith(RobolectricTestRunner.class)
public class InGameJobTest {

	@Test
	public void inGame() throws Exception {
		Host host = new Host();
		host.start(new Intent(Host.app(), MWBBPlayActivity.class));
		Player p = new Player(host);
		host.click(R.id.play_quickmatch, 100);
		GameScreen game = p.surface();
		// A 30 s match is chosen; the clock starts after the countdown.
		host.click(R.id.time30sec, 600);
		p.countdown(R.id.continuetogame2);

		host.click(R.id.gamescreen_pause_button, 500);
		assertTrue(p.shown(R.id.game_resume));
		assertEquals("30 Sec", p.text(R.id.level_value));
		// While paused, the clock text must not change over 2 s.
		assertStopped(p);
		// Each click toggles the shared audio flag; two clicks leave it as it was.
		host.click(R.id.game_sound, 100);
		assertFalse(MWBBActivity.globalAudio);
		host.click(R.id.game_sound, 100);
		assertTrue(MWBBActivity.globalAudio);
		host.click(R.id.game_help, 100);
		// Help and Share open over the game and return to the pause menu when closed.
		p.close(MWBBHelpActivity.class);
		host.click(R.id.game_share, 100);
		p.close(MWBBShareActivity.class);
		assertTrue(p.shown(R.id.game_resume));
		String clock = p.text(R.id.countdown_gamescreen);
		host.click(R.id.game_resume, 2000);
		assertFalse(p.shown(R.id.game_resume));
		// 2 s after Resume, the clock text has moved on.
		assertNotEquals(clock, p.text(R.id.countdown_gamescreen));

		// Back asks to leave; the clock waits for the answer
		Steps.back(game);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to end the game?", shadowOf(ask).getMessage().toString());
		assertStopped(p);
		// The negative answer keeps the game, and the clock runs again.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		clock = p.text(R.id.countdown_gamescreen);
		host.idle(2000);
		assertNotEquals(clock, p.text(R.id.countdown_gamescreen));
		assertSame(game, host.current());

		// after three shots the camera moves; centring it halves the next shots
		p.swipe(100, 200, false);
		p.swipe(100, 200, false);
		assertFalse(p.shown(R.id.resetCameraButton));
		p.swipe(100, 200, false);
		assertTrue(p.shown(R.id.resetCameraButton));
		host.click(R.id.resetCameraButton, 500);
		assertEquals("Changing position to the Center halves the points earned for next three shots.",
				ShadowToast.getTextOfLatestToast());
		// A plain basket pays 60; after the camera reset it pays 30.
		p.swipe(15, 200, false); // a plain basket: 60, halved
		assertEquals("30", p.text(R.id.points_gamescreen));

		host.click(R.id.gamescreen_pause_button, 500);
		// Restart goes back to the choice of match length with the points set to 0.
		host.click(R.id.game_restart, 2000);
		assertTrue(p.shown(R.id.time30sec));
		assertEquals("0", p.text(R.id.points_gamescreen));
		host.click(R.id.time30sec, 600);
		p.countdown(R.id.continuetogame2);

		host.click(R.id.gamescreen_pause_button, 500);
		// Quit ends the process with status 2. The play menu stays on top, and an alarm is left to
		// reopen the home screen.
		assertEquals(2, Player.NoExit.during(() -> host.click(R.id.game_quit, 500)).status);
		assertTrue(host.current() instanceof MWBBPlayActivity);
		Intent reopen = shadowOf(Player.alarm()).getSavedIntent();
		assertEquals(MWBBHomeScreenActivity.class.getName(), reopen.getComponent().getClassName());
	}

	/**
	 * Fails unless the clock text stays the same over 2 s of idle time.
	 */
	private static void assertStopped(Player p) throws Exception {
		String clock = p.text(R.id.countdown_gamescreen);
		p.host.idle(2000);
		assertEquals(clock, p.text(R.id.countdown_gamescreen));
	}
}

package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceActivity;

import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.game.GameSoundsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music and sounds follow the settings across screens. */
@RunWith(RobolectricTestRunner.class)
public class SoundsJobTest {

	@Test
	public void musicAndSoundsFollowTheSettingsAcrossScreens() throws Exception {
		// This must come before the app creates its players, or they go unrecorded.
		Steps.installSounds();
		Host host = new Host();
		Activity home = host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		assertTrue(Steps.playing(R.raw.menumusicto));

		// music and sound effects on: clicks sound, menu music goes on into the next screen
		int clicks = Steps.created(R.raw.buttonclick);
		Steps.view(home, "Help").performClick();
		host.settle();
		// Each click sound makes one new player.
		assertEquals(clicks + 1, Steps.created(R.raw.buttonclick));
		assertTrue(Steps.playing(R.raw.menumusicto));
		Steps.back(host.current());
		host.idle(300);

		// the game plays its own music instead, and the menu music comes back after it
		Steps.view(home, "Play").performClick();
		// The tutorial prompt's Yes button is found on the home screen itself.
		home.findViewById(R.id.button_playtutorial_yes).performClick();
		host.idle(500);
		Activity game = host.current();
		assertTrue(game instanceof GameScreen);
		assertFalse(Steps.playing(R.raw.menumusicto));
		assertTrue(Steps.playing(R.raw.gamemusicto));
		Steps.leaveGame(host, game);
		assertSame(home, host.current());
		assertFalse(Steps.playing(R.raw.gamemusicto));
		assertTrue(Steps.playing(R.raw.menumusicto));

		// music and sound effects off: every screen is silent
		Steps.view(home, "Settings").performClick();
		host.settle();
		PreferenceActivity settings = (PreferenceActivity) host.current();
		// Both switches start on; each tap turns one off.
		Steps.tap(settings, "Music");
		Steps.tap(settings, "Sound effects");
		Steps.back(settings);
		host.idle(300);
		assertFalse(Steps.playing(R.raw.menumusicto));
		clicks = Steps.created(R.raw.buttonclick);
		Steps.view(home, "Help").performClick();
		host.settle();
		assertFalse(Steps.playing(R.raw.menumusicto));
		Steps.back(host.current());
		host.idle(300);
		// With sound effects off, a click creates no player.
		assertEquals(clicks, Steps.created(R.raw.buttonclick));
		Steps.view(home, "Play").performClick();
		host.settle();
		Steps.view(host.current(), "Tutorial").performClick();
		host.idle(500);
		assertTrue(host.current() instanceof GameScreen);
		assertFalse(Steps.playing(R.raw.menumusicto));
		assertFalse(Steps.playing(R.raw.gamemusicto));
		Steps.leaveGame(host, host.current());
	}

	/** Each screen loads the game sounds anew: the old players are released, and the game music starts again. */
	@Test
	public void newGameSoundsReleaseTheOldOnesAndPlayTheMusic() {
		Steps.installSounds();
		// The first call loads the sounds; the second releases those players, leaving them in END.
		GameSoundsManager.getInstance(Host.app());
		GameSoundsManager.startGameBackgroundSound(0.4f);
		MediaPlayer music = GameSoundsManager.getGameBackgroundSound();
		GameSoundsManager.getInstance(Host.app());
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(music).getState());
		GameSoundsManager.startGameBackgroundSound(0.4f);
		// After a reload the music plays only once started again.
		assertTrue(GameSoundsManager.getGameBackgroundSound().isPlaying());
	}
}

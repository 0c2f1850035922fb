/*
 * Checks the settings screen opened from home: the defaults of its five switches, that Music stops
 * and starts the menu music at once, and that turning camera rotation off shows a warning toast.
 * It also checks that changed values are kept in SettingsData and shown when the screen reopens.
 * Last, it leaves through the home leave dialog without resetting process state, starts a new home
 * on the same Host and checks that Music still restarts the music. Sounds are installed before
 * home starts, so what is playing can be checked.
 */
package com.zalveren.mwbb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.zalveren.mwbb.settings.SettingsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (the halving of points is the game's scoring). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * The order of these titles fixes the index order of every array compared with checked.
	 */
	private static final String[] TITLES = { "Music", "Sound effects", "Crowd effects", "Vibration", "Camera rotation" };

	@Test
	public void switchesAreKeptMusicFollowsAndCameraOffWarns() throws Exception {
		Steps.installSounds();
		Host host = new Host();
		Activity home = host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		assertTrue(Steps.playing(R.raw.menumusicto));
		Steps.view(home, "Settings").performClick();
		host.settle();
		PreferenceActivity settings = (PreferenceActivity) host.current();
		// Defaults: every switch on except Vibration.
		assertArrayEquals(new boolean[] { true, true, true, false, true }, checked(settings));

		Steps.tap(settings, "Music");
		assertFalse("music off stops the menu music", Steps.playing(R.raw.menumusicto));
		Steps.tap(settings, "Music");
		assertTrue("music on starts it", Steps.playing(R.raw.menumusicto));
		// Camera rotation starts on, so this single tap turns it off and shows the warning.
		Steps.tap(settings, "Camera rotation");
		assertEquals("Ball position doesn't change. Your scores will be halved.", ShadowToast.getTextOfLatestToast());
		Steps.tap(settings, "Sound effects");
		Steps.tap(settings, "Crowd effects");
		// These three taps flip their defaults: sound and crowd effects off, vibration on.
		Steps.tap(settings, "Vibration");
		Steps.back(settings);
		host.idle(300);

		// The values read here were kept after the settings screen closed.
		SettingsData kept = SettingsData.getInstance(home);
		assertTrue(kept.isGameMusicOn());
		assertFalse(kept.isSoundEffectsOn());
		assertFalse(kept.isCrowdEffectsOn());
		assertTrue(kept.isVibrationOn());
		assertFalse(kept.isCameraRotationOn());
		Steps.view(home, "Settings").performClick();
		host.settle();
		settings = (PreferenceActivity) host.current();
		assertArrayEquals(new boolean[] { true, false, false, true, false }, checked(settings));

		// Back -> Yes leaves (the process stays), a new launch: only the new home screen follows
		Steps.back(settings);
		host.idle(300);
		Steps.back(home);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.settle();
		// The new home starts on the same Host after the old one was destroyed.
		home = host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		Steps.view(home, "Settings").performClick();
		host.settle();
		settings = (PreferenceActivity) host.current();
		Steps.tap(settings, "Music");
		// Music was kept on, so the two taps turn it off and then on, and the music must play
		// again.
		Steps.tap(settings, "Music");
		assertTrue("music off then on plays it", Steps.playing(R.raw.menumusicto));
	}

	/**
	 * Looks up each title's preference and casts it to CheckBoxPreference, so a switch of any
	 * other type fails here.
	 */
	private static boolean[] checked(PreferenceActivity a) {
		boolean[] on = new boolean[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			on[i] = ((CheckBoxPreference) Steps.pref(a, TITLES[i])).isChecked();
		}
		return on;
	}
}

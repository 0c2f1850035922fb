/*
 * Launches the app from its launcher and follows the splash screen on the test clock, measured
 * from launch. It checks the studio logo first, then the config taken from the studio server, then
 * the switch to the game logo with menu music. Finally it checks the hand-over to the home screen,
 * where the music keeps playing.
 */
package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.zalveren.mwbb.data.MWBBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.StudioServer;

/** The start, from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void splashShowsLogosPlaysMusicAppliesConfigAndOpensHome() throws Exception {
		// Started before the launch, because the config awaited below comes from this server.
		StudioServer.start();
		// Installed before the launch so that the players the splash creates are recorded;
		// otherwise playing() would find none.
		Steps.installSounds();
		assertNotNull("Scoreloop set up by the Application", ScoreloopManagerSingleton.getImpl());
		Host host = new Host();
		Activity splash = host.launch();
		long started = SystemClock.uptimeMillis();
		assertTrue(splash instanceof MWBBSplashScreenActivity);
		TextView studio = splash.findViewById(R.id.splash_a_textmywavia);
		assertEquals("MW", studio.getText().toString());
		assertNotNull("studio logo slides in", studio.getAnimation());
		View gameLogo = splash.findViewById(R.id.splashimageview);
		assertEquals(View.INVISIBLE, gameLogo.getVisibility());

		// the studio server's config: its level tips and "interstitial":"N"
		Steps.await("config", () -> !MWBBActivity.interstitial);
		assertTrue(((MWBBActivity) splash).getLevelController().getLevelData(1).getLevelTip().startsWith("Studio tip"));

		// These two checks bracket the switch: no menu music at 2.4 s, then logo and music by 2.6
		// s. idleUntil may overshoot slightly as drawn frames move the clock.
		Steps.idleUntil(host, started + 2400);
		assertFalse(Steps.playing(R.raw.menumusicto));
		Steps.idleUntil(host, started + 2600);
		assertEquals(View.GONE, splash.findViewById(R.id.splash_mwlogocontianer).getVisibility());
		assertEquals(View.VISIBLE, gameLogo.getVisibility());
		assertTrue("menu music with the game logo", Steps.playing(R.raw.menumusicto));
		assertSame(splash, host.current());

		// By 4.1 s home has replaced the destroyed splash, and the menu music has carried over.
		Steps.idleUntil(host, started + 4100);
		assertTrue(host.current() instanceof MWBBHomeScreenActivity);
		assertTrue(splash.isDestroyed());
		assertTrue(Steps.playing(R.raw.menumusicto));
	}
}

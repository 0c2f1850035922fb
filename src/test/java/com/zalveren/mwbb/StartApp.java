package com.zalveren.mwbb;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import studio.StudioServer;

/**
 * The start (README): runs the app from its launcher under Robolectric, as far as the home screen.
 * Named so that surefire's default includes leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StudioServer.start();
		Host host = new Host();
		Activity a = host.launchHome();
		System.out.println("Resumed activity: " + a.getClass().getName());
		// The wait lets the home screen draw; NATIVE graphics mode gives the screenshot real
		// pixels.
		host.idle(2000);
		Host.screenshot(a, "target/start-home.png");
		System.out.println("Screenshot: target/start-home.png");
	}
}

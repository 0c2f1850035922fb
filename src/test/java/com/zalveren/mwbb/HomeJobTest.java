/*
 * Drives the home screen through Host, which plays the OS's part: each test starts the home
 * activity, clicks its buttons by their label and checks which activity Host reports on top after
 * settling or moving the main looper's clock. The first test walks the five secondary screens and
 * back, More Games with no network, the tutorial offer on Play, and the three answers of the leave
 * dialog. Its steps depend on order: the offer shows only until the tutorial has been started,
 * after which Play goes straight to the play menu. The second test covers help and the count of
 * pending ad refreshes.
 */
package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mw.activity.MWWebViewer;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.settings.MWBBSettingsActivity;
import com.zalveren.mwbb.shop.MWBBShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen; the help screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Test
	public void homeOpensItsScreensOffersTutorialAndAsksBeforeLeaving() throws Exception {
		Steps.newProcess(); // a first run: nothing kept from the class's other test
		Host host = new Host();
		// Host.start builds the activity, runs its whole setup and then settles, so the returned
		// home is already resumed and its queued work has run.
		Activity home = host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		host.idle(300);
		assertTrue("banner ad", home.findViewById(R.id.home_bottom_ad).findViewWithTag("AdTag") instanceof AdView);

		// each button opens its screen and Back comes home (Help: helpShowsHowToPlayAndBackCloses)
		String[] buttons = { "Shop", "Settings", "Leaderboard", "Share", "More Games" };
		// screens[i] is the screen expected for buttons[i], so both arrays must keep the same
		// length and order.
		Class<?>[] screens = { MWBBShopActivity.class, MWBBSettingsActivity.class, EntryScreenActivity.class,
				MWBBShareActivity.class, MWWebViewer.class };
		for (int i = 0; i < buttons.length; i++) {
			Steps.view(home, buttons[i]).performClick();
			host.settle();
			assertEquals(buttons[i], screens[i], host.current().getClass());
			// Index 4 is More Games, the only screen whose loaded URL is checked; reordering the
			// arrays means moving this index too.
			if (i == 4) {
				// The WebView is taken as the first child of the viewer's content root, so a
				// change to that screen's layout fails this cast.
				WebView page = (WebView) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0);
				assertEquals("http://configservice.example/more?appid=MW_BB_ANDROID", shadowOf(page).getLastLoadedUrl());
			}
			Steps.back(host.current());
			host.idle(300);
			// assertSame asks for the same home instance: Host.settle must have destroyed the
			// finished screen and restarted and resumed home instead of starting a new one.
			assertSame(buttons[i], home, host.current());
		}
		// More games without network
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network set to null, the shadowed ConnectivityManager reports no
		// connection for the rest of this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		Steps.view(home, "More Games").performClick();
		host.settle();
		// Home stays on top because the click shows an alert instead of starting the web viewer.
		assertSame(home, host.current());
		assertEquals("No Internet Connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the first Play offers the tutorial; Back closes the offer, Yes starts the tutorial
		Steps.view(home, "Play").performClick();
		// The offer is a view inside home's own layout, not an activity or AlertDialog, so it is
		// found by id in home.
		assertNotNull(home.findViewById(R.id.playTutorialDialog));
		Steps.back(home);
		host.idle(500);
		assertNull(home.findViewById(R.id.playTutorialDialog));
		Steps.view(home, "Play").performClick();
		// The offer shows again because Back dismissed it without answering; Yes starts the game.
		home.findViewById(R.id.button_playtutorial_yes).performClick();
		host.idle(500);
		assertEquals(GameScreen.class, host.current().getClass());
		// The -1 default would show up if the tutorial started the game without a game type extra.
		assertEquals(2, host.current().getIntent().getIntExtra(GameScreen.GAME_TYPE_PARAM, -1));
		Steps.leaveGame(host, host.current());
		assertSame(home, host.current());
		Steps.view(home, "Play").performClick();
		host.settle();
		assertEquals(MWBBPlayActivity.class, host.current().getClass());
		Steps.back(host.current());
		host.idle(300);
		assertSame(home, host.current());

		// Back asks before leaving: Rate opens the store page, No stays, Yes leaves
		Steps.back(home);
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leaving Application", shadowOf(leave).getTitle());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the main looper is idled here, not host.settle, because settle takes every started
		// intent off the queue, and the store intent has no component, so settle would drop it
		// before it could be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("market://details?id=com.zalveren.mwbb", store.getDataString());
		Steps.back(home);
		// The negative button is No: home stays on top.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertSame(home, host.current());
		Steps.back(home);
		// The neutral button is Yes: home finishes, and settle then pauses, stops and destroys it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.settle();
		assertTrue(home.isDestroyed());
	}

	/** The help screen, from the home screen. */
	@Test
	public void helpShowsHowToPlayAndBackCloses() throws Exception {
		Host host = new Host();
		Activity home = host.start(new Intent(Host.app(), MWBBHomeScreenActivity.class));
		// a failed ad is retried in place of the next refresh
		Steps.adFails(home);
		assertEquals(1, Steps.adRefreshes(home));
		Steps.view(home, "Help").performClick();
		host.settle();
		Activity help = host.current();
		assertTrue(help instanceof MWBBHelpActivity);
		TextView text = help.findViewById(R.id.help_text);
		assertTrue(text.isShown());
		assertTrue(text.getText().toString().startsWith("HOW TO PLAY"));
		// The help text's direct parent has to be the ScrollView, or this cast fails.
		ScrollView page = (ScrollView) text.getParent();
		page.fullScroll(View.FOCUS_DOWN);
		// The scroll position is above zero only when the rules are taller than the page.
		assertTrue("the rules scroll", page.getScrollY() > 0);
		Steps.back(help);
		host.idle(300);
		assertSame(home, host.current());
		// Back finished help, and Host.settle destroyed it as it does every finishing activity.
		assertTrue(help.isDestroyed());
		// Going back home must not start a second refresh loop, so the count stays at 1.
		assertEquals("one ad loop", 1, Steps.adRefreshes(home));
	}
}

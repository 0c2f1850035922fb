package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.android.Facebook;
import com.mw.activity.ShareOnFacebook;
import com.zalveren.mwbb.data.MWBBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import studio.StudioServer;

/** The share screen from home, Facebook log-in and wall post, Twitter, email, cancel, no network. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

	private final Host host = new Host();

	private Activity share(int button) throws Exception {
		host.current().findViewById(R.id.home_share).performClick();
		host.settle();
		assertTrue(host.current() instanceof MWBBShareActivity);
		host.current().findViewById(button).performClick();
		return host.current();
	}

	/** Checks the latest dialog's message and presses one of its buttons. */
	private void answer(String message, int button) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith(message));
		d.getButton(button).performClick();
		host.settle();
	}

	@Test
	public void share() throws Exception {
		StudioServer.start();
		MWBBActivity home = (MWBBActivity) host.launchHome();
		home.getGameBank().addCoins(1200);

		// Facebook: cancelling the log-in closes with a toast and posts nothing
		share(R.id.share_facebook);
		host.settle();
		assertTrue(host.current() instanceof ShareOnFacebook);
		answer("Log in to Facebook?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Authentication with Facebook cancelled!", ShadowToast.getTextOfLatestToast());
		assertEquals(home, host.current());
		assertTrue(Facebook.posts.isEmpty());

		// log in, then post the share message with the player's coins (as many as now) on the wall
		home.getGameBank().addCoins(34);
		share(R.id.share_facebook);
		host.settle();
		answer("Log in to Facebook?", DialogInterface.BUTTON_POSITIVE);
		String message = "I have earned virtual $\"1234\" on BasketBall 3D Frenzy";
		answer(message, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Message posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
		assertTrue(Facebook.posts.get(0).startsWith(message));
		assertEquals(home, host.current());

		// Twitter opens the tweet composer with the message and closes the screen
		share(R.id.share_twitter);
		Intent tweet = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getData().toString().startsWith("https://twitter.com/intent/tweet?text="));
		assertTrue(tweet.getData().getQueryParameter("text").startsWith(message));
		assertEquals("Tweeting...", ShadowToast.getTextOfLatestToast());
		host.settle();
		assertEquals(home, host.current());

		// email: a chooser for a mail with subject and message
		share(R.id.share_mail);
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hoopstar Basketball 3D!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(message));
		host.settle();
		assertEquals(home, host.current());

		// cancel
		share(R.id.cancel_share);
		host.settle();
		assertEquals(home, host.current());

		// without a network Facebook and Twitter tell so and the screen stays
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = share(R.id.share_facebook);
		answer("Please check your Internet connection to use these awesome features.", DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.share_twitter).performClick();
		answer("Please check your Internet connection to use these awesome features.", DialogInterface.BUTTON_POSITIVE);
		assertEquals(a, host.current());
		assertEquals(1, Facebook.posts.size());
	}
}
